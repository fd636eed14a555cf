/*
 * PublicKey subtype whose factory adds nothing, reusing the inherited application-tagged holder.
 */
package de.obvara.tr3110.asn1;

public class PublicKeyRSA extends PublicKey {

	public static class Factory extends PublicKey.Factory<PublicKeyRSA> {
	}

	public static final Factory FACTORY = new Factory();

	public PublicKeyRSA() {
		super();
	}

}
