/*
 * Plain ASN1Based wrapper; its FACTORY overrides nothing from ASN1Based.Factory.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

public class FileID extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<FileID> {
	}

	public static final Factory FACTORY = new Factory();

	public FileID() {
		super();
	}

}
