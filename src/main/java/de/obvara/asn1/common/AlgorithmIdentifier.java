package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters
 * ANY OPTIONAL }.
 */
public class AlgorithmIdentifier extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AlgorithmIdentifier> {
	}

	public static final Factory FACTORY = new Factory();

	public AlgorithmIdentifier() {
		super();
	}
}
