package de.obvara.asn1.model;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Decodes an ASN.1 object into an object of another model.
 */
public interface IASN1Decoder {

	public Object decode(ASN1Encodable in) throws IOException;
}
