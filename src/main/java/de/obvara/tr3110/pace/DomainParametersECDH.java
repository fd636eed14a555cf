/*
 * Holds one curve name and turns it into a JCA ECParameterSpec. It looks the name up in Bouncy
 * Castle's named-curve table and converts both the curve and the spec to java.security form.
 * createKeyAgreementFunction wraps that spec in a new KeyAgreementWithECDH, so each call builds a
 * fresh agreement object.
 */
package de.obvara.tr3110.pace;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

public class DomainParametersECDH extends DomainParameters {
	private static final ILogger Log = PACKAGE.Log;

	private final String name;

	public DomainParametersECDH(String name) {
		this.name = name;
	}

	/**
	 * Returns null, with a trace log, when the name is null or unknown to the table.
	 * createKeyAgreementFunction then passes that null on to KeyAgreementWithECDH unchanged.
	 */
	protected ECParameterSpec createECParameterSpec() {
		if (getName() == null) {
			Log.log(Level.TRACE, "DomainParametersECDH no name"); //$NON-NLS-1$
			return null;
		}
		ECNamedCurveParameterSpec params = ECNamedCurveTable
				.getParameterSpec(getName());
		if (params == null) {
			Log.log(Level.TRACE, "DomainParametersECDH no parameter spec"); //$NON-NLS-1$
			return null;
		}
		Log.log(Level.TRACE, "DomainParametersECDH create parameter spec for " //$NON-NLS-1$
				+ getName());
		EllipticCurve curve = EC5Util.convertCurve(params.getCurve(), null);
		return EC5Util.convertSpec(curve, params);
	}

	@Override
	public KeyAgreementFunction createKeyAgreementFunction() {
		return new KeyAgreementWithECDH(createECParameterSpec());
	}

	public String getName() {
		return name;
	}
}
