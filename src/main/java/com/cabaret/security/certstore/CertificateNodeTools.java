package com.cabaret.security.certstore;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

/**
 * Tools for certificate store nodes.
 */
public class CertificateNodeTools {

	/**
	 * Sort <code>nodes</code> by name, in the order of the default locale.
	 */
	public static void sort(List<ICertificateNode> nodes) {
		Collator collator = Collator.getInstance();
		nodes.sort(Comparator.comparing(node -> String.valueOf(node.getName()), collator));
	}

	private CertificateNodeTools() {
	}

}
