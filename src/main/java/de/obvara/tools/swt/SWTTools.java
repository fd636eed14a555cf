package de.obvara.tools.swt;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * A collection of SWT helpers: icons from the class path, shell and layout set up, screen checks.
 */
public final class SWTTools {

	private static final ILogger Log = LogTools.getLogger(SWTTools.class);

	/**
	 * <code>true</code> on the macOS (Cocoa) port of SWT.
	 */
	public static final boolean IS_COCOA = "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$

	private static final String APPLICATION_ICON = "icons/application"; //$NON-NLS-1$

	/**
	 * The shared images of each display, by resource URL and size. They are disposed with their
	 * display.
	 */
	private static final Map<Display, Map<String, Image>> SHARED_IMAGES = new HashMap<>();

	/**
	 * <code>point</code> if it lies within the client area of one of the monitors of
	 * <code>display</code>, else <code>alternative</code>.
	 */
	public static java.awt.Point checkPointVisibility(Display display, java.awt.Point point,
			java.awt.Point alternative) {
		for (Monitor monitor : display.getMonitors()) {
			if (monitor.getClientArea().contains(point.x, point.y)) {
				return point;
			}
		}
		return alternative;
	}

	/**
	 * Set the standard margins (if <code>margins</code>, else none) and spacing.
	 */
	public static void configureLayout(GridLayout layout, boolean margins) {
		GridLayoutTools.configureLayout(layout, margins);
	}

	/**
	 * Give the shell the application icon (in the small and large size), if it is found.
	 */
	public static void configureShell(Shell shell) {
		List<Image> images = new ArrayList<>();
		for (EnumIconSize size : new EnumIconSize[] { EnumIconSize.SMALL, EnumIconSize.LARGE }) {
			Image image = getImage(getApplicationIcon(), null, null, size, shell.getDisplay(), true);
			if (image != null) {
				images.add(image);
			}
		}
		if (!images.isEmpty()) {
			shell.setImages(images.toArray(new Image[images.size()]));
		}
	}

	/**
	 * The resource name (without extension) of the application icon.
	 */
	public static String getApplicationIcon() {
		return APPLICATION_ICON;
	}

	/**
	 * A PNG icon resource with the given name (without the ".png" extension), looked up via the
	 * class loader (the one of <code>clazz</code> or the context class loader if none is given)
	 * and then relative to <code>clazz</code>. The image is scaled to <code>size</code>.
	 * 
	 * @param shared
	 *            <code>true</code> to get an image shared with other callers (disposed with the
	 *            display, the caller must not dispose it); <code>false</code> for a new image the
	 *            caller disposes.
	 * @return The image or null if there is no such resource or it can't be read.
	 */
	public static Image getImage(String name, Class<?> clazz, ClassLoader classLoader, EnumIconSize size,
			Display display, boolean shared) {
		if (name == null) {
			return null;
		}
		String fullName = name + ".png"; //$NON-NLS-1$
		ClassLoader effectiveClassLoader = classLoader;
		if (effectiveClassLoader == null) {
			effectiveClassLoader = clazz == null ? Thread.currentThread().getContextClassLoader()
					: clazz.getClassLoader();
		}
		URL url = effectiveClassLoader == null ? null : effectiveClassLoader.getResource(fullName);
		if (url == null && clazz != null) {
			url = clazz.getResource(fullName);
		}
		if (url == null) {
			return null;
		}
		if (!shared) {
			return loadImage(url, size, display);
		}
		String key = url.toExternalForm() + "#" + (size == null ? "" : size.getId()); //$NON-NLS-1$ //$NON-NLS-2$
		synchronized (SHARED_IMAGES) {
			Map<String, Image> images = SHARED_IMAGES.get(display);
			if (images == null) {
				Map<String, Image> displayImages = new HashMap<>();
				images = displayImages;
				SHARED_IMAGES.put(display, images);
				display.disposeExec(() -> {
					synchronized (SHARED_IMAGES) {
						SHARED_IMAGES.remove(display);
					}
					displayImages.values().forEach(Image::dispose);
				});
			}
			Image image = images.get(key);
			if (image == null) {
				image = loadImage(url, size, display);
				if (image != null) {
					images.put(key, image);
				}
			}
			return image;
		}
	}

	private static Image loadImage(URL url, EnumIconSize size, Display display) {
		ImageData data;
		try (InputStream in = url.openStream()) {
			data = new ImageData(in);
		} catch (IOException | SWTException e) {
			Log.warn("can't read image {}: {}", url, e.getMessage()); //$NON-NLS-1$
			return null;
		}
		if (size != null && (data.width != size.getSize() || data.height != size.getSize())) {
			data = data.scaledTo(size.getSize(), size.getSize());
		}
		return new Image(display, data);
	}

	private SWTTools() {
	}

}
