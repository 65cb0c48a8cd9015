package com.rallario.util.voronoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class VoronoiTest {
	static final String SHANGHAI = "121.318150000000000,31.152860000000000;121.386453111111110,31.134289611111111;121.460342999999990,31.323115999999999"
			+ ";121.312178000000000,31.155131999999998;121.345899000000000,31.153445000000001;121.300319000000000,31.150276000000002"
			+ ";121.317400000000010,31.235849999999999;121.381810000000000,31.357350000000000;121.541366000000000,31.182677999999999"
			+ ";121.384157000000000,31.100591000000001";

	static List<Coord> sites(String text) {
		List<Coord> sites = new ArrayList<Coord>();
		for (String item : text.split(";")) {
			String[] s = item.split(",");
			sites.add(new Coord(item, Double.parseDouble(s[0]), Double.parseDouble(s[1])));
		}
		return sites;
	}

	/** Each site's polygon is closed, holds its site and no other, and stays within the bounds. */
	static Map<String, Object> checkCells(String text) {
		VoronoiUtil util = new VoronoiUtil();
		List<Coord> sites = sites(text);
		Map<String, Object> result = util.getVoronoi(new ArrayList<Coord>(sites));
		Double[] b = util.getMaxBounds();
		for (Coord site : sites) {
			String polygon = (String) result.get(site.uuid);
			assertNotNull("no polygon for " + site, polygon);
			List<Coord> points = util.parsePoints(polygon);
			assertEquals(points.get(0).x, points.get(points.size() - 1).x, 0);
			assertEquals(points.get(0).y, points.get(points.size() - 1).y, 0);
			for (Coord p : points) {
				assertTrue(polygon, p.x >= b[0] - 1e-9 && p.x <= b[2] + 1e-9 && p.y >= b[1] - 1e-9 && p.y <= b[3] + 1e-9);
			}
			for (Coord other : sites) {
				assertEquals(site + " in " + polygon + ": " + other, other == site, util.parsePointData(other, points));
			}
		}
		assertTrue(((List<?>) result.get(VoronoiUtil.LINE_LIST_KEY)).size() > 4);
		return result;
	}

	@Test
	public void tenShanghaiSitesGetTheirOwnCells() {
		checkCells(SHANGHAI);
	}

	@Test
	public void twoSitesSplitTheBounds() {
		checkCells("121.3,31.2;121.5,31.4");
	}

	@Test
	public void threeSitesGetTheirOwnCells() {
		checkCells("121.3,31.2;121.5,31.25;121.4,31.5");
	}

	@Test
	public void aSiteOutsideTheBoundsComesBackAsItsText() {
		Map<String, Object> result = new VoronoiUtil().getVoronoi(sites("121.3,31.2;121.5,31.25;121.4,31.5;100.0,20.0"));
		assertEquals("100.0,20.0", result.get("100.0,20.0"));
	}

	@Test
	public void edgesLieOnTheBisectorOfTheirSites() {
		List<Coord> sites = sites(SHANGHAI);
		Vertex[] cells = Voronoi.generate(sites.toArray(new Coord[0]));
		assertEquals(sites.size(), cells.length);
		for (int i = 0; i < cells.length; i++) {
			assertFalse(cells[i].edges.isEmpty());
			for (VoronoiSegment edge : cells[i].edges) {
				assertTrue(edge.v1 == sites.get(i));
				assertEquals(edge.extendStart, edge.i1);
				assertEquals(edge.extendEnd, edge.i2);
				for (Coord p : new Coord[] { edge.p1, edge.p2 }) {
					assertEquals(distance(p, edge.v1), distance(p, edge.v2), 1e-9);
				}
			}
		}
	}

	static double distance(Coord a, Coord b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}
}
