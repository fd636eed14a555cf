package com.cabaret.security.certstore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Selects a certificate of the certificate library (the providers of the
 * {@link CertificateProviderRegistry}) with the password of its key. The selection is stored as
 * the certificate's unique identifier (see {@link CertificateTools#getUniqueIdentifier}), the
 * password as the secret of that identifier in the {@link SecurityEnvironment}.
 */
public class CertificateSelectorFromLibControl extends Composite {

	/**
	 * The identifier of the control's selection, or null if there is none; the password entered is
	 * stored as the secret of the identifier (an empty one removes it).
	 */
	public static String getCertificateSelectorAndStorePassword(CertificateSelectorFromLibControl control) {
		int index = control.cCertificate.getSelectionIndex();
		if (index < 0) {
			return null;
		}
		String selector = control.identifiers.get(index);
		String password = control.cPassword.getText();
		SecurityEnvironment.get().setSecret(selector,
				password.isEmpty() ? null : Secret.hide(password.toCharArray()), true);
		return selector;
	}

	/**
	 * Select the certificate of the identifier <code>selector</code> in <code>control</code> (none
	 * if it is not in the library) and show the password stored for it.
	 */
	public static void setCertificateSelectorAndPassword(CertificateSelectorFromLibControl control, String selector) {
		control.cCertificate.deselectAll();
		control.cCertificate.select(control.identifiers.indexOf(selector));
		control.cPassword.setText(CryptoTools.getStringNotNull(SecurityEnvironment.get().getSecret(selector), "")); //$NON-NLS-1$
	}

	private final Combo cCertificate;

	private final Text cPassword;

	private final List<String> identifiers = new ArrayList<>();

	private boolean keysOnly;

	public CertificateSelectorFromLibControl(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		new Label(this, SWT.NONE).setText(PACKAGE.Messages.getString("CertificateSelectorFromLibControl.certificate.label")); //$NON-NLS-1$
		cCertificate = new Combo(this, SWT.READ_ONLY);
		cCertificate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText(PACKAGE.Messages.getString("CertificateSelectorFromLibControl.password.label")); //$NON-NLS-1$
		cPassword = new Text(this, SWT.BORDER | SWT.PASSWORD);
		cPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		refresh();
	}

	/**
	 * List the certificates of the library again (only those with a private key if keys only).
	 */
	protected void refresh() {
		X509CertificateSelector filter = new X509CertificateSelector();
		filter.setHasPrivateKey(keysOnly ? Boolean.TRUE : null);
		Map<String, String> labels = new LinkedHashMap<>();
		for (ICertificateProvider provider : CertificateProviderRegistry.get().getCertificateProviders()) {
			for (Iterator<IX509Certificate> it = provider.lookupCertificates(filter); it.hasNext();) {
				IX509Certificate certificate = it.next();
				if (certificate instanceof IX509PublicKeyCertificate pkc) {
					labels.putIfAbsent(CertificateTools.getUniqueIdentifier(pkc), CertificateTools.getSubjectLabel(pkc)
							+ " (" + pkc.getSerialNumber().toString(16) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		String selected = cCertificate.getSelectionIndex() < 0 ? null : identifiers.get(cCertificate.getSelectionIndex());
		identifiers.clear();
		identifiers.addAll(labels.keySet());
		cCertificate.setItems(labels.values().toArray(new String[0]));
		cCertificate.select(identifiers.indexOf(selected));
	}

	/**
	 * Enables or disables the fields too (SWT does not gray out the children of a composite).
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Control child : getChildren()) {
			child.setEnabled(enabled);
		}
	}

	/**
	 * Offer only certificates whose private key is at hand.
	 */
	public void setKeysOnly(boolean keysOnly) {
		this.keysOnly = keysOnly;
		refresh();
	}

}
