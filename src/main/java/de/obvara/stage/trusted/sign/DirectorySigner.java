/*
 * Seals a directory named by a locator into a secure directory, using a digest signer and a
 * component name supplied through setters before the run. A run calls basicSign, which turns the
 * locator's full name into a File and passes it with the signer and component name to the sealing
 * tool, then reports success. Stopping disposes the signer, failures are turned into signer
 * exceptions, and the signer is exposed to expressions only when it can evaluate strings.
 */
package de.obvara.stage.trusted.sign;

import com.cabaret.security.document.signing.DocumentSignerException;

import de.obvara.directorysigner.SecureDirectoryTools;
import de.obvara.directorysigner.xfile.XFileException;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;

/**
 * Create a SecureDirectory from a directory.
 * 
 */
public class DirectorySigner extends CommonProcessor {

	/**
	 * The name of the locator argument
	 */
	public static final String ARG_LOCATOR = "locator";

	/**
	 * The name of the component name argument
	 */
	public static final String ARG_COMPONENTNAME = "componentName";

	/**
	 * The name of the digest signer argument
	 */
	public static final String ARG_DIGESTSIGNER = "digestSigner";

	/**
	 * The message resources for this package.
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Owned by this processor once set, since basicStop disposes it.
	 */
	private ISigner digestSigner;

	private boolean stopDigestSigner;

	private ILocator locator;

	private String componentName;

	public DirectorySigner(IFactory factory) {
		super(factory);
	}

	protected void basicRun() throws Exception {
		basicSign();
		// Reached only if sealing threw nothing, so ok is never reported for a failed seal.
		ok();
	}

	protected void basicSign() throws XFileException, IOException,
			JAXBException {
		// The second argument is passed as null; the signer and component name may also be null if
		// their setters were never called.
		SecureDirectoryTools.sealDirectory(getDirectory(), null,
				getDigestSigner(), getComponentName());
	}

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		// The super stop runs first; the signer is disposed only if one was set, so stopping
		// without a signer is harmless.
		if (digestSigner != null) {
			digestSigner.dispose();
		}
	}

	protected Exception castException(Exception e) {
		// Returning an existing signer exception as-is avoids wrapping it twice; any other
		// exception, such as an IOException, is wrapped with its own localized message and kept as
		// the cause.
		if (e instanceof DocumentSignerException) {
			return e;
		}
		return new DocumentSignerException(e.getLocalizedMessage(), e);
	}

	@Override
	protected void createUnprefixedResolver(MapResolver resolver) {
		super.createUnprefixedResolver(resolver);
		// Signers that are not string evaluators are left out, so expressions cannot reference a
		// "digestsigner" key for them.
		if (getDigestSigner() instanceof IStringEvaluator) {
			resolver.put("digestsigner", getDigestSigner());
		}
	}

	protected String getAttachmentExtension() {
		// no attachment extension
		return null;
	}

	public String getComponentName() {
		return componentName;
	}

	public ISigner getDigestSigner() {
		return digestSigner;
	}

	protected File getDirectory() {
		// Needs a locator set beforehand; its full name is used directly as the directory path.
		return new File(getLocator().getFullName());
	}

	public ILocator getLocator() {
		return locator;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public void setDigestSigner(ISigner digestSigner) {
		this.digestSigner = digestSigner;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
