/*
 * Validates signatures by reading either the document or the file named by "signatureContainers",
 * choosing between a PDF, an RFC 3161 time-stamp token and other CMS signed data, and running
 * validateSignature for each signer found. validateSignature checks integrity, then may pass the
 * signer certificate to validateCertificate and checkQualification. validateCertificate builds the
 * issuer path through lookupIssuer and asks responders through ocsp. Every combination of states
 * takes the maximum, so a higher number means a worse result. validate derives the overall state
 * the same way and may write the XML report through writeReport; the args given to the constructor
 * are the only instance state.
 */
package de.obvara.stage.signlive.api;

import com.cabaret.security.app.validation.ValidationEnvironment;

import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;

/**
 * Validates the CMS signatures of a document ("document" itself, the signatures in a PDF
 * "document", or the detached "signatureContainers") or its RFC 3161 time-stamp, to the depth
 * the args ask: always the integrity; with "validateCertificate" the signer certificate and its
 * path up to a self signed
 * root (issuers from the signature and the registered certificate providers) at the signing
 * time; with "checkOCSP" the OCSP state (responder of the certificate's AIA) of the signer
 * certificate, with "ocspDepth" "eeChain" of every certificate of the path but the root. Unless
 * "checkQualification" is false, a signature whose signer certificate has no QC statement of
 * compliance (ETSI EN 319 412-5) is reported at the "qualificationSeverity" of the
 * {@link ValidationEnvironment}: an error makes it invalid, a warning or an info is a message.
 * <p>
 * States: 0 valid, 2 indetermined, 3 invalid; the result is the tree JPLTools reads, and an XML
 * report is written to "rendererArgs.locator" if given.
 */
class SignatureValidator {

	private static final ILogger Log = LogTools.getLogger(SignatureValidator.class);

	private static final IMessageBundle Msg = MessageTools.getMessageBundle(SignatureValidator.class);

	/**
	 * The numeric order matters, since every combination uses Math.max. ocsp may also return -1,
	 * which Math.max never picks over VALID or any worse state.
	 */
	private static final int VALID = 0;

	private static final int INDETERMINED = 2;

	private static final int INVALID = 3;

	/**
	 * Maps the digest and signature algorithm OIDs of each signer to names for the result tree.
	 */
	private static final DefaultAlgorithmNameFinder NAMES = new DefaultAlgorithmNameFinder();

	/**
	 * A formatter is created on each call, so no SimpleDateFormat instance is shared between
	 * threads. The zone is the JVM default, printed as a numeric offset such as +0100.
	 */
	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date); //$NON-NLS-1$
	}

	/**
	 * True if <code>issuer</code> issued <code>certificate</code>.
	 */
	private static boolean issues(X509Certificate issuer, X509Certificate certificate) {
		// The name check runs first, so the public-key verification only runs for a candidate
		// whose subject matches the issuer name. issues(c, c) is true for a self-signed
		// certificate, and validateCertificate uses that to end the path.
		if (!issuer.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
			return false;
		}
		try {
			// Any GeneralSecurityException counts as "not issued", including an unsupported
			// algorithm as well as a wrong key.
			certificate.verify(issuer.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/**
	 * True if the certificate says by a QC statement that it is qualified.
	 */
	private static boolean isQualified(X509CertificateHolder certificate) {
		// A certificate without the extension yields null, so the loop runs over an empty array
		// and the result is false. Statements with other ids are ignored.
		Extension statements = certificate.getExtension(Extension.qCStatements);
		for (Object statement : statements == null ? new Object[0]
				: ASN1Sequence.getInstance(statements.getParsedValue()).toArray()) {
			if (ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance
					.equals(QCStatement.getInstance(statement).getStatementId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The certificates carried in the signature are searched first, and the first match wins. The
	 * certificate itself is skipped, so a self-signed certificate is never returned as its own
	 * issuer. Only when none of them matches is the registered provider registry asked; a null
	 * from it becomes null here.
	 */
	private static X509Certificate lookupIssuer(X509Certificate certificate, List<X509Certificate> known) {
		for (X509Certificate candidate : known) {
			if (!candidate.equals(certificate) && issues(candidate, certificate)) {
				return candidate;
			}
		}
		IX509PublicKeyCertificate issuer = CertificateProviderRegistry.get()
				.lookupIssuer(CertificateTools.wrapJDKCert(certificate));
		return issuer == null ? null : issuer.getX509Certificate();
	}

	/**
	 * True if the OCSP response is signed by <code>issuer</code> or by an OCSP responder it
	 * certified.
	 */
	private static boolean signedBy(BasicOCSPResp response, X509Certificate issuer) throws Exception {
		// The issuer's own key is tried first. Otherwise a delegated responder carried in the
		// response must have the OCSP-signing extended key usage, be signed by the issuer, and
		// have signed the response itself. A responder without an extended key usage extension
		// gives null and is skipped.
		JcaContentVerifierProviderBuilder verifiers = new JcaContentVerifierProviderBuilder();
		if (response.isSignatureValid(verifiers.build(issuer.getPublicKey()))) {
			return true;
		}
		for (X509CertificateHolder responder : response.getCerts()) {
			ExtendedKeyUsage usage = ExtendedKeyUsage.fromExtensions(responder.getExtensions());
			if (usage != null && usage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
					&& responder.isSignatureValid(verifiers.build(issuer.getPublicKey()))
					&& response.isSignatureValid(verifiers.build(responder))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both "expired" and "not yet valid" are GeneralSecurityExceptions, so each becomes INVALID;
	 * this check never yields INDETERMINED.
	 */
	private static int validAt(X509Certificate certificate, Date time) {
		try {
			certificate.checkValidity(time);
			return VALID;
		} catch (GeneralSecurityException e) {
			return INVALID;
		}
	}

	/**
	 * Reads back the tree built by validate. A time-stamp entry nests its signer under
	 * "signature", which is why two subject paths are tried.
	 */
	private static void writeReport(IArgs result, File file) throws Exception {
		StringBuilder xml = new StringBuilder("<VerificationReport>"); //$NON-NLS-1$
		IArgs signatures = ArgTools.getArgs(result, "signatures", Args.create()); //$NON-NLS-1$
		for (int i = 0; i < signatures.size(); i++) {
			IArgs signature = ArgTools.toArgs(signatures.get(i));
			String subject = ArgTools.getString(signature, "signerCertificate.subject", //$NON-NLS-1$
					ArgTools.getString(signature, "signature.signerCertificate.subject", "")); //$NON-NLS-1$ //$NON-NLS-2$
			// An entry without a state is reported as indetermined.
			int state = ArgTools.getInt(signature, "state", INDETERMINED); //$NON-NLS-1$
			// "&" is replaced first, so the ampersands that the later replacements add are not
			// escaped again.
			xml.append("<IndividualReport><Signer>") //$NON-NLS-1$
					.append(subject.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					.append("</Signer><Result><ResultMajor>") //$NON-NLS-1$
					.append(state == VALID ? "valid" : state == INVALID ? "invalid" : "indetermined") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append("</ResultMajor>"); //$NON-NLS-1$
			// Only checkQualification adds messages, so most entries have none.
			IArgs messages = ArgTools.getArgs(signature, "messages", Args.create()); //$NON-NLS-1$
			for (int j = 0; j < messages.size(); j++) {
				IArgs message = ArgTools.toArgs(messages.get(j));
				xml.append("<ResultMessage>").append(message.get("severity")).append(": ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						.append(message.get("text")).append("</ResultMessage>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			xml.append("</Result></IndividualReport>"); //$NON-NLS-1$
		}
		xml.append("</VerificationReport>"); //$NON-NLS-1$
		// getAbsoluteFile gives a bare name such as "report.xml" a parent directory; getParentFile
		// would be null for it otherwise. writeString with default options replaces an existing
		// file.
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), xml, StandardCharsets.UTF_8);
	}

	/**
	 * Holds the options of the run; validate, validateSignature, validateCertificate and ocsp read
	 * them on each call.
	 */
	private final IArgs args;

	SignatureValidator(IArgs args) {
		super();
		this.args = args;
	}

	/**
	 * Report a signer certificate that is not qualified (the QES profile of <code>result</code>
	 * is then not met) at the "qualificationSeverity".
	 *
	 * @return the state the qualification leaves the signature: invalid for an error
	 */
	private int checkQualification(IArgs result, X509CertificateHolder certificate) {
		boolean qualified = isQualified(certificate);
		// The profile state is recorded even when the severity chosen below keeps the signature
		// valid.
		ArgTools.putPath(result, "profiles.qes.state", qualified ? VALID : INVALID); //$NON-NLS-1$
		if (qualified) {
			return VALID;
		}
		// Without a preference the severity is ERROR, so an unqualified signer certificate makes
		// the signature invalid by default.
		String severity = ValidationEnvironment.get().getPreferences().get("qualificationSeverity", //$NON-NLS-1$
				QualificationSeverity.ERROR.getId());
		IArgs message = Args.create();
		message.put("severity", severity); //$NON-NLS-1$
		message.put("text", Msg.getString("SignatureValidator.NotQualified")); //$NON-NLS-1$ //$NON-NLS-2$
		IArgs messages = Args.create();
		messages.add(message);
		// This is the only place "messages" is set, so the list holds exactly this one message.
		result.put("messages", messages); //$NON-NLS-1$
		// Only the exact ERROR id gives INVALID. A warning, an info or any other id returns VALID,
		// which leaves the caller's Math.max unchanged.
		return QualificationSeverity.ERROR.getId().equals(severity) ? INVALID : VALID;
	}

	/**
	 * validateCertificate later adds "state", "path" and "ocsp" to this same tree. The names are
	 * in the RFC 2253 form of X500Principal.getName().
	 */
	private IArgs describe(X509Certificate certificate) {
		IArgs result = Args.create();
		result.put("subject", certificate.getSubjectX500Principal().getName()); //$NON-NLS-1$
		result.put("issuer", certificate.getIssuerX500Principal().getName()); //$NON-NLS-1$
		result.put("serialNumber", certificate.getSerialNumber().toString()); //$NON-NLS-1$
		result.put("notBefore", format(certificate.getNotBefore())); //$NON-NLS-1$
		result.put("notAfter", format(certificate.getNotAfter())); //$NON-NLS-1$
		result.put("keyBitSize", CertificateTools.wrapJDKCert(certificate).getKeyBitSize()); //$NON-NLS-1$
		result.put("signatureAlgorithm", certificate.getSigAlgName()); //$NON-NLS-1$
		return result;
	}

	/**
	 * The OCSP state of <code>certificate</code>; -1 if it names no responder.
	 */
	private int ocsp(X509Certificate certificate, X509Certificate issuer) throws Exception {
		String url = null;
		X509CertificateHolder holder = new JcaX509CertificateHolder(certificate);
		AuthorityInformationAccess access = holder.getExtensions() == null ? null
				: AuthorityInformationAccess.fromExtensions(holder.getExtensions());
		// If the certificate lists several OCSP URIs, each one overwrites url, so the last one is
		// used.
		for (AccessDescription description : access == null ? new AccessDescription[0] : access.getAccessDescriptions()) {
			if (AccessDescription.id_ad_ocsp.equals(description.getAccessMethod())
					&& description.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
				url = description.getAccessLocation().getName().toString();
			}
		}
		if (url == null) {
			if (ArgTools.getBoolean(args, "ocspWarnOnNoURL", false)) { //$NON-NLS-1$
				Log.warn("no OCSP responder for {}", certificate.getSubjectX500Principal()); //$NON-NLS-1$
			}
			// -1 is stored as the entry's ocsp.state, but it never raises a state combined by
			// Math.max.
			return -1;
		}
		try {
			// The id holds SHA-1 hashes of the issuer's name and key plus the serial number. The
			// same object is used below to pick the matching single response.
			CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(
					CertificateID.HASH_SHA1), new JcaX509CertificateHolder(issuer), certificate.getSerialNumber());
			OCSPResp response = new OCSPResp(SignLiveAPI.post(url, "application/ocsp-request", //$NON-NLS-1$
					new OCSPReqBuilder().addRequest(id).build().getEncoded()));
			// A status other than successful leaves basic null, and the method falls through to
			// INDETERMINED.
			BasicOCSPResp basic = response.getStatus() == OCSPResp.SUCCESSFUL ? (BasicOCSPResp) response.getResponseObject()
					: null;
			if (basic != null && signedBy(basic, issuer)) {
				for (SingleResp single : basic.getResponses()) {
					// Single responses for other certificates are skipped. If none matches, or the
					// response is not signed by the issuer or its responder, the result is
					// INDETERMINED.
					if (single.getCertID().equals(id)) {
						Object status = single.getCertStatus();
						// CertificateStatus.GOOD is null in Bouncy Castle, so a null status means
						// good. A revoked status gives INVALID, and unknown gives INDETERMINED.
						return status == CertificateStatus.GOOD ? VALID : status instanceof RevokedStatus ? INVALID : INDETERMINED;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, whether network, parsing or verification, is logged and ends as
			// INDETERMINED instead of aborting the whole validation.
			Log.warn("OCSP request to {} failed: {}", url, e); //$NON-NLS-1$
		}
		return INDETERMINED;
	}

	IArgs validate() throws Exception {
		File document = SignLiveAPI.file(args, "document"); //$NON-NLS-1$
		String container = ArgTools.getString(args, "signatureContainers", null); //$NON-NLS-1$
		// With a container, the document is read only as detached content or as the time-stamped
		// data.
		byte[] encoded = Files.readAllBytes((container == null ? document : new File(container)).toPath());
		// ISO-8859-1 maps each byte to one char, and Math.min keeps files shorter than five bytes
		// in range. An empty file is therefore not taken as PDF and goes on to CMS parsing.
		boolean pdf = container == null && new String(encoded, 0, Math.min(5, encoded.length), StandardCharsets.ISO_8859_1)
				.equals("%PDF-"); //$NON-NLS-1$
		// Non-PDF input must parse as CMS; a parse failure propagates out of validate.
		CMSSignedData signedData = pdf ? null : new CMSSignedData(encoded);
		IArgs signatures = Args.create();
		if (pdf) {
			validatePDF(encoded, signatures);
		} else if (PKCSObjectIdentifiers.id_ct_TSTInfo.getId().equals(signedData.getSignedContentTypeOID())) {
			TimeStampToken token = new TimeStampToken(signedData);
			IArgs timestamp = Args.create();
			timestamp.put("type", "timestamp"); //$NON-NLS-1$ //$NON-NLS-2$
			timestamp.put("generationTime", format(token.getTimeStampInfo().getGenTime())); //$NON-NLS-1$
			// An RFC 3161 token carries one signer, so only the first signer is validated.
			IArgs signature = validateSignature(signedData, signedData.getSignerInfos().getSigners().iterator().next(),
					"detached", token, document); //$NON-NLS-1$
			timestamp.put("signature", signature); //$NON-NLS-1$
			// The state is copied up so that the loop below finds it on the entry itself.
			timestamp.put("state", signature.get("state")); //$NON-NLS-1$ //$NON-NLS-2$
			signatures.add(timestamp);
		} else {
			String disposition = "embedded"; //$NON-NLS-1$
			// Without encapsulated content the signature is detached. It is rebuilt over the
			// document file so that signer.verify hashes that file.
			if (signedData.getSignedContent() == null) {
				signedData = new CMSSignedData(new CMSProcessableFile(document), encoded);
				disposition = "detached"; //$NON-NLS-1$
			}
			for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
				signatures.add(validateSignature(signedData, signer, disposition, null, null));
			}
		}
		// No signatures at all gives INVALID. Otherwise the worst state wins: states 0 and 2 give
		// 2, and an entry missing a state counts as INVALID.
		int state = signatures.size() == 0 ? INVALID : VALID;
		for (int i = 0; i < signatures.size(); i++) {
			state = Math.max(state, ArgTools.getInt(ArgTools.toArgs(signatures.get(i)), "state", INVALID)); //$NON-NLS-1$
		}
		IArgs result = Args.create();
		result.put("state", state); //$NON-NLS-1$
		result.put("signatures", signatures); //$NON-NLS-1$
		String report = ArgTools.getString(args, "rendererArgs.locator", null); //$NON-NLS-1$
		if (report != null) {
			writeReport(result, new File(report));
		}
		return result;
	}

	/**
	 * Validate the signer certificate (its entry <code>result</code>) and its path at
	 * <code>time</code>.
	 *
	 * @return the worst state found
	 */
	private int validateCertificate(IArgs result, X509Certificate certificate, CMSSignedData signedData, Date time)
			throws Exception {
		// The entry's "state" records only this validity at the signing time; OCSP raises the
		// returned value but not this field.
		int state = validAt(certificate, time);
		result.put("state", state); //$NON-NLS-1$
		List<X509Certificate> known = new ArrayList<>();
		// getMatches(null) returns every certificate in the store.
		for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null)) {
			known.add(new JcaX509CertificateConverter().getCertificate(holder));
		}
		List<X509Certificate> path = new ArrayList<>(List.of(certificate));
		int pathState = VALID;
		// The loop stops at a self-signed certificate, so a self-signed signer certificate gives a
		// path of one entry.
		for (X509Certificate current = certificate; !issues(current, current);) {
			current = lookupIssuer(current, known);
			// A missing issuer, or a cycle back to a certificate already on the path, makes the
			// path indetermined; the certificates found so far are still reported.
			if (current == null || path.contains(current)) {
				pathState = INDETERMINED;
				break;
			}
			path.add(current);
		}
		boolean checkOCSP = ArgTools.getBoolean(args, "checkOCSP", false); //$NON-NLS-1$
		boolean chain = "eeChain".equals(ArgTools.getString(args, "ocspDepth", null)); //$NON-NLS-1$ //$NON-NLS-2$
		IArgs certificates = Args.create();
		for (int i = 0; i < path.size(); i++) {
			// Every certificate on the path must be valid at the signing time, not at the present.
			pathState = Math.max(pathState, validAt(path.get(i), time));
			IArgs entry = Args.create();
			entry.put("subject", path.get(i).getSubjectX500Principal().getName()); //$NON-NLS-1$
			// i + 1 < path.size() requires a known issuer, so the last certificate is never
			// queried. For a path [signer, CA, root] with "eeChain", the signer is checked against
			// the CA and the CA against the root; without it, only the signer is checked.
			if (checkOCSP && (i == 0 || chain) && i + 1 < path.size()) {
				int ocspState = ocsp(path.get(i), path.get(i + 1));
				ArgTools.putPath(entry, "ocsp.state", ocspState); //$NON-NLS-1$
				// OCSP results raise the signer state, not pathState; the -1 of "no responder"
				// lowers neither.
				state = Math.max(state, ocspState);
				if (i == 0) {
					result.put("ocsp", entry.get("ocsp")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			certificates.add(entry);
		}
		IArgs pathResult = Args.create();
		pathResult.put("state", pathState); //$NON-NLS-1$
		pathResult.put("certificates", certificates); //$NON-NLS-1$
		result.put("path", pathResult); //$NON-NLS-1$
		// The worst of the signer's validity, its OCSP results and the path.
		return Math.max(state, pathState);
	}

	/**
	 * Add the results of the signers of each signature of the PDF document <code>encoded</code>,
	 * over the byte ranges it signs.
	 */
	private void validatePDF(byte[] encoded, IArgs signatures) throws Exception {
		// The PDF is loaded from the bytes already read, and the document is closed when done.
		try (PDDocument pdf = Loader.loadPDF(encoded)) {
			for (PDSignature signature : pdf.getSignatureDictionaries()) {
				// getSignedContent joins the byte ranges covered by the signature, and getContents
				// decodes the embedded CMS blob. A PDF without signature dictionaries adds
				// nothing, and validate then reports INVALID.
				CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(encoded)),
						signature.getContents(encoded));
				for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
					signatures.add(validateSignature(signedData, signer, "embedded", null, null)); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * The result of one signer; of a time-stamp if <code>token</code> is given, whose imprint must
	 * be the hash of <code>document</code>.
	 */
	private IArgs validateSignature(CMSSignedData signedData, SignerInformation signer, String disposition,
			TimeStampToken token, File document) throws Exception {
		IArgs result = Args.create();
		result.put("type", "signature"); //$NON-NLS-1$ //$NON-NLS-2$
		result.put("disposition", disposition); //$NON-NLS-1$
		result.put("digestAlgorithm", NAMES.getAlgorithmName(new ASN1ObjectIdentifier(signer.getDigestAlgOID()))); //$NON-NLS-1$
		result.put("signatureAlgorithm", NAMES.getAlgorithmName(new ASN1ObjectIdentifier(signer.getEncryptionAlgOID()))); //$NON-NLS-1$
		// A time-stamp's generation time is the default, but a signed signingTime attribute
		// replaces it; only the attribute's first value is used.
		Date time = token == null ? null : token.getTimeStampInfo().getGenTime();
		Attribute signingTime = signer.getSignedAttributes() == null ? null
				: signer.getSignedAttributes().get(CMSAttributes.signingTime);
		if (signingTime != null) {
			time = Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate();
		}
		if (time != null) {
			result.put("signingTime", format(time)); //$NON-NLS-1$
		}
		// If the signature carries no certificate matching the signer id, integrity is not checked
		// and the state stays INDETERMINED.
		int state = INDETERMINED;
		@SuppressWarnings("unchecked")
		Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
		if (!matches.isEmpty()) {
			X509CertificateHolder holder = matches.iterator().next();
			X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);
			IArgs certificateResult = describe(certificate);
			result.put("signerCertificate", certificateResult); //$NON-NLS-1$
			SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().build(holder);
			boolean intact;
			try {
				if (token == null) {
					intact = signer.verify(verifier);
				} else {
					token.validate(verifier);
					TimeStampTokenInfo info = token.getTimeStampInfo();
					// token.validate checks the token's signature; the imprint comparison then
					// ties the token to the document.
					intact = Arrays.equals(info.getMessageImprintDigest(), SignLiveAPI.digest(document, info.getHashAlgorithm()));
				}
			} catch (CMSException | TSPException e) {
				intact = false;
			}
			state = intact ? VALID : INVALID;
			result.put("integrityState", state); //$NON-NLS-1$
			if (intact && ArgTools.getBoolean(args, "validateCertificate", false)) { //$NON-NLS-1$
				// This is reached only when intact, so the returned state replaces VALID. Without
				// any time, the certificate is checked at the current time.
				state = validateCertificate(certificateResult, certificate, signedData, time == null ? new Date() : time);
			}
			// Time-stamps are never checked for qualification.
			if (intact && token == null && ArgTools.getBoolean(args, "checkQualification", true)) { //$NON-NLS-1$
				state = Math.max(state, checkQualification(result, holder));
			}
		}
		result.put("state", state); //$NON-NLS-1$
		return result;
	}

}
