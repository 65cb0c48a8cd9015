package com.rallario.util.voronoi;

import java.util.Vector;

/**
 * The Voronoi cell of one site: the edges that bound it.
 */
public class Vertex {
	public Vector<VoronoiSegment> edges = new Vector<VoronoiSegment>();
}
