/*
 * Checks that, after downloads start, UpdateHandler turns a progress fraction into the
 * LoadingWindow's progress bar and status labels.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

class LoadingWindowTest {

	/**
	 * Walks the component tree depth first, so bars and labels inside nested panels are found as
	 * well; every Swing component is a Container, so the walk recurses into each of them.
	 */
	private static void collect(Container container, List<Component> into) {
		for (Component component : container.getComponents()) {
			into.add(component);
			if (component instanceof Container) collect((Container) component, into);
		}
	}

	@Test
	void downloadProgressShowsStatusBarAndTimeLeft() {
		LoadingWindow window=new LoadingWindow();
		try {
			UpdateHandler handler=new UpdateHandler(window);
			handler.startDownloads();
			// The bar must show 46 for 0.456, so the fraction is scaled to percent and rounded up
			// here, not cut down to 45.
			handler.updateDownloadProgress(0.456f);

			List<Component> components=new ArrayList<>();
			collect(window.getContentPane(), components);
			StringBuilder texts=new StringBuilder();
			for (Component component : components) {
				if (component instanceof JProgressBar) {
					JProgressBar bar=(JProgressBar) component;
					assertEquals(46, bar.getValue());
					assertTrue(!bar.isIndeterminate() && bar.isStringPainted());
				}
				// The label texts are joined into one string so the checks below don't depend on
				// which label holds which text.
				if (component instanceof JLabel) texts.append(((JLabel) component).getText());
			}
			assertTrue(texts.toString().contains("Downloading files..."), texts.toString());
			assertTrue(texts.toString().contains("Estimated time remaining: "), texts.toString());
		} finally {
			window.dispose();
		}
	}
}
