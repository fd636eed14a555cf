/*
 * Swing helpers that create JFrames whose bounds, extended state and screen are read from and
 * written back to an IPreferences node, plus smaller utilities: ESC-to-close binding, full tree
 * expansion, root and glass pane lookup, DPI-scaled spacing, a one-dimensional gaussian blur
 * kernel, PNG icon loading and newline-to-HTML label text. createDefaultFrame builds a
 * FrameConfiguration with a font-based fallback size and passes it to createFrame. createFrame
 * picks the stored screen, applies the stored state, clamps the stored bounds to that screen and,
 * for persistent configurations, registers listeners. These listeners write the values back when
 * an axis becomes maximized and when the frame closes, then flush.
 */
package de.obvara.swing.common;

import de.obvara.tools.preferences.IPreferences;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.net.URL;
import java.util.Objects;
import java.util.function.Function;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.tree.TreePath;

/**
 * A collection of generic utility methods.
 */
public class SwingTools {
	/**
	 * The configuration for creating a frame, optionally persisting its bounds,
	 * extended state and screen in {@link IPreferences}.
	 */
	static public class FrameConfiguration {
		/**
		 * The {@link Builder} for a type safe construction of
		 * {@link FrameConfiguration} objects.
		 */
		public static class Builder {
			private boolean bindEsc;
			private Function<Frame, Rectangle> fallbackBounds;
			private IPreferences preferences;

			public Builder bindEsc(boolean newBindEsc) {
				this.bindEsc = newBindEsc;
				return this;
			}

			/**
			 * A fallbackBounds never set stays null here, so the configuration keeps its default
			 * function returning null; getBounds can then yield null and createFrame leaves the
			 * frame's size alone.
			 */
			public FrameConfiguration build() {
				FrameConfiguration frameConfiguration = new FrameConfiguration();
				frameConfiguration.bindEsc = bindEsc;
				if (fallbackBounds != null) {
					frameConfiguration.fallbackBounds = fallbackBounds;
				}
				frameConfiguration.preferences = preferences;
				return frameConfiguration;
			}

			public Builder fallbackBounds(Function<Frame, Rectangle> newFallbackBounds) {
				// Null is rejected, so the default null-returning fallback is reached only by not
				// calling this method.
				this.fallbackBounds = Objects.requireNonNull(newFallbackBounds);
				return this;
			}

			/**
			 * A null preferences makes the configuration non-persistent: getters return neutral
			 * values and setters and flush do nothing.
			 */
			public Builder preferences(IPreferences newPreferences) {
				this.preferences = newPreferences;
				return this;
			}
		}

		/**
		 * x, y, width and height are stored in the child node "bounds"; extendedState and screenId
		 * are stored directly in the preferences node.
		 */
		public static final String PREF_HEIGHT = "height";
		public static final String PREF_WIDTH = "width";
		public static final String PREF_Y = "y";
		public static final String PREF_X = "x";
		public static final String PREF_BOUNDS = "bounds";
		public static final String PREF_EXTENDEDSTATE = "extendedState";
		public static final String PREF_SCREENID = "screenId";

		public static Builder builder() {
			return new Builder();
		}

		private boolean bindEsc;
		private Function<Frame, Rectangle> fallbackBounds = (frame) -> {
			return null;
		};
		private IPreferences preferences;

		private FrameConfiguration() {
			super();
		}

		/**
		 * A BackingStoreException is only logged, so a failed write never propagates into the
		 * window-closing code that calls this.
		 */
		public void flush() {
			if (preferences == null) {
				return;
			}
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				PACKAGE.Log.warn(e.getMessage());
			}
		}

		/**
		 * Stored bounds are used only when the "bounds" child node exists; if it is absent, the
		 * existence check fails, or there are no preferences, the fallback function decides. A new
		 * Rectangle is returned each time, so callers such as createFrame may change it freely.
		 */
		public Rectangle getBounds(Frame frame) {
			if (preferences == null) {
				return fallbackBounds.apply(frame);
			}
			try {
				if (!preferences.nodeExists(PREF_BOUNDS)) {
					return fallbackBounds.apply(frame);
				}
			} catch (BackingStoreException e) {
				PACKAGE.Log.warn(e.getMessage());
				return fallbackBounds.apply(frame);
			}
			IPreferences boundsPref = preferences.node(PREF_BOUNDS);
			int x = boundsPref.getInt(PREF_X);
			int y = boundsPref.getInt(PREF_Y);
			int width = boundsPref.getInt(PREF_WIDTH);
			int height = boundsPref.getInt(PREF_HEIGHT);
			return new Rectangle(x, y, width, height);
		}

		public int getExtendedState() {
			if (preferences == null) {
				// 0 is Frame.NORMAL, so a non-persistent frame opens un-maximized.
				return 0;
			}
			return preferences.getInt(PREF_EXTENDEDSTATE);
		}

		public String getScreenId() {
			if (preferences == null) {
				return null;
			}
			return preferences.get(PREF_SCREENID);
		}

		public boolean isBindEsc() {
			return bindEsc;
		}

		public boolean isPersistent() {
			return preferences != null;
		}

		/**
		 * bounds must be non-null when persistent; all four values are written into the "bounds"
		 * child node.
		 */
		public void setBounds(Rectangle bounds) {
			if (preferences == null) {
				return;
			}
			IPreferences boundsPref = preferences.node(PREF_BOUNDS);
			boundsPref.put(PREF_X, bounds.x);
			boundsPref.put(PREF_Y, bounds.y);
			boundsPref.put(PREF_WIDTH, bounds.width);
			boundsPref.put(PREF_HEIGHT, bounds.height);
		}

		public void setExtendedState(int extendedState) {
			if (preferences == null) {
				return;
			}
			// The normal state is recorded by removing the key instead of storing 0.
			if (extendedState == 0) {
				preferences.remove(PREF_EXTENDEDSTATE);
			} else {
				preferences.put(PREF_EXTENDEDSTATE, extendedState);
			}
		}

		public void setScreenId(String value) {
			if (preferences == null) {
				return;
			}
			// createFrame passes null for the default screen, so the default screen is recorded by
			// the key's absence.
			if (value == null) {
				preferences.remove(PREF_SCREENID);
			} else {
				preferences.put(PREF_SCREENID, value);
			}
		}
	}

	/**
	 * Add a key handler for root pane that listens on {@code ESC} and closes the
	 * root pane.
	 * 
	 * @param window
	 */
	static public void addEscHandler(Window window) {
		// Only a RootPaneContainer (such as JFrame or JDialog) has a root pane to bind the key to;
		// any other window is rejected.
		if (!(window instanceof RootPaneContainer)) {
			throw new IllegalArgumentException();
		}
		JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
		// A fresh Object as the action key cannot clash with any other entry in the action map.
		Object escActionName = new Object();
		// WHEN_IN_FOCUSED_WINDOW makes ESC trigger whichever component inside the window has the
		// focus.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escActionName);
		rootPane.getActionMap().put(escActionName, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Posting WINDOW_CLOSING, rather than disposing directly, lets the frame's default
				// close operation and its WindowListeners handle ESC exactly like the close
				// button.
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	static public JFrame createDefaultFrame(IPreferences preferences) {
		Function<Frame, Rectangle> fallbackBounds = (frame) -> {
			// Fallback size is the width of 100 'X' characters in 12pt Dialog, capped to the
			// screen, with height three quarters of it, centred. Example: 800 px on a 1920x1080
			// screen gives 800x600 at (560, 240).
			String fallbackEffectiveWidthText = "X".repeat(100);
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			int effectiveWidth = frame.getFontMetrics(new Font(Font.DIALOG, Font.PLAIN, 12))
					.stringWidth(fallbackEffectiveWidthText);
			Dimension screenSize = toolkit.getScreenSize();
			effectiveWidth = Math.min(effectiveWidth, screenSize.width);
			int effectiveHeight = Math.min(effectiveWidth * 3 / 4, screenSize.height);
			return new Rectangle((screenSize.width - effectiveWidth) / 2, (screenSize.height - effectiveHeight) / 2,
					effectiveWidth, effectiveHeight);
		};
		FrameConfiguration configuration = FrameConfiguration.builder().bindEsc(true).fallbackBounds(fallbackBounds)
				.preferences(preferences).build();
		return createFrame(configuration);
	}

	static public JFrame createFrame(FrameConfiguration configuration) {
		GraphicsDevice gdevice = null;
		if (configuration.getScreenId() != null) {
			// If several devices match the stored ID the last one wins; if none does, for example
			// because that screen is gone, the default device is used.
			for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
				if (configuration.getScreenId().equals(device.getIDstring())) {
					gdevice = device;
				}
			}
		}
		if (gdevice == null) {
			gdevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		}
		GraphicsConfiguration gconf = gdevice.getDefaultConfiguration();
		// Creating the frame with the device's configuration places it on that screen.
		final JFrame frame = new JFrame(gconf);
		frame.setExtendedState(configuration.getExtendedState());
		if (configuration.isBindEsc()) {
			addEscHandler(frame);
		}
		// bounds is null only when nothing is stored and the fallback returns null; the frame's
		// size is then left as is.
		Rectangle bounds = configuration.getBounds(frame);
		if (bounds != null) {
			// keep the frame within the bounds of its screen
			Rectangle screenBounds = gconf.getBounds();
			// Shift left by any overhang, never past the left edge, then cap the width. Example:
			// screen 0..1920, x=1800 width 400 gives dx=280 and x=1520; x=100 width 2500 gives
			// x=-580, clamped to 0, width 1920.
			int dx = (int) (bounds.getMaxX() - screenBounds.getMaxX());
			if (dx > 0) {
				bounds.x = bounds.x - dx;
			}
			bounds.x = Math.max(screenBounds.x, bounds.x);
			bounds.width = Math.min(screenBounds.width, bounds.width);
			int dy = (int) (bounds.getMaxY() - screenBounds.getMaxY());
			if (dy > 0) {
				bounds.y = bounds.y - dy;
			}
			bounds.y = Math.max(screenBounds.y, bounds.y);
			bounds.height = Math.min(screenBounds.height, bounds.height);
			frame.setBounds(bounds);
		}
		if (configuration.isPersistent()) {
			// When the horizontal or vertical maximized bit switches on, the window's current
			// bounds for that axis are saved, keeping the stored values of the other axis.
			frame.addWindowStateListener(new WindowStateListener() {
				@Override
				public void windowStateChanged(WindowEvent e) {
					Rectangle changeBounds = e.getWindow().getBounds();
					// null only without stored bounds and with a null fallback; the current bounds
					// then serve as the base.
					Rectangle storedBounds = configuration.getBounds(frame);
					if (storedBounds == null) {
						storedBounds = new Rectangle(changeBounds);
					}
					if ((e.getOldState() & Frame.MAXIMIZED_HORIZ) == 0
							&& (e.getNewState() & Frame.MAXIMIZED_HORIZ) != 0) {
						storedBounds.x = changeBounds.x;
						storedBounds.width = changeBounds.width;
						configuration.setBounds(storedBounds);
					}
					if ((e.getOldState() & Frame.MAXIMIZED_VERT) == 0
							&& (e.getNewState() & Frame.MAXIMIZED_VERT) != 0) {
						storedBounds.y = changeBounds.y;
						storedBounds.height = changeBounds.height;
						configuration.setBounds(storedBounds);
					}
				}
			});
			// On close, only the axes that are not maximized take the frame's current bounds. A
			// maximized axis keeps the values saved earlier. The state, screen ID and flush
			// follow.
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					Rectangle frameBounds = frame.getBounds();
					Rectangle storedBounds = configuration.getBounds(frame);
					if (storedBounds == null) {
						storedBounds = new Rectangle(frameBounds);
					}
					int extendedState = frame.getExtendedState();
					if ((extendedState & Frame.MAXIMIZED_HORIZ) == 0) {
						storedBounds.x = frameBounds.x;
						storedBounds.width = frameBounds.width;
					}
					if ((extendedState & Frame.MAXIMIZED_VERT) == 0) {
						storedBounds.y = frameBounds.y;
						storedBounds.height = frameBounds.height;
					}
					configuration.setBounds(storedBounds);
					configuration.setExtendedState(extendedState);
					GraphicsDevice screenDevice = frame.getGraphicsConfiguration().getDevice();
					configuration.setScreenId(
							(screenDevice == GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice())
									? null
									: screenDevice.getIDstring());
					configuration.flush();
				}
			});
		}
		return frame;
	}

	/**
	 * A model without a root leaves the tree untouched.
	 */
	static public void expandAll(JTree tree) {
		Object root = tree.getModel().getRoot();

		if (null == root) {
			return;
		}
		TreePath rootPath = new TreePath(root);
		expandAll(tree, rootPath);
	}

	/**
	 * Depth-first over the model, so collapsed children are visited too. Children are expanded
	 * before their parent, and the recursion depth equals the tree depth.
	 */
	static public void expandAll(JTree tree, TreePath parent) {
		Object node = parent.getLastPathComponent();
		int childCount = tree.getModel().getChildCount(node);
		for (int i = 0; i < childCount; i++) {
			Object n = tree.getModel().getChild(node, i);
			TreePath path = parent.pathByAddingChild(n);
			expandAll(tree, path);
		}
		tree.expandPath(parent);
	}

	static public Component findGlassPane(Component start) {
		RootPaneContainer rootPane = findRootPane(start);
		if (null == rootPane) {
			return null;
		}
		return rootPane.getGlassPane();
	}

	/**
	 * start itself is tested first, then each parent, so the nearest container wins; null when
	 * there is none.
	 */
	static public RootPaneContainer findRootPane(Component start) {
		Component component = start;
		while (component != null) {
			if (component instanceof RootPaneContainer) {
				return (RootPaneContainer) component;
			}
			component = component.getParent();
		}
		return null;
	}

	/**
	 * @return The number of pixels for a window border.
	 */
	static public int getBorder() {
		// 11 pixels at the 96 dpi reference.
		return getScaledPixels(11);
	}

	/**
	 * A gaussian blur filter.
	 */
	public static ConvolveOp getGaussianBlurFilter(int radius, boolean horizontal, float scaleFactor) {
		if (radius < 1) {
			throw new IllegalArgumentException("Radius must be >= 1");
		}
		// The kernel spans 2r+1 taps and sigma is r/3, so it covers three sigmas each side; radius
		// 3 gives 7 taps with sigma 1.
		int size = radius * 2 + 1;
		float[] data = new float[size];
		float sigma = radius / 3.0f;
		float twoSigmaSquare = 2.0f * sigma * sigma;
		float sigmaRoot = (float) Math.sqrt(twoSigmaSquare * Math.PI);
		float total = 0.0f;
		for (int i = -radius; i <= radius; i++) {
			float distance = i * i;
			data[i + radius] = (float) Math.exp(-distance / twoSigmaSquare) / sigmaRoot;
			total += data[i + radius];
		}
		// normalize our values so the entire filter sums up to scaleFactor
		total = total / scaleFactor;
		for (int i = 0; i < data.length; i++) {
			data[i] = data[i] / total;
		}
		Kernel kernel = null;
		// A row kernel blurs horizontally and a column kernel vertically; a full 2D blur takes one
		// pass of each.
		if (horizontal) {
			kernel = new Kernel(size, 1, data);
		} else {
			kernel = new Kernel(1, size, data);
		}
		// EDGE_NO_OP copies pixels within radius of the border unfiltered.
		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}

	/**
	 * The height for a grid cell.
	 * 
	 * @return An int
	 */
	static public int getGridHeight() {
		return getScaledPixels(20);
	}

	/**
	 * The width for a grid cell.
	 * 
	 * @return An int
	 */
	static public int getGridWidth() {
		return getScaledPixels(20);
	}

	/**
	 * A horizontal gap between two components as number of pixels according to
	 * screen resolution.
	 * 
	 * @return An <code>int</code>
	 */
	static public int getHGap() {
		return getScaledPixels(7);
	}

	/**
	 * A PNG icon resource with the given name, looked up via the class loader and
	 * then via the class.
	 * 
	 * @param name
	 * @param clazz
	 * @param classLoader
	 * 
	 * @return An ImageIcon or null
	 */
	static public ImageIcon getIcon(String name, Class<?> clazz, ClassLoader classLoader) {
		String fullName = name + ".png";
		ClassLoader effectiveClassLoader = null;
		// Loader precedence: the explicit loader, then clazz's loader, then the thread context
		// loader.
		if (classLoader == null) {
			if (clazz == null) {
				effectiveClassLoader = Thread.currentThread().getContextClassLoader();
			} else {
				effectiveClassLoader = clazz.getClassLoader();
			}
		} else {
			effectiveClassLoader = classLoader;
		}
		URL imageURL = effectiveClassLoader.getResource(fullName);
		if (imageURL == null) {
			// fall back to lookup relative to the class
			if (clazz != null) {
				// Class.getResource resolves a name without a leading slash relative to the
				// class's package, unlike ClassLoader.getResource.
				imageURL = clazz.getResource(fullName);
			}
		}
		if (imageURL != null) {
			return new ImageIcon(imageURL);
		}
		return null;
	}

	static public Insets getInsets() {
		// Floor for top/left and ceil for bottom/right let two neighbours' insets add up to a full
		// odd gap; a gap of 7 gives 3 and 4.
		double half = getHGap() / 2.0;
		double top = getVGap() / 2.0;

		return new Insets((int) Math.floor(top), (int) Math.floor(half), (int) Math.ceil(top), (int) Math.ceil(half));
	}

	/**
	 * Scale a reference number of pixels to the resolution of the current screen.
	 * 
	 * @param alignmentUnit
	 * 
	 * @return An <code>int</code>
	 */
	static public int getScaledPixels(int alignmentUnit) {
		// Integer division truncates; at 144 dpi, 7 becomes 7*144/96 = 10.
		return alignmentUnit * Toolkit.getDefaultToolkit().getScreenResolution() / 96;
	}

	/**
	 * A vertical gap between two components as number of pixels according to screen
	 * resolution.
	 * 
	 * @return An <code>int</code>
	 */
	static public int getVGap() {
		return getScaledPixels(7);
	}

	static public void setGlassPane(Component start, Component glassPane) {
		RootPaneContainer rootPane = findRootPane(start);
		if (null == rootPane) {
			return;
		}
		// The identity check skips replacing a glass pane that is already installed.
		if (rootPane.getGlassPane() != glassPane) {
			rootPane.setGlassPane(glassPane);
		}
	}

	/**
	 * Text without '\n' is returned unchanged; otherwise it is wrapped in html with each newline
	 * turned into br, so Swing labels show several lines. Example: "a\nb" becomes
	 * "<html>a<br>b</html>", and a trailing newline leaves a trailing br.
	 */
	static public String toLabelString(String s) {
		int idx = s.indexOf('\n');
		if (idx == -1) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		int s0 = 0;
		while (idx != -1) {
			sb.append(s.substring(s0, idx));
			sb.append("<br>");
			s0 = idx + 1;
			idx = s.indexOf('\n', s0);
		}
		sb.append(s.substring(s0));
		sb.append("</html>");
		return sb.toString();
	}

}
