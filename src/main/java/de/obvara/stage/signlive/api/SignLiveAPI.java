package de.obvara.stage.signlive.api;

import com.cabaret.security.document.signing.CMSDocumentSignerSession;
import com.cabaret.security.document.signing.IDocumentSignerSession;
import com.cabaret.security.method.pdf.signing.PDFDocumentSignerFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.signature.CMSSignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.util.CollectionStore;

/**
 * The {@link ISignLiveAPI} in this process. Documents are files given by path. Signatures are CMS
 * (CAdES) signatures, with the document embedded ("embedDocument") or detached, or PDF signatures
 * when "documentSigner" names the {@link PDFDocumentSignerFactory}, made by the signer of the
 * device "digestSigner" names (a signer factory, or a device provider whose default
 * device signs). Hashes are SHA-256 DigestInfos in Base64. Time-stamps come from the RFC 3161
 * service "serviceName", else from the one of the setting "timestampServiceURL" (preferences node
 * "de.obvara.stage.signlive.api"). Verification: {@link SignatureValidator}.
 */
public class SignLiveAPI implements ISignLiveAPI {

	private static final String DOCUMENT_TYPE = "com.cabaret.document.unknown.UnknownDocumentType"; //$NON-NLS-1$

	private static final String PDF_SIGNER = "com.cabaret.security.method.pdf.signing.PDFDocumentSignerFactory"; //$NON-NLS-1$

	private static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256,
			DERNull.INSTANCE);

	public static ISignLiveAPI create() {
		return new SignLiveAPI();
	}

	/**
	 * A signer identifier "usage:&lt;usage&gt;;" as certificate filter: "signature" accepts the
	 * certificates for signatures, "signature_with_nonrepudiation" those with non repudiation,
	 * "signature_without_nonrepudiation" the others; other identifiers stay as they are.
	 */
	static Object toSignerIdentifier(Object identifier) {
		if (!(identifier instanceof String) || !((String) identifier).startsWith("usage:")) { //$NON-NLS-1$
			return identifier;
		}
		String usage = ((String) identifier).substring(6).replace(";", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return (IX509CertificateFilter) certificate -> {
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				return false;
			}
			boolean[] keyUsage = ((IX509PublicKeyCertificate) certificate).getX509Certificate().getKeyUsage();
			boolean nonRepudiation = keyUsage != null && keyUsage[1];
			boolean signature = keyUsage == null || keyUsage[0] || nonRepudiation;
			switch (usage) {
			case "signature_with_nonrepudiation": //$NON-NLS-1$
				return nonRepudiation;
			case "signature_without_nonrepudiation": //$NON-NLS-1$
				return signature && !nonRepudiation;
			default:
				return signature;
			}
		};
	}

	static byte[] digest(File file, AlgorithmIdentifier algorithm) throws Exception {
		DigestCalculator calculator = new JcaDigestCalculatorProviderBuilder().build().get(algorithm);
		try (OutputStream os = calculator.getOutputStream()) {
			Files.copy(file.toPath(), os);
		}
		return calculator.getDigest();
	}

	/**
	 * The file of the argument <code>name</code>.
	 *
	 * @throws IllegalArgumentException
	 *             if the argument is missing
	 */
	static File file(IArgs args, String name) {
		String path = ArgTools.getString(args, name, null);
		if (StringTools.isEmpty(path)) {
			throw new IllegalArgumentException("argument '" + name + "' is missing"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new File(path);
	}

	private static boolean isPDF(IArgs args) {
		return PDF_SIGNER.equals(ArgTools.getString(args, "documentSigner", null)); //$NON-NLS-1$
	}

	/**
	 * Run <code>operation</code>; its failure becomes a SignLiveAPIException: a canceled
	 * authentication ERR_CANCEL, I/O ERR_IO, bad arguments or data ERR_ILLEGALARGUMENT.
	 */
	private static Object perform(Callable<Object> operation) throws SignLiveAPIException {
		try {
			return operation.call();
		} catch (SignLiveAPIException e) {
			throw e;
		} catch (Exception e) {
			int code = SignLiveAPIException.ERR_UNEXPECTED;
			if (e instanceof IOException) {
				code = SignLiveAPIException.ERR_IO;
			} else if (e instanceof IllegalArgumentException || e instanceof CMSException || e instanceof TSPException) {
				code = SignLiveAPIException.ERR_ILLEGALARGUMENT;
			}
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (cause instanceof AuthenticationCanceled) {
					code = SignLiveAPIException.ERR_CANCEL;
				}
			}
			throw new SignLiveAPIException(code, String.valueOf(e.getMessage()), e);
		}
	}

	static byte[] post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType); //$NON-NLS-1$
		try (OutputStream os = connection.getOutputStream()) {
			os.write(body);
		}
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + " answered " + connection.getResponseCode()); //$NON-NLS-1$
		}
		try (InputStream is = connection.getInputStream()) {
			return is.readAllBytes();
		}
	}

	/**
	 * The encoding of <code>signedData</code> with <code>content</code> embedded, or detached
	 * for null.
	 */
	private static byte[] withContent(CMSSignedData signedData, byte[] content) throws IOException {
		SignedData signed = SignedData.getInstance(signedData.toASN1Structure().getContent());
		ContentInfo encapsulated = new ContentInfo(signed.getEncapContentInfo().getContentType(),
				content == null ? null : new DEROctetString(content));
		return new ContentInfo(CMSObjectIdentifiers.signedData, new SignedData(signed.getDigestAlgorithms(),
				encapsulated, signed.getCertificates(), signed.getCRLs(), signed.getSignerInfos())).getEncoded();
	}

	private static void write(File file, byte[] bytes) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		Files.write(file.toPath(), bytes);
	}

	@Override
	public Object attachSignature(IArgs args) throws SignLiveAPIException {
		return perform(() -> {
			byte[] content = Files.readAllBytes(file(args, "document").toPath()); //$NON-NLS-1$
			CMSSignedData signedData = new CMSSignedData(Files.readAllBytes(file(args, "signature").toPath())); //$NON-NLS-1$
			write(file(args, "container"), withContent(signedData, content)); //$NON-NLS-1$
			return null;
		});
	}

	/**
	 * Refuse <code>file</code> if <code>hash</code> (a DigestInfo in Base64) is given and is not
	 * its hash.
	 */
	private void checkHash(File file, String hash) throws Exception {
		if (StringTools.isEmpty(hash)) {
			return;
		}
		DigestInfo info = DigestInfo.getInstance(Base64.getDecoder().decode(hash.trim()));
		if (!Arrays.equals(info.getDigest(), digest(file, info.getAlgorithmId()))) {
			throw new SignLiveAPIException(SignLiveAPIException.ERR_ILLEGALARGUMENT, "'" + file //$NON-NLS-1$
					+ "' does not match its hash"); //$NON-NLS-1$
		}
	}

	/**
	 * Nothing to connect to in this process.
	 */
	@Override
	public void connect(IArgs args) {
	}

	private ISigner createSigner(IArgs args) throws Exception {
		String name = ArgTools.getString(args, "digestSigner", null); //$NON-NLS-1$
		if (StringTools.isEmpty(name)) {
			throw new IllegalArgumentException("no signing device configured"); //$NON-NLS-1$
		}
		IArgs signerArgs = ArgTools.getArgs(args, "digestSignerArgs", Args.create()).copy(); //$NON-NLS-1$
		signerArgs.put("signerIdentifier", toSignerIdentifier(signerArgs.get("signerIdentifier"))); //$NON-NLS-1$ //$NON-NLS-2$
		Class<?> type = Class.forName(name);
		if (CommonDeviceProvider.class.isAssignableFrom(type)) {
			return DeviceTools.getDefaultDevice(type).createApplication(ISigner.class.getName(), signerArgs);
		}
		return (ISigner) ((IFactory<?>) type.getDeclaredConstructor().newInstance()).createInstance(signerArgs);
	}

	@Override
	public Object detachSignature(IArgs args) throws SignLiveAPIException {
		return perform(() -> {
			CMSSignedData signedData = new CMSSignedData(Files.readAllBytes(file(args, "container").toPath())); //$NON-NLS-1$
			if (signedData.getSignedContent() == null) {
				throw new IllegalArgumentException("the signature holds no document"); //$NON-NLS-1$
			}
			write(file(args, "document"), (byte[]) signedData.getSignedContent().getContent()); //$NON-NLS-1$
			write(file(args, "signature"), withContent(signedData, null)); //$NON-NLS-1$
			return null;
		});
	}

	@Override
	public Object digestDocument(IArgs args) throws SignLiveAPIException {
		return perform(() -> {
			byte[] hash = digest(file(args, "document"), SHA256); //$NON-NLS-1$
			IArgs result = Args.create();
			result.put("digest", Base64.getEncoder().encodeToString(new DigestInfo(SHA256, hash).getEncoded())); //$NON-NLS-1$
			return result;
		});
	}

	@Override
	public void disconnect() {
	}

	/**
	 * Sign each document into its target with one signer. An existing target is added to
	 * ("append"), else overwritten unless "overwrite" is false; a signed PDF is the target.
	 */
	private void sign(IArgs args, List<File> documents, List<File> targets) throws Exception {
		boolean pdf = isPDF(args);
		boolean embed = ArgTools.getBoolean(args, "embedDocument", false); //$NON-NLS-1$
		ISigner signer = createSigner(args);
		IArgs sessionArgs = Args.create();
		sessionArgs.put("signer", signer); //$NON-NLS-1$
		IDocumentSignerSession session = pdf ? new PDFDocumentSignerFactory().createInstance(sessionArgs)
				: new CMSDocumentSignerSession(signer);
		try {
			for (int i = 0; i < documents.size(); i++) {
				File document = documents.get(i);
				File target = targets.get(i);
				CMSSignedData previous = null;
				if (target.exists()) {
					if (ArgTools.getBoolean(args, "append", false)) { //$NON-NLS-1$
						previous = new CMSSignedData(Files.readAllBytes(target.toPath()));
					} else if (!ArgTools.getBoolean(args, "overwrite", true)) { //$NON-NLS-1$
						throw new IOException("'" + target + "' exists"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				CMSSignedData signedData = ((CMSSignatureContainer) session.sign(DocumentTools.createFromLocator(
						DOCUMENT_TYPE, new TargetLocator(document, target), Args.create()))).getImpl();
				if (pdf) {
					continue; // the session wrote the signed PDF to the target
				}
				if (previous != null) {
					List<SignerInformation> signers = new ArrayList<>(previous.getSignerInfos().getSigners());
					signers.addAll(signedData.getSignerInfos().getSigners());
					Set<X509CertificateHolder> certificates = new LinkedHashSet<>(previous.getCertificates().getMatches(null));
					certificates.addAll(signedData.getCertificates().getMatches(null));
					signedData = CMSSignedData.replaceCertificatesAndCRLs(
							CMSSignedData.replaceSigners(previous, new SignerInformationStore(signers)),
							new CollectionStore<>(certificates), previous.getAttributeCertificates(), previous.getCRLs());
				}
				write(target, embed ? withContent(signedData, Files.readAllBytes(document.toPath())) : signedData.getEncoded());
			}
		} finally {
			session.stop();
		}
	}

	@Override
	public Object signDocument(IArgs args) throws SignLiveAPIException {
		return perform(() -> {
			File document = file(args, "document"); //$NON-NLS-1$
			checkHash(document, ArgTools.getString(args, "documentHash.der", null)); //$NON-NLS-1$
			sign(args, List.of(document), List.of(file(args, "locator"))); //$NON-NLS-1$
			return null;
		});
	}

	/**
	 * Signs the documents listed in "documentList" (one path a line, relative to the list's
	 * directory) into the directory "locator", as "&lt;name&gt;.p7m" (embedded) or ".p7s", a
	 * signed PDF as "&lt;name&gt;".
	 */
	@Override
	public Object signDocuments(IArgs args) throws SignLiveAPIException {
		return perform(() -> {
			File list = file(args, "documentList.locator"); //$NON-NLS-1$
			checkHash(list, ArgTools.getString(args, "documentListHash.der", null)); //$NON-NLS-1$
			File directory = file(args, "locator"); //$NON-NLS-1$
			String extension = isPDF(args) ? "" : ArgTools.getBoolean(args, "embedDocument", false) ? ".p7m" : ".p7s"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			List<File> documents = new ArrayList<>();
			List<File> targets = new ArrayList<>();
			Charset charset = Charset.forName(ArgTools.getString(args, "documentList.charset", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			for (String line : Files.readAllLines(list.toPath(), charset)) {
				if (!line.isBlank()) {
					File document = list.getAbsoluteFile().toPath().resolveSibling(line.trim()).toFile();
					documents.add(document);
					targets.add(new File(directory, document.getName() + extension));
				}
			}
			sign(args, documents, targets);
			return null;
		});
	}

	@Override
	public Object timestampDocument(IArgs args) throws SignLiveAPIException {
		return perform(() -> {
			File document = file(args, "document"); //$NON-NLS-1$
			File target = file(args, "locator"); //$NON-NLS-1$
			String url = ArgTools.getString(args, "serviceName", null); //$NON-NLS-1$
			if (StringTools.isEmpty(url)) {
				url = PreferencesFactory.get().getRoot().node("de.obvara.stage.signlive.api").get("timestampServiceURL", //$NON-NLS-1$ //$NON-NLS-2$
						null);
			}
			if (StringTools.isEmpty(url)) {
				throw new IllegalArgumentException("no time-stamp service configured"); //$NON-NLS-1$
			}
			TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
			generator.setCertReq(true);
			TimeStampRequest request = generator.generate(TSPAlgorithms.SHA256, digest(document, SHA256),
					new BigInteger(64, new SecureRandom()));
			TimeStampResponse response = new TimeStampResponse(
					post(url, "application/timestamp-query", request.getEncoded())); //$NON-NLS-1$
			response.validate(request);
			if (response.getTimeStampToken() == null) {
				throw new IOException("time-stamp refused: " + response.getStatusString()); //$NON-NLS-1$
			}
			write(target, response.getTimeStampToken().getEncoded());
			return null;
		});
	}

	@Override
	public Object validateDocument(IArgs args) throws SignLiveAPIException {
		return perform(() -> new SignatureValidator(args).validate());
	}

	/**
	 * The locator of a document whose signature the signer session writes to the target instead
	 * of beside the document.
	 */
	private static class TargetLocator extends FileLocator {

		private final File target;

		TargetLocator(File document, File target) {
			super(document);
			this.target = target.getAbsoluteFile();
		}

		@Override
		public ILocator getParent() {
			return new FileLocator(target.getParentFile()) {

				@Override
				public ILocator getChild(String name) {
					return new FileLocator(target);
				}

			};
		}

	}

}
