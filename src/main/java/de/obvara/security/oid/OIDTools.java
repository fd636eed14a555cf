package de.obvara.security.oid;

import java.util.Map;

/**
 * Mappings of object identifiers.
 */
public class OIDTools {

	/**
	 * Maps OIDs of algorithms to their XML Signature names (URIs).
	 */
	public static class OID2XMLNameMap {

		private static final Map<String, String> DIGEST_METHODS = Map.of( //
				"1.3.14.3.2.26", "http://www.w3.org/2000/09/xmldsig#sha1", //$NON-NLS-1$ //$NON-NLS-2$
				"2.16.840.1.101.3.4.2.4", "http://www.w3.org/2001/04/xmldsig-more#sha224", //$NON-NLS-1$ //$NON-NLS-2$
				"2.16.840.1.101.3.4.2.1", "http://www.w3.org/2001/04/xmlenc#sha256", //$NON-NLS-1$ //$NON-NLS-2$
				"2.16.840.1.101.3.4.2.2", "http://www.w3.org/2001/04/xmldsig-more#sha384", //$NON-NLS-1$ //$NON-NLS-2$
				"2.16.840.1.101.3.4.2.3", "http://www.w3.org/2001/04/xmlenc#sha512", //$NON-NLS-1$ //$NON-NLS-2$
				"1.3.36.3.2.1", "http://www.w3.org/2001/04/xmlenc#ripemd160"); //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * The XML digest method of the digest algorithm <code>oid</code>, or null if unknown.
		 */
		public static String getDigestMethodForOID(String oid) {
			return DIGEST_METHODS.get(oid);
		}

		private OID2XMLNameMap() {
		}

	}

	private OIDTools() {
	}

}
