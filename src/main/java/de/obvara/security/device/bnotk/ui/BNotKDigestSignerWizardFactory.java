/*
 * Builds the BNotK signing wizard and wires it to the default BNotK device. One authentication
 * context is shared by the wizard and by the principal store behind its certificate provider, so
 * keys are listed using the login done on the wizard's login page. The wizard's target factory is
 * the digest signer factory.
 */
package de.obvara.security.device.bnotk.ui;

import com.cabaret.claptz.common.wizard.CommonWizardFactory;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.bnotk.device.AuthenticationContext;
import de.obvara.security.device.bnotk.device.BNotKCertificateProvider;
import de.obvara.security.device.bnotk.device.BNotKDevice;
import de.obvara.security.device.bnotk.device.BNotKDeviceProvider;
import de.obvara.security.device.bnotk.device.BNotKPrincipalStore;
import de.obvara.security.device.bnotk.processor.BNotKDigestSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class BNotKDigestSignerWizardFactory extends
		CommonWizardFactory<BNotKDigestSignerWizard> {
	@Override
	protected BNotKDigestSignerWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		BNotKDigestSignerWizard wizard = new BNotKDigestSignerWizard(this, args);
		
		// The cast relies on the provider's default device being a BNotKDevice.
		BNotKDevice device = (BNotKDevice) DeviceTools.getDefaultDevice(BNotKDeviceProvider.class);
		// A new context is created for each wizard instance, not shared across wizards.
		AuthenticationContext authenticationContext = new AuthenticationContext(device);
		wizard.setAuthenticationContext(authenticationContext);
		
		// The store receives the same context as the wizard, so its key listing uses the wizard's
		// authentication.
		BNotKPrincipalStore store = new BNotKPrincipalStore(device, authenticationContext);
		wizard.setCertificateProvider(new BNotKCertificateProvider(store));
		
		return wizard;
	}

	public String getTargetFactoryId() {
		return BNotKDigestSignerFactory.ID;
	}
}
