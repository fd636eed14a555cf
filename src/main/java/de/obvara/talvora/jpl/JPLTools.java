/*
 * Builds a flat, mostly string-valued summary of a nested verification result, one info record per
 * signature or timestamp. createJPL walks the "signatures" list and picks createTimestampInfo or
 * createSignatureInfo by each entry's "type". Both call basicCreateSignatureInfo for the shared
 * certificate and signature fields, then add SIGType from the QES profile state. Missing inputs
 * are filled with "unknown". Dates are reparsed and reformatted through two shared static
 * DateFormat instances, and each use is synchronized on its formatter.
 */
package de.obvara.talvora.jpl;

import de.obvara.security.tools.X500NameTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

public class JPLTools {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Placeholder written into every field whose source value is absent.
	 */
	private static String UNKNOWN = "unknown";

	/**
	 * Compared with each attribute's or extension's "oid" string when searching for the
	 * restriction text.
	 */
	private static String OID_ATTR_RESTRICTION = "1.3.36.8.3.8";

	/**
	 * Input format: date, a literal T, the time, and a numeric zone offset such as +0100.
	 */
	protected static DateFormat DF_SLCC = new SimpleDateFormat(
			"yyyy-MM-dd\'T\'HH:mm:ssZ");

	/**
	 * Backslash is not a pattern letter, so it is copied to the output, giving times like
	 * 13\:05\:09.
	 */
	protected static DateFormat DF_JPL = new SimpleDateFormat(
			"yyyy-MM-dd HH\\:mm\\:ss");
	static {
		// Output is in UTC regardless of the JVM's default zone; the input offset already fixes
		// the instant.
		DF_JPL.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Fills signatureInfo in place. Absent sub-objects default to empty IArgs, so each lookup
	 * falls back to its default instead of failing.
	 */
	protected static void basicCreateSignatureInfo(IArgs signatureInfo,
			IArgs signatureResult) {
		IArgs signerCertificate = ArgTools.getArgs(signatureResult, "signerCertificate", Args.create());
		IArgs attributeCertificates = ArgTools.getArgs(signatureResult, "attributeCertificates", Args.create());

		signatureInfo.put(
				"CERTSubject",
				getCommonName(ArgTools.getString(signerCertificate, "subject", null), UNKNOWN));
		signatureInfo.put(
				"CERTIssuer",
				getCommonName(ArgTools.getString(signerCertificate, "issuer", null), UNKNOWN));

		String serialNumber = ArgTools.getString(signerCertificate, "serialNumber", null);
		String cERTSerial;
		if (StringTools.isEmpty(serialNumber)) {
			cERTSerial = UNKNOWN;
		} else {
			// The serial is read as a decimal string and must be numeric. For example, "255"
			// becomes "0xFF".
			BigInteger issuerSerial = new BigInteger(serialNumber);
			cERTSerial = "0x" + issuerSerial.toString(16).toUpperCase();
		}
		signatureInfo.put("CERTSerial", cERTSerial);
		signatureInfo.put("CERTValidFrom", getDateJPL(signerCertificate, "notBefore", UNKNOWN));
		signatureInfo.put("CERTValidUntil", getDateJPL(signerCertificate, "notAfter", UNKNOWN));

		signatureInfo.put("SIGTime", "unknown");

		signatureInfo.put("SIGAlgoDigest", ArgTools.getString(signatureResult, "digestAlgorithm", UNKNOWN));
		signatureInfo.put("SIGAlgoSignature", ArgTools.getString(signatureResult, "signatureAlgorithm", UNKNOWN));

		// -1 marks a missing key size and is reported as "unknown".
		int keyBitSize = ArgTools.getInt(signerCertificate, "keyBitSize", -1);
		String sIGBitLength;
		if (keyBitSize == -1) {
			sIGBitLength = UNKNOWN;
		} else {
			sIGBitLength = String.valueOf(keyBitSize);
		}
		signatureInfo.put("SIGBitLength", sIGBitLength);

		signatureInfo.put("CERTAlgorithm", ArgTools.getString(signerCertificate, "signatureAlgorithm", UNKNOWN));
		signatureInfo.put("CERTRestriction", getRestrictionString(signerCertificate, attributeCertificates));

		// Replaces the placeholder put above. For timestamps, createTimestampInfo overwrites it
		// again with generationTime.
		signatureInfo.put("SIGTime", getDateJPL(signatureResult, "signingTime", UNKNOWN));

		// A missing disposition counts as detached, and any value other than "embedded" yields
		// "d".
		String disposition = ArgTools.getString(signatureResult, "disposition", "detached");
		String sIGContent = null;
		if ("embedded".equals(disposition)) {
			sIGContent = "e";
		} else if ("detached".equals(disposition)) {
			sIGContent = "d";
		} else {
			sIGContent = "d";
		}
		signatureInfo.put("SIGContent", sIGContent);

		signatureInfo.put("SIGReason", UNKNOWN);

		signatureInfo.put("SIGReachedLevel", String.valueOf(calculateReachedLevel(signatureResult)));
	}

	/**
	 * Returns -1, 2, 4 or 6. State 3 forces -1. An intact integrity state gives 2, and a valid
	 * signer certificate with a valid path raises it to 4. If the signer's OCSP state is 0 and
	 * every path certificate except the last also has OCSP state 0, the result is 6. This OCSP
	 * branch does not check the path state. Example: integrity 0, certificate 0, path 0, OCSP 0,
	 * and certificates [a, b, c] with a and b at 0 gives 6; c is not examined.
	 */
	protected static int calculateReachedLevel(IArgs signatureResult) {
		if (ArgTools.getInt(signatureResult, "state", -1) == 3) {
			return -1;
		}
		int result = -1;
		if (ArgTools.getInt(signatureResult, "integrityState", -1) == 0) {
			result = 2;
			IArgs signerCertificate = ArgTools.getArgs(signatureResult, "signerCertificate", Args.create());
			if (ArgTools.getInt(signerCertificate, "state", -1) == 0) {
				IArgs path = ArgTools.getArgs(signerCertificate, "path", Args.create());
				if (ArgTools.getInt(path, "state", -1) == 0) {
					result = 4; // cert path is valid
				}
				if (getOcspState(signerCertificate) == 0) {
					// the revocation state is correct for the signer certificate
					IArgs certificates = ArgTools.getArgs(path, "certificates", null);
					if (certificates != null) {
						boolean allValid = true;
						// The loop stops before the last element, so a path holding one
						// certificate passes with allValid still true.
						for (int i = 0; i < certificates.size() - 1; i++) {

							IArgs nextCertificate = ArgTools.toArgs(certificates.get(i));
							if (getOcspState(nextCertificate) != 0) {
								// along the certification path there are invalid certificates
								allValid = false;
								break;
							}
						}
						if (allValid) {
							// the revocation state is correct for all certificates along the certification path (especially there were
							// no problems with the sub CA certificates)
							result = 6;
						}
					}
				}
			}
		}

		return result;
	}

	public static IArgs createJPL(IArgs signatureResult) {
		IArgs result = Args.create();
		result.put("SIGVersion", "obvara Sign Live! CC");
		result.put("SIGNumRequired", UNKNOWN);
		result.put("SIGRequestedLevel", UNKNOWN);
		result.put("SIGProvider", UNKNOWN);
		result.put("SIGProducer", UNKNOWN);
		// SIGCount counts every entry, and the output "signatures" list keeps the input order.
		IArgs signatures = ArgTools.getArgs(signatureResult, "signatures", Args.create());
		result.put("SIGCount", String.valueOf(signatures.size()));
		IArgs signatureInfos = Args.create();
		for (int i = 0; i < +signatures.size(); i++) {
			IArgs nextSignature = ArgTools.toArgs(signatures.get(i));
			// Entries without a type are handled as signatures.
			String type = ArgTools.getString(nextSignature, "type", "signature");
			IArgs signatureInfo = Args.create();
			if ("timestamp".equals(type)) {
				signatureInfo = createTimestampInfo(nextSignature);
			} else {
				signatureInfo = createSignatureInfo(nextSignature);
			}
			if (signatureInfo != null) {
				signatureInfos.add(signatureInfo);
			}
		}
		result.put("signatures", signatureInfos);
		return result;
	}

	protected static IArgs createSignatureInfo(IArgs signatureResult) {
		IArgs signatureInfo = Args.create();
		basicCreateSignatureInfo(signatureInfo, signatureResult);

		// -1 means absent, and then SIGType is left out entirely. 0 yields "qualSig" and any other
		// non-negative value yields "AdvSig".
		int pAdESState = ArgTools.getInt(signatureResult, "profiles.qes.state", -1);
		if (pAdESState > -1) {
			if (pAdESState == 0) {
				signatureInfo.put("SIGType", "qualSig");
			} else {
				signatureInfo.put("SIGType", "AdvSig");
			}
		}
		return signatureInfo;
	}

	protected static IArgs createTimestampInfo(IArgs timestampResult) {
		IArgs signatureInfo = Args.create();
		// A timestamp's nested "signature" supplies the certificate fields. An absent one yields
		// an all-"unknown" record, apart from SIGTime and SIGType taken from the timestamp itself.
		IArgs signatureResults = ArgTools.getArgs(timestampResult, "signature", Args.create());
		basicCreateSignatureInfo(signatureInfo, signatureResults);
		signatureInfo.put("SIGTime", getDateJPL(timestampResult, "generationTime", UNKNOWN));

		int pAdESState = ArgTools.getInt(timestampResult, "profiles.qes.state", -1);
		if (pAdESState > -1) {
			if (pAdESState == 0) {
				signatureInfo.put("SIGType", "QualTst");
			} else {
				signatureInfo.put("SIGType", "AdvTst");
			}
		}
		return signatureInfo;
	}

	/**
	 * Parses the DN with BouncyCastle and returns its CN. A null DN, or a DN without a CN, yields
	 * defaultValue.
	 */
	protected static String getCommonName(String dnString, String defaultValue) {
		if (dnString == null) {
			return defaultValue;
		}
		X500Name x500Name = new X500Name(dnString);
		String commonName = X500NameTools.getComponentString(x500Name, X509ObjectIdentifiers.commonName);
		if (commonName == null) {
			commonName = defaultValue;
		}
		return commonName;
	}

	/**
	 * -1 when there is no "crl" result or it has no state.
	 */
	protected static int getCrlState(IArgs sigOrTimeResults) {
		IArgs crlResult = ArgTools.getArgs(sigOrTimeResults, "crl", Args.create());
		return ArgTools.getInt(crlResult, "state", -1);
	}

	/**
	 * Converts a value in DF_SLCC form to DF_JPL form in UTC. For example, a time part of
	 * T10:00:00+0200 comes out as 08\:00\:00. An empty or missing value, or one that fails to
	 * parse, yields defaultValue.
	 */
	protected static String getDateJPL(IArgs arguments, String key, String defaultValue) {
		String timedateString = ArgTools.getString(arguments, key, null);
		if (StringTools.isEmpty(timedateString)) {
			return defaultValue;
		}
		Date signingTime;
		try {
			// The formatters are shared statics and SimpleDateFormat keeps mutable state, so each
			// use locks its own instance.
			synchronized (DF_SLCC) {
				signingTime = DF_SLCC.parse(timedateString);
			}
			synchronized (DF_JPL) {
				return DF_JPL.format(signingTime);
			}
		}
		catch (ParseException e) {
			return defaultValue;
		}
	}

	/**
	 * -1 when there is no "ocsp" result or it has no state; 0 is the only value treated as valid
	 * above.
	 */
	protected static int getOcspState(IArgs sigOrTimeResults) {
		IArgs ocspResult = ArgTools.getArgs(sigOrTimeResults, "ocsp", Args.create());
		return ArgTools.getInt(ocspResult, "state", -1);
	}

	/**
	 * Looks in "attributes", or in "extensions" if there are none, and returns the value of the
	 * first entry whose oid matches. That matching entry yields "" when it has no value, and null
	 * means no match was found.
	 */
	protected static String getRestrictionString(IArgs certificateResult) {
		IArgs attributes = ArgTools.getArgs(certificateResult, "attributes", null);
		if (attributes == null) {
			attributes = ArgTools.getArgs(certificateResult, "extensions", Args.create());
		}
		for (int i = 0; i < attributes.size(); i++) {
			IArgs nextAttribute = ArgTools.toArgs(attributes.get(i));
			String oid = ArgTools.getString(nextAttribute, "oid", null);
			if (OID_ATTR_RESTRICTION.equals(oid)) {
				return ArgTools.getString(nextAttribute, "value", "");
			}
		}
		return null;
	}

	/**
	 * Checks the signer certificate first, then each attribute certificate in order, stopping at
	 * the first match. No match gives "". Text longer than 256 characters is cut to 253 characters
	 * plus "...", so 300 characters become exactly 256.
	 */
	protected static String getRestrictionString(IArgs signerCertificate, IArgs attributeCertificates) {
		String result = getRestrictionString(signerCertificate);
		if (result == null) {
			if (attributeCertificates != null) {
				for (int i = 0; i < attributeCertificates.size(); i++) {
					IArgs nextAC = ArgTools.toArgs(attributeCertificates.get(i));
					result = getRestrictionString(nextAC);
					if (result != null) {
						break;
					}
				}
			}
		}
		if (result == null) {
			result = "";
		}
		if (result.length() > 256) {
			result = result.substring(0, 253) + "...";
		}
		return result;
	}

	/**
	 * Prefers the OCSP state and consults the CRL only when the OCSP state is absent (-1).
	 */
	protected static int getRevocationState(IArgs sigOrTimeResults) {
		int result = getOcspState(sigOrTimeResults);
		if (result == -1) {
			result = getCrlState(sigOrTimeResults);
		}
		return result;
	}

}
