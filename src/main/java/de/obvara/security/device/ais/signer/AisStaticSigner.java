/*
 * Uses the base signer's request and client unchanged and differs only in its label, which is
 * built from the static signer message key and the service address.
 */
package de.obvara.security.device.ais.signer;

import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.tools.message.IMessageBundle;

public class AisStaticSigner extends AisAbstractSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AisStaticSigner(AisDevice device) {
		super(device);
	}

	@Override
	public String getLabel() {
		AisEnvironment env = AisEnvironment.get();
		return Msg.getString("AisStaticSigner.label", //$NON-NLS-1$
				env.getServiceAddress());
	}

}
