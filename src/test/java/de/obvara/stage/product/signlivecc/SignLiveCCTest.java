/*
 * Installs SignLiveCC twice against a profile in a temporary directory and reads
 * qualificationSeverity from the validation preferences after each install, with WARNING put
 * between the two installs.
 */
package de.obvara.stage.product.signlivecc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cabaret.security.app.validation.ValidationEnvironment;

import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.preferences.IPreferences;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SignLiveCC.install makes an unqualified signature an error by default; the user's own
 * setting stays ahead of that default.
 */
class SignLiveCCTest {

	@Test
	void installSetsTheQualificationSeverityDefault(@TempDir Path dir) {
		// Sets the profile property before the first install, so the test's preferences are read
		// and written under the temporary directory.
		System.setProperty("de.obvara.profile", dir.toString());
		new SignLiveCC().install();
		IPreferences validation = ValidationEnvironment.get().getPreferences();
		assertEquals(QualificationSeverity.ERROR.getId(), validation.get("qualificationSeverity"));

		// WARNING differs from the ERROR default, so the second check can only pass if the second
		// install leaves this value as it is.
		validation.put("qualificationSeverity", QualificationSeverity.WARNING.getId());
		new SignLiveCC().install();
		assertEquals(QualificationSeverity.WARNING.getId(), validation.get("qualificationSeverity"));
	}

}
