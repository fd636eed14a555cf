/*
 * Supplies the SignLive settings through one shared instance: the provider name and the signature
 * device taken from the "signatureDevice" preference, which is null when that preference is unset.
 */
package com.talvora.d3.dsign.signlive;

import com.talvora.d3.dsign.common.CommonProviderEnvironment;

public class SignLiveEnvironment extends CommonProviderEnvironment {

	private static final SignLiveEnvironment ACTIVE = new SignLiveEnvironment();

	public static SignLiveEnvironment get() {
		return ACTIVE;
	}

	@Override
	protected String getProviderName() {
		return "SignLive";
	}

	@Override
	public String getSignatureDevice() {
		return getPreferences().get("signatureDevice", null);
	}

}
