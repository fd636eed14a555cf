/*
 * Creates gears signers by resolving a gears device from the "device" argument and asking it to
 * create an ISigner application with the same arguments. If that argument does not resolve to a
 * device, the default gears device is used instead, and a value of the form "name@gears" is read
 * as a presets name whose id is put into the arguments as "presets" before creation. It also
 * reports the digest algorithms the signer supports and that PKCS#1 is supported.
 */
package de.obvara.security.device.gears.processor;

import com.cabaret.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.gears.app.signature.GearsSigner;
import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Collection;
import java.util.Optional;

/**
 * Factory for {@link GearsSigner}.
 * <p>
 * This signer factory processes the <code>device</code> argument and supports
 * creating the desired {@link GearsSigner} for the specified gears device.
 */
public class GearsDigestSignerFactory extends CommonStageSignerFactory<GearsSigner> {

	private static final ILogger Log = LogTools.getLogger(GearsDigestSignerFactory.class);

	/**
	 * Returns empty when no device argument is given; otherwise it needs exactly "name@gears",
	 * e.g. "batch@gears" splits into "batch" and "gears" and looks up presets "batch", while
	 * "batch", "batch@other" or "a@b@gears" throw IllegalArgumentException.
	 */
	private static Optional<GearsSignerPresets> extractPresetsFromDevice(IArgs args) {
		String device = ArgTools.getString(args, "device", null); //$NON-NLS-1$
		if (StringTools.isEmpty(device)) {
			return Optional.empty();
		}
		//
		String[] deviceParts = device.split("@"); //$NON-NLS-1$
		if (deviceParts.length != 2) {
			throw new IllegalArgumentException("invalid device");
		}
		//
		if (!"gears".equals(deviceParts[1])) {
			throw new IllegalArgumentException("invalid device");
		}
		return GearsSignerPresets.lookupPresets(deviceParts[0]);
	}

	public GearsDigestSignerFactory() {
		super();
	}

	@Override
	protected GearsSigner basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDevice device;
		try {
			device = DeviceTools.getDevice(args, "device", GearsDeviceProvider.class); //$NON-NLS-1$
		} catch (ObjectCreationException e) {
			// fall back to the default device, presets may be encoded in the device argument
			device = DeviceTools.getDefaultDevice(GearsDeviceProvider.class);
			Optional<GearsSignerPresets> presets = extractPresetsFromDevice(args);
			if (presets.isPresent()) {
				// The arguments are changed in place, so the same args passed to createApplication
				// below carry the presets id; if no presets match, args are left unchanged and the
				// default device gets no presets.
				args.put("presets", presets.get().getId());
			}
		}
		return (GearsSigner) device.createApplication(ISigner.class.getName(), args);
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return GearsSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean supportsPkcs1() {
		return true;
	}

}
