package de.obvara.security.algorithm.ec;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.ECParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Key pairs for elliptic curve Diffie-Hellman over any curve and generator.
 */
public class EcdhTools {

	/**
	 * The JDK's own provider knows named curves only; PACE maps the generator,
	 * so the keys come from BouncyCastle.
	 */
	private static final Provider PROVIDER = new BouncyCastleProvider();

	public static KeyPair generateKeyPair(ECParameterSpec parameters) throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", PROVIDER); //$NON-NLS-1$
		generator.initialize(parameters, new SecureRandom());
		return generator.generateKeyPair();
	}

	private EcdhTools() {
	}
}
