/*
 * Drives the SWT screens on one Display created in start: the preferences page, the signer wizard
 * with its login and key selection pages, and the certificate selection dialog. The wizard opens
 * without blocking, and await pumps the event loop until the expected page shows. The modal dialog
 * is answered by a timer that reposts itself every 50 ms until the dialog appears. Each test calls
 * StandIn.configure first, so none depends on the URLs another test left in the environment.
 */
package de.obvara.security.device.bnotk.ui;

import static de.obvara.swt.Controls.find;
import static de.obvara.swt.Controls.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.claptz.common.wizard.swt.CommonWizardDialog;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.device.bnotk.StandIn;
import de.obvara.security.device.bnotk.device.AuthenticationContext;
import de.obvara.security.device.bnotk.device.BNotKDevice;
import de.obvara.security.device.bnotk.processor.BNotKDigestSignerFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The BNotK screens at the stand-in hosts: the preferences page, the wizard (login page, key
 * selection page) and the certificate selection dialog. Modal dialogs are answered by a timer.
 */
class BNotKScreensTest {

	private static Display display;

	/**
	 * Runs the display's event loop until condition holds, sleeping 10 ms whenever no event is
	 * waiting; fails with "timed out" after 20,000 ms.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	@BeforeAll
	static void start() throws Exception {
		StandIn.start();
		display = new Display();
	}

	@AfterAll
	static void stop() throws Exception {
		if (display != null) {
			display.dispose();
		}
		StandIn.stop();
	}

	/**
	 * The URLs entered on the preferences page reach the default device.
	 */
	@Test
	void preferencesPageSetsTheDeviceUrls() throws Exception {
		// Starts from unreachable URLs, so the signing at the end works only if the page's commit
		// replaced them.
		StandIn.configure("https://127.0.0.1:1/idp", "https://127.0.0.1:1/km", "https://127.0.0.1:1/ssa");
		Shell shell = new Shell(display);
		BNotKDigestSignerPreferencesPage page = (BNotKDigestSignerPreferencesPage) new BNotKPreferencesPageFactory()
				.createPages().get(0);
		page.createControl(shell);
		page.basicUpdateView();
		List<Text> texts = find(shell, Text.class);
		// The last three text fields are taken as the IDP, key manager and SSA URLs, in that
		// order.
		List<Text> urls = texts.subList(texts.size() - 3, texts.size());
		assertEquals("https://127.0.0.1:1/idp", urls.get(0).getText());
		urls.get(0).setText(StandIn.hosts.getIdpUrl());
		urls.get(1).setText(StandIn.hosts.getKeyManagerUrl());
		urls.get(2).setText(StandIn.hosts.getSsaUrl());
		// The default device fetched after the commit has the entered URLs as base URIs.
		assertTrue(page.pageCommit());
		shell.dispose();
		BNotKDevice device = StandIn.getDevice();
		assertEquals(StandIn.hosts.getIdpUrl(), device.getIdpClient().getBaseUri());
		assertEquals(StandIn.hosts.getSsaUrl(), device.getSsaClient().getBaseUri());
		ISigner signer = new BNotKDigestSignerFactory().createInstance(Args.create());
		try {
			assertTrue(StandIn.verifies(signer.sign(StandIn.digestInfo("SHA-256")), StandIn.one, "SHA-256", null));
		} finally {
			signer.dispose();
		}
	}

	/**
	 * The login page logs in and moves on by itself; the key chosen on the key selection page and
	 * the login reach the signer.
	 */
	@Test
	void wizardLogsInAndSelectsTheKey() throws Exception {
		StandIn.configure(StandIn.hosts.getIdpUrl(), StandIn.hosts.getKeyManagerUrl(), StandIn.hosts.getSsaUrl());
		IArgs args = Args.create();
		Shell shell = new Shell(display);
		BNotKDigestSignerWizard wizard = new BNotKDigestSignerWizardFactory().createInstance(args);
		CommonWizardDialog dialog = new CommonWizardDialog(shell, wizard);
		// Opened without blocking so this thread can wait for the page change through await.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The login page moves on by itself, so reaching KeySelectionPage also shows the login
		// succeeded.
		await(() -> dialog.getCurrentPage() instanceof KeySelectionPage);
		Table table = find(dialog.getShell(), Table.class).get(0);
		assertEquals(2, table.getItemCount());
		// SWT's setSelection sends no event, so the selection event is sent by hand to make the
		// page take the second key.
		table.setSelection(1);
		table.notifyListeners(SWT.Selection, new Event());
		press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		assertEquals(StandIn.two, wizard.getSignerCertificate().getX509Certificate());
		// The wizard leaves its AuthenticationContext in args, and the signer made from the same
		// args uses it, so the token object stays the same.
		AuthenticationContext context = (AuthenticationContext) args.get("authenticationContext");
		byte[] token = context.getToken();
		ISigner signer = new BNotKDigestSignerFactory().createInstance(args);
		try {
			byte[] signature = signer.sign(StandIn.digestInfo("SHA-256"));
			assertTrue(StandIn.verifies(signature, StandIn.two, "SHA-256", signer.getAlgorithmParameterSpec()));
			// the signer signs with the wizard's login
			assertSame(token, context.getToken());
		} finally {
			signer.dispose();
		}
		shell.dispose();
	}

	/**
	 * With interactive selection, the key picked in the dialog signs when several keys match.
	 */
	@Test
	void certificateSelectionDialogPicksTheKey() throws Exception {
		StandIn.configure(StandIn.hosts.getIdpUrl(), StandIn.hosts.getKeyManagerUrl(), StandIn.hosts.getSsaUrl());
		// The dialog is modal and opens inside sign on this thread, so a display timer checks
		// every 50 ms for a visible shell with this title. When it finds one, it double-clicks the
		// second certificate entry and stops reposting.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Select the signing key".equals(shell.getText()) && shell.isVisible()) {
						find(shell, PublicKeyCertificateListElementComposite.class).get(1)
								.notifyListeners(SWT.MouseDoubleClick, new Event());
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
		ISigner signer = new BNotKDigestSignerFactory().createInstance(Args.createNamed("signerSelectionInteractive",
				true));
		try {
			byte[] signature = signer.sign(StandIn.digestInfo("SHA-256"));
			assertTrue(StandIn.verifies(signature, StandIn.two, "SHA-256", signer.getAlgorithmParameterSpec()));
		} finally {
			signer.dispose();
		}
	}

}
