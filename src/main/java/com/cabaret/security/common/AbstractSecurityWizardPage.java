package com.cabaret.security.common;

import com.cabaret.claptz.common.wizard.swt.CommonWizardPage;
import com.cabaret.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.swt.GridLayoutTools;

import java.security.cert.X509Certificate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A page of the security wizards (see {@link CommonStageSignerWizard}), working on the wizard's
 * args: a scrolled body ({@link #createControlBodyScrolled(Composite)}) above a footer
 * ({@link #createControlFooterContent(Composite)}). A selection in the page's controls updates
 * the wizard's buttons.
 */
public abstract class AbstractSecurityWizardPage extends CommonWizardPage {

	protected AbstractSecurityWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * A bar with a button showing the details of {@link #getSelectedCertificate()}.
	 */
	protected Control createCertificateButtonbar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(bar, 1, false);
		Button details = new Button(bar, SWT.PUSH);
		details.setText(PACKAGE.Messages.getString("AbstractSecurityWizardPage.details.label")); //$NON-NLS-1$
		details.addListener(SWT.Selection, event -> showCertificate(getSelectedCertificate()));
		return bar;
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(result, 1, false);
		VerticallyScrolledComposite scrolled = new VerticallyScrolledComposite(result, SWT.NONE);
		scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolled.setContent(createControlBodyScrolled(scrolled));
		createControlFooterContent(result);
		hookUpdateButtons(result);
		return result;
	}

	/**
	 * Create the body of the page in the scrolled <code>parent</code>.
	 *
	 * @return The content of <code>parent</code>
	 */
	protected abstract Composite createControlBodyScrolled(Composite parent);

	/**
	 * Create the footer in <code>parent</code> (a one column grid); the default has none.
	 */
	protected void createControlFooterContent(Composite parent) {
	}

	/**
	 * The image <code>name</code> beside the class of the page.
	 */
	protected ImageDescriptor createImageDescriptor(String name) {
		return ImageDescriptor.createFromFile(getClass(), name);
	}

	/**
	 * The args of the wizard.
	 */
	protected IArgs getArgs() {
		return ((CommonStageSignerWizard) getWizard()).getArgs();
	}

	/**
	 * The certificate chosen in the page; null by default.
	 */
	protected IX509Certificate getSelectedCertificate() {
		return null;
	}

	private void hookUpdateButtons(Control control) {
		control.addListener(SWT.Selection, event -> {
			if (isCurrentPage()) {
				getContainer().updateButtons();
			}
		});
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				hookUpdateButtons(child);
			}
		}
	}

	private void showCertificate(IX509Certificate certificate) {
		if (!(certificate instanceof IX509PublicKeyCertificate pkc)) {
			return;
		}
		X509Certificate x509 = pkc.getX509Certificate();
		MessageDialog.openInformation(getShell(), CertificateTools.getSubjectLabel(pkc),
				PACKAGE.Messages.getString("AbstractSecurityWizardPage.details.text", pkc.getSubject().getName(), //$NON-NLS-1$
						pkc.getIssuer().getName(), pkc.getSerialNumber().toString(16), x509.getNotBefore(),
						x509.getNotAfter(), CertificateTools.getUsageLabel(pkc)));
	}

}
