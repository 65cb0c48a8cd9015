package com.rallario.util.voronoi;

/**
 * A point: a site or a point of the diagram. uuid names a site; angle is the one a polygon's points
 * are sorted by; iFlag is the border side an intersection lies on.
 */
public class Coord {
	public String uuid;
	public double x;
	public double y;
	public double angle;
	public int iFlag;

	public Coord() {
	}

	public Coord(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Coord(String uuid, double x, double y) {
		this(x, y);
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return x + "," + y;
	}
}
