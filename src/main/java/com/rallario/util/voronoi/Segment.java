package com.rallario.util.voronoi;

@SuppressWarnings("unchecked")
public class Segment {
	public Coord p1;
	public Coord p2;
	public boolean extendStart; //伸展开始  
	public boolean extendEnd;

	public String toString() {
		return p1 + "-" + p2;
	}

	/**
	 * Returns the perpendicular bisector as a line extended both ways. Returns null if the segment
	 * is already extended at either end.
	 */
	public static Segment getMidNormal(Segment seg) {
		if (seg.extendStart || seg.extendEnd) {
			return null;
		}
		Segment normal = new Segment();
		normal.p1 = new Coord();
		normal.p2 = new Coord();
		normal.extendStart = normal.extendEnd = true;
		// For a horizontal segment the bisector is vertical through the midpoint, given as two
		// points one unit apart in y.
		if (seg.p1.y == seg.p2.y) {
			normal.p1.x = normal.p2.x = (seg.p1.x + seg.p2.x) / 2.0;
			normal.p1.y = seg.p1.y - 1;
			normal.p2.y = seg.p1.y + 1;
		} else {
			// mid point
			double x0 = (seg.p2.x + seg.p1.x) / 2.0;
			double y0 = (seg.p2.y + seg.p1.y) / 2.0;
			// normal's slope
			double slope = (seg.p1.x - seg.p2.x) / (seg.p2.y - seg.p1.y);
			// normal's intercept
			double intercept = y0 - slope * x0;
			// end x
			normal.p1.x = seg.p1.x;
			normal.p2.x = seg.p2.x;
			if (normal.p1.x == normal.p2.x) {
				normal.p2.x += 1;
			}
			normal.p1.y = (slope * normal.p1.x) + intercept;
			normal.p2.y = (slope * normal.p2.x) + intercept;
		}
		return normal;
	}

	/**
	 * Intersects the lines through both segments, then rejects a point that lies past any end that
	 * is not extended. Returns null for parallel lines or two vertical ones. Both arguments are
	 * normalized in place.
	 */
	public static Coord getIntersect(Segment s1, Segment s2) {
		Coord iPoint = new Coord();
		double m1, b1, m2, b2;

		// Swap P1 and P2 if necessary so P1.x <= P2.x
		s1.normalize();
		s2.normalize();

		// Check if S1 is vertical
		if (s1.p2.x == s1.p1.x) {
			if (s2.p2.x == s2.p1.x) {
				// both line are vertical
				return null;
			}
			// slope and y-intercept of S2
			m2 = (s2.p2.y - s2.p1.y) / (s2.p2.x - s2.p1.x);
			b2 = s2.p1.y - (m2 * s2.p1.x);
			// intersection has x-coord of S1 and
			// y-coord of y = m2x+b2
			iPoint.x = s1.p1.x;
			iPoint.y = (s1.p1.x * m2) + b2;
		} else if (s2.p2.x == s2.p1.x) {
			if (s1.p2.x == s1.p1.x) {
				// both line are vertical
				return null;
			}
			// slope and y-intercept of S1
			m1 = (s1.p2.y - s1.p1.y) / (s1.p2.x - s1.p1.x);
			b1 = s1.p1.y - (m1 * s1.p1.x);
			// intersection has x-coord of S2 and
			// y-coord of y = m1x+b1
			iPoint.x = s2.p1.x;
			iPoint.y = (s2.p1.x * m1) + b1;
		} else {
			// neither line is vertical
			m1 = (s1.p2.y - s1.p1.y) / (s1.p2.x - s1.p1.x);
			m2 = (s2.p2.y - s2.p1.y) / (s2.p2.x - s2.p1.x);
			// y-intercepts
			b1 = s1.p1.y - (m1 * s1.p1.x);
			b2 = s2.p1.y - (m2 * s2.p1.x);
			// check if lines are parallel
			if (m1 == m2) {
				return null;
			}
			// solve for x
			iPoint.x = (b2 - b1) / (m1 - m2);
			// solve for y
			iPoint.y = ((m1 * b2) - (m2 * b1)) / (m1 - m2);
		}

		// When x is equal, ends are ordered by y, so the bounds checks fall back to y.
		if (!s1.extendStart) {
			if (iPoint.x < s1.p1.x) {
				return null;
			}
			if (iPoint.x == s1.p1.x && iPoint.y < s1.p1.y) {
				return null;
			}
		}
		if (!s1.extendEnd) {
			if (iPoint.x > s1.p2.x) {
				return null;
			} else if (iPoint.x == s1.p2.x) {
				if (iPoint.y > s1.p2.y) {
					return null;
				}
			}
		}
		if (!s2.extendStart) {
			if (iPoint.x < s2.p1.x) {
				return null;
			} else if (iPoint.x == s2.p1.x) {
				if (iPoint.y < s2.p1.y) {
					return null;
				}
			}
		}
		if (!s2.extendEnd) {
			if (iPoint.x > s2.p2.x) {
				return null;
			} else if (iPoint.x == s2.p2.x) {
				if (iPoint.y > s2.p2.y) {
					return null;
				}
			}
		}
		return iPoint;
	}

	/** Swap points if necessary so X1<=X2 */
	public void normalize() {
		// Orders the ends by x, then by y when x is equal. The extend flags swap with their ends,
		// so each flag stays with the same point.
		if (p1.x > p2.x || (p1.x == p2.x && p1.y > p2.y)) {
			Coord tmp = p1;
			p1 = p2;
			p2 = tmp;
			boolean t = extendStart;
			extendStart = extendEnd;
			extendEnd = t;
		}
	}

}
