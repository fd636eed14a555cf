/*
 * A key store entry that gets its private key through a resolver, which JAXB sets from the
 * "privateKeyResolver" element. getPrivateKey checks canExportKey and then either hands the
 * password to the resolver or returns null when none has been set.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.crypto.Secret;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public class VirtualKeyStoreIDEntry extends CommonVirtualKeyStoreEntry
		implements IVirtualKeyStoreIDEntry {

	private IPrivateKeyResolver privateKeyResolver;

	public VirtualKeyStoreIDEntry() {
		super();
	}

	public VirtualKeyStoreIDEntry(boolean npPrivateKeyResolver) {
		// The flag is passed on unchanged to the superclass constructor.
		super(npPrivateKeyResolver);
	}

	public boolean canExportKey() {
		// Always true here, so getPrivateKey's IllegalStateException can only come from a subclass
		// that overrides this.
		return true;
	}

	public PrivateKey getPrivateKey(Secret password) throws IOException,
			GeneralSecurityException {
		if (!canExportKey()) {
			throw new IllegalStateException("No key available.");
		}
		if (privateKeyResolver == null) {
			return null;
		}
		return privateKeyResolver.getPrivateKey(password);
	}

	public IPrivateKeyResolver getPrivateKeyResolver() {
		return privateKeyResolver;
	}

	@XmlElement(name = "privateKeyResolver")
	@XmlJavaTypeAdapter(VirtualKeyStoreElementAdapter.class)
	public void setPrivateKeyResolver(IPrivateKeyResolver privateKeyResolver) {
		this.privateKeyResolver = privateKeyResolver;
		// The resolver is told its parent entry; a null argument is stored and then throws
		// NullPointerException on this line.
		privateKeyResolver.setParent(this);
	}
}
