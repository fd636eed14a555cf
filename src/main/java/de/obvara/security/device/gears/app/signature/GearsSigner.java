/*
 * Signs data by sending only its digest to a remote signer service through a conversation and
 * waiting for the reply. basicSign hashes the input, callSignerCreate builds the request from the
 * fields set on the instance and starts the call, and processSignatureResult turns the first
 * returned signature document into bytes and stores any validation data it carries. Setters take
 * effect at the next signing, since the request reads the fields when it is built.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResponseSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.gears.conversation.GearsConversationHandler;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GearsSigner extends CommonSigner implements IExtendedValidationDataSupport {

	/**
	 * Names are matched exactly, so "sha256" in lower case counts as unsupported in
	 * getPreferredHashAlgorithmName.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = List.of("SHA1", "SHA256", "SHA384", "SHA512",
			"RIPEMD160", "RIPEMD256");

	private String itemName;
	/**
	 * Replaced by each processed signature, and set to null when the returned document has no
	 * validation data.
	 */
	private IExtendedValidationData extendedValidationData;
	private String preferredHashAlgorithmName;
	private IArgs signerOptions;
	private IArgs signerVariables;
	private IArgs signerArgs;
	private Object signerConfiguration;

	public GearsSigner(GearsDevice device) {
		super(device);
	}

	@Override
	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		IDigest sourceDocumentDigest;
		try {
			sourceDocumentDigest = DigestTools.createDigest(data);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}

		// callSignerCreate hands this promise to the conversation, and this method then blocks on
		// get until it is completed or failed.
		Promise<ResultSigner> promise = new Promise<>();
		var conversationHandler = callSignerCreate(sourceDocumentDigest, promise);

		ResultSigner result;
		try {
			try {
				result = promise.get();
			} catch (InterruptedException e) {
				conversationHandler.callCancel();
				result = promise.get(2, TimeUnit.SECONDS);
			}
		} catch (CancellationException e) {
			throw new AuthenticationCanceled();
		} catch (ExecutionException | InterruptedException | TimeoutException e) {
			throw new SecurityApplicationException(ExceptionTools.unwrap(e));
		}

		// Only the first signature is used; an empty signature list makes the method return null.
		return result.getSignatures().stream().findFirst().map(this::processSignatureResult).orElse(null);
	}

	protected GearsConversationHandler callSignerCreate(IDigest sourceDocumentDigest, Promise<ResultSigner> promise) {
		var signRequest = new RequestSignerCreate();
		signRequest.setConfiguration(signerConfiguration);
		// Options, variables and args go through copy(), or a fresh Args.create() when unset, and
		// the redirect URI option and the default format are written into that request-side object
		// rather than into the field.
		signRequest.setOptions(signerOptions == null ? Args.create() : signerOptions.copy());
		signRequest.setOption("redirectUri", "http://signer.example/callback/");
		signRequest.setVariables(signerVariables == null ? Args.create() : signerVariables.copy());

		var signerArgs = this.signerArgs == null ? Args.create() : this.signerArgs.copy();
		var formatKey = "documentSigner.args.format";
		// An explicit format wins; otherwise CAdES maps to "CAdES-B", PAdES to "CMS/PAdES-B", and
		// any other family leaves the key unset.
		if (!ArgTools.isDefined(signerArgs, formatKey)) {
			var adESFamily = getAdESFamily();
			if (adESFamily == AdESFamily.CAdES) {
				ArgTools.putPath(signerArgs, formatKey, "CAdES-B");
			} else if (adESFamily == AdESFamily.PAdES) {
				ArgTools.putPath(signerArgs, formatKey, "CMS/PAdES-B");
			}
		}

		signRequest.setArgs(signerArgs);

		var transportDocument = new TransportDocument();

		byte[] digestData;
		try {
			digestData = sourceDocumentDigest.getEncoded();
		} catch (IOException e) {
			// A digest that cannot be encoded fails the promise and returns null instead of
			// starting a conversation.
			promise.fail(e);
			return null;
		}

		// The content is the encoded digest, not the document, named after itemName or
		// "adhoc.digest" when none is set.
		transportDocument.setContentType("application/vnd.obvara.asn1.digestinfo");
		transportDocument.setContent(
				new ByteArrayLocator(digestData, (itemName == null) ? "adhoc.digest" : itemName));
		signRequest.setDocuments(Arrays.asList(transportDocument));

		var conversation = new GearsConversationHandler(getDevice().getClient());
		conversation.call("flow/signer/create", signRequest, ResponseSignerCreate.class, promise);
		// Returned so basicSign can cancel the call if its wait is interrupted.
		return conversation;
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate candidate) {
		return null;
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		// 0xFFFF / 2 is 32767 bytes.
		return 0xFFFF / 2;
	}

	@Override
	public GearsDevice getDevice() {
		return (GearsDevice) super.getDevice();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		// A null preference passes through as null; an unsupported name such as "MD5" logs a
		// warning and also yields null.
		if (preferredHashAlgorithmName != null && !SUPPORTED_DIGEST_ALGORITHMS.contains(preferredHashAlgorithmName)) {
			PACKAGE.Log.warn("Hash algorithm name {} unsupported, using default", preferredHashAlgorithmName);
			return null;
		}

		return preferredHashAlgorithmName;
	}

	public IArgs getSignerVariables() {
		return signerVariables;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	protected byte[] processSignatureResult(TransportDocument signatureDoc) {
		// Validation data is taken only when the "validationData" property is an IArgs; it is
		// decoded lazily, so Base64 and parse errors appear later, when the ArgsValidationData
		// getters are called.
		setExtendedValidationData(signatureDoc.getProperty("validationData") instanceof IArgs validationData
				? new ArgsValidationData(validationData)
				: null);

		try {
			return LocatorTools.getBytes(signatureDoc.getLocator());
		} catch (IOException e) {
			throw new UnreachableCodeError();
		}
	}

	protected void setExtendedValidationData(IExtendedValidationData extendedValidationData) {
		this.extendedValidationData = extendedValidationData;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setPreferredHashAlgorithmName(String preferredHashAlgorithmName) {
		this.preferredHashAlgorithmName = preferredHashAlgorithmName;
	}

	public void setSignerArgs(IArgs signerArgs) {
		this.signerArgs = signerArgs;
	}

	public void setSignerConfiguration(Object signerConfiguration) {
		this.signerConfiguration = signerConfiguration;
	}

	public void setSignerOptions(IArgs signerOptions) {
		this.signerOptions = signerOptions;
	}

	public void setSignerVariables(IArgs signerVariables) {
		this.signerVariables = signerVariables;
	}

}
