/*
 * Wraps another certificate provider and reduces its matches to at most one certificate. Empty
 * results return an empty iterator and a single match is passed through. With several matches, a
 * selection dialog runs synchronously on the SWT display thread, and the user's choice is returned
 * as a one-element iterator.
 */
package de.obvara.security.device.bnotk.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.collection.SingleObjectIterator;
import de.obvara.tools.lang.CallableAdapter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InteractiveBNotKCertificateProvider extends CommonCertificateProvider {

	private final ICertificateProvider baseProvider;

	public InteractiveBNotKCertificateProvider(ICertificateProvider baseProvider) {
		this.baseProvider = baseProvider;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		Iterator<IX509Certificate> it = baseProvider.lookupCertificates(filter);
		if (!it.hasNext()) {
			return Collections.emptyIterator();
		}
		List<IX509Certificate> certificates = ListTools.toList(it);
		// The dialog appears only when more than one certificate matches.
		if (certificates.size() > 1) {
			CallableAdapter<IX509PublicKeyCertificate> callable = new CallableAdapter<>() {

				@Override
				public IX509PublicKeyCertificate call() {
					// Display.getCurrent is valid here because syncExec runs this code on the
					// display thread.
					Shell activeShell = Display.getCurrent().getActiveShell();
					BNotKCertificateSelectionDialog browser = new BNotKCertificateSelectionDialog(
							activeShell);
					browser.setCertificates((List) certificates);
					browser.setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE
							| Window.getDefaultOrientation() | SWT.ON_TOP);
					browser.open();
					return browser.getCertificate();
				}
			};
			Display.getDefault().syncExec(callable);
			IX509PublicKeyCertificate result = callable.getResultUnchecked();
			// If the dialog is cancelled, the result is null, and the iterator wraps that null.
			return new SingleObjectIterator<>(result);
		}
		return new SingleObjectIterator<>(certificates.get(0));
	}

}
