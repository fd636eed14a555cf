package de.obvara.stage.sampling;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.virtualimage.PageDocumentType;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Packets and settings for the tests of the sampling station: the preferences live in a profile
 * of their own, the station's directories below a test directory.
 */
public class SamplingFixture {

	static {
		if (System.getProperty("de.obvara.profile") == null) {
			try {
				System.setProperty("de.obvara.profile", Files.createTempDirectory("profile").toString());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Point the station at the directories below <code>root</code> (scan fast, sample linear from
	 * the front, at least 3 pages a packet) with the packet implementation <code>implementation</code>,
	 * and register the document type of images and PDF files.
	 *
	 * @return The station's preferences
	 */
	public static IPreferences configure(File root, Class<?> implementation) {
		BeanContainer.get().registerBean(PageDocumentType.class.getName(), null, new PageDocumentType());
		IPreferences preferences = preferences();
		preferences.put("implementation", implementation.getName());
		IPreferences environment = preferences.node("environment");
		for (String name : new String[] { "input", "work", "output", "rejected", "error" }) {
			new File(root, name).mkdirs();
			environment.put(name + "Directory", new File(root, name).getAbsolutePath());
		}
		preferences.node("monitor").put("updateInterval", 100);
		preferences.node("monitor").put("changeTrackInterval", 50);
		IPreferences sampling = preferences.node("sampling");
		sampling.putBoolean("doSampling", true);
		sampling.putBoolean("samplesIncludeRandom", false);
		sampling.putBoolean("samplesFrontOnly", true);
		sampling.put("samplesMinPacket", 3);
		sampling.put("samplesPercentPacket", 0);
		return preferences;
	}

	/**
	 * The station's preferences (in the test profile).
	 */
	public static IPreferences preferences() {
		return PreferencesFactory.get().getRoot().node("de.obvara.prefs.sampling");
	}

	/**
	 * A PNG image (one page).
	 */
	public static File png(File file) throws IOException {
		BufferedImage image = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 200, 300);
		graphics.setColor(Color.BLUE);
		graphics.fillRect(20, 20, 100, 50);
		graphics.dispose();
		ImageIO.write(image, "png", file);
		return file;
	}

	/**
	 * A PDF file of <code>pages</code> empty pages.
	 */
	public static File pdf(File file, int pages) throws IOException {
		try (PDDocument document = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				document.addPage(new PDPage());
			}
			document.save(file);
		}
		return file;
	}

	/**
	 * Start a station as the program does: a bean of the role application.lifecycle, started.
	 */
	public static SamplingEnvironment start() throws Exception {
		SamplingEnvironment environment = (SamplingEnvironment) BeanContainer.get()
				.createBean(SamplingEnvironment.class.getName(), SamplingEnvironment.class.getName(), null);
		environment.start();
		return environment;
	}

	/**
	 * Wait (up to 20 s) until <code>condition</code> gives a value other than null and false.
	 */
	public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(50);
		}
	}

	private SamplingFixture() {
	}
}
