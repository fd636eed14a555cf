/*
 * Signs a digest by sending it to a remote signing service and taking the signature out of the
 * reply. basicSign gets a client from createService, builds the request through the overridable
 * buildRequest, and wraps client failures in SecurityApplicationException. Subclasses extend
 * buildRequest and createService to add profile elements or to choose another client. The flags
 * and key entity set by the factory decide which evidence is requested and how large the signature
 * container is estimated to be.
 */
package de.obvara.security.device.ais.signer;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.AisClientException;
import de.obvara.ais.SignRequestBuilder;
import de.obvara.ais.SignResponseFacadeSignature;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.List;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

public abstract class AisAbstractSigner extends CommonSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Only these names are reported as supported hash algorithms.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = List
			.of("SHA256", "SHA384", "SHA512");

	/**
	 * These are the values of the mode argument; AisSignerFactory maps each one to a concrete
	 * subclass.
	 */
	public static final String ARGV_MODE_ON_DEMAND = "onDemand";

	public static final String ARGV_MODE_STATIC = "static";

	public static final String ARG_MODE = "mode";

	/**
	 * These are argument keys read by AisSignerFactory to fill the fields below, and each flag
	 * defaults to false.
	 */
	public static final String ARG_ADDOCSPRESPONSE = "addOcspResponse";

	public static final String ARG_ADDREVOCATIONINFORMATION = "addRevocationInformation";

	public static final String ARG_ADDTIMESTAMP = "addTimestamp";

	public static final String ARG_KEYENTITY = "keyEntity";

	private boolean addOcspResponse;

	private boolean addRevocationInformation;

	private boolean addTimestamp;

	private String keyEntity;

	protected AisAbstractSigner(AisDevice device) {
		super(device);
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws SecurityApplicationException {
		// A client is obtained for each call; the on-demand subclass may return a different client
		// here.
		IDigitalSignatureService serviceInterface = createService();
		// create the request
		SignRequest signRequest = buildRequest(digest);
		// sign
		try {
			SignResponse signResponse = serviceInterface.sign(signRequest);
			return new SignResponseFacadeSignature(signResponse).getSignature();
		} catch (AisClientException e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * A fresh builder is created for each request, so that overrides of the protected overload add
	 * to this same builder.
	 */
	private SignRequest buildRequest(byte[] data) {
		SignRequestBuilder builder = new SignRequestBuilder();
		buildRequest(data, builder);
		return builder.getBaseRequest();
	}

	protected void buildRequest(byte[] data, SignRequestBuilder builder) {
		IDigest digest;
		try {
			// The algorithm name of the resulting digest is mapped to an OID and then to an XML
			// digest method for the document hash. An IOException is turned into an InternalError
			// with no message.
			digest = DigestTools.createDigest(data);
		} catch (IOException e) {
			// should not happen
			throw new InternalError();
		}
		AisEnvironment env = AisEnvironment.get();
		// The claimed identity pairs the customer name with keyEntity, which is null when the
		// keyEntity argument is missing.
		builder
				.withDorvovexProfile()
				.withClaimedIdentity(env.getCustomerName(), keyEntity)
				.withDocumentHash(
						OIDTools.OID2XMLNameMap.getDigestMethodForOID(
								DigestAlgorithm.lookupOID(digest
										.getAlgorithmName())),
						digest.getBytes());
		// Revocation information takes precedence. If both flags are set, only "BOTH" revocation
		// data is requested and the OCSP flag is ignored.
		if (addRevocationInformation) {
			builder.withAddRevocationInformation("BOTH");
		} else if (addOcspResponse) {
			builder.withAddOcspResponse("urn:ietf:rfc:2560");
		}
		// The timestamp request is independent of the revocation choice.
		if (addTimestamp) {
			builder.withAddTimestamp("urn:ietf:rfc:3161");
		}
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	protected IDigitalSignatureService createService() {
		return AisEnvironment.get().getClient();
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		// base size plus room for revocation information and timestamp
		int size = 8192;
		if (addRevocationInformation || addOcspResponse) {
			size += 12288;
		}
		if (addTimestamp) {
			size += 12288;
		}
		return Math.min(size, 32767);
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	@Override
	public String getLabel() {
		AisEnvironment env = AisEnvironment.get();
		// This uses the on-demand label key; both subclasses override getLabel with their own key.
		return Msg.getString("AisOnDemandSigner.label", //$NON-NLS-1$
				env.getServiceAddress());
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	public void setAddOcspResponse(boolean addOcspResponse) {
		this.addOcspResponse = addOcspResponse;
	}

	public void setAddRevocationInformation(boolean addRevocationInformation) {
		this.addRevocationInformation = addRevocationInformation;
	}

	public void setAddTimestamp(boolean addTimestamp) {
		this.addTimestamp = addTimestamp;
	}

	public void setKeyEntity(String keyEntity) {
		this.keyEntity = keyEntity;
	}

}
