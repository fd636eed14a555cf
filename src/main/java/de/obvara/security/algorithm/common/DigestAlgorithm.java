package de.obvara.security.algorithm.common;

/**
 * The digest algorithms with their JCA names and OIDs.
 */
public enum DigestAlgorithm {

	SHA1("SHA-1", "1.3.14.3.2.26"), //$NON-NLS-1$ //$NON-NLS-2$

	SHA224("SHA-224", "2.16.840.1.101.3.4.2.4"), //$NON-NLS-1$ //$NON-NLS-2$

	SHA256("SHA-256", "2.16.840.1.101.3.4.2.1"), //$NON-NLS-1$ //$NON-NLS-2$

	SHA384("SHA-384", "2.16.840.1.101.3.4.2.2"), //$NON-NLS-1$ //$NON-NLS-2$

	SHA512("SHA-512", "2.16.840.1.101.3.4.2.3"), //$NON-NLS-1$ //$NON-NLS-2$

	RIPEMD160("RIPEMD160", "1.3.36.3.2.1"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The algorithm named <code>name</code>, with or without the dash ("SHA256", "SHA-256", case
	 * ignored), or null if unknown.
	 */
	public static DigestAlgorithm lookupAlgorithm(String name) {
		if (name == null) {
			return null;
		}
		String plain = name.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		for (DigestAlgorithm algorithm : values()) {
			if (algorithm.name().equalsIgnoreCase(plain)) {
				return algorithm;
			}
		}
		return null;
	}

	/**
	 * The OID of the algorithm named <code>name</code>, or null if unknown.
	 */
	public static String lookupOID(String name) {
		DigestAlgorithm algorithm = lookupAlgorithm(name);
		return algorithm == null ? null : algorithm.getOid();
	}

	private final String jcaName;

	private final String oid;

	DigestAlgorithm(String jcaName, String oid) {
		this.jcaName = jcaName;
		this.oid = oid;
	}

	/**
	 * The JCA name, like "SHA-256".
	 */
	public String getJcaName() {
		return jcaName;
	}

	public String getOid() {
		return oid;
	}

}
