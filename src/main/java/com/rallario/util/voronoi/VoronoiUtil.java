/*
 * Splits the rectangle held in maxBounds into Voronoi cells around a list of coordinates and
 * returns each cell as a closed polygon string. getVoronoi first drops points outside the box and
 * hands the rest to Voronoi.generate. It then clips each cell edge to the box through
 * getBoundIntersection and GetIntersection, collects edge strings and per-cell vertices, adds box
 * corners, and orders each cell's vertices by angle in formatBoundStr. With exactly two sites, the
 * box sides struck by the single edge are recorded in repeatMap, and getPointBoundList uses them
 * to pick corners. getPointBoundMap then gives each point the polygon that contains it, using
 * parsePoints and the ray test in parsePointData.
 */
package com.rallario.util.voronoi;

import com.rallario.util.ToolKit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VoronoiUtil {
	/**
	 * getVoronoi's result map holds this key alongside the uuid keys of the points.
	 */
	public static String LINE_LIST_KEY = "LINE_LIST_KEY";
	/**
	 * Box as {minX, minY, maxX, maxY}: indexes 0 and 2 bound x and indexes 1 and 3 bound y, as
	 * every comparison below uses them.
	 */
	private Double[] maxBounds = { 120.838909, 30.676004, 122.070241, 31.90808 };	//上海bounds

	/**
	 * Demo driver: it parses ten "x,y" pairs split on ';' and then ',', runs getVoronoi, and
	 * prints the edge list, the whole map and the polygon found for each point. getVoronoi may
	 * remove entries from coordList, so the last loop sees only in-box points.
	 */
	public void main(String[] args) {
		String coordStr = "121.318150000000000,31.152860000000000;121.386453111111110,31.134289611111111;121.460342999999990,31.323115999999999"
				+ ";121.312178000000000,31.155131999999998;121.345899000000000,31.153445000000001;121.300319000000000,31.150276000000002"
				+ ";121.317400000000010,31.235849999999999;121.381810000000000,31.357350000000000;121.541366000000000,31.182677999999999"
				+ ";121.384157000000000,31.100591000000001";

		List<Coord> coordList = new ArrayList<Coord>();

		for (String item : coordStr.split(";")) {
			String[] s = item.split(",");
			Coord coord = new Coord(item, Double.parseDouble(s[0]), Double.parseDouble(s[1]));
			coordList.add(coord);
		}

		Map<String, Object> resultMap = getVoronoi(coordList);
		if (resultMap != null) {
			if (resultMap.get(LINE_LIST_KEY) != null) {

				// This cast holds because getVoronoi stores addBoundLine's List<String> under this
				// key.
				List<String> ll = (List<String>) resultMap.get(LINE_LIST_KEY);
				for (String i : ll) {
					System.out.println(i);
				}
			}
			System.out.println("#################" + resultMap);

			for (Coord item : coordList) {
				if (resultMap.get(item.uuid) != null)
					System.out.println(resultMap.get(item.uuid));
			}
		}

	}

	/**
	 * 返回 key: uuid -> value: voronoi
	 */
	public Map<String, Object> getVoronoi(List<Coord> coordList) {
		// The size check runs before out-of-box points are removed, so a list that falls below two
		// after filtering still reaches Voronoi.generate.
		if (coordList.size() < 2)
			return null;

		// Out-of-box points are stored here as uuid -> toString() and merged into the result at
		// the end, so they still appear in the returned map.
		Map<String, Object> outBoundMap = new HashMap<>();

		for (Iterator<Coord> itr = coordList.iterator(); itr.hasNext();) {
			Coord cell = itr.next();
			if (cell.x < maxBounds[0] || cell.y < maxBounds[1] || cell.x > maxBounds[2] || cell.y > maxBounds[3]) {
				outBoundMap.put(cell.uuid, cell.toString());
				// Removing through the iterator changes the caller's list, and every later step
				// works only on in-box points. A point lying exactly on a side is kept, because
				// the tests above are strict.
				itr.remove();
			}
		}

		System.out.println(outBoundMap);

		Map<String, Object> locationMap = new HashMap<>();

		// 暂时用您提供的位置作为node
		Vertices points = new Vertices();
		for (Coord cell : coordList) {
			points.insertTail(cell);
		}
		// Points go through Vertices and come back out in enumeration order to fill plist. The
		// corner test further down treats plist[i] as the site of result[i].
		Coord[] plist = new Coord[coordList.size()];

		Enumeration<Object> e = points.elements();
		for (int i = 0; i < coordList.size(); i++) {
			plist[i] = (Coord) e.nextElement();
		}

		Vertex[] result = Voronoi.generate(plist);

		// repeatMap serves several roles, told apart by key shape. "x1_y1_x2_y2" caches a clipped
		// end, and "x1,y1_x2,y2" marks an edge already emitted. i + "_" + x + y marks a vertex
		// already added for cell i, and "1" to "4" record which box sides were struck.
		Map<String, Object> repeatMap = new HashMap<>();
		// lineList gets distinct clipped edges. innerPointList gets vertices in the two-site case,
		// and boundStrList gets one polygon string per cell when there are more than two sites.
		List<String> lineList = new ArrayList<>();
		List<Coord> innerPointList = new ArrayList<>();
		List<String> boundStrList = new ArrayList<String>();
		for (int i = 0; i < result.length; i++) {
			Enumeration<VoronoiSegment> v = result[i].edges.elements();
			List<Coord> innerList = new ArrayList<>();
			while (v.hasMoreElements()) {
				VoronoiSegment vs = v.nextElement();
				// Segments flagged floating are skipped and add neither lines nor vertices.
				if (vs.floating)
					continue;

				// For a vertical segment dx is 0, so k is infinite or NaN and b is unusable. Every
				// later use of k and b is guarded by a dx != 0 test.
				double k = (vs.p2.y - vs.p1.y) / (vs.p2.x - vs.p1.x);
				double b = vs.p1.y - (k * vs.p1.x);

				double intersection_minx = 0.00;
				double intersection_maxx = 0.00;
				double intersection_miny = 0.00;
				double intersection_maxy = 0.00;

				// The direction of p1 to p2 decides which border each end is pushed to. For a
				// segment running right and up, an extended start moves to min x and an extended end
				// moves to max x.
				if (vs.p2.x - vs.p1.x > 0) {
					intersection_minx = maxBounds[0];
					intersection_maxx = maxBounds[2];
				} else {
					intersection_minx = maxBounds[2];
					intersection_maxx = maxBounds[0];
				}

				if (vs.p2.y - vs.p1.y > 0) {
					intersection_miny = maxBounds[1];
					intersection_maxy = maxBounds[3];
				} else {
					intersection_miny = maxBounds[3];
					intersection_maxy = maxBounds[1];
				}

				double p1_x = vs.p1.x;
				double p1_y = vs.p1.y;
				double p2_x = vs.p2.x;
				double p2_y = vs.p2.y;

				// An extended start moves to the border chosen above. On a vertical segment only y
				// changes; otherwise x goes to that border and y follows the line. Example: from
				// (121,31) to (121.1,31.1), k = 1 and b = -90, so the start becomes (120.838909,
				// 30.838909).
				if (vs.extendStart) {
					if (vs.p2.x - vs.p1.x == 0) {
						p1_y = intersection_miny;
					} else {
						p1_x = intersection_minx;
						p1_y = k * intersection_minx + b;
					}
				}

				if (vs.extendEnd) {
					if (vs.p2.x - vs.p1.x == 0) {
						p2_y = intersection_maxy;
					} else {
						p2_x = intersection_maxx;
						// y = kx + b
						p2_y = k * intersection_maxx + b;
					}
				}

				// The chain below sorts the segment into four cases. The first is both ends beyond
				// the same side: nothing is clipped, and the inBounds test drops the segment. The
				// others are start inside; start outside with the end outside or only two sites;
				// and start outside with the end inside. A point on a side counts as outside in
				// these tests.
				Coord line_inter = null;

				// 线段完全在bound外的一侧, 不做截取, 下面略过
				if ((p1_x <= maxBounds[0] && p2_x <= maxBounds[0]) || (p1_x >= maxBounds[2] && p2_x >= maxBounds[2])
						|| (p1_y <= maxBounds[1] && p2_y <= maxBounds[1])
						|| (p1_y >= maxBounds[3] && p2_y >= maxBounds[3])) {

					// 起点在bound内部
				} else if (!((p1_x <= maxBounds[0]) || (p1_x >= maxBounds[2]) || (p1_y <= maxBounds[1])
						|| (p1_y >= maxBounds[3]))) {
					// 终点在bound外部时截取到边框上
					if ((p2_x <= maxBounds[0]) || (p2_x >= maxBounds[2]) || (p2_y <= maxBounds[1])
							|| (p2_y >= maxBounds[3])) {
						// The cached intersection is stored under both end orders, so the same edge
						// seen from the neighbouring cell reuses it.
						if (repeatMap.get(p1_x + "_" + p1_y + "_" + p2_x + "_" + p2_y) != null && repeatMap.get(p2_x + "_" + p2_y + "_" + p1_x + "_" + p1_y) != null) {
							// The cached point is reused only when both key orders are present. A
							// null result is stored too, but it reads as missing, so it is
							// computed again.
							line_inter = (Coord) repeatMap.get(p1_x + "_" + p1_y + "_" + p2_x + "_" + p2_y);
						} else {
							// getBoundIntersection classifies by its last pair, so the outside end
							// p2 goes last here, and p1 goes last in the reversed calls.
							line_inter = getBoundIntersection(p1_x, p1_y, p2_x, p2_y);
							repeatMap.put(p1_x + "_" + p1_y + "_" + p2_x + "_" + p2_y, line_inter);
							repeatMap.put(p2_x + "_" + p2_y + "_" + p1_x + "_" + p1_y, line_inter);
						}

						if (line_inter != null) {
							p2_x = line_inter.x;
							p2_y = line_inter.y;
						}
					}

					// 起点在bound外部, 且只有两个点或终点也在bound外部
				} else if (result.length == 2 || (p2_x <= maxBounds[0]) || (p2_x >= maxBounds[2])
						|| (p2_y <= maxBounds[1]) || (p2_y >= maxBounds[3])) {
					// With two sites this branch runs whenever the start is outside and the ends
					// are not beyond one side, even if the end is inside. It skips the
					// intersection cache and records the struck side's number for
					// getPointBoundList.
					line_inter = getBoundIntersection(p2_x, p2_y, p1_x, p1_y);
					if (line_inter != null) {
						p1_x = line_inter.x;
						p1_y = line_inter.y;
						repeatMap.put(line_inter.iFlag + "", "");
						// 已经找到了一个位置, 终点也在bound外部时继续截取
						if ((p2_x <= maxBounds[0]) || (p2_x >= maxBounds[2]) || (p2_y <= maxBounds[1])
								|| (p2_y >= maxBounds[3])) {
							// The second clip starts from the new on-border p1, which lies on the
							// same line, so the line through both ends is unchanged.
							line_inter = getBoundIntersection(p1_x, p1_y, p2_x, p2_y);
							if (line_inter != null) {
								p2_x = line_inter.x;
								p2_y = line_inter.y;
								repeatMap.put(line_inter.iFlag + "", "");
							}
						}
					}
					// 起点在bound外部, 终点在bound内部
				} else {
					if (repeatMap.get(p1_x + "_" + p1_y + "_" + p2_x + "_" + p2_y) != null && repeatMap.get(p2_x + "_" + p2_y + "_" + p1_x + "_" + p1_y) != null) {
						line_inter = (Coord) repeatMap.get(p1_x + "_" + p1_y + "_" + p2_x + "_" + p2_y);
					} else {
						// The outside start p1 goes last so that getBoundIntersection classifies
						// by it. The cache works as in the start-inside case.
						line_inter = getBoundIntersection(p2_x, p2_y, p1_x, p1_y);
						repeatMap.put(p1_x + "_" + p1_y + "_" + p2_x + "_" + p2_y, line_inter);
						repeatMap.put(p2_x + "_" + p2_y + "_" + p1_x + "_" + p1_y, line_inter);
					}

					if (line_inter != null) {
						p1_x = line_inter.x;
						p1_y = line_inter.y;
					}

				}
				// 截取后仍有端点在bound外的线段不经过bound, 略过
				if (!inBounds(p1_x, p1_y) || !inBounds(p2_x, p2_y)) {
					// Segments wholly beyond one side, and those whose clip found no border point,
					// fail here. The 1e-9 tolerance of inBounds lets clipped ends with rounding
					// error through.
					continue;
				}
				// repeatMap在此用来去除重复的线段
				if (repeatMap.get(p1_x + "," + p1_y + "_" + p2_x + "," + p2_y) == null
						|| repeatMap.get(p2_x + "," + p2_y + "_" + p1_x + "," + p1_y) == null) {
					// Both orders are stored, so the same edge met again from the neighbouring
					// cell, possibly reversed, is added to lineList once as "x1,y1;x2,y2".
					repeatMap.put(p1_x + "," + p1_y + "_" + p2_x + "," + p2_y, "");
					repeatMap.put(p2_x + "," + p2_y + "_" + p1_x + "," + p1_y, "");
					lineList.add(p1_x + "," + p1_y + ";" + p2_x + "," + p2_y);
				}

				// The key includes the cell index, so a vertex shared by two cells is added to
				// each. In the two-site case both cells feed the one innerPointList.
				if (repeatMap.get(i + "_" + p1_x + "" + p1_y) == null) {
					repeatMap.put(i + "_" + p1_x + "" + p1_y, "");
					if (result.length == 2) {
						innerPointList.add(new Coord(p1_x, p1_y));
					} else {
						innerList.add(new Coord(p1_x, p1_y));
					}
				}

				if (repeatMap.get(i + "_" + p2_x + "" + p2_y) == null) {
					repeatMap.put(i + "_" + p2_x + "" + p2_y, "");
					if (result.length == 2) {
						innerPointList.add(new Coord(p2_x, p2_y));
					} else {
						innerList.add(new Coord(p2_x, p2_y));
					}
				}
			}
			// 多于两个点时, 离本点不比离其他点远的边框角点属于本区域
			if (result.length > 2) {
				// Corners in order are SW, SE, NE and NW. Because the test is <=, a corner equally
				// near two sites joins both cells. The loop over plist includes plist[i] itself,
				// which compares equal and leaves nearest true.
				for (Coord corner : new Coord[] { new Coord(maxBounds[0], maxBounds[1]), new Coord(maxBounds[2], maxBounds[1]),
						new Coord(maxBounds[2], maxBounds[3]), new Coord(maxBounds[0], maxBounds[3]) }) {
					boolean nearest = true;
					for (Coord other : plist) {
						nearest &= Math.hypot(corner.x - plist[i].x, corner.y - plist[i].y) <= Math.hypot(corner.x - other.x, corner.y - other.y);
					}
					if (nearest) {
						innerList.add(corner);
					}
				}
				// formatBoundStr returns null for fewer than three vertices, and that null is
				// still appended.
				boundStrList.add(formatBoundStr(innerList));
			}
		}

		List<String> outBoundList = null;
		// With two sites, getPointBoundList builds the two halves of the box; otherwise the
		// per-cell strings are used. Either way, polygons are matched to points by containment,
		// not by index.
		if (result.length == 2) {
			// 字符串列表
			outBoundList = getPointBoundList(repeatMap, innerPointList);
			locationMap.putAll(getPointBoundMap(coordList, outBoundList));
		} else {
			locationMap.putAll(getPointBoundMap(coordList, boundStrList));
		}

		locationMap.put(LINE_LIST_KEY, addBoundLine(lineList));
		// outBoundMap goes in last, so an out-of-box uuid overwrites any earlier entry under the
		// same key.
		locationMap.putAll(outBoundMap);
		return locationMap;
	}

	/**
	 * Uses the side numbers in repeatMap to tell which two box sides the single dividing edge
	 * crossed. It then builds two polygons, each made of the edge's vertices plus the corners on
	 * one side. Pairs are checked in the order 1-2, 3-4, 1-3, 2-3, 2-4, 1-4 and the first match
	 * wins; no match gives an empty list. Each polygon's vertex order comes from formatBoundStr's
	 * angle sort, not from the order corners are added.
	 */
	private List<String> getPointBoundList(Map<String, Object> repeatMap, List<Coord> innerPointList) {
		List<String> outBoundList = new ArrayList<>();
		if (repeatMap.get("1") != null && repeatMap.get("2") != null) {
			List<Coord> outPointList = new ArrayList<>();
			// 上侧, 逆时针
			outPointList.addAll(innerPointList);
			// Left and right sides struck: the top corners NW and NE close one half, and the
			// bottom corners SW and SE close the other.
			outPointList.add(new Coord(maxBounds[0], maxBounds[3]));
			outPointList.add(new Coord(maxBounds[2], maxBounds[3]));
			outBoundList.add(formatBoundStr(outPointList));

			// 下侧, 逆时针
			outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[0], maxBounds[1]));
			outPointList.add(new Coord(maxBounds[2], maxBounds[1]));
			outBoundList.add(formatBoundStr(outPointList));

		} else if (repeatMap.get("3") != null && repeatMap.get("4") != null) {

			// 右侧, 逆时针
			List<Coord> outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[2], maxBounds[1]));
			outPointList.add(new Coord(maxBounds[2], maxBounds[3]));
			outBoundList.add(formatBoundStr(outPointList));

			// 左侧, 逆时针
			outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[0], maxBounds[1]));
			outPointList.add(new Coord(maxBounds[0], maxBounds[3]));
			outBoundList.add(formatBoundStr(outPointList));

		} else if (repeatMap.get("1") != null && repeatMap.get("3") != null) {
			// 一侧, 逆时针
			List<Coord> outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[2], maxBounds[1]));
			outPointList.add(new Coord(maxBounds[2], maxBounds[3]));
			outPointList.add(new Coord(maxBounds[0], maxBounds[3]));
			outBoundList.add(formatBoundStr(outPointList));

			// 另一侧, 逆时针
			outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[0], maxBounds[1]));
			outBoundList.add(formatBoundStr(outPointList));

		} else if (repeatMap.get("2") != null && repeatMap.get("3") != null) {
			// 一侧, 逆时针
			List<Coord> outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[2], maxBounds[1]));
			outBoundList.add(formatBoundStr(outPointList));

			// 另一侧, 逆时针
			outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[0], maxBounds[1]));
			outPointList.add(new Coord(maxBounds[0], maxBounds[3]));
			outPointList.add(new Coord(maxBounds[2], maxBounds[3]));
			outBoundList.add(formatBoundStr(outPointList));

		} else if (repeatMap.get("2") != null && repeatMap.get("4") != null) {
			// 一侧, 逆时针
			List<Coord> outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[2], maxBounds[3]));
			outBoundList.add(formatBoundStr(outPointList));
			// 另一侧, 逆时针
			outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[0], maxBounds[1]));
			outPointList.add(new Coord(maxBounds[0], maxBounds[3]));
			outPointList.add(new Coord(maxBounds[2], maxBounds[1]));
			outBoundList.add(formatBoundStr(outPointList));

		} else if (repeatMap.get("1") != null && repeatMap.get("4") != null) {
			// 一侧, 逆时针
			List<Coord> outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[0], maxBounds[1]));
			outPointList.add(new Coord(maxBounds[2], maxBounds[1]));
			outPointList.add(new Coord(maxBounds[2], maxBounds[3]));
			outBoundList.add(formatBoundStr(outPointList));

			// 另一侧, 逆时针
			outPointList = new ArrayList<>();
			outPointList.addAll(innerPointList);
			outPointList.add(new Coord(maxBounds[0], maxBounds[3]));
			outBoundList.add(formatBoundStr(outPointList));
		}
		return outBoundList;
	}

	/**
	 * For each point, scans the remaining polygons, assigns the first one that contains it, and
	 * removes that polygon from boundStrList, so a polygon goes to at most one point. This changes
	 * the caller's list, and a point inside none gets no entry. A null string parses to an empty
	 * list, which contains nothing.
	 */
	private Map<String, String> getPointBoundMap(List<Coord> coordList, List<String> boundStrList) {
		Map<String, String> locationMap = new HashMap<>();
		for (Coord cell : coordList) {
			for (int j = 0; j < boundStrList.size(); j++) {
				if (parsePointData(cell, parsePoints(boundStrList.get(j)))) {
					locationMap.put(cell.uuid, boundStrList.get(j));
					boundStrList.remove(j);
					break;
				}
			}
		}
		return locationMap;
	}

	/**
	 * 逆时针计算角度, 角度排序
	 * 
	 * @param innerList
	 *            区域的点, 不足3个时返回null
	 */
	private String formatBoundStr(List<Coord> innerList) {
		if (innerList.size() < 3)
			return null;
		Coord A = innerList.get(0);
		Coord B = innerList.get(1);
		Coord C = innerList.get(2);

		// The reference centre is the centroid of the first three points only; for example (0,0),
		// (3,0), (0,3) give (1,1). For a convex polygon that centre lies inside it, so sorting by
		// angle gives counter-clockwise order.
		double x = (A.x + B.x + C.x) / 3;
		double y = (A.y + B.y + C.y) / 3;

		for (Coord item : innerList) {

			double dis_y = item.y - y;
			double dis_x = item.x - x;

			// A point at dx 1, dy 1 from the centre gets angle 45. A point exactly at the centre
			// matches no branch and keeps its existing angle.
			double dis = Math.sqrt(dis_x * dis_x + dis_y * dis_y);
			// 0-180
			if (dis_y > 0) {
				// asin of |dy|/dis gives 0 to 90 degrees, and the signs of dx and dy set the
				// quadrant. Example: dx = -1 and dy = 1 give asin(0.7071) = 45, so the angle is
				// 180 - 45 = 135.
				double tempAngle = Math.asin(dis_y / dis);
				if (dis_x > 0) {
					item.angle = tempAngle * 180 / Math.PI;
					// 90-180度
				} else if (dis_x < 0) {
					item.angle = 180 - tempAngle * 180 / Math.PI;
					// 90度
				} else {
					item.angle = 90;
				}
				// 180-360
			} else if (dis_y < 0) {
				double tempAngle = Math.asin(-dis_y / dis);

				if (dis_x > 0) {
					item.angle = 360 - tempAngle * 180 / Math.PI;
					// 180-270度
				} else if (dis_x < 0) {
					item.angle = 180 + tempAngle * 180 / Math.PI;
				} else {
					// 270度
					item.angle = 270;
				}
			} else {
				// 0度
				if (dis_x > 0) {
					item.angle = 0;
					// 180度
				} else if (dis_x < 0) {
					item.angle = 180;
				}
			}
		}

		// Bubble sort by ascending angle with n - 1 passes over adjacent pairs. Equal angles keep
		// their order.
		for (int i = 1; i < innerList.size(); i++) {
			for (int j = 0; j < innerList.size() - 1; j++) {
				if (innerList.get(j).angle > innerList.get(j + 1).angle) {
					Coord t_A = innerList.get(j);
					innerList.set(j, innerList.get(j + 1));
					innerList.set(j + 1, t_A);
				}
			}
		}

		String boundStr = "";
		for (Coord coord : innerList) {
			boundStr += coord.x + "," + coord.y + ";";
		}

		// The first point is repeated to close the ring, so n vertices give n + 1 pairs. A
		// triangle yields four, which just meets parsePoints' minimum of four.
		boundStr += innerList.get(0).x + "," + innerList.get(0).y;
		return boundStr;
	}

	/**
	 * Foot of the perpendicular from p to the infinite line through A and B. Vertical and
	 * horizontal lines are handled directly, and the slope form is used otherwise.
	 */
	public Coord getVerticalPoint(Coord p, Coord A, Coord B) {
		if (A.x == B.x)
			return new Coord(A.x, p.y);
		if (A.y == B.y)
			return new Coord(p.x, A.y);
		// 线段的斜率
		double k = (B.y - A.y) / (B.x - A.x);
		// 垂线的斜率
		double k1 = -1 / k;
		// 联立 y = k(x - A.x) + A.y 与 y = k1(x - p.x) + p.y 求垂足
		double x = (A.y - p.y - (k * A.x - k1 * p.x)) / (k1 - k);
		// Example: A = (0,0), B = (1,1) and p = (0,2) give k = 1 and k1 = -1, so x = (0 - 2 - 0) /
		// (-2) = 1 and y = 1.
		double y = k * (x - A.x) + A.y;

		return new Coord(x, y);

	}

	/**
	 * 添加边框两点坐标之间的线段
	 */
	private List<String> addBoundLine(List<String> lineList) {
		// Appends the four box sides (bottom, right, left, top) to the same list and returns it.
		// They are not checked against the edges already present.
		if (lineList == null)
			return null;
		lineList.add(maxBounds[0] + "," + maxBounds[1] + ";" + maxBounds[2] + "," + maxBounds[1]);
		lineList.add(maxBounds[2] + "," + maxBounds[1] + ";" + maxBounds[2] + "," + maxBounds[3]);
		lineList.add(maxBounds[0] + "," + maxBounds[1] + ";" + maxBounds[0] + "," + maxBounds[3]);
		lineList.add(maxBounds[0] + "," + maxBounds[3] + ";" + maxBounds[2] + "," + maxBounds[3]);

		return lineList;
	}

	/**
	 * 获得bound交点，点存在两种情况：一点在范围内，一点在范围外；两点都在范围外 计算在边框线上的两个点
	 * 
	 * @return 交点, iFlag 为交点所在的边框:
	 * 				1 (int)SW-NW
	 * 				2 (int)SE-NE
	 * 				3 (int)SW-SE
	 * 				4 (int)NW-NE 
	 */
	private Coord getBoundIntersection(double p1_x, double p1_y, double p2_x, double p2_y) {
		// Chooses the side to test from where the outside point, the last pair, lies: the left
		// strip, middle strip or right strip, then above or below. In a corner region it tries the
		// vertical side first and falls back to the horizontal one when that crossing lies beyond
		// the box. A point in the middle strip between bottom and top matches nothing and gives
		// null. Example: p1 = (121.5, 31.3) and p2 = (120.5, 32.0) give slope -0.7, so the left
		// side is hit at y = 31.7627637, below the top of 31.90808, and iFlag is 1.
		Coord line_inter = null;
		// 左边
		if (p2_x <= maxBounds[0]) {
			// 和左边相交
			if (p2_y >= maxBounds[1] && p2_y <= maxBounds[3]) {
				// GetIntersection works on infinite lines, so the crossing is not checked against
				// the segment's own extent.
				line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
						new Coord(maxBounds[0], maxBounds[1]), new Coord(maxBounds[0], maxBounds[3]));
				line_inter.iFlag = 1;

				// p点是左上角点
			} else if (p2_y > maxBounds[3]) {
				// 找P1和p2的交点跟左边相交
				line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
						new Coord(maxBounds[0], maxBounds[1]), new Coord(maxBounds[0], maxBounds[3]));
				line_inter.iFlag = 1;

				// 和左边的交点在上边框之外
				if (line_inter != null && line_inter.y > maxBounds[3]) {
					// 和上边相交
					line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
							new Coord(maxBounds[0], maxBounds[3]), new Coord(maxBounds[2], maxBounds[3]));
					line_inter.iFlag = 4;
				}
			
			// p 是左下角
			} else if (p2_y < maxBounds[1]) {
				// 找P1和p2的交点跟左边相交
				line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
						new Coord(maxBounds[0], maxBounds[1]), new Coord(maxBounds[0], maxBounds[3]));
				line_inter.iFlag = 1;

				if (line_inter != null && line_inter.y < maxBounds[1]) {
					// 和下边相交
					line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
							new Coord(maxBounds[0], maxBounds[1]), new Coord(maxBounds[2], maxBounds[1]));
					line_inter.iFlag = 3;
				}

			}
			// 中间
		} else if (p2_x > maxBounds[0] && p2_x < maxBounds[2]) {
			// 下边
			if (p2_y <= maxBounds[1]) {
				line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
						new Coord(maxBounds[0], maxBounds[1]), new Coord(maxBounds[2], maxBounds[1]));
				line_inter.iFlag = 3;

				// 上边
			} else if (p2_y >= maxBounds[3]) {
				line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
						new Coord(maxBounds[0], maxBounds[3]), new Coord(maxBounds[2], maxBounds[3]));
				line_inter.iFlag = 4;
			}

			// 右边
		} else if (p2_x >= maxBounds[2]) {
			// 和右边相交
			if (p2_y >= maxBounds[1] && p2_y <= maxBounds[3]) {
				line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
						new Coord(maxBounds[2], maxBounds[1]), new Coord(maxBounds[2], maxBounds[3]));
				if(line_inter  == null){
					System.out.println(p1_x+","+p1_y+", "+p2_x +", "+p2_y);
				}
				line_inter.iFlag = 2;

				// p点是右上角点
			} else if (p2_y > maxBounds[3]) {
				// 找P1和p2的交点跟右边相交 NE
				line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
						new Coord(maxBounds[2], maxBounds[1]), new Coord(maxBounds[2], maxBounds[3]));
				line_inter.iFlag = 2;

				if (line_inter != null && line_inter.y > maxBounds[3]) {
					// 和上边相交
					line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
							new Coord(maxBounds[0], maxBounds[3]), new Coord(maxBounds[2], maxBounds[3]));
					line_inter.iFlag = 4;
				}
				// p 是右下角
			} else if (p2_y < maxBounds[1]) {
				// 找P1和p2的交点跟右边相交
				line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
						new Coord(maxBounds[2], maxBounds[1]), new Coord(maxBounds[2], maxBounds[3]));
				line_inter.iFlag = 2;

				if (line_inter != null && line_inter.y < maxBounds[1]) {
					// 和下边相交
					line_inter = GetIntersection(new Coord(p1_x, p1_y), new Coord(p2_x, p2_y),
							new Coord(maxBounds[0], maxBounds[1]), new Coord(maxBounds[2], maxBounds[1]));
					line_inter.iFlag = 3;
				}

			}
		}

		return line_inter;
	}

	/**
	 * 点在bound内或边框上, 容许计算误差
	 */
	private boolean inBounds(double x, double y) {
		// The tolerance absorbs rounding; for example, a clipped y computed as 31.908080000000002
		// still counts as on the top side.
		double e = 1e-9;
		return x >= maxBounds[0] - e && x <= maxBounds[2] + e && y >= maxBounds[1] - e && y <= maxBounds[3] + e;
	}

	/**
	 * 求直线相交的点， 求不出来的情况是，两直线重合或平行，即两者之间没有交点
	 */
	public Coord GetIntersection(Coord p1, Coord p2, Coord p3, Coord p4) {
		double k1 = 0;
		double k2 = 0;

		int intersectionFlag = 0;
		if (p1.x != p2.x) {
			k1 = (p2.y - p1.y) / (p2.x - p1.x);
			intersectionFlag += 1;
		}

		if (p3.x != p4.x) {
			k2 = (p4.y - p3.y) / (p4.x - p3.x);
			intersectionFlag += 2;
		}
		double x;
		double y;
		switch (intersectionFlag) {
		// 两直线均为垂线，这两直线要么重合要么平行
		case 0:
			// 两直线重合
			if (p1.x == p3.x) {
				System.out.println(p1.x +","+p1.y+", "+p2.x +", "+p2.y);
				return null;
			}
			System.out.println(p1.x +","+p1.y+", "+p2.x +", "+p2.y);
			// 两直线平行
			return null;
			// 其中一直线为垂线, 点3和点4所在的线2为垂线
		case 1:
			// 线2为垂线
			x = p3.x;
			// y = k1(x - p1.x) + p1.y
			y = (k1 * x - k1 * p1.x + p1.y);
			return new Coord(x, y);
		case 2:
			// 线1为垂线
			x = p1.x;
			// y = k2(x - p3.x) + p3.y
			y = (k2 * x - k2 * p3.x + p3.y);
			return new Coord(x, y);
			// 两直线均不垂直
			// y = k1x + b1, b1 = p1.y - k1p1.x
			// y = k2x + b2, b2 = p3.y - k2p3.x
			// x = (b2-b1)/(k1-k2);
		case 3:
			if (k1 == k2) {
				System.out.println(p1.x +","+p1.y+", "+p2.x +", "+p2.y);
				return null;
			}
			// Example: p1 = (0,0), p2 = (1,1), p3 = (0,2), p4 = (1,1) give k1 = 1 and k2 = -1, so
			// x = (0 - 0 - 0 + 2) / 2 = 1 and y = 1.
			x = (k1 * p1.x - k2 * p3.x - p1.y + p3.y) / (k1 - k2);
			// y is taken on the flatter line: on a near-vertical one a tiny error in x is a large one in y
			y = Math.abs(k1) <= Math.abs(k2) ? (k1 * x - k1 * p1.x + p1.y) : (k2 * x - k2 * p3.x + p3.y);
			return new Coord(x, y);
		default:
			System.out.println(p1.x +","+p1.y+", "+p2.x +", "+p2.y);
			return null;
		}
	}

	/**
	 * 判断ft点是否在多边形区域内
	 */
	public boolean parsePointData(Coord ft, List<Coord> poly) {
		// Ray casting counts edge crossings strictly left of ft. A point equal to a vertex is
		// inside. An edge counts when its ends lie on either side of ft's height, a vertex at that
		// height with the upper one, so a horizontal edge never counts and a vertex counts once.
		boolean intersection = false;
		// j indexes the other end of the current edge, wrapping to 0 after the last vertex.
		int j = 0;
		int intersectionNum = 0;
		int size = poly.size();
		// Example: for the ring (0,0), (2,0), (2,2), (0,2), (0,0) and ft = (1,1), only edges at x
		// = 2 and x = 0 straddle y = 1. Only x = 0 lies to the left, so the count is 1, which is
		// odd, and the point is inside. The zero-length closing edge that formatBoundStr repeats
		// never counts.
		for (int i = 0; i < size; i++) {
			if (poly.get(i).x == ft.x && poly.get(i).y == ft.y)
				return true;
			double p1_x = 0.0;
			double p1_y = 0.0;
			// i是当前点, j是下一点, 过点(i,j)的线段和过ft点平行于x轴的直线的交点个数, 这个线段的另一点为p2_x, p2_y
			if (i == size - 1) {
				p1_x = poly.get(size - 1).x;
				p1_y = poly.get(size - 1).y;
				j = 0;
			} else {
				p1_x = poly.get(i).x;
				p1_y = poly.get(i).y;
				j = i + 1;
			}
			double p2_x = poly.get(j).x;
			double p2_y = poly.get(j).y;

			if ((p1_y > ft.y) != (p2_y > ft.y)) {
				if (Math.abs(p1_y - p2_y) > 0) {
					// (x-x1)/(x1-x2) = (y-y1)/(y1-y2);
					// x = x1 - (x1-x2) * (y1-y)/(y1-y2);
					double x = p1_x - (p1_x - p2_x) * (p1_y - ft.y) / (p1_y - p2_y);
					if (x < ft.x) {
						intersectionNum++;
					}
				}
			}
		}
		// 射线和多边形相交的次数为奇数时, 点在内部
		if (intersectionNum % 2 == 1)
			intersection = true;
		return intersection;
	}

	/**
	 * 将字符串转换为坐标列表
	 */
	public List<Coord> parsePoints(String polygon) {
		// Returns an empty list for null or "" input, or for fewer than four ';' pieces. It
		// returns null when there is no ';' or fewer than four pairs parse; otherwise it returns
		// the list. Pieces that ToolKit.isNullOrBlank flags, that lack ',' or that don't split
		// into exactly two parts are skipped. A non-number makes Double.parseDouble throw
		// NumberFormatException.
		List<Coord> poly = new ArrayList<Coord>();
		if (polygon == null || polygon.equals("")) {
			return poly;
		}
		if (polygon.indexOf(";") > -1) {
			String temp[] = polygon.trim().split(";");
			if (temp.length < 4) {
				return poly;
			}
			for (String loc : temp) {
				if (!ToolKit.isNullOrBlank(loc)) {
					if (loc.indexOf(",") > -1) {
						String ft[] = loc.split(",");
						if (ft.length == 2) {
							poly.add(new Coord(Double.parseDouble(ft[0]), Double.parseDouble(ft[1])));
						}
					}
				}
			}
		}
		if (poly == null || poly.isEmpty() || poly.size() < 4) {
			return null;
		}
		return poly;
	}

	/**
	 * Returns the live array, so changes made through it affect later calls.
	 */
	public Double[] getMaxBounds() {
		return maxBounds;
	}

	public void setMaxBounds(Double[] maxBounds) {
		// Replaces the reference; the array must hold four entries in the order min x, min y, max
		// x, max y.
		this.maxBounds = maxBounds;
	}

}
