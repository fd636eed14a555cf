/*
 * A concrete card application that exposes only the feature list inherited from its base, and
 * registers itself under the IFeatureListApplication type.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.ICardApplication;

public class FeatureListApplication extends CardTerminalApplicationAdapter
		implements IFeatureListApplication {

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IFeatureListApplication.class;
	}

}
