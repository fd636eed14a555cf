package de.obvara.security.tools;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Helpers for X.500 names.
 */
public class X500NameTools {

	/**
	 * The value of the first attribute of type <code>type</code> (e.g. the common name) as string,
	 * or null if the name has none.
	 */
	public static String getComponentString(X500Name name, ASN1ObjectIdentifier type) {
		RDN[] rdns = name.getRDNs(type);
		if (rdns.length == 0) {
			return null;
		}
		ASN1Encodable value = rdns[0].getFirst().getValue();
		for (AttributeTypeAndValue atv : rdns[0].getTypesAndValues()) {
			if (type.equals(atv.getType())) {
				value = atv.getValue();
				break;
			}
		}
		if (value instanceof ASN1String) {
			return ((ASN1String) value).getString();
		}
		return IETFUtils.valueToString(value);
	}

	private X500NameTools() {
	}

}
