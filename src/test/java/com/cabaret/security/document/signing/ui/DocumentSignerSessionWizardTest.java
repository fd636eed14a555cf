/*
 * Tests the wizard that opens a document signer session. The test thread calls WizardTools, which
 * blocks in the modal wizard, while a display timer queued beforehand finds the wizard's shell and
 * drives it through its widgets. The first test picks the SoftHsmToken device and its Test Signer
 * key, signs a text file detached and verifies the CMS signature with Bouncy Castle against the
 * token's certificate. The second test cancels and expects FunctorCancelledException. setUp must
 * create the Display and register the wizard factory bean before any test runs.
 */
package com.cabaret.security.document.signing.ui;

import static de.obvara.swt.Controls.find;
import static de.obvara.swt.Controls.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.claptz.common.wizard.WizardTools;
import com.cabaret.security.document.signing.IDocumentSignerSession;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The document signer session wizard, run by WizardTools as PacketSigner does, picks the
 * PKCS#11 device of the SoftHSM token and its key; the session signs a document detached. A timer
 * answers the modal wizard through its widgets.
 */
class DocumentSignerSessionWizardTest {

	private static Display display;

	/**
	 * The timer must be queued before the blocking wizard call, because only the modal dialog's
	 * event loop runs it. It re-queues itself every 50 ms until a visible shell carries a
	 * WizardDialog as its data, then answers once and stops.
	 */
	private static void answer(Consumer<WizardDialog> answer) {
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof WizardDialog dialog && shell.isVisible()) {
						answer.accept(dialog);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Select the row of the current page's table whose first column starts with <code>text</code>.
	 */
	private static void select(WizardDialog dialog, String text) {
		// Looks only at the first table below the current page's control; when no row matches, the
		// method throws AssertionError.
		Table table = find((Control) dialog.getCurrentPage().getControl(), Table.class).get(0);
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText().startsWith(text)) {
				table.setSelection(i);
				// setSelection fires no event, so the Selection listener is notified by hand so
				// that the page registers the choice.
				table.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@BeforeAll
	static void setUp() throws Exception {
		display = new Display();
		BeanContainer.get().createBean(DocumentSignerSessionWizardFactory.ID,
				DocumentSignerSessionWizardFactory.class.getName(), null);
	}

	@AfterAll
	static void tearDown() {
		display.dispose();
	}

	@Test
	void sessionOfTheChosenDeviceKeySignsADocumentDetached(@TempDir Path dir) throws Exception {
		PKCS11Device device = SoftHsmToken.getDevice();
		answer(dialog -> {
			select(dialog, device.getId());
			press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			select(dialog, "Test Signer");
			press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		});
		IDocumentSignerSession session = (IDocumentSignerSession) WizardTools
				.processWizardFactoryId(DocumentSignerSessionWizardFactory.ID, Args.create());

		File file = dir.resolve("document.txt").toFile();
		Files.writeString(file.toPath(), "to be signed", StandardCharsets.UTF_8);
		ISignatureContainer container;
		try {
			container = session.sign(DocumentTools.createFromLocator("com.cabaret.document.unknown.UnknownDocumentType",
					new FileLocator(file), Args.create()));
		} finally {
			// The session is stopped even when signing throws.
			session.stop();
		}
		assertTrue(container.isDetached());
		// A detached container holds only the signature, so the original file is supplied as the
		// signed content for the check.
		CMSSignedData signedData = new CMSSignedData(new CMSProcessableFile(file),
				Files.readAllBytes(Path.of(container.getLocator().getFullName())));
		SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(SoftHsmToken.getCertificate())));
		// Confirms that the signer identifier names the token's certificate by its serial number.
		assertEquals(SoftHsmToken.getCertificate().getSerialNumber(), signer.getSID().getSerialNumber());
	}

	@Test
	void cancelledWizardOpensNoSession() {
		answer(dialog -> press(dialog.getShell(), IDialogConstants.CANCEL_LABEL));
		assertThrows(FunctorCancelledException.class,
				() -> WizardTools.processWizardFactoryId(DocumentSignerSessionWizardFactory.ID, Args.create()));
	}

}
