package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.license.ILicenseAccount;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the signers.
 * <p>
 * {@link #sign(byte[])} enforces the restrictions (a new authentication after the given number of
 * signatures or seconds), authenticates if needed, draws one signature from the license account
 * and then lets {@link #basicSign(byte[])} sign.
 */
public abstract class CommonSigner extends CommonSecurityApplication implements ISigner {

	private AdESFamily adESFamily = AdESFamily.CAdES;

	/**
	 * The time of the last authentication in milliseconds.
	 */
	private long authenticationTime;

	private IX509PublicKeyCertificate[] certificatePath;

	private ILicenseAccount licenseAccount;

	private int restrictionCount;

	private int restrictionTime;

	/**
	 * The label of the signature (e.g. shown with a visible signature), empty if none.
	 */
	private String signatureLabel = ""; //$NON-NLS-1$

	/**
	 * The signatures since the last authentication.
	 */
	private int signatureCount;

	protected CommonSigner(IDevice device) {
		super(device);
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		signatureCount = 0;
		authenticationTime = System.currentTimeMillis();
	}

	protected abstract byte[] basicSign(byte[] digest) throws SecurityApplicationException;

	/**
	 * Sign each digest (as DigestInfo) with {@link #basicSign(byte[])}; signers that sign a batch
	 * at once override this.
	 */
	protected List<byte[]> basicSignDigests(List<IDigest> digests)
			throws IOException, GeneralSecurityException, InterruptedException, URISyntaxException {
		List<byte[]> result = new ArrayList<>();
		for (IDigest digest : digests) {
			result.add(basicSign(digest.getEncoded()));
		}
		return result;
	}

	/**
	 * Append the issuers of the last certificate of the path, as far as the registered certificate
	 * providers know them.
	 */
	protected void buildCertificatePath() {
		List<IX509PublicKeyCertificate> path = new ArrayList<>(Arrays.asList(certificatePath));
		IX509PublicKeyCertificate issuer = CertificateProviderRegistry.get()
				.lookupIssuer(path.get(path.size() - 1));
		while (issuer != null && !path.contains(issuer)) {
			path.add(issuer);
			issuer = CertificateProviderRegistry.get().lookupIssuer(issuer);
		}
		certificatePath = path.toArray(new IX509PublicKeyCertificate[path.size()]);
	}

	/**
	 * The principal owning <code>certificate</code>, or null if unknown.
	 */
	protected abstract IPrincipal createPrincipal(IX509PublicKeyCertificate certificate);

	@Override
	public AdESFamily getAdESFamily() {
		return adESFamily;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	/**
	 * The subject of the signer certificate, or the device id before the authentication.
	 */
	@Override
	public String getLabel() {
		if (certificatePath != null && certificatePath.length > 0) {
			return CertificateTools.getSubjectLabel(certificatePath[0]);
		}
		return getDevice().getId();
	}

	/**
	 * None: the caller chooses.
	 */
	@Override
	public String getPreferredHashAlgorithmName() {
		return null;
	}

	@Override
	public IPrincipal getPrincipal() {
		if (certificatePath == null || certificatePath.length == 0) {
			return null;
		}
		return createPrincipal(certificatePath[0]);
	}

	@Override
	public void setAdESFamily(AdESFamily adESFamily) {
		this.adESFamily = adESFamily;
	}

	protected void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	public void setLicenseAccount(ILicenseAccount licenseAccount) {
		this.licenseAccount = licenseAccount;
	}

	@Override
	public void setRestrictionCount(int count) {
		this.restrictionCount = count;
	}

	@Override
	public void setRestrictionTime(int seconds) {
		this.restrictionTime = seconds;
	}

	public void setSignatureLabel(String signatureLabel) {
		this.signatureLabel = signatureLabel;
	}

	/**
	 * @throws de.obvara.tools.license.LicenseException
	 *             if the license account allows no further signature
	 */
	@Override
	public synchronized byte[] sign(byte[] digest) throws SecurityApplicationException {
		if (!isValid()) {
			throw new SecurityApplicationException("signer is disposed"); //$NON-NLS-1$
		}
		if (isAuthenticated() && isRestrictionReached()) {
			deauthenticate();
		}
		authenticate();
		// without an account of its own a signer draws from the common devices' account
		(licenseAccount != null ? licenseAccount : CommonDevice.getLicenseAccountSign()).withdraw(1);
		byte[] signature = basicSign(digest);
		signatureCount++;
		return signature;
	}

	private boolean isRestrictionReached() {
		if (restrictionCount > 0 && signatureCount >= restrictionCount) {
			return true;
		}
		return restrictionTime > 0
				&& System.currentTimeMillis() - authenticationTime >= restrictionTime * 1000L;
	}

}
