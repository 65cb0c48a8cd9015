/*
 * Applet that collects points and draws the diagram returned by Voronoi.generate. The four
 * 10-pixel boxes at the top left act as buttons: red builds the diagram, green adds 10 random
 * points, blue clears everything, and white switches between the two drawing modes. Any other
 * click in input mode adds that point. Points are stored with y negated, so drawing negates y
 * again to get screen rows.
 */
package com.rallario.util.voronoi;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

// applet for testing

@SuppressWarnings({ "static-access", "deprecation" })
public class Main extends Applet {

	Vertices vertices;
	int status = 1; // 1: input 2: voronoi 3: voronoi edges
	// vertexCount must equal the number of points in vertices, because the red box reads exactly
	// that many from the enumeration.
	int vertexCount = 0;
	Vertex[] diagram;
	String message;
	List<Coord> coordList = new ArrayList<Coord>();

	public void init() {
		vertices = new Vertices();
		addMouseListener(new MyMouseListener());
	}

	public void paint(Graphics g) {
		g.setColor(Color.red);
		g.fillRect(0, 0, 10, 10);
		g.setColor(Color.green);
		g.fillRect(10, 0, 10, 10);
		g.setColor(Color.blue);
		g.fillRect(20, 0, 10, 10);
		g.setColor(Color.white);
		g.fillRect(30, 0, 10, 10);

		// 绘制散列点
		g.setColor(Color.black);
		Enumeration enumeration = vertices.elements();
		while (enumeration.hasMoreElements()) {
			Coord point = (Coord) enumeration.nextElement();
			g.fillArc((int) point.x - 1, (int) (-point.y) - 1, 3, 3, 0, 360);
		}

		// 绘制连线
		if (status == 2) {
			coordList.clear();
			for (int i = 0; i < diagram.length; i++) {
				Enumeration<VoronoiSegment> enumerationV = diagram[i].edges.elements();
				while (enumerationV.hasMoreElements()) {
					VoronoiSegment v = enumerationV.nextElement();
					if (v.floating) {
						continue;
					}
					// draw extensions to boundary
					double slope = (v.p2.y - v.p1.y) / (v.p2.x - v.p1.x);
					double dx = v.p2.x - v.p1.x;
					double dy = v.p2.y - v.p1.y;
					double intercept = v.p1.y - slope * v.p1.x;
					// The boundary targets follow the direction of the edge. For example,
					// p1=(10,-20) and p2=(30,-40) give slope -1 and intercept -10, and dx > 0. An
					// extended end therefore goes to x2 = width; at width 200 that gives n2 =
					// -(-1*200 - 10) = 210.
					int x1 = (dx > 0) ? 0 : getSize().width;
					int x2 = (dx > 0) ? getSize().width : 0;
					int y1 = (dy > 0) ? 0 : getSize().height;
					int y2 = (dy > 0) ? getSize().height : 0;
					// m经度; n纬度
					int m1 = (int) v.p1.x;
					int n1 = -(int) v.p1.y;
					int m2 = (int) v.p2.x;
					int n2 = -(int) v.p2.y;

					if (v.extendStart) {
						//判断竖线，否则等式会被除0
						if (dx == 0) {
							// A vertical edge keeps its x and runs to the top or bottom of the
							// window, whichever the sign of dy picks.
							n1 = y1; 
						} else {
							m1 = x1;
							n1 = -(int) (slope * x1 + intercept); 
						}
					}
					if (v.extendEnd) {
						if(dx ==0 ){
							n2=y2;
						}else{
							m2=x2;
							n2=-(int) (slope * x2 + intercept);
						}
					}
					g.setColor(Color.black);
					System.out.println(i+":"+m1+","+n1+";"+m2+","+n2);
					// 绘制小区域
					g.drawLine( m1, n1,m2, n2);
					coordList.add(new Coord(m1, n1));
					coordList.add(new Coord(m2, n2));
				}
			}
			// 标记各边的端点
			for (Coord c : coordList) {
				g.setColor(Color.BLUE);
				g.fillArc((int) c.x, (int) c.y, 3, 3, 0, 360);
			}
		} else if (status == 3) {
			for (int i = 0; i < diagram.length; i++) {
				Enumeration<VoronoiSegment> enumerationV = diagram[i].edges.elements();
				while (enumerationV.hasMoreElements()) {
					VoronoiSegment v = enumerationV.nextElement();
					if (v.floating) {
						continue;
					}
					// 绘制出边
					int x1 = (int) v.v1.x;
					int y1 = -(int) v.v1.y;
					int x2 = (int) v.v2.x;
					int y2 = -(int) v.v2.y;

					g.setColor(Color.black);
					// 绘制图元集合
					g.drawLine(x1, y1, x2, y2);
				}
			}

		}
	}

	public void update(Graphics g) {
		Color c = g.getColor();
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(c);
		paint(g);
	}

	class MyMouseListener extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {
			// if first 4 boxes clicked:
			// 选择工作执行模式
			if (e.getX() < 30 && e.getX() >= 20 && e.getY() < 10) {
				status = 1; // reset
				vertices.removeAll();
				vertexCount = 0;
				repaint();
			} else if (status < 2) { // 输入坐标点
				if (e.getX() < 20 && e.getX() >= 10 && e.getY() < 10) {
					Random r = new Random();
					for (int i = 0; i < 10; i++) {
						// Coordinates fall within the current window size, and y is stored negated
						// like a clicked point.
						int x = Math.abs(r.nextInt()) % getSize().width;
						int y = Math.abs(r.nextInt()) % getSize().height;
						Coord tmp = new Coord();
						tmp.x = x;
						tmp.y = -y;
						vertices.insertTail(tmp); //添加
					}
					vertexCount += 10;
					repaint();
				} else if (e.getX() < 10 && e.getY() < 10) {
					// status becomes 2, so the diagram is drawn and later clicks can only switch
					// modes or reset.
					status++; //点击红色方块
					Coord[] points = new Coord[vertexCount];
					Enumeration enumeration = vertices.elements();
					for (int i = 0; i < vertexCount; i++) {
						points[i] = (Coord) enumeration.nextElement();
						System.out.println(points[i].x + "," + points[i].y);
					}
					Voronoi.g = getGraphics();
					Voronoi.row = 1;
					diagram = Voronoi.generate(points);
					repaint();
				} else {
					Coord tmp = new Coord();
					tmp.x = e.getX();
					tmp.y = -e.getY(); //手动点
					vertices.insertTail(tmp);
					vertexCount++;
					repaint();
				}
			} else {
				if (e.getX() < 40 && e.getX() >= 30 && e.getY() < 10) {
					// The white box switches between mode 2, which draws p1-p2 lines extended to
					// the boundary with endpoint markers, and mode 3, which draws v1-v2 edges.
					if (status == 2) {
						status = 3;
					} else {
						status = 2;
					}
					repaint();
				}
			}
		}
	}
}
