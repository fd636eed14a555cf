/*
 * Creates the signer wizard and pre-selects the preset named in the creation args, if any;
 * otherwise the wizard's preset stays null. getTargetFactory narrows the inherited target factory
 * to the digest signer factory type.
 */
package de.obvara.security.device.gears.ui;

import com.cabaret.claptz.common.wizard.CommonWizardFactory;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GearsDigestSignerWizardFactory extends CommonWizardFactory<GearsDigestSignerWizard> {

	@Override
	protected GearsDigestSignerWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		GearsDigestSignerWizard result = new GearsDigestSignerWizard(this, args);
		// With no preset in the args, nothing is set and getSelectedPresets returns null.
		GearsSignerPresets.getPresets(args).ifPresent(presets -> result.setSelectedPresets(presets));
		return result;
	}

	@Override
	public GearsDigestSignerFactory getTargetFactory() {
		// The cast throws ClassCastException if the target factory is of another type.
		return (GearsDigestSignerFactory) super.getTargetFactory();
	}

}
