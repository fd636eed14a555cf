package com.cabaret.security.document.signing.ui;

import com.cabaret.claptz.common.wizard.CommonWizardFactory;
import com.cabaret.security.device.common.signing.CommonStageSignerWizard;
import com.cabaret.security.document.signing.CMSDocumentSignerSession;
import com.cabaret.security.document.signing.DocumentSignerException;
import com.cabaret.security.document.signing.IDocumentSignerSession;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IDevice;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Picks a device ({@link DeviceSelectionPage}, arg "device") and the key to sign with
 * ({@link SignerSelectionPage}, arg "signerIdentifier"); the finished wizard is the session
 * signing with the device's signer (a {@link CMSDocumentSignerSession}).
 */
public class DocumentSignerSessionWizard extends CommonStageSignerWizard implements IDocumentSignerSession {

	private IDocumentSignerSession session;

	public DocumentSignerSessionWizard(CommonWizardFactory<?> factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new DeviceSelectionPage());
		addPage(new SignerSelectionPage());
	}

	@Override
	public ISigner getSigner() {
		return session.getSigner();
	}

	/**
	 * Open the session with the signer the device creates from the args.
	 */
	@Override
	protected boolean performFinishLocal() {
		IDevice device = (IDevice) getArgs().get(DeviceSelectionPage.ARG_DEVICE);
		try {
			ISigner signer = device.createApplication(ISigner.class.getName(), getArgs());
			session = new CMSDocumentSignerSession(signer);
		} catch (ObjectCreationException e) {
			// the wizard records the cause as its exception
			throw new IllegalStateException(e.getMessage(), e);
		}
		return super.performFinishLocal();
	}

	@Override
	public ISignatureContainer sign(IDocument document) throws DocumentSignerException {
		return session.sign(document);
	}

	@Override
	public void stop() {
		session.stop();
	}

}
