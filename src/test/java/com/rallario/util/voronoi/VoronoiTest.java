/*
 * Tests the Voronoi code on fixed and random site sets. checkCells runs VoronoiUtil.getVoronoi and
 * checks every cell and line against the bounds and the distances to the sites. Other tests check
 * a site outside the bounds, that the edges from Voronoi.generate lie on the bisectors of their
 * sites, and how many points a convex hull merge keeps.
 */
package com.rallario.util.voronoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class VoronoiTest {
	static final String SHANGHAI = "121.318150000000000,31.152860000000000;121.386453111111110,31.134289611111111;121.460342999999990,31.323115999999999"
			+ ";121.312178000000000,31.155131999999998;121.345899000000000,31.153445000000001;121.300319000000000,31.150276000000002"
			+ ";121.317400000000010,31.235849999999999;121.381810000000000,31.357350000000000;121.541366000000000,31.182677999999999"
			+ ";121.384157000000000,31.100591000000001";

	/**
	 * Each "x,y" item is also passed as the Coord's first argument, which checkCells reads back as
	 * uuid and uses as the result key.
	 */
	static List<Coord> sites(String text) {
		List<Coord> sites = new ArrayList<Coord>();
		for (String item : text.split(";")) {
			String[] s = item.split(",");
			sites.add(new Coord(item, Double.parseDouble(s[0]), Double.parseDouble(s[1])));
		}
		return sites;
	}

	/**
	 * Each site's polygon is closed and holds its site and no other; no vertex lies outside the
	 * bounds or nearer another site; the areas add up to the bounds' area; every line lies within
	 * the bounds.
	 */
	static void checkCells(String text) {
		VoronoiUtil util = new VoronoiUtil();
		List<Coord> sites = sites(text);
		Map<String, Object> result = util.getVoronoi(new ArrayList<Coord>(sites));
		// From its use below, b holds minX, minY, maxX and maxY in that order.
		Double[] b = util.getMaxBounds();
		double area = 0;
		Set<String> seen = new HashSet<String>();
		for (Coord site : sites) {
			// A duplicate site shares its text key with the first copy, so its cell is checked
			// only once.
			if (!seen.add(site.uuid)) {
				continue;
			}
			String polygon = (String) result.get(site.uuid);
			assertNotNull(text + ": no polygon for " + site, polygon);
			List<Coord> points = util.parsePoints(polygon);
			// The first and last points must be exactly equal, which means the ring is closed.
			assertEquals(points.get(0).x, points.get(points.size() - 1).x, 0);
			assertEquals(points.get(0).y, points.get(points.size() - 1).y, 0);
			assertTrue(polygon, util.parsePointData(site, points));
			for (int i = 0; i < points.size() - 1; i++) {
				Coord p = points.get(i);
				assertTrue(polygon, within(b, p.x, p.y));
				for (Coord other : sites) {
					// A vertex may be equally near two sites when it lies on their shared edge, so
					// 1e-9 only absorbs rounding.
					assertTrue(text + ": " + p + " nearer " + other, distance(p, site) <= distance(p, other) + 1e-9);
				}
				// Shoelace term; half the sum of these over a ring is its signed area, so the unit
				// square (0,0),(1,0),(1,1),(0,1),(0,0) gives 0+1+1+0 = 2, area 1.
				area += p.x * points.get(i + 1).y - points.get(i + 1).x * p.y;
			}
		}
		// Together the cells must tile the bounds exactly, with no gaps or overlaps in total area.
		assertEquals(text, (b[2] - b[0]) * (b[3] - b[1]), area / 2, 1e-9);
		for (Object line : (List<?>) result.get(VoronoiUtil.LINE_LIST_KEY)) {
			for (Coord p : util.parsePoints(line + ";" + line)) {
				assertTrue(text + ": line " + line, within(b, p.x, p.y));
			}
		}
	}

	static boolean within(Double[] b, double x, double y) {
		return x >= b[0] - 1e-9 && x <= b[2] + 1e-9 && y >= b[1] - 1e-9 && y <= b[3] + 1e-9;
	}

	@Test
	public void everySiteInsideTheBoundsGetsItsOwnCell() {
		// The fixed sets include two sites, two sites at the same y, a set with a duplicate site,
		// and coordinates carrying floating-point noise.
		for (String text : new String[] { SHANGHAI, "121.3,31.2;121.5,31.4", "121.2,31.3;121.7,31.3", "121.45,31.8;121.0,30.8;121.9,30.85",
				"121.05,30.85;121.5,30.95;121.95,30.8;121.1,31.45;121.55,31.35;121.9,31.8",
				"121.1,31.29;121.97,30.97;121.33,30.94;121.38,30.96;121.38,30.96", "121.3,30.8;121.8,31.3;121.6,30.9",
				"121.60000000000001,31.3;121.30000000000001,30.9;121.10000000000001,30.9;121.80000000000001,30.7" }) {
			checkCells(text);
		}
		// Seed 42 makes the 300 random sets repeatable; x is drawn from 120.84 to 122.07 and y
		// from 30.68 to 31.90.
		Random random = new Random(42);
		for (int n : new int[] { 3, 10, 30 }) {
			for (int set = 0; set < 100; set++) {
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < n; i++) {
					text.append(i == 0 ? "" : ";").append(120.84 + random.nextDouble() * 1.23).append(',').append(30.68 + random.nextDouble() * 1.22);
				}
				checkCells(text.toString());
			}
		}
	}

	@Test
	public void aSiteOutsideTheBoundsComesBackAsItsText() {
		// The far site 100.0,20.0 is expected back as its own text in place of a polygon.
		Map<String, Object> result = new VoronoiUtil().getVoronoi(sites("121.3,31.2;121.5,31.25;121.4,31.5;100.0,20.0"));
		assertEquals("100.0,20.0", result.get("100.0,20.0"));
	}

	@Test
	public void edgesLieOnTheBisectorOfTheirSites() {
		List<Coord> sites = sites(SHANGHAI);
		// One Vertex per site in input order; each edge's v1 must be that very site object, and
		// both of its endpoints must be as far from v1 as from v2.
		Vertex[] cells = Voronoi.generate(sites.toArray(new Coord[0]));
		assertEquals(sites.size(), cells.length);
		for (int i = 0; i < cells.length; i++) {
			assertFalse(cells[i].edges.isEmpty());
			for (VoronoiSegment edge : cells[i].edges) {
				assertTrue(edge.v1 == sites.get(i));
				for (Coord p : new Coord[] { edge.p1, edge.p2 }) {
					assertEquals(distance(p, edge.v1), distance(p, edge.v2), 1e-9);
				}
			}
		}
	}

	static double distance(Coord a, Coord b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	@Test
	public void theMergedHullHoldsOnlyThePointsTheScanKept() {
		ConvexHull a = new ConvexHull();
		// Of the five points in hulls a and b, the merged hull that getSupportLine fills must keep
		// exactly three.
		a.points = new Coord[] { new Coord(0, 0), new Coord(3, 1), new Coord(0, 4) };
		ConvexHull b = new ConvexHull();
		b.points = new Coord[] { new Coord(4, 0.5), new Coord(2, 1.5) };
		ConvexHull merged = new ConvexHull();
		ConvexHull.getSupportLine(a, b, merged);
		assertEquals(3, merged.points.length);
	}
}
