package de.obvara.stage.product.signlive;

import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProperty;

/**
 * The licensed features of the signing product.
 */
public class SignLive {

	/**
	 * The licence property that authorizes the sampling station to sign whole packets.
	 */
	public static final String LICPROP_SAMPLING = "sampling"; //$NON-NLS-1$

	/**
	 * <code>true</code> if the licence authorizes the sampling station (a non-zero licence property
	 * {@link #LICPROP_SAMPLING}); without it a packet is signed one file per run.
	 */
	public static boolean isAuthorizedSampling() {
		LicenseProperty property = LicenseEnvironment.get().getLicensePropertyMaxGlobal(LICPROP_SAMPLING);
		return property != null && property.getValueInt() != 0;
	}

	private SignLive() {
	}

}
