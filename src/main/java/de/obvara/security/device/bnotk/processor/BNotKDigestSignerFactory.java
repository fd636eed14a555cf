/*
 * Creates signers by asking the default device of the BNotK device provider to build an ISigner
 * application from the caller's arguments. It also reports which digest algorithms and padding the
 * signer supports.
 */
package de.obvara.security.device.bnotk.processor;

import com.cabaret.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.bnotk.app.signature.BNotKSigner;
import de.obvara.security.device.bnotk.device.BNotKDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * The factory for digesting signers of the BNotK service.
 *
 *
 */
public class BNotKDigestSignerFactory extends
		CommonStageSignerFactory<ISigner> {

	public static final String ID = BNotKDigestSignerFactory.class.getName();

	@Override
	protected ISigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The factory keeps no device of its own. Each call resolves the default device again
		// through createDevice.
		return createDevice(args).createApplication(ISigner.class.getName(),
				args);
	}

	protected IDevice createDevice(IArgs args) throws ObjectCreationException {
		return DeviceTools.getDefaultDevice(BNotKDeviceProvider.class);
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return BNotKSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	/**
	 * Always reports PKCS#1 support, whatever the arguments or device.
	 */
	public boolean supportsPkcs1() {
		return true;
	}

}
