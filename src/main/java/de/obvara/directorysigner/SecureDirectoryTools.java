package de.obvara.directorysigner;

import de.obvara.directorysigner.filesystem.FSDirectory;
import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.directorysigner.filesystem.IFileResolver;
import de.obvara.directorysigner.signing.StandardDirectorySigner;
import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.directorysigner.validation.IVSSecureFile;
import de.obvara.directorysigner.validation.SecureElementStateVisitor;
import de.obvara.directorysigner.validation.StandardDirectoryValidator;
import de.obvara.directorysigner.validation.VTSignedFile;
import de.obvara.directorysigner.xfile.XFileException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Some general tools around SecureDirectory handling.
 */
public class SecureDirectoryTools {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Name of the id file. getIdFile puts it inside the component info directory of the root, so
     * createDirectoryId and getDigest always resolve the same path.
     */
    private static final String NAME_IDFILE = "id.txt";

    /**
     * Copies only the error and warning messages of validationState into messages, each prefixed
     * with the path of secureElement. Info messages are dropped.
     */
    protected static void collectQualifiedErrorsAndWarnings(IFSElement secureElement,
            IValidationState validationState, List<IValidationMessage> messages) {
        // The double cast through the raw List lets the message list be iterated as
        // IValidationMessage. An element of another type would fail with ClassCastException inside
        // the loop.
        for (IValidationMessage validationMessage : (List<IValidationMessage>) (List) validationState
                .getMessages()) {
            if (validationMessage.isError() || validationMessage.isWarning()) {
                messages.add(qualify(validationMessage, secureElement));
            }
        }
    }

    /**
     * Create a new unique id digest and implant it in <code>dir</code>
     * 
     * @param dir
     *            The target directory to implant the id.
     * @param signer
     *            The signer.
     * @return The signed id digest.
     * 
     * @throws IOException
     */
    public static IDigest createDirectoryId(File dir, ISigner signer) throws IOException {
        // Only the path is built here. Writing creates the id file or overwrites it, so a later
        // call replaces the directory's earlier id.
        File idFile = getIdFile(dir);
        // The id content is the current time in milliseconds as decimal text, for example
        // "1700000000000".
        FileTools.write(idFile, String.valueOf(System.currentTimeMillis()));
        VTSignedFile verifiedFile = new VTSignedFile(idFile);
        // The file is written first and signed afterwards, so the returned digest belongs to the
        // id written just above.
        verifiedFile.sign(signer);
        return verifiedFile.getFileDigest();
    }

    /**
     * Return the digest of the signed id file of the top level directory.
     * <p>
     * The contained id must be signed with a valid signature.
     * 
     * @param rootDir
     *            The root dir of the cp to check.
     * @param verificationCertificate
     *            The verification certificate.
     * 
     * @return The validated id with algorithm and digest.
     * @throws IOException
     */
    public static IDigest getDigest(File rootDir, Certificate verificationCertificate)
            throws IOException {
        // The cast throws ClassCastException when verificationCertificate is not an
        // X509Certificate.
        X509CertificateFactory factory = X509CertificateFactory.get();
        return getDigest(rootDir,
                factory.createPublicKeyCertificate((X509Certificate) verificationCertificate));
    }

    /**
     * Return the digest of the signed id file of the top level directory.
     * <p>
     * The contained id must be signed with a valid signature.
     * 
     * @param rootDir
     *            The root dir of the cp to check.
     * @param trustedCerts
     *            The trusted certifactes.
     * 
     * @return The validated id with algorithm and digest.
     * @throws IOException
     */
    public static IDigest getDigest(File rootDir, Collection trustedCerts)
            throws IOException {
        // Only the trusted certificates are set on the fresh parameters. No other validation
        // setting is made here.
        ValidationParameters parameters = new ValidationParameters();
        parameters.setTrustedCerts(trustedCerts);
        return getDigest(rootDir, parameters);
    }

    /**
     * Return the digest of the signed id file of the top level directory.
     * <p>
     * The contained id must be signed with a valid signature.
     * 
     * @param rootDir
     *            The root dir of the cp to check.
     * @param parameters
     *            The validation parameters for the digest.
     * 
     * @return The validated id with algorithm and digest.
     * @throws IOException
     */
    public static IDigest getDigest(File rootDir, IValidationParameters parameters)
            throws IOException {
        File idFile = getIdFile(rootDir);
        if (idFile == null) {
            throw new IOException(Msg.getString("SecureDirectoryTools.IdFileMissing")); //$NON-NLS-1$
        }
        VTSignedFile verifiedFile = new VTSignedFile(idFile);
        // An id file whose signature does not verify against parameters raises IOException instead
        // of returning a value. A returned digest therefore always comes from a verified id file.
        if (!verifiedFile.verify(parameters).isValid()) {
            throw new IOException(Msg.getString("SecureDirectoryTools.IdFileInvalidSignature")); //$NON-NLS-1$
        }
        return verifiedFile.getFileDigest();
    }

    /**
     * Return the digest of the signed id file of the top level directory.
     * <p>
     * The contained id must be signed with a valid signature.
     * 
     * @param rootDir
     *            The root dir of the cp to check.
     * @param trustedCert
     *            The trusted certificate.
     * 
     * @return The validated id with algorithm and digest.
     * @throws IOException
     */
    public static IDigest getDigest(File rootDir, IX509PublicKeyCertificate trustedCert)
            throws IOException {
        // A single trusted certificate is wrapped into a one-element set and validated like a
        // collection.
        Set<IX509PublicKeyCertificate> certs = new HashSet<IX509PublicKeyCertificate>();
        certs.add(trustedCert);
        return getDigest(rootDir, certs);
    }

    /**
     * Return the {@link File} representing the top level directory id file
     * within the component info directory.
     * 
     * @param rootDir
     * @return The top-level id file.
     */
    protected static File getIdFile(File rootDir) {
        // The file is not required to exist. Only its path is derived from the component info
        // directory.
        FSDirectory dir = new FSDirectory(rootDir);
        File tmpDir = dir.getComponentInf();
        return new File(tmpDir, NAME_IDFILE);
    }

    /**
     * Return a list of {@link IValidationMessage} indicating the reasons for a
     * modifed directory structure.
     * 
     * @param secureDirectory
     *            The directory to check.
     * @return The list of {@link IValidationMessage}s.
     */
    public static List<IValidationMessage> getModificationMessages(
            final IVSSecureDirectory secureDirectory) {
        final List<IValidationMessage> messages = new ArrayList<IValidationMessage>();
        // For a valid directory the result is an empty list, and the visitor is never run.
        if (secureDirectory.isValid()) {
            return messages;
        }
        secureDirectory.accept(new SecureElementStateVisitor() {

            @Override
            protected void basicVisitDirectoryState(IVSSecureDirectory secureDirectoryState) {
                // Valid elements contribute nothing, even if they carry messages. Only invalid
                // directories and files are reported.
                if (secureDirectoryState.isValid()) {
                    return;
                }
                collectQualifiedErrorsAndWarnings(secureDirectoryState.getSecureElement(),
                        secureDirectoryState, messages);
            }

            @Override
            protected void basicVisitFileState(IVSSecureFile secureFileState) {
                // Same rule as for directories: a valid file adds no messages.
                if (secureFileState.isValid()) {
                    return;
                }
                collectQualifiedErrorsAndWarnings(secureFileState.getSecureElement(),
                        secureFileState, messages);
            }
        });
        return messages;
    }

    protected static IValidationMessage qualify(IValidationMessage validationMessage,
            IFSElement subject) {
        // The text is prefixed with the absolute path of the subject file, for example
        // "/data/pkg/a.txt: <text>". Without a subject or a file, the text stays unchanged. The
        // severity is carried over.
        String message = validationMessage.getText();
        if (subject != null) {
            File file = subject.getFile();
            if (file != null) {
                message = file.getAbsolutePath() + ": " + message; //$NON-NLS-1$
            }
        }
        return new ValidationMessage(validationMessage.getSeverity(), message);
    }

    /**
     * 
     * @param dir
     *            The directory to seal.
     * @param fileResolver
     *            The resolver to use.
     * @param signer
     * 
     * @throws IOException
     * @throws JAXBException
     * @throws XFileException
     */
    public static void sealDirectory(File dir, IFileResolver fileResolver, ISigner signer)
            throws IOException, JAXBException, XFileException {
        // Seals without a component name, passing null on.
        sealDirectory(dir, fileResolver, signer, null);
    }

    /**
     * 
     * @param dir
     *            The directory to seal.
     * @param fileResolver
     *            The resolver to use.
     * @param signer
     * @param componentName
     * 
     * @throws IOException
     * @throws JAXBException
     * @throws XFileException
     */
    public static void sealDirectory(File dir, IFileResolver fileResolver, ISigner signer,
            String componentName) throws IOException, JAXBException, XFileException {
        FSDirectory fsDirectory = new FSDirectory(dir, fileResolver);
        StandardDirectorySigner directorySigner = new StandardDirectorySigner(signer);
        // The component name is set before signDirectory runs, so it is in effect during signing.
        directorySigner.setComponentName(componentName);
        directorySigner.signDirectory(fsDirectory);
    }

    /**
     * 
     * @param dir
     *            The directory to seal.
     * @param signer
     * 
     * @throws IOException
     * @throws JAXBException
     * @throws XFileException
     */
    public static void sealDirectory(File dir, ISigner signer) throws IOException, JAXBException,
            XFileException {
        // Seals without a file resolver, passing null on.
        sealDirectory(dir, null, signer);
    }

    public static String toString(IVSSecureDirectory secureDirectory) {
        StringWriter writer = new StringWriter();
        // Only modification messages are listed, so a valid directory yields an empty string. Each
        // line is: timestamp in the pattern "dd.MM.yyyy HH:mm:ss", three spaces, severity label,
        // text, line separator.
        List<IValidationMessage> messages = getModificationMessages(secureDirectory);
        for (IValidationMessage validationMessage : messages) {
            // A new SimpleDateFormat per message is never shared between threads. This matters
            // because SimpleDateFormat is not thread-safe.
            writer.write(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss") //$NON-NLS-1$
                    .format(validationMessage.getTimestamp())
                    + "   "); //$NON-NLS-1$
            if (validationMessage.isInfo()) {
                writer.write("Info:   "); //$NON-NLS-1$
            } else if (validationMessage.isWarning()) {
                writer.write("Warning:   "); //$NON-NLS-1$
            } else if (validationMessage.isError()) {
                writer.write("Error:   "); //$NON-NLS-1$
            }
            writer.write(validationMessage.getText());
            writer.write(StringTools.LS);
        }
        return writer.toString();
    }

    /**
     * Create a secured state for <code>rootDir</code> using a validation
     * certificate. The directory must have been implanted initially.
     * 
     * @param rootDir
     *            The directory to validate.
     * @param validationCert
     *            The certificate used to validate the signatures.
     * 
     * @return The validated container.
     * 
     */
    public static IVSSecureDirectory validateDirectory(File rootDir, Certificate validationCert) {
        // The cast throws ClassCastException when validationCert is not an X509Certificate.
        return validateDirectory(rootDir, X509CertificateFactory.get().createPublicKeyCertificate(
                (X509Certificate) validationCert));
    }

    /**
     * Create a secured state for <code>rootDir</code> using a collection of
     * valid certificate. The directory must have been implanted initially.
     * 
     * @param rootDir
     *            The directory to validate.
     * @param trustedCerts
     *            The certificates used to validate the signatures.
     * 
     * @return The validated container.
     * 
     */
    public static IVSSecureDirectory validateDirectory(File rootDir,
            Collection trustedCerts) {
        // Validates without a file resolver, passing null on.
        return validateDirectory(rootDir, null, trustedCerts);
    }

    /**
     * Create a secured state for <code>rootDir</code> using a
     * {@link IFileResolver} and some validation certificate. The directory must
     * have been implanted initially.
     * 
     * @param rootDir
     *            The directory to validate.
     * @param resolver
     * @param validationCert
     *            The certificate used to validate the signatures.
     * 
     * @return The validated container.
     * 
     */
    public static IVSSecureDirectory validateDirectory(File rootDir, IFileResolver resolver,
            Certificate validationCert) {
        // The cast throws ClassCastException when validationCert is not an X509Certificate.
        return validateDirectory(rootDir, resolver, X509CertificateFactory.get()
                .createPublicKeyCertificate((X509Certificate) validationCert));
    }

    /**
     * Create a secured state for <code>rootDir</code> using a
     * {@link IFileResolver} and a collection of valid certificate. The
     * directory must have been implanted initially.
     * 
     * @param rootDir
     *            The directory to validate.
     * @param resolver
     * @param trustedCerts
     *            The certificates used to validate the signatures.
     * 
     * @return The validated container.
     * 
     */
    public static IVSSecureDirectory validateDirectory(File rootDir, IFileResolver resolver,
            Collection trustedCerts) {
        // Only the trusted certificates are set on the fresh parameters.
        ValidationParameters parameters = new ValidationParameters();
        parameters.setTrustedCerts(trustedCerts);
        return validateDirectory(rootDir, resolver, parameters);
    }

    /**
     * Create a secured state for <code>rootDir</code> using a
     * {@link IFileResolver} and some validation parameters. The directory must
     * have been implanted initially.
     * 
     * @param rootDir
     *            The directory to validate.
     * @param resolver
     * @param validationParameters
     * 
     * @return The validated container.
     * 
     */
    public static IVSSecureDirectory validateDirectory(File rootDir, IFileResolver resolver,
            IValidationParameters validationParameters) {
        FSDirectory fsRootDir = new FSDirectory(rootDir, resolver);
        // One parameter set serves both signature and certificate validation here.
        StandardDirectoryValidator validator = new StandardDirectoryValidator(
                validationParameters);
        return validator.validateDirectory(fsRootDir);
    }

    /**
     * Create a secured state for <code>rootDir</code> using a
     * {@link IFileResolver} and two sets of validation parameters. The
     * directory must have been implanted initially.
     * 
     * @param rootDir
     *            The directory to validate.
     * @param resolver
     * @param validationParametersSig
     *            The parameters used to validate the signatures.
     * @param validationParametersCert
     *            The parameters used to validate ther certificates.
     * 
     * @return The validated container.
     * 
     */
    public static IVSSecureDirectory validateDirectory(File rootDir, IFileResolver resolver,
            IValidationParameters validationParametersSig,
            IValidationParameters validationParametersCert) {
        FSDirectory fsRootDir = new FSDirectory(rootDir, resolver);
        // Argument order matters: signature parameters come first, certificate parameters second.
        StandardDirectoryValidator validator = new StandardDirectoryValidator(
                validationParametersSig, validationParametersCert);
        return validator.validateDirectory(fsRootDir);
    }

    /**
     * Create a secured state for <code>rootDir</code> using a
     * {@link IFileResolver} and some validation certificate. The directory must
     * have been implanted initially.
     * 
     * @param rootDir
     *            The directory to validate.
     * @param resolver
     * @param validationCert
     *            The certificates used to validate the signatures.
     * 
     * @return The validated container.
     * 
     */
    public static IVSSecureDirectory validateDirectory(File rootDir, IFileResolver resolver,
            IX509PublicKeyCertificate validationCert) {
        // A single certificate is wrapped into a one-element set.
        Set<IX509PublicKeyCertificate> trustedCerts = new HashSet<IX509PublicKeyCertificate>();
        trustedCerts.add(validationCert);
        return validateDirectory(rootDir, resolver, trustedCerts);
    }

    /**
     * Create a secured state for <code>rootDir</code> using a validation
     * certificate. The directory must have been implanted initially.
     * 
     * @param rootDir
     *            The directory to validate.
     * @param validationCert
     *            The certificate used to validate the signatures.
     * 
     * @return The validated container.
     * 
     */
    public static IVSSecureDirectory validateDirectory(File rootDir,
            IX509PublicKeyCertificate validationCert) {
        // A single certificate is wrapped into a one-element set. Validation runs without a file
        // resolver.
        Set<IX509PublicKeyCertificate> trustedCerts = new HashSet<IX509PublicKeyCertificate>();
        trustedCerts.add(validationCert);
        return validateDirectory(rootDir, trustedCerts);
    }

}
