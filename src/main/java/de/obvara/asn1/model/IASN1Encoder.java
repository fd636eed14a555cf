package de.obvara.asn1.model;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Encodes an object of another model as ASN.1.
 */
public interface IASN1Encoder {

	public ASN1Encodable encode(Object in) throws IOException;
}
