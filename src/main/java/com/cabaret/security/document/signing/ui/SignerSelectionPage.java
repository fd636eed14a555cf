/*
 * Offers a wizard page that lists the X.509 certificates of the principals of the device chosen on
 * the device page, and stores a selector built from the chosen certificate under the arg
 * "signerIdentifier". The list comes from a certificate provider that reads the device from the
 * args again on each lookup. Because of this, the refresh in update picks up a device that was
 * changed on the earlier page. The page is complete only after it was visited and a certificate is
 * selected.
 */
package com.cabaret.security.document.signing.ui;

import com.cabaret.security.common.AbstractSecurityWizardPage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.swt.CertificateSelector;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Lists the certificates of the keys of the chosen device; the chosen one goes into the arg
 * "signerIdentifier" (as a selector of the certificate).
 */
public class SignerSelectionPage extends AbstractSecurityWizardPage {

	private CertificateSelector cCertificateSelector;

	/**
	 * The certificates of the principals of the device in the args.
	 */
	private final CommonCertificateProvider deviceCertificates = new CommonCertificateProvider() {
		// Principals without an X.509 certificate are skipped, and with no device in the args the
		// list is empty; the filter is left to the returned iterator wrapping the collected list.
		@Override
		public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
			List<IX509Certificate> result = new ArrayList<>();
			IDevice device = (IDevice) getArgs().get(DeviceSelectionPage.ARG_DEVICE);
			if (device != null) {
				for (Iterator<IPrincipal> it = device.listPrincipals(null); it.hasNext();) {
					IX509PublicKeyCertificate certificate = it.next().getX509PublicKeyCertificate();
					if (certificate != null) {
						result.add(certificate);
					}
				}
			}
			return new CertificateFilterIterator(result.iterator(), filter);
		}
	};

	public SignerSelectionPage() {
		super(SignerSelectionPage.class.getName());
		setTitle(PACKAGE.Messages.getString("SignerSelectionPage.title")); //$NON-NLS-1$
		setDescription(PACKAGE.Messages.getString("SignerSelectionPage.description")); //$NON-NLS-1$
		setMayBeSkipped(false);
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, false);
		cCertificateSelector = new CertificateSelector(composite, SWT.NONE, deviceCertificates);
		cCertificateSelector.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cCertificateSelector.setEmptyListMessage(PACKAGE.Messages.getString("SignerSelectionPage.empty")); //$NON-NLS-1$
		return composite;
	}

	@Override
	protected void createControlFooterContent(Composite parent) {
		createCertificateButtonbar(parent).setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
	}

	@Override
	protected IX509Certificate getSelectedCertificate() {
		return cCertificateSelector.getValue();
	}

	@Override
	public boolean isPageComplete() {
		// The isVisited check keeps the page from counting as complete before the user has seen
		// it, even if the selector already holds a value.
		return isVisited() && cCertificateSelector.getValue() != null;
	}

	@Override
	protected boolean pageCommit() {
		// The cast holds because the provider above only ever lists IX509PublicKeyCertificate
		// instances.
		getArgs().put("signerIdentifier", //$NON-NLS-1$
				X509CertificateSelector.createFrom((IX509PublicKeyCertificate) cCertificateSelector.getValue()));
		return super.pageCommit();
	}

	/**
	 * List the certificates of the device chosen now.
	 */
	@Override
	protected void update() {
		super.update();
		// The refresh queries the provider again, so the list follows whichever device is in the
		// args now.
		cCertificateSelector.refresh();
	}

}
