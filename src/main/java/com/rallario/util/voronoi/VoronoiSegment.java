package com.rallario.util.voronoi;

/**
 * An edge of the diagram. p1 and p2 lie on the edge's line; extendStart and extendEnd mark an end
 * that runs on without bound past p1 or p2. v1 and v2 are the two sites the edge
 * separates. A floating segment is not part of the diagram.
 */
public class VoronoiSegment extends Segment {
	public Coord v1;
	public Coord v2;
	public boolean floating;
}
