/*
 * Builds an EF.CardAccess value by hand as a DER SET of five protocol sequences, each an OID
 * followed by its fields. The encoded bytes go through SecurityInfos.FACTORY. The test then checks
 * that each entry became its expected SecurityInfo class, with PACE fields read back. Finally, the
 * parsed view must re-encode to the same set.
 */
package de.obvara.tr3110.asn1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvara.asn1.model.ASN1Tools;

import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.junit.jupiter.api.Test;

/**
 * EF.CardAccess parsed into its SecurityInfos.
 */
class SecurityInfosTest {

	/**
	 * The protocol OID always comes first. Each further field is appended in order.
	 */
	private static DERSequence info(String protocol, Object... fields) {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(new ASN1ObjectIdentifier(protocol));
		for (Object field : fields) {
			// A boxed Integer becomes an ASN1Integer, and anything else must already be an
			// ASN1Encodable. Any other argument type fails here with a ClassCastException.
			vector.add(field instanceof Integer ? new ASN1Integer((Integer) field)
					: (org.bouncycastle.asn1.ASN1Encodable) field);
		}
		return new DERSequence(vector);
	}

	private static SecurityInfo find(List<SecurityInfo> list, Class<?> type) {
		// The exact class is compared rather than instanceof. PACEInfo and the other casts are
		// SecurityInfo subtypes, so SecurityInfo.class would otherwise match all five entries.
		List<SecurityInfo> found = list.stream().filter(info -> info.getClass() == type).toList();
		// The message names the class whose count was not exactly one.
		assertEquals(1, found.size(), type.getSimpleName());
		return found.get(0);
	}

	@Test
	void parsesCardAccess() throws Exception {
		ASN1EncodableVector infos = new ASN1EncodableVector();
		// id-PACE-ECDH-GM-AES-CBC-CMAC-128, version 2, brainpoolP256r1
		infos.add(info("0.4.0.127.0.7.2.2.4.2.2", 2, 13));
		// id-PACE-ECDH-GM with explicit domain parameters
		infos.add(info("0.4.0.127.0.7.2.2.4.2",
				new DERSequence(X9ObjectIdentifiers.id_ecPublicKey)));
		// id-RI-ECDH domain parameters, id-RI-ECDH-SHA-256, and a chip authentication info
		infos.add(info("0.4.0.127.0.7.2.2.5.2", new DERSequence(X9ObjectIdentifiers.id_ecPublicKey)));
		infos.add(info("0.4.0.127.0.7.2.2.5.2.3", new DERSequence(), 1));
		infos.add(info("0.4.0.127.0.7.2.2.3.2.2", 2));
		byte[] cardAccess = new DERSet(infos).getEncoded();

		SecurityInfos securityInfos = SecurityInfos.FACTORY.create(ASN1Tools.create(cardAccess));
		List<SecurityInfo> list = securityInfos.getSecurityInfos();

		// DER sorts the set, so the infos are found by their type
		assertEquals(5, list.size());
		PACEInfo paceInfo = (PACEInfo) find(list, PACEInfo.class);
		assertEquals(2, paceInfo.getVersion());
		assertEquals(13, paceInfo.getParameterId());
		PACEDomainParameterInfo domainInfo = (PACEDomainParameterInfo) find(list, PACEDomainParameterInfo.class);
		// The domain parameter sequence above carries no parameter id, so the getter yields null.
		assertNull(domainInfo.getParameterId());
		assertEquals(new DERSequence(X9ObjectIdentifiers.id_ecPublicKey),
				domainInfo.getDomainParameter().toASN1Primitive());
		// These calls only assert that exactly one entry of the class is present.
		find(list, RestrictedIdentificationDomainParameterInfo.class);
		find(list, RestrictedIdentificationInfo.class);
		// The chip authentication entry is expected to stay a plain SecurityInfo.
		find(list, SecurityInfo.class);
		// a view re-encodes to the bytes it was read from
		assertEquals(new DERSet(infos), securityInfos.toASN1Primitive());
	}
}
