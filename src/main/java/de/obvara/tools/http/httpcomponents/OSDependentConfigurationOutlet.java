/*
 * Chooses the OS-dependent configuration once, when the class loads. It starts from
 * SharedConfiguration, then walks every provider that ProviderTools finds. Each supported provider
 * replaces the current choice, so the last supported one wins. get returns that choice.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.provider.ProviderTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;

public class OSDependentConfigurationOutlet {

	/**
	 * The fallback when no discovered provider reports itself as supported.
	 */
	static private IOSDependentConfiguration Active = new SharedConfiguration();

	private static final ILogger Log = PACKAGE.Log;

	static {
		Iterator<IOSDependentConfiguration> providers = ProviderTools
				.providers(IOSDependentConfiguration.class);
		while (providers.hasNext()) {
			IOSDependentConfiguration osDependentConfiguration = providers
					.next();
			// A later supported provider overrides an earlier one.
			if (osDependentConfiguration.isSupported()) {
				Active = osDependentConfiguration;
				if (Log.isLoggable(Level.DEBUG)) {
					Log.log(Level.DEBUG, "IOSDependentConfiguration "
							+ osDependentConfiguration.getClass().getName()
							+ " registered");
				}
			}
		}
	}

	public static IOSDependentConfiguration get() {
		return Active;
	}
}
