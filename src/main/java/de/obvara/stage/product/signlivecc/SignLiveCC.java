/*
 * Holds the application's static instance, set each time one is constructed, and gives lazy access
 * to a preferences node under the root. The first getPreferences call builds that node and passes
 * its DEFAULT restriction to the empty preferencesInit. After construction, install sets the
 * validation environment's default qualification severity to error.
 */
package de.obvara.stage.product.signlivecc;

import com.cabaret.security.app.validation.ValidationEnvironment;

import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

import jakarta.annotation.PostConstruct;

public final class SignLiveCC implements IPreferencesSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = SignLiveCC.class.getName();

	/**
	 * get() returns null until an instance has been constructed, and a later construction replaces
	 * it.
	 */
	private static SignLiveCC Instance;

	public static SignLiveCC get() {
		return Instance;
	}

	private IPreferences preferences;

	public SignLiveCC() {
		super();
		// make the app instance available statically
		Instance = this;
	}

	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences node = PreferencesFactory.get().getRoot()
				.node(preferencesName);
		// The initial values go into the DEFAULT restriction of the node before it is returned.
		preferencesInit(node.restrict("DEFAULT")); //$NON-NLS-1$
		return node;
	}

	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.signlivecc";
	}

	@PostConstruct
	public void install() {
		// This writes into the validation environment's own preferences, not into this class's
		// node.
		ValidationEnvironment.get().getPreferences().restrict("DEFAULT").put("qualificationSeverity", QualificationSeverity.ERROR.getId());
	}

	/**
	 * Complete an initial preferences set with programmatically generated
	 * preferences.
	 * 
	 * @param initialPreferences
	 *            The intial set of preferences
	 */
	protected void preferencesInit(IPreferences initialPreferences) {
	}

}
