package com.rallario.util.voronoi;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The sites in the order they were added.
 */
public class Vertices {
	private Vector<Object> points = new Vector<Object>();

	public void insertTail(Coord point) {
		points.add(point);
	}

	public Enumeration<Object> elements() {
		return points.elements();
	}

	public void removeAll() {
		points.clear();
	}
}
