package com.rallario.util.voronoi;

/**
 * getSupportLine uses points[0] of each hull as the scan origin, so points[0] must be the hull's
 * lowest point.
 */
public class ConvexHull {

	public Coord[] points;

	/**
	 * 计算两个拼合子集的凸包的支撑线 返回值是一个长度为2的数组，其中 result[0]和result[1]分别是一根支撑线 如果仅存在一根切线，则result[1]=null
	 * 
	 * @param a
	 *            子集合G1的凸包
	 * @param b
	 *            子集合G2的凸包
	 * @param c
	 *            暂存的结果
	 * @return 支撑线数组
	 */
	public static Segment[] getSupportLine(ConvexHull a, ConvexHull b, ConvexHull c) {
		NewCoord[] set = new NewCoord[a.points.length + b.points.length];
		Coord origin;
		//
		// compute pseudo polar angles relative to the lowest start point
		//
		int[] stack = new int[a.points.length + b.points.length];
		// The lower of the two first points becomes the origin. When the y values are equal, b's
		// point is used.
		if (a.points[0].y < b.points[0].y) {
			origin = a.points[0];
		} else {
			origin = b.points[0];
		}
		for (int i = 0; i < a.points.length; i++) {
			set[i] = new NewCoord();
			set[i].point = a.points[i];
			// The origin itself gets angle -1, so it sorts ahead of every other point.
			set[i].angle = angle(origin, a.points[i]);
			set[i].group = 1;
		}
		for (int i = 0; i < b.points.length; i++) {
			set[i + a.points.length] = new NewCoord();
			set[i + a.points.length].point = b.points[i];
			set[i + a.points.length].angle = angle(origin, b.points[i]);
			set[i + a.points.length].group = 2;
		}
		// Sorts by ascending pseudo angle, which puts the origin at index 0.
		sort(set, 0, set.length);
		//
		// calculate convex hull
		//
		for (int i = 0; i < stack.length; i++) {
			stack[i] = -1;
		}
		// Graham scan, seeded with the first two sorted points. Needs at least two points in
		// total.
		stack[0] = 0;
		stack[1] = 1;
		int top = 2;
		for (int i = 2; i < stack.length; i++) {
			// Pops while the turn is clockwise. Collinear points (ccw 0) stay on the hull.
			while (ccw(set[stack[top - 2]].point, set[stack[top - 1]].point, set[i].point) < 0) {
				top--;
			}
			stack[top++] = i;
		}
		// slots above the top held points the scan popped
		for (int i = top; i < stack.length; i++) {
			stack[i] = -1;
		}

		Segment[] result = new Segment[2];
		int vertex = 1;
		// Walks the hull to the first edge whose two ends come from different groups. That edge is
		// the first support line.
		while (vertex < stack.length && stack[vertex] >= 0 && set[stack[vertex]].group == set[stack[vertex - 1]].group) {
			vertex++;
		}
		result[0] = new Segment();
		result[0].p1 = set[stack[vertex - 1]].point;
		result[0].p2 = set[stack[vertex]].point;
		vertex++;
		while (vertex < stack.length && stack[vertex] >= 0 && set[stack[vertex]].group == set[stack[vertex - 1]].group) {
			vertex++;
		}
		// A second change of group gives the other support line. Otherwise the closing edge back
		// to stack[0] is tried.
		if (vertex < stack.length && stack[vertex] >= 0) {
			result[1] = new Segment();
			result[1].p1 = set[stack[vertex - 1]].point;
			result[1].p2 = set[stack[vertex]].point;
		} else if (set[stack[vertex - 1]].group != set[stack[0]].group) {
			result[1] = new Segment();
			result[1].p1 = set[stack[vertex - 1]].point;
			result[1].p2 = set[stack[0]].point;
		} else {
			result[1] = null;
		}

		//
		// drop the second support line if it repeats the first
		//
		if (result[1] != null) {
			// Compares references, so only the same Coord objects count as a repeat.
			if (result[1].p1 == result[0].p1 && result[1].p2 == result[0].p2) {
				result[1] = null;
			}
		}

		//
		// copy result
		//
		if (c != null) {
			int count = 0;
			// Entries still at -1 mark the unused tail of the stack.
			while (count < stack.length && stack[count] >= 0) {
				count++;
			}
			c.points = new Coord[count];
			for (int i = 0; i < count; i++) {
				c.points[i] = set[stack[i]].point;
			}
		}

		return result;
	}

	//
	// returns positive if the path A-B-C turns counterclockwise,
	// returns negative if the path turns clockwise,
	// returns 0 if all three points are collinear
	//
	private static int ccw(Coord a, Coord b, Coord c) {
		// The sign of the cross product of (b-a) and (c-a).
		b = new Coord(b.x - a.x, b.y - a.y);
		c = new Coord(c.x - a.x, c.y - a.y);
		double k = b.x * c.y - b.y * c.x;
		if (k > 0) {
			return 1;
		} else if (k < 0) {
			return -1;
		} else {
			return 0;
		}
	}

	// returns a monotonic pseudo angle in [0, 4) (not degrees or radians)
	// between the positive X-axis and the vector from ORIGIN to POINT,
	// or -1 if POINT equals ORIGIN
	private static double angle(Coord origin, Coord point) {
		point = new Coord(point.x - origin.x, point.y - origin.y);
		if (point.x == 0 && point.y == 0) {
			return -1;
		} else {
			// For example, (1,1) gives 0.5, (-1,1) gives 1.5, (0,-1) gives 3 and (1,-1) gives 3.5.
			// The order follows the true angle, but the size does not.
			double result = point.y / (Math.abs(point.x) + Math.abs(point.y));
			if (point.x < 0) {
				result = 2 - result;
			} else {
				if (point.y < 0) {
					result = 4 + result;
				}
			}
			return result;
		}
	}

	// angle and flag to indicate the element
	// is from group A or group B
	private static class NewCoord {

		public Coord point;
		public double angle;
		public int group;
	}

	// NOT optimized for memory or speed.
	// optimized for correctness.
	// 升序排列
	private static void sort(NewCoord[] array, int start, int end) {
		if (end - start <= 1) {
			return;
		}

		// split into 2 arrays of equal size
		// sort each array
		sort(array, start, (start + end) / 2);
		sort(array, (start + end) / 2, end);

		// merge the 2 arrays into one
		NewCoord[] result = new NewCoord[end - start];
		int a = start;
		int b = (start + end) / 2;
		int r = 0;
		while (a < (start + end) / 2 && b < end) {
			// On equal angles the right half is taken first, so ties do not keep their input
			// order.
			if (array[a].angle < array[b].angle) {
				result[r++] = array[a++];
			} else {
				result[r++] = array[b++];
			}
		}
		while (a < (start + end) / 2) {
			result[r++] = array[a++];
		}
		while (b < end) {
			result[r++] = array[b++];
		}

		// copy result back into original array
		for (int i = start; i < end; i++) {
			array[i] = result[i - start];
		}
	}

}
