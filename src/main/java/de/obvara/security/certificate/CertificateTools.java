package de.obvara.security.certificate;

import de.obvara.security.tools.X500NameTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;
import org.bouncycastle.asn1.isismtt.x509.Restriction;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/**
 * Labels and identifiers of certificates.
 */
public class CertificateTools {

	private static final IMessageBundle Msg = MessageTools.getMessageBundle(CertificateTools.class);

	/**
	 * The text of the certificate's restriction extension (Common PKI), or an empty string.
	 */
	public static String getRestrictionLabel(IX509PublicKeyCertificate certificate) {
		byte[] extension = certificate.getX509Certificate()
				.getExtensionValue(ISISMTTObjectIdentifiers.id_isismtt_at_restriction.getId());
		if (extension == null) {
			return ""; //$NON-NLS-1$
		}
		try {
			return Restriction.getInstance(ASN1OctetString.getInstance(extension).getOctets()).getRestriction()
					.getString();
		} catch (RuntimeException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * The common name of the subject, else the whole subject name.
	 */
	public static String getSubjectLabel(IX509PublicKeyCertificate certificate) {
		String subject = certificate.getSubject().getName();
		String commonName = X500NameTools.getComponentString(new X500Name(subject), X509ObjectIdentifiers.commonName);
		return commonName == null ? subject : commonName;
	}

	/**
	 * An identifier of the certificate made of issuer and serial number, like
	 * "CN=Some CA,O=Org#1a2b".
	 */
	public static String getUniqueIdentifier(IX509PublicKeyCertificate certificate) {
		return certificate.getIssuer().getName() + "#" + certificate.getSerialNumber().toString(16); //$NON-NLS-1$
	}

	/**
	 * The uses the key usage allows, like "signature, encryption"; an empty string if the
	 * certificate has no key usage.
	 */
	public static String getUsageLabel(IX509PublicKeyCertificate certificate) {
		X509Certificate x509 = certificate.getX509Certificate();
		boolean[] keyUsage = x509.getKeyUsage();
		if (keyUsage == null) {
			return ""; //$NON-NLS-1$
		}
		List<String> usages = new ArrayList<>();
		if (new CertificateUsage(keyUsage).isSignatureWithNonRepudiation()) {
			usages.add(Msg.getString("CertificateTools.UsageQualifiedSignature")); //$NON-NLS-1$
		} else if (keyUsage[0]) {
			usages.add(Msg.getString("CertificateTools.UsageSignature")); //$NON-NLS-1$
		}
		// keyEncipherment, dataEncipherment, keyAgreement
		if (keyUsage[2] || keyUsage[3] || keyUsage[4]) {
			usages.add(Msg.getString("CertificateTools.UsageEncryption")); //$NON-NLS-1$
		}
		return String.join(", ", usages); //$NON-NLS-1$
	}

	/**
	 * Wrap a JDK certificate.
	 */
	public static IX509PublicKeyCertificate wrapJDKCert(X509Certificate certificate) {
		return X509CertificateFactory.get().createPublicKeyCertificate(certificate);
	}

	private CertificateTools() {
	}

}
