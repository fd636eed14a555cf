/*
 * Checks that TrustedModeEnvironment.install replaces the global LocatorFactory and
 * DocumentLocatorFactory only when its trusted-locator preference is on. It also checks that a
 * locator from the wrapped factory refuses content changed on disk after the locator was made,
 * while it reads back what it wrote itself. The profile system property is set to a temporary
 * directory before the environment is created. The previous factories are restored in finally,
 * because they are process-wide.
 */
package de.obvara.stage.trusted.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.trusted.TrustedLocatorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With the trusted locator preference on (the default), install wraps both locator
 * factories, so content changed after a locator was made can't be read; with it off, install
 * leaves them.
 */
class TrustedModeEnvironmentTest {

	@Test
	void installWrapsTheLocatorFactoriesOnlyInTrustedMode(@TempDir Path dir) throws Exception {
		System.setProperty("de.obvara.profile", dir.resolve("profile").toString());
		ILocatorFactory locators = LocatorFactory.get();
		ILocatorFactory documents = DocumentLocatorFactory.get();
		TrustedModeEnvironment environment = new TrustedModeEnvironment();
		try {
			// False is stored explicitly; removing the key later falls back to the default, which
			// the test expects to be on.
			environment.getPreferences().putBoolean(TrustedModeEnvironment.PREF_USETRUSTEDLOCATOR, false);
			environment.install();
			assertSame(locators, LocatorFactory.get());
			assertSame(documents, DocumentLocatorFactory.get());

			environment.getPreferences().remove(TrustedModeEnvironment.PREF_USETRUSTEDLOCATOR);
			environment.install();
			assertInstanceOf(TrustedLocatorFactory.class, LocatorFactory.get());
			assertInstanceOf(TrustedLocatorFactory.class, DocumentLocatorFactory.get());

			Path file = Files.writeString(dir.resolve("document.txt"), "original");
			ILocator locator = LocatorFactory.get().createLocator(file.toString());
			// 'changed!' has the same eight characters as 'original', so the failing read can't
			// rest on a size check alone; it is expected to throw IOException.
			Files.writeString(file, "changed!");
			assertThrows(IOException.class, () -> {
				try (InputStream in = locator.getInputStream()) {
					in.readAllBytes();
				}
			});
			// content written through the locator reads back, also after a second close
			OutputStream out = locator.getOutputStream();
			out.write("rewritten".getBytes());
			// Closing twice is expected to be harmless: the content stored by the first close
			// reads back as 'rewritten'.
			out.close();
			out.close();
			try (InputStream in = locator.getInputStream()) {
				assertEquals("rewritten", new String(in.readAllBytes()));
			}
		} finally {
			// Restored unconditionally, so a failed assertion doesn't leave the wrapping factories
			// installed for other tests.
			LocatorFactory.set(locators);
			DocumentLocatorFactory.set(documents);
		}
	}

}
