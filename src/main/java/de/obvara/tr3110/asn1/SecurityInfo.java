package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

/**
 * A SecurityInfo of TR-03110: SEQUENCE { protocol OBJECT IDENTIFIER,
 * requiredData ANY, optionalData ANY OPTIONAL }.
 */
public class SecurityInfo extends ASN1Based {

	/**
	 * Creates the SecurityInfo subtype for the protocols it is the factory for.
	 */
	public static class Factory<T extends SecurityInfo> extends ASN1Based.Factory<T> {

		/**
		 * @return true if this factory creates the info for the protocol
		 */
		public boolean isFactoryFor(String objectIdentifier) {
			return false;
		}
	}

	/**
	 * The factory of infos whose protocol no subtype knows.
	 */
	public static final Factory<SecurityInfo> FACTORY = new Factory<SecurityInfo>();

	public SecurityInfo() {
		super();
	}
}
