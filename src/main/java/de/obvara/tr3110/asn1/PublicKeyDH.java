/*
 * PublicKey subtype whose factory keeps all PublicKey.Factory defaults, including the
 * application-tagged sequence holder.
 */
package de.obvara.tr3110.asn1;

public class PublicKeyDH extends PublicKey {

	public static class Factory extends PublicKey.Factory<PublicKeyDH> {
	}

	public static final Factory FACTORY = new Factory();

	public PublicKeyDH() {
		super();
	}

}
