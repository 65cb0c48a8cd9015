package com.rallario.util.voronoi;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stand-in for the browser that hosted the Voronoi applet: a window that holds Main, calls init
 * and start, and exits when closed.
 */
public class AppletHost {

	public static void main(String[] args) {
		Frame frame = new Frame("Voronoi");
		Main applet = new Main();
		frame.add(applet);
		frame.setSize(640, 480);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
	}
}
