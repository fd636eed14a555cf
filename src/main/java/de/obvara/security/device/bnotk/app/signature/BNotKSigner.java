/*
 * Signs data through a remote signing service. basicAuthenticate must run first: it authenticates
 * the shared context, starts its background refresh, and resolves the signer principal and
 * certificate path that later calls read. Each signing call then makes a fresh EC key pair and has
 * the identity provider client augment the context token with its public key. It signs a SadTbs
 * structure holding that token, the key id and the digests with the private key, and sends the
 * result to the remote signing client. basicDeauthenticate stops the refresher and clears the
 * state that authentication and signing set up.
 */
package de.obvara.security.device.bnotk.app.signature;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.bnotk.certificate.InteractiveBNotKCertificateProvider;
import de.obvara.security.device.bnotk.client.dto.SadTbs;
import de.obvara.security.device.bnotk.client.dto.SignatureActivationData;
import de.obvara.security.device.bnotk.client.dto.TokenAugmentationRequest;
import de.obvara.security.device.bnotk.common.BNotKEnvironment;
import de.obvara.security.device.bnotk.device.AuthenticationContext;
import de.obvara.security.device.bnotk.device.AuthenticationContextRefresher;
import de.obvara.security.device.bnotk.device.BNotKCertificateProvider;
import de.obvara.security.device.bnotk.device.BNotKDevice;
import de.obvara.security.device.bnotk.device.BNotKPrincipal;
import de.obvara.security.device.bnotk.device.BNotKPrincipalStore;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class BNotKSigner extends CommonSigner {

	/**
	 * getSupportedHashAlgorithmNames returns this list; because it comes from Arrays.asList it has
	 * a fixed size, so add or remove on it throws.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList(new String[] { "SHA256", "SHA384", "SHA512", });

	/**
	 * Holds a refresher only between startAuthenticationContextRefresh and
	 * stopAuthenticationContextRefresh; null otherwise.
	 */
	private AuthenticationContextRefresher authenticationContextRefresher;

	private AuthenticationContext authenticationContext;

	private BNotKPrincipal principal;

	/**
	 * The algorithm parameters specified for the signature operation.
	 */
	private AlgorithmParameterSpec algorithmParameters;

	/**
	 * The signerIdentifier or filter to restrict the usable certificates.
	 */
	private Object signerIdentifier;

	/**
	 * Should the complete certificate chain be included in the signing process.
	 */
	private boolean includeCertificateChain;

	/**
	 * Should a selection of the signer certificate be done, if the filter does
	 * not uniquely identify a single signer certificate?
	 */
	private boolean signerSelectionInteractive;

	/**
	 * When true, authentication fails if the lookup yields a second certificate; when false, any
	 * extra matches are ignored and the first one is used.
	 */
	private boolean signerSelectionUnique;

	/**
	 * Interval for refreshing the authentication context.
	 */
	private long refreshInterval;

	public BNotKSigner(BNotKDevice device) {
		super(device);
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		try {
			// The context is authenticated before the principal store is built on it, and the
			// refresher starts right after so the token is kept fresh through lookup and later
			// signing.
			getAuthenticationContext().ensureAuthenticated();
			startAuthenticationContextRefresh();
			BNotKPrincipalStore principalStore = new BNotKPrincipalStore(getDevice(),
					getAuthenticationContext());
			CommonCertificateProvider certificateProvider = new BNotKCertificateProvider(
					principalStore);
			// The wrapper shows a selection dialog when the base provider finds several
			// certificates and returns only the chosen one.
			if (isSignerSelectionInteractive()) {
				certificateProvider = new InteractiveBNotKCertificateProvider(certificateProvider);
			}
			Iterator<IX509Certificate> it = CertificateProviderTools
					.lookupCertificates(certificateProvider, getSignerIdentifier());
			if (!it.hasNext()) {
				throw new SecurityApplicationException("No keys available.");
			}
			// The first certificate from the iterator becomes the signer, so the provider's order
			// decides which one wins when several match.
			principal = BNotKCertificateProvider.getPrincipal(it.next());
			if (isSignerSelectionUnique() && it.hasNext()) {
				throw new SecurityApplicationException("Ambiguous signer certificate selection.");
			}
			// The path starts with the signer certificate alone; buildCertificatePath extends it
			// only when chain inclusion is requested.
			setCertificatePath(new IX509PublicKeyCertificate[] { principal
					.getX509PublicKeyCertificate() });
			if (isIncludeCertificateChain()) {
				buildCertificatePath();
			}
		} catch (SecurityApplicationException | ObjectCreationException e) {
			// On a failure during lookup or setup, the refresher is stopped so a failed
			// authentication leaves none running.
			stopAuthenticationContextRefresh();
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// The refresher is stopped before the context is deauthenticated, so no refresh runs
		// against a context that is being torn down.
		stopAuthenticationContextRefresh();
		getAuthenticationContext().deauthenticate();
		principal = null;
		setCertificatePath(null);
		// Cleared because basicSignDigests sets this only for RSASSA-PSS principals, and an old
		// value would otherwise remain visible through getAlgorithmParameterSpec.
		algorithmParameters = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		try {
			// Any failure to deauthenticate is swallowed, so disposal always finishes.
			deauthenticate();
		} catch (SecurityApplicationException e) {
		}
	}

	@Override
	protected byte[] basicSign(byte[] input) throws SecurityApplicationException {
		IDigest digest;
		try {
			// The raw input is wrapped as a digest, signed through the list-based path as a
			// one-element list, and only the first returned signature is kept.
			digest = DigestTools.createDigest(input);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
		try {
			return basicSignDigests(List.of(digest)).get(0);
		} catch (IOException | GeneralSecurityException | InterruptedException
				| URISyntaxException e) {
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	protected List<byte[]> basicSignDigests(List<IDigest> digests)
			throws IOException, GeneralSecurityException, InterruptedException,
			URISyntaxException {
		String keyId = getPrincipal().getKeyId();
		// A new key pair is made on every call. Its public key goes with the current context token
		// to the identity provider, and its private key later signs sadTbs.
		KeyPair sadKeyPair = generateSadKeyPair();
		TokenAugmentationRequest tokenAugmentationRequest = new TokenAugmentationRequest(
				getAuthenticationContext().getToken(), sadKeyPair.getPublic().getEncoded());
		byte[] augmentedToken = getDevice().getIdpClient().augmentToken(tokenAugmentationRequest);

		// The first digest's algorithm is used for every digest. An empty list throws
		// IndexOutOfBoundsException here, and digests of mixed algorithms are not checked.
		String hashAlgorithmName = digests.get(0).getAlgorithmName();

		// For RSASSA-PSS principals, PSS parameters are derived from the hash name and kept for
		// getAlgorithmParameterSpec; for other algorithms the field keeps its previous value.
		if ("RSASSA-PSS".equalsIgnoreCase(principal.getSignatureAlgorithm())) {
			algorithmParameters = PSSEncoding.createPSSParameterSpec(hashAlgorithmName);
		}

		// construct sadTbs
		DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithm(hashAlgorithmName);
		List<byte[]> digestBytes = digests.stream().map(IDigest::getBytes)
				.collect(Collectors.toList());
		// The digest algorithm is encoded as its OID with explicit DER NULL parameters.
		AlgorithmIdentifier digestAlgorithmIdentifier = new AlgorithmIdentifier(
				new ASN1ObjectIdentifier(digestAlgorithm.getOid()), DERNull.INSTANCE);
		SadTbs sadTbs = new SadTbs(augmentedToken, keyId, digestAlgorithmIdentifier, digestBytes);

		// create SAD signature on sadTbs
		byte[] sadSignature = signSad(sadTbs.toASN1Primitive().getEncoded("DER"),
				sadKeyPair.getPrivate());

		// create signature activation data
		SignatureActivationData signatureActivationData = new SignatureActivationData(sadTbs,
				sadSignature);

		// The remote signing client receives sadTbs together with its ECDSA signature, and the
		// list it returns is passed to the caller unchanged.
		return getDevice().getSsaClient().remoteSign(signatureActivationData);
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return BNotKCertificateProvider.getPrincipal(certificate);
	}

	/** Generate the SAD keypair */
	protected KeyPair generateSadKeyPair() throws GeneralSecurityException {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
		// The curve is named secp521r1 through the standard JCA parameter spec.
		keyPairGenerator.initialize(new ECGenParameterSpec("secp521r1"));
		return keyPairGenerator.generateKeyPair();
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameters;
	}

	@Override
	public int getApproximatedContainerSize() {
		// A fixed estimate of 0x4000 (16384), regardless of principal, certificate path or
		// algorithm.
		return 0x4000;
	}

	public AuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	@Override
	public BNotKDevice getDevice() {
		return (BNotKDevice) super.getDevice();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// Always reports RSA, whatever signature algorithm the principal declares.
		return "RSA";
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		// Taken from the environment configuration and not checked here against
		// SUPPORTED_DIGEST_ALGORITHMS.
		return BNotKEnvironment.get().getSignatureHashAlgorithm();
	}

	@Override
	public BNotKPrincipal getPrincipal() {
		return principal;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	public Object getSignerIdentifier() {
		return signerIdentifier;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

	public boolean isIncludeCertificateChain() {
		return includeCertificateChain;
	}

	public boolean isSignerSelectionInteractive() {
		return signerSelectionInteractive;
	}

	public boolean isSignerSelectionUnique() {
		return signerSelectionUnique;
	}

	public void setAuthenticationContext(AuthenticationContext authenticationContext) {
		this.authenticationContext = authenticationContext;
	}

	public void setIncludeCertificateChain(boolean includeCertificateChain) {
		this.includeCertificateChain = includeCertificateChain;
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setSignerIdentifier(Object signerIdentifier) {
		this.signerIdentifier = signerIdentifier;
	}

	public void setSignerSelectionInteractive(boolean signerSelectionInteractive) {
		this.signerSelectionInteractive = signerSelectionInteractive;
	}

	public void setSignerSelectionUnique(boolean signerSelectionUnique) {
		this.signerSelectionUnique = signerSelectionUnique;
	}

	/** Sign the SAD-tbs structure with the corresponding SAD private key */
	protected byte[] signSad(byte[] tbs, PrivateKey sadSigningKey) throws GeneralSecurityException {
		// The signature covers the DER encoding of sadTbs produced in basicSignDigests, using the
		// private key from generateSadKeyPair.
		Signature signature = Signature.getInstance("SHA256withECDSA");
		signature.initSign(sadSigningKey);
		signature.update(tbs);
		return signature.sign();
	}

	protected void startAuthenticationContextRefresh() {
		// A new refresher is made on each start and is given the interval that was configured when
		// it starts.
		authenticationContextRefresher = new AuthenticationContextRefresher(
				getAuthenticationContext());
		authenticationContextRefresher.setRefreshInterval(getRefreshInterval());
		authenticationContextRefresher.start();
	}

	protected void stopAuthenticationContextRefresh() {
		// The null check makes stop harmless before any start or when called twice, as happens
		// when a failed authentication and a later deauthentication both stop it.
		if (authenticationContextRefresher == null) {
			return;
		}
		authenticationContextRefresher.stop();
		authenticationContextRefresher = null;
	}

}
