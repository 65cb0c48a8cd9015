package com.rallario.util.voronoi;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Computes the Voronoi diagram of a set of sites. Each cell is the intersection of the half planes
 * nearer its site than each other site, cut out of a box far larger than the sites' extent; an
 * edge that reaches that box is unbounded at that end. Vertices are computed from the sorted sites
 * that meet there, so the two cells beside an edge give it the same ends.
 */
public class Voronoi {
	/** Where generate reports, when set, and on which text row. */
	public static Graphics g;
	public static int row;

	public static Vertex[] generate(Coord[] points) {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (Coord p : points) {
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}
		double margin = Math.max(1, Math.max(maxX - minX, maxY - minY)) * 1000;
		Vertex[] result = new Vertex[points.length];
		int edgeCount = 0;
		for (int i = 0; i < points.length; i++) {
			// the cell as a counterclockwise polygon; label k is the site whose bisector carries
			// the edge from point k to point k+1, -1 for the box
			List<double[]> poly = new ArrayList<double[]>();
			List<Integer> labels = new ArrayList<Integer>();
			double[][] box = { { minX - margin, minY - margin }, { maxX + margin, minY - margin },
					{ maxX + margin, maxY + margin }, { minX - margin, maxY + margin } };
			for (double[] corner : box) {
				poly.add(corner);
				labels.add(-1);
			}
			for (int j = 0; j < points.length && !poly.isEmpty(); j++) {
				if (j != i && !repeated(points, j)) {
					clip(poly, labels, points[i], points[j], j);
				}
			}
			result[i] = new Vertex();
			int m = poly.size();
			for (int k = 0; k < m; k++) {
				int j = labels.get(k);
				if (j < 0) {
					continue;
				}
				int before = labels.get((k + m - 1) % m);
				int after = labels.get((k + 1) % m);
				VoronoiSegment edge;
				if (before < 0 && after < 0) {
					edge = line(points[Math.min(i, j)], points[Math.max(i, j)]);
				} else if (before < 0) {
					edge = ray(points, i, j, after, poly.get(k));
				} else if (after < 0) {
					edge = ray(points, i, j, before, poly.get((k + 1) % m));
				} else {
					edge = new VoronoiSegment();
					edge.p1 = circumcenter(points, i, j, before);
					edge.p2 = circumcenter(points, i, j, after);
				}
				edge.v1 = points[i];
				edge.v2 = points[j];
				result[i].edges.add(edge);
				edgeCount++;
			}
		}
		if (g != null) {
			g.drawString(points.length + " sites, " + edgeCount / 2 + " edges", 45, 10 + 12 * row);
		}
		return result;
	}

	/** Whether an earlier site stands at the same place: a site given twice cuts a cell once. */
	private static boolean repeated(Coord[] points, int j) {
		for (int k = 0; k < j; k++) {
			if (points[k].x == points[j].x && points[k].y == points[j].y) {
				return true;
			}
		}
		return false;
	}

	/** Cuts from the polygon what lies nearer site b than site a; the new edge is labelled j. */
	private static void clip(List<double[]> poly, List<Integer> labels, Coord a, Coord b, int j) {
		List<double[]> outPoly = new ArrayList<double[]>();
		List<Integer> outLabels = new ArrayList<Integer>();
		int m = poly.size();
		for (int k = 0; k < m; k++) {
			double[] p = poly.get(k);
			double[] q = poly.get((k + 1) % m);
			double fp = side(p, a, b);
			double fq = side(q, a, b);
			if (fp <= 0) {
				add(outPoly, outLabels, p, labels.get(k));
			}
			if ((fp <= 0) != (fq <= 0)) {
				double t = fp / (fp - fq);
				double[] cut = { p[0] + t * (q[0] - p[0]), p[1] + t * (q[1] - p[1]) };
				add(outPoly, outLabels, cut, fp <= 0 ? j : labels.get(k));
			}
		}
		int n = outPoly.size();
		if (n > 1 && same(outPoly.get(n - 1), outPoly.get(0))) {
			outPoly.remove(n - 1);
			outLabels.remove(n - 1);
		}
		poly.clear();
		labels.clear();
		if (outPoly.size() >= 3) {
			poly.addAll(outPoly);
			labels.addAll(outLabels);
		}
	}

	/** A point equal to the last one only passes its label on, since the edge between is empty. */
	private static void add(List<double[]> poly, List<Integer> labels, double[] p, int label) {
		int n = poly.size();
		if (n > 0 && same(poly.get(n - 1), p)) {
			labels.set(n - 1, label);
		} else {
			poly.add(p);
			labels.add(label);
		}
	}

	private static boolean same(double[] p, double[] q) {
		return p[0] == q[0] && p[1] == q[1];
	}

	/** Negative where p is nearer a than b, positive where nearer b. */
	private static double side(double[] p, Coord a, Coord b) {
		return (p[0] - (a.x + b.x) / 2) * (b.x - a.x) + (p[1] - (a.y + b.y) / 2) * (b.y - a.y);
	}

	/** The whole bisector of two sites, unbounded both ways. */
	private static VoronoiSegment line(Coord a, Coord b) {
		Segment sites = new Segment();
		sites.p1 = a;
		sites.p2 = b;
		Segment normal = Segment.getMidNormal(sites);
		VoronoiSegment edge = new VoronoiSegment();
		edge.p1 = normal.p1;
		edge.p2 = normal.p2;
		edge.extendStart = edge.extendEnd = true;
		return edge;
	}

	/**
	 * The part of the bisector of sites i and j that starts at their vertex with site k and runs
	 * on without bound towards far.
	 */
	private static VoronoiSegment ray(Coord[] points, int i, int j, int k, double[] far) {
		VoronoiSegment edge = new VoronoiSegment();
		edge.p1 = circumcenter(points, i, j, k);
		Coord a = points[Math.min(i, j)];
		Coord b = points[Math.max(i, j)];
		double dx = a.y - b.y;
		double dy = b.x - a.x;
		if (dx * (far[0] - edge.p1.x) + dy * (far[1] - edge.p1.y) < 0) {
			dx = -dx;
			dy = -dy;
		}
		edge.p2 = new Coord(edge.p1.x + dx, edge.p1.y + dy);
		edge.extendEnd = true;
		return edge;
	}

	/** The point as far from all three sites, taken in index order. */
	private static Coord circumcenter(Coord[] points, int i, int j, int k) {
		int[] s = { i, j, k };
		Arrays.sort(s);
		Coord a = points[s[0]];
		double bx = points[s[1]].x - a.x, by = points[s[1]].y - a.y;
		double cx = points[s[2]].x - a.x, cy = points[s[2]].y - a.y;
		double d = 2 * (bx * cy - by * cx);
		double b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
		return new Coord(a.x + (cy * b2 - by * c2) / d, a.y + (bx * c2 - cx * b2) / d);
	}
}
