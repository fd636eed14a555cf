/*
 * Maps a numeric PACE domain parameter id to a parameter object, from which a key agreement
 * function is later obtained. The static create factory is the entry point. Ids 8 to 18 each
 * select one named elliptic curve and yield a DomainParametersECDH that carries that curve name;
 * any other id throws CardApplicationException. The curve name is only resolved into real curve
 * data when the subclass builds its key agreement function.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DomainParameters {

	public static final String CURVE_SECP521R1 = "secp521r1";

	public static final String CURVE_BRAINPOOLP512R1 = "brainpoolp512r1";

	public static final String CURVE_BRAINPOOLP384R1 = "brainpoolp384r1";

	public static final String CURVE_SECP384R1 = "secp384r1";

	public static final String CURVE_BRAINPOOLP320R1 = "brainpoolp320r1";

	public static final String CURVE_BRAINPOOLP256R1 = "brainpoolp256r1";

	public static final String CURVE_SECP256R1 = "secp256r1";

	public static final String CURVE_BRAINPOOLP224R1 = "brainpoolp224r1";

	public static final String CURVE_SECP224R1 = "secp224r1";

	public static final String CURVE_BRAINPOOLP192R1 = "brainpoolp192r1";

	public static final String CURVE_SECP192R1 = "secp192r1";

	public static DomainParameters create(int domainParameterId)
			throws CardApplicationException {
		// Ids rise with curve size, for example 12 gives secp256r1 and 13 brainpoolp256r1;
		// anything below 8 or above 18 falls through to the default and throws.
		switch (domainParameterId) {
		// ECDH parameters
		case 8:
			return new DomainParametersECDH(CURVE_SECP192R1);
		case 9:
			return new DomainParametersECDH(CURVE_BRAINPOOLP192R1);
		case 10:
			return new DomainParametersECDH(CURVE_SECP224R1);
		case 11:
			return new DomainParametersECDH(CURVE_BRAINPOOLP224R1);
		case 12:
			return new DomainParametersECDH(CURVE_SECP256R1);
		case 13:
			return new DomainParametersECDH(CURVE_BRAINPOOLP256R1);
		case 14:
			return new DomainParametersECDH(CURVE_BRAINPOOLP320R1);
		case 15:
			return new DomainParametersECDH(CURVE_SECP384R1);
		case 16:
			return new DomainParametersECDH(CURVE_BRAINPOOLP384R1);
		case 17:
			return new DomainParametersECDH(CURVE_BRAINPOOLP512R1);
		case 18:
			return new DomainParametersECDH(CURVE_SECP521R1);
		default:
			throw new CardApplicationException("PACE domain parameters "
					+ domainParameterId + " not supported");
		}
	}

	public DomainParameters() {
		super();
	}

	/**
	 * The base version returns null; DomainParametersECDH overrides it to build its agreement from
	 * the curve.
	 */
	public KeyAgreementFunction createKeyAgreementFunction() {
		return null;
	}
}
