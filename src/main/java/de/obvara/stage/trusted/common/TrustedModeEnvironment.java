/*
 * Holds the trusted-mode settings and, when enabled, wraps the process-wide locator factories in
 * trusted ones. Preferences are created lazily on first access under a fixed node name, with
 * defaults written once at that point. The constructor registers the newest instance as the static
 * singleton, and install, run after construction as a post-construct hook, reads the locator
 * preference and replaces both factories.
 */
package de.obvara.stage.trusted.common;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.trusted.TrustedLocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.system.SystemTools;

import jakarta.annotation.PostConstruct;

public final class TrustedModeEnvironment implements IPreferencesSupport {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static final public String NAME = TrustedModeEnvironment.class.getName();

	static public final String PREF_CHECK_DIRECTORY_ON_STARTUP = "checkDirectoryOnStartup";

	static public final String PREF_USETRUSTEDLOCATOR = "useTrustedLocator";

	/**
	 * Set by each constructor call, so get returns the most recently constructed instance, or null
	 * if none was built yet.
	 */
	static private TrustedModeEnvironment Instance;

	/**
	 * Return the singleton instance
	 * 
	 * @return The singleton instance
	 */
	static public TrustedModeEnvironment get() {
		return Instance;
	}

	private IPreferences preferences;

	public TrustedModeEnvironment() {
		super();
		// Registering here rather than in install makes get usable while preferences and factories
		// are still untouched.
		Instance = this;
	}

	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences preferences = PreferencesFactory.get().getRoot()
				.node(preferencesName);
		// Defaults go only to the restricted "DEFAULT" view, before the node is handed out, so
		// every caller sees them.
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	/*
	 * @see
	 * de.obvara.tools.preferences.IPreferencesSupport#getPreferences()
	 */
	@Override
	public final IPreferences getPreferences() {
		// The first call builds and caches the node; later calls reuse it without running
		// preferencesInit again.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.trustedmode";
	}

	@PostConstruct
	public void install() {
		// Defaults to true when the preference is absent, so wrapping happens unless it is
		// explicitly turned off.
		if (isUseTrustedLocator()) {
			// wrap the existing factories
			DocumentLocatorFactory
					.set(new TrustedLocatorFactory(DocumentLocatorFactory.get()));
			// Each wrapper is built around whatever factory is current at this moment, so a
			// factory set after install replaces the wrapper.
			LocatorFactory.set(new TrustedLocatorFactory(LocatorFactory.get()));
		}
	}

	public boolean isCheckDirectoryOnStartup() {
		// the directory check is never done on MacOS
		if (SystemTools.isMac()) {
			return false;
		}
		// Off Mac, an unset value reads as true here, while preferencesInit writes false into the
		// default view.
		return getPreferences().getBoolean(PREF_CHECK_DIRECTORY_ON_STARTUP,
				true);
	}

	public boolean isUseTrustedLocator() {
		return getPreferences().getBoolean(PREF_USETRUSTEDLOCATOR, true);
	}

	/**
	 * Preset some default values.
	 * 
	 * This is done when the preferences are created.
	 */
	protected void preferencesInit(IPreferences preferences) {
		// Only this key gets a preset; useTrustedLocator relies on the getBoolean fallback
		// instead.
		preferences.putBoolean(PREF_CHECK_DIRECTORY_ON_STARTUP, false);
	}
}
