/*
 * Builds a GearsSigner for the factory's device and fills it from the creation args: itemName,
 * preferredHashAlgorithm, configuration, options, variables and args. Presets found for the args
 * are merged before any of these values is read.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GearsSignerFactory extends CommonSecurityApplicationFactory<GearsDevice, GearsSigner> {

	public static final String ARG_ARGS = "args";

	public static final String ARG_CONFIGURATION = "configuration";

	public static final String ARG_CREDENTIAL = "credential";

	public static final String ARG_OPTIONS = "options";

	public static final String ARG_VARIABLES = "variables";

	@Override
	protected GearsSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		var application = new GearsSigner(getDevice());

		GearsSignerPresets.getPresets(args).ifPresent(presets -> {
			presets.merge(args);
		});

		// Absent keys give null, and with null GearsSigner later uses "adhoc.digest" as item name,
		// fresh empty Args for options, variables and args, and reports no preferred hash.
		application.setItemName(ArgTools.getString(args, "itemName", null));

		application.setPreferredHashAlgorithmName(
				ArgTools.getString(args, "preferredHashAlgorithm", null));
		application.setSignerConfiguration(ArgTools.getObject(args, ARG_CONFIGURATION, null));
		application.setSignerOptions(ArgTools.getArgs(args, ARG_OPTIONS, null));
		application.setSignerVariables(ArgTools.getArgs(args, ARG_VARIABLES, null));
		application.setSignerArgs(ArgTools.getArgs(args, ARG_ARGS, null));
		return application;
	}

}
