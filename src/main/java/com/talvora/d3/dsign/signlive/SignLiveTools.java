/*
 * Turns named DSign commands into SignLive API requests and reduces each outcome to an Args result
 * carrying a "resultCode". perform connects through a proxy, lets basicPerform dispatch the
 * command name to one handler, and disconnects in a finally block. Each handler builds a fresh
 * request, resolves its file arguments through the DSign environment and calls a new proxy over
 * the one static wrapper, so it reaches the connection opened in perform. Exception code 1 becomes
 * a cancel result and any other code an undefined error, each tagged with the handler's two-digit
 * function code; signing and verifying handlers share helper methods for their requests.
 */
package com.talvora.d3.dsign.signlive;

import com.talvora.d3.dsign.common.CVerificationDepth;
import com.talvora.d3.dsign.common.DSignEnvironment;

import de.obvara.talvora.jpl.JPLTools;
import de.obvara.signlive.api.wrapper.ISignLiveAPI;
import de.obvara.signlive.api.wrapper.SignLiveAPIException;
import de.obvara.signlive.api.wrapper.impl.v2.SignLiveAPIWrapper;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class provides a set of static functions usable to program a SignLive
 * API. The general workflow for the usage of that class consists of the
 * following parts:
 * <ul>
 * <li>execution of the static {@link #init(IArgs)} function,</li>
 * <li>one or more executions of the static {@link #perform(String, IArgs)}
 * function for WebApi commands,</li>
 * <li>execution of the static {@link #release()} function.</li>
 * </ul>
 * 
 */
public class SignLiveTools {

	/**
	 * Command names accepted by perform; basicPerform compares them with equals, so a match must
	 * be exact and case-sensitive.
	 */
	public static final String CALL_ATTACHTODETACH = "attachToDetach";
	public static final String CALL_DETACHTOATTACH = "detachToAttach";
	public static final String CALL_GETHASH = "getHash";
	public static final String CALL_GETTIMESTAMP = "getTimestamp";
	public static final String CALL_SIGNFILE = "signFile";
	public static final String CALL_SIGNFILES = "signFiles";
	public static final String CALL_VERIFYATTACHSIG = "verifyAttachSig";
	public static final String CALL_VERIFYDETACHSIG = "verifyDetachSig";
	public static final String CALL_VERIFYTIMESTAMP = "verifyTimestamp";

	/** the logger. */
	static private final ILogger Log = PACKAGE.Log;

	private static String ID_SIGNLIVECC = "SignLiveCC";

	/**
	 * Single wrapper shared by every proxy that getSignLiveAPI creates, so connect and the later
	 * calls reach the same object.
	 */
	private static ISignLiveAPI impl = new SignLiveAPIWrapper();

	/**
	 * Splits an attached signature container into a document file and a separate signature file
	 * through detachSignature, under function code "05". Because "result.return" is void, only
	 * success, cancel (exception code 1) or another error is reported. Both "document" and "data"
	 * are set to the output document path.
	 */
	protected static IArgs attachToDetach(IArgs args) {
		String inSignFile = getArgFile(args, "aInSignFile");
		String outFile = getArgFile(args, "aOutFile");
		String outSignatureFile = getArgFile(args, "aOutSignFile");

		IArgs api = Args.create();
		ArgTools.putPath(api, "result.return", "void");
		// The wizard is offered only when dialogs are enabled; every handler uses the same
		// "optional" or "none" switch.
		api.put("wizard", DSignEnvironment.get().isShowDialogs() ? "optional" : "none");
		api.put("container", inSignFile);
		api.put("document", outFile);
		api.put("signature", outSignatureFile);
		api.put("data", outFile);

		try {
			getSignLiveAPI().detachSignature(api);
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("05"));
			default:
				Log.warn("Error detaching signature.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("05"));
			}
		}
		return createResult(CReturnCodes.getCodeOk("05"));
	}

	/**
	 * Dispatches on the exact command name. An unknown or null name logs a warning and returns the
	 * undefined error with the default function code "00".
	 */
	protected static IArgs basicPerform(String api, IArgs args) {
		if (CALL_ATTACHTODETACH.equals(api)) {
			return attachToDetach(args);
		}
		if (CALL_DETACHTOATTACH.equals(api)) {
			return detachToAttach(args);
		}
		if (CALL_GETHASH.equals(api)) {
			return getHash(args);
		}
		if (CALL_GETTIMESTAMP.equals(api)) {
			return getTimestamp(args);
		}
		if (CALL_SIGNFILE.equals(api)) {
			return signFile(args);
		}
		if (CALL_SIGNFILES.equals(api)) {
			return signFiles(args);
		}
		if (CALL_VERIFYATTACHSIG.equals(api)) {
			return verifyAttachSig(args);
		}
		if (CALL_VERIFYDETACHSIG.equals(api)) {
			return verifyDetachSig(args);
		}
		if (CALL_VERIFYTIMESTAMP.equals(api)) {
			return verifyTimestamp(args);
		}

		Log.warn("call to unknown method: " + api);

		return createResult(CReturnCodes.getCodeUndefinedError());
	}

	/**
	 * Builds a validation request from a copy of operationArgs and returns the validation state
	 * from the API. Depth values below 2 turn off certificate and qualification checks, 2
	 * validates the certificate with OCSP off, 3 adds OCSP for the end entity only, and 4 or more
	 * checks OCSP along the chain. For example, depth value 3 gives validateCertificate true,
	 * checkOCSP true, ocspWarnOnNoURL true and ocspDepth "eeOnly".
	 */
	protected static IArgs basicVerifySig(IArgs operationArgs,
			String signatureContainers, String depth, String reportLocator)
			throws SignLiveAPIException {
		int depthValue = CVerificationDepth.getValue(depth);
		IArgs args = operationArgs.copy();
		// Asks for the state to be returned and shown only when the validation result dialog is
		// enabled; the report is not returned in the result.
		ArgTools.putPath(args, "result.property.state", "return=true;" + "display="
				+ environment().isShowValidationResultDialog());
		ArgTools.putPath(args, "result.property.report", "return=false;");
		args.put("wizard", DSignEnvironment.get().isShowDialogs() ? "optional" : "none");
		// Null means the signature is inside the document, as for attached signatures; detached
		// signatures and timestamps pass their separate file here.
		if (signatureContainers != null) {
			args.put("signatureContainers", signatureContainers);
		}
		// Waits for validation to finish and forces a full validation.
		args.put("block", true);
		args.put("forceValidation", "full");
		if (depthValue >= 2) {
			args.put("validateCertificate", true);
			IArgs validatorArgs = Args.create();
			args.put("certificateValidatorIdArgs", validatorArgs);
			if (depthValue >= 3) {
				validatorArgs.put("checkOCSP", true);
				validatorArgs.put("ocspWarnOnNoURL", true);
				if (depthValue >= 4) {
					validatorArgs.put("ocspDepth", "eeChain");
				} else {
					validatorArgs.put("ocspDepth", "eeOnly");
				}
			} else {
				validatorArgs.put("checkOCSP", false);
			}
			// The validator options stay nested under certificateValidatorIdArgs and are also put
			// flat onto the request itself.
			for (Iterator i = validatorArgs.names().iterator(); i.hasNext();) {
				String name = (String) i.next();
				args.put(name, validatorArgs.get(name));
			}
		} else {
			args.put("checkQualification", false);
			args.put("validateCertificate", false);
		}
		// A report renderer is set only when a report path was requested, and that path is passed
		// as the renderer's locator.
		if (reportLocator != null) {
			args.put("renderer", "com.cabaret.report.common.XMLReportRendererFactory");
			IArgs rendererArgs = Args.create();
			rendererArgs.put("locator", reportLocator);
			args.put("rendererArgs", rendererArgs);
		}
		// The cast relies on toResult turning a Map response into IArgs.
		return (IArgs) getSignLiveAPI().validateDocument(args);
	}

	/**
	 * Reads entries by index from 0 to size()-1 and converts each one with String.valueOf, so a
	 * null entry becomes the text "null".
	 */
	protected static String[] createArgArray(IArgs args) {
		List list = new ArrayList();
		for (int i = 0; i < args.size(); i++) {
			list.add(String.valueOf(args.get(i)));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Every handler result starts here with a single "resultCode" entry; some handlers add further
	 * keys afterwards.
	 */
	protected static IArgs createResult(String resultcode) {
		Args result = Args.create();
		result.put("resultCode", resultcode);
		return result;
	}

	/**
	 * Writes a minimal XML timestamp report whose ResultMajor comes from the "state" entry. 0
	 * gives "valid", 3 gives "invalid", and a missing state (-1), 2 or any other value gives
	 * "indetermined"; for example, state 3 writes <ResultMajor>invalid</ResultMajor>.
	 */
	protected static void createTimestampReport(IArgs aAuthenticationCopy,
			String aTimestampReportLocator) throws IOException {
		int state = ArgTools.getInt(aAuthenticationCopy, "state", -1);
		String tsrConclusion = null;
		switch (state) {
		case 0:
			tsrConclusion = "valid";
			break;
		case 3:
			tsrConclusion = "invalid";
			break;
		case -1:
		case 2:
			tsrConclusion = "indetermined";
			break;
		default:
			tsrConclusion = "indetermined";
		}
		String reportContent = "<TimestampReport><IndividualReport><Result><ResultMajor>"
				+ tsrConclusion + "</ResultMajor></Result></IndividualReport></TimestampReport>";
		File file = new File(aTimestampReportLocator);
		// Parent directories are created first so the writer can open a file in a folder that does
		// not exist yet.
		file.getParentFile().mkdirs();
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write(reportContent);
		} finally {
			// Closing in finally releases the file handle even when writing fails, while the
			// IOException still reaches verifyTimestamp.
			StreamTools.close(writer);
		}
	}

	/**
	 * Adds the document signer, its options and the digest signer settings to a signing request.
	 * Format 0 selects PKCS7 with the document embedded, 1 selects PKCS7 without it, 2 selects the
	 * PDF signer, and any other value the generic document signer factory. Both PKCS7 formats
	 * append signatures and do not overwrite existing ones.
	 */
	protected static void defineDocumentSigner(IArgs args, int signFormat) {
		String signer = "com.cabaret.security.document.signing.DocumentSignerFactory";
		if (signFormat == 0) {
			signer = "com.cabaret.security.method.pkcs7.signing.PKCS7DocumentSignerFactory";
			args.put("embedDocument", true);
			args.put("append", true);
			args.put("overwrite", false);
		} else if (signFormat == 1) {
			signer = "com.cabaret.security.method.pkcs7.signing.PKCS7DocumentSignerFactory";
			args.put("embedDocument", false);
			args.put("append", true);
			args.put("overwrite", false);
		} else if (signFormat == 2) {
			signer = "com.cabaret.security.method.pdf.signing.PDFDocumentSignerFactory";
		}
		args.put("documentSigner", signer);
		String digestSigner = null;
		IArgs signerArgs = Args.create();
		String driverPackage = environment().getSignatureDevice();
		boolean useQualifiedCertificate = environment().isShowQualifiedCertificate();
		boolean useAdvancedCertificate = environment().isShowAdvancedCertificate();
		boolean onlyQualifiedCertificate = false;
		String signerIdentifier;
		// Qualified only requires non-repudiation usage, shows only qualified signing certificates
		// and falls back to the smartcard digest signer when no device is configured. Advanced
		// only uses signature usage without non-repudiation. Both or neither allow any signature
		// usage.
		if (useQualifiedCertificate) {
			if (useAdvancedCertificate) {
				signerIdentifier = "usage:signature;";
			} else {
				if (StringTools.isEmpty(driverPackage)) {
					driverPackage = "de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory";
				}
				signerIdentifier = "usage:signature_with_nonrepudiation;";
				onlyQualifiedCertificate = true;
			}
		} else {
			if (useAdvancedCertificate) {
				signerIdentifier = "usage:signature_without_nonrepudiation;";
			} else {
				signerIdentifier = "usage:signature;";
			}
		}
		signerArgs.put("signerIdentifier", signerIdentifier);
		signerArgs.put("displayOnlyQSignCert", onlyQualifiedCertificate);
		// Without a configured device and without the qualified-only fallback, no digestSigner key
		// is set, but digestSignerArgs is still added.
		if (driverPackage != null) {
			digestSigner = driverPackage;
			args.put("digestSigner", digestSigner);
		}
		args.put("digestSignerArgs", signerArgs);
	}

	/**
	 * Combines a document and a separate signature file into one container through
	 * attachSignature, under function code "04"; "data" is set to the input document.
	 */
	protected static IArgs detachToAttach(IArgs args) {
		String inFile = getArgFile(args, "aInFile");
		String inSignFile = getArgFile(args, "aInSignFile");
		String outSignatureFile = getArgFile(args, "aOutSignFile");

		IArgs api = Args.create();
		ArgTools.putPath(api, "result.return", "void");
		api.put("wizard", DSignEnvironment.get().isShowDialogs() ? "optional" : "none");
		api.put("document", inFile);
		api.put("signature", inSignFile);
		api.put("container", outSignatureFile);
		api.put("data", inFile);

		try {
			getSignLiveAPI().attachSignature(api);
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("04"));
			default:
				Log.warn("Error attaching signature.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("04"));
			}
		}
		return createResult(CReturnCodes.getCodeOk("04"));
	}

	protected static SignLiveEnvironment environment() {
		return SignLiveEnvironment.get();
	}

	/**
	 * Reads a path argument and resolves it through the DSign environment. A missing argument
	 * stays null, and handlers pass that null on to the API.
	 */
	protected static String getArgFile(IArgs args, String name) {
		String arg = ArgTools.getString(args, name, null);
		if (arg == null) {
			return null;
		}
		DSignEnvironment env = DSignEnvironment.get();
		arg = env.resolveFile(arg);
		return arg;
	}

	/**
	 * Asks the API for a DER digest of the input document in Base64 and returns it under "hash"
	 * with function code "03".
	 */
	protected static IArgs getHash(IArgs args) {
		String inFile = getArgFile(args, "aInFile");

		IArgs api = Args.create();
		api.put("wizard", DSignEnvironment.get().isShowDialogs() ? "optional" : "none");
		api.put("document", inFile);
		api.put("format", "DER");
		api.put("encoding", "BASE64");
		IArgs result = null;
		try {
			result = (IArgs) getSignLiveAPI().digestDocument(api);
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("03"));
			default:
				Log.warn("Error performing hash calculation.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("03"));
			}
		}
		String base64Hash = null;
		// The digest may arrive as bytes, which are decoded with the platform default charset, or
		// as a string.
		Object hashValue = result.get("digest");
		if (hashValue instanceof byte[]) {
			base64Hash = new String((byte[]) hashValue);
		} else {
			base64Hash = ArgTools.getString(result, "digest", null);
		}
		// With no digest present, this method returns null instead of an Args holding a
		// resultCode.
		if (base64Hash == null) {
			return null;
		}

		result = createResult(CReturnCodes.getCodeOk("03"));
		result.put("hash", base64Hash);
		return result;
	}

	/**
	 * Reads "ocsp.state" from a validation state and gives -1 when the ocsp section or its state
	 * is absent.
	 */
	protected static int getOcspState(IArgs state) {
		IArgs ocspArgs = ArgTools.getArgs(state, "ocsp", Args.create());
		return ArgTools.getInt(ocspArgs, "state", -1);
	}

	/**
	 * Returns a report path only when "aReport" is true, and null otherwise. An empty
	 * aOutReportFile falls back to the folder of result, and a directory gets the file name of
	 * result plus ".xml": for result "/data/a.p7s" and no report file this gives
	 * "/data/a.p7s.xml". A path that is not an existing directory is used as given.
	 */
	protected static String getReportFile(IArgs args, String result) {
		boolean report = ArgTools.getBoolean(args, "aReport", false);
		if (report) {
			String arg = getArgFile(args, "aOutReportFile");
			File file = new File(result);
			if (StringTools.isEmpty(arg)) {
				arg = file.getParent();
			}
			if (new File(arg).isDirectory()) {
				arg = new File(arg, file.getName() + ".xml").getPath();
			}
			return arg;
		}
		return null;
	}

	/**
	 * @return A new proxy for the SignLive API.
	 */
	public static SignLiveAPIProxy getSignLiveAPI() {
		// Creates a new proxy on each call; all proxies wrap the same static impl.
		return new SignLiveAPIProxy(impl);
	}

	/**
	 * Requests a timestamp for the input document from the service named by aServer and writes the
	 * token to aOutTstFile, under function code "08". aServer is not resolved as a path and may be
	 * null.
	 */
	protected static IArgs getTimestamp(IArgs args) {
		String inFile = getArgFile(args, "aInFile");
		String outTstFile = getArgFile(args, "aOutTstFile");
		String server = ArgTools.getString(args, "aServer", null);

		IArgs api = Args.create();
		ArgTools.putPath(api, "result.return", "void");
		api.put("wizard", DSignEnvironment.get().isShowDialogs() ? "optional" : "none");
		api.put("document", inFile);
		api.put("locator", outTstFile);
		api.put("serviceName", server);

		try {
			getSignLiveAPI().timestampDocument(api);
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("08"));
			default:
				Log.warn("Error performing timestamp creation.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("08"));
			}
		}
		return createResult(CReturnCodes.getCodeOk("08"));

	}

	/**
	 * The initialization function for the DSign API to be programmed with
	 * SignLive. No work is done here; the call always reports success.
	 * 
	 * @param args
	 *            not used
	 * 
	 * @return A d.3 Args structure containing a s "resultCode" to identify the
	 *         result of the operation.
	 */
	public static IArgs init(IArgs args) {
		// Reports success with function code "01" without calling the API; connecting happens for
		// each command in perform.
		return createResult(CReturnCodes.getCodeOk("01"));
	}

	/**
	 * Performs the given API function. The supported functions are:
	 * <ul>
	 * <li>{@link #attachToDetach(IArgs)}</li>
	 * <li>{@link #detachToAttach(IArgs)}</li>
	 * <li>{@link #getHash(IArgs)}</li>
	 * <li>{@link #getTimestamp(IArgs)}</li>
	 * <li>{@link #signFile(IArgs)}</li>
	 * <li>{@link #signFiles(IArgs)}</li>
	 * <li>{@link #verifyAttachSig(IArgs)}</li>
	 * <li>{@link #verifyDetachSig(IArgs)}</li>
	 * <li>{@link #verifyTimestamp(IArgs)}</li>
	 * </ul>
	 * 
	 * @param api
	 *            see list above
	 * @param args
	 *            API dependent args used for the operation
	 * 
	 * @return A d.3 Args structure containing a s "resultCode" to identify the
	 *         result of the operation, API dependent parts of the d.3 ECM
	 *         Args-structure are filled with the related informations.
	 */
	public static IArgs perform(String api, IArgs args) {
		// Each call runs connect, then one command, then disconnect, and passes the caller's args
		// to connect as well.
		SignLiveAPIProxy impl = getSignLiveAPI();
		if (impl == null) {
			Log.warn("No Sign Live API available.");
			return createResult(CReturnCodes.getCodeUndefinedError());
		}
		try {
			// A failed connect returns an undefined error with code "00" and skips both the
			// command and disconnect.
			impl.connect(args);
		} catch (SignLiveAPIException e) {
			Log.warn("API connection error.", new Object[] { e });
			return createResult(CReturnCodes.getCodeUndefinedError());
		}
		try {
			return basicPerform(api, args);
		} finally {
			// disconnect runs even when the command throws. If it fails, the return in finally
			// replaces the command's result with an undefined error and discards any exception
			// from the command.
			try {
				impl.disconnect();
			} catch (SignLiveAPIException e) {
				Log.warn("API disconnection error.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError());
			}
		}
	}

	/**
	 * Converts the validation state into a JPL structure, adds SIGRequestedLevel from the
	 * signature verification depth, and copies every resulting entry into result next to
	 * resultCode.
	 */
	protected static void processVerificationResult(IArgs result, IArgs state) {
		IArgs jpl = JPLTools.createJPL(state);
		jpl.put("SIGRequestedLevel", String.valueOf(CVerificationDepth.getValue(DSignEnvironment
				.get().getSignatureVerificationDepth())));
		for (String name : (Set<String>) jpl.names()) {
			result.put(name, jpl.get(name));
		}
	}

	/**
	 * The final function for the DSign API to be programmed with SignLive. No
	 * work is done here; the call always reports success.
	 * 
	 * 
	 * @return A d.3 Args structure containing a s "resultCode" to identify the
	 *         result of the operation.
	 */
	public static IArgs release() {
		return createResult(CReturnCodes.getCodeOk("02"));
	}

	/**
	 * Signs one document into aOutSignFile under function code "06"; aSignFormat defaults to 0,
	 * which is PKCS7 with the document embedded.
	 */
	protected static IArgs signFile(IArgs args) {
		String inFile = getArgFile(args, "aInFile");
		String hash = ArgTools.getString(args, "aHash", null);
		int signFormat = ArgTools.getInt(args, "aSignFormat", 0);
		String outSignFile = getArgFile(args, "aOutSignFile");

		IArgs api = Args.create();
		ArgTools.putPath(api, "result.return", "void");
		String mode = "none";
		if (DSignEnvironment.get().isShowDialogs()) {
			mode = "optional";
		}
		api.put("wizard", mode);
		api.put("document", inFile);
		// A supplied hash is stored as the document's DER hash; an empty or missing one adds no
		// documentHash entry.
		if (!StringTools.isEmpty(hash)) {
			ArgTools.putPath(api, "documentHash.der", hash);
		}

		api.put("locator", outSignFile);
		defineDocumentSigner(api, signFormat);
		try {
			getSignLiveAPI().signDocument(api);
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("06"));
			default:
				Log.warn("Error performing signature.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("06"));
			}
		}

		return createResult(CReturnCodes.getCodeOk("06"));
	}

	/**
	 * Signs every document listed in a UTF-8 command file into one output directory, under
	 * function code "07". Without aOutDirectory, the folder of the command file is used, and the
	 * directory is created before the call.
	 */
	protected static IArgs signFiles(IArgs args) {
		String inCommandFile = getArgFile(args, "aInCommandFile");
		String hash = ArgTools.getString(args, "aHash", null);
		int signFormat = ArgTools.getInt(args, "aSignFormat", 0);
		String outDirectory = getArgFile(args, "aOutDirectory");
		if (StringTools.isEmpty(outDirectory)) {
			outDirectory = new File(inCommandFile).getParent();
		}
		new File(outDirectory).mkdirs();

		IArgs api = Args.create();
		ArgTools.putPath(api, "result.return", "void");
		api.put("wizard", DSignEnvironment.get().isShowDialogs() ? "optional" : "none");
		ArgTools.putPath(api, "documentList.locator", inCommandFile);
		ArgTools.putPath(api, "documentList.charset", "UTF-8");
		// This hash covers the document list and is stored as documentListHash.der.
		if (!StringTools.isEmpty(hash)) {
			ArgTools.putPath(api, "documentListHash.der", hash);
		}

		api.put("locator", outDirectory);
		defineDocumentSigner(api, signFormat);
		try {
			getSignLiveAPI().signDocuments(api);
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("07"));
			default:
				Log.warn("Error performing signature.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("07"));
			}
		}
		return createResult(CReturnCodes.getCodeOk("07"));
	}

	/**
	 * Validates a signature embedded in aInSignFile at the configured signature depth, under
	 * function code "09". A requested report defaults to a file next to the signature file.
	 */
	protected static IArgs verifyAttachSig(IArgs args) {
		String inSignFile = getArgFile(args, "aInSignFile");
		String reportFile = getReportFile(args, inSignFile);

		// The request starts as a copy of the caller's args, so all incoming entries go to the API
		// along with "document".
		IArgs api = args.copy();
		api.put("document", inSignFile);
		IArgs validationState = null;
		try {
			String depth = DSignEnvironment.get().getSignatureVerificationDepth();
			validationState = basicVerifySig(api, null, depth, reportFile);
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("09"));
			default:
				Log.warn("Error validating attached signature.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("09"));
			}
		}
		IArgs result = createResult(CReturnCodes.getCodeOk("09"));
		processVerificationResult(result, validationState);
		return result;
	}

	/**
	 * Validates the signature file aInSignFile against the document aInFile, under function code
	 * "10"; the report path is derived from the signature file.
	 */
	protected static IArgs verifyDetachSig(IArgs args) {
		String inFile = getArgFile(args, "aInFile");
		String inSignFile = getArgFile(args, "aInSignFile");
		String reportFile = getReportFile(args, inSignFile);

		IArgs api = args.copy();
		api.put("document", inFile);
		IArgs validationState = null;
		try {
			String depth = DSignEnvironment.get().getSignatureVerificationDepth();
			validationState = basicVerifySig(api, inSignFile, depth, reportFile);
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("10"));
			default:
				Log.warn("Error validating detached signature.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("10"));
			}
		}
		IArgs result = createResult(CReturnCodes.getCodeOk("10"));
		processVerificationResult(result, validationState);
		return result;
	}

	/**
	 * Validates the token in aInTstFile against aInFile at the timestamp depth, under function
	 * code "11". No renderer report is requested; createTimestampReport writes its own XML from
	 * the returned state instead.
	 */
	protected static IArgs verifyTimestamp(IArgs args) {
		String inFile = getArgFile(args, "aInFile");
		String inTstFile = getArgFile(args, "aInTstFile");
		String reportFile = getReportFile(args, inTstFile);

		IArgs api = args.copy();
		api.put("document", inFile);
		IArgs validationState = null;
		try {
			String depth = DSignEnvironment.get().getTimestampVerificationDepth();
			validationState = basicVerifySig(api, inTstFile, depth, null);
			if (reportFile != null) {
				createTimestampReport(validationState, reportFile);
			}
		} catch (SignLiveAPIException e) {
			switch (e.getCode()) {
			case 1:
				return createResult(CReturnCodes.getCodeCancel("11"));
			default:
				Log.warn("Error validating timestamp.", new Object[] { e });
				return createResult(CReturnCodes.getCodeUndefinedError("11"));
			}
		} catch (IOException e) {
			Log.warn("Error writing timestamp report.", new Object[] { e });
			return createResult(CReturnCodes.getCodeUndefinedError("11"));
		}
		IArgs result = createResult(CReturnCodes.getCodeOk("11"));
		processVerificationResult(result, validationState);
		// Overwrites the SIGRequestedLevel set by processVerificationResult with the value for the
		// timestamp depth.
		result.put("SIGRequestedLevel", String.valueOf(CVerificationDepth.getValue(DSignEnvironment.get().getTimestampVerificationDepth())));
		return result;
	}

}
