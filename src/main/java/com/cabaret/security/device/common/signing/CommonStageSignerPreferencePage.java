package com.cabaret.security.device.common.signing;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.preferences.IPreferencesSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the preference pages of a signer factory ({@link #getFactory()}), editing its
 * preferences, which supply the arguments of the signers it creates: the hash algorithm
 * ("preferredHashAlgorithm") and the label of the signatures ("signatureLabel"). The controls are
 * made for a panel of two columns.
 */
public abstract class CommonStageSignerPreferencePage extends CommonPreferencesPage {

	private static final String PREF_HASH_ALGORITHM = "preferredHashAlgorithm"; //$NON-NLS-1$

	private static final String PREF_SIGNATURE_LABEL = "signatureLabel"; //$NON-NLS-1$

	private Combo cHashAlgorithm;

	private Text cSignatureLabel;

	private final List<String> hashAlgorithmNames = new ArrayList<>();

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (cHashAlgorithm != null) {
			cHashAlgorithm.select(hashAlgorithmNames.indexOf(getPreferredHashAlgorithmName()));
		}
		if (cSignatureLabel != null) {
			cSignatureLabel.setText(getFactory().getPreferences().get(PREF_SIGNATURE_LABEL, "")); //$NON-NLS-1$
		}
	}

	/**
	 * A choice of the hash algorithms the factory's signers support.
	 */
	protected Control createHashAlgorithmSelector(Composite parent) {
		new Label(parent, SWT.NONE).setText(PACKAGE.Messages.getString("CommonStageSignerPreferencePage.hashAlgorithm.label")); //$NON-NLS-1$
		hashAlgorithmNames.clear();
		hashAlgorithmNames.addAll(getFactory().getSupportedHashAlgorithmNames());
		cHashAlgorithm = new Combo(parent, SWT.READ_ONLY);
		cHashAlgorithm.setItems(hashAlgorithmNames.toArray(new String[0]));
		cHashAlgorithm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return cHashAlgorithm;
	}

	/**
	 * Shows how the digest is prepared before the device signs it: as PKCS#1 DigestInfo if the
	 * factory's signers support it.
	 */
	protected Control createPreprocessors(Composite parent) {
		Button pkcs1 = new Button(parent, SWT.CHECK);
		pkcs1.setText(PACKAGE.Messages.getString("CommonStageSignerPreferencePage.pkcs1.label")); //$NON-NLS-1$
		pkcs1.setSelection(getFactory().supportsPkcs1());
		pkcs1.setEnabled(false);
		pkcs1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return pkcs1;
	}

	/**
	 * The label the signatures are given.
	 */
	protected Control createSignatureLabel(Composite parent) {
		new Label(parent, SWT.NONE).setText(PACKAGE.Messages.getString("CommonStageSignerPreferencePage.signatureLabel.label")); //$NON-NLS-1$
		cSignatureLabel = new Text(parent, SWT.BORDER);
		cSignatureLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return cSignatureLabel;
	}

	/**
	 * The signer factory whose preferences the page edits.
	 */
	protected abstract CommonStageSignerFactory<?> getFactory();

	/**
	 * The hash algorithm of the factory's preferences, or null.
	 */
	protected String getPreferredHashAlgorithmName() {
		return getFactory().getPreferences().get(PREF_HASH_ALGORITHM);
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return getFactory();
	}

	@Override
	protected boolean pageCommit() {
		if (cHashAlgorithm != null && cHashAlgorithm.getSelectionIndex() >= 0) {
			setPreferredHashAlgorithmName(hashAlgorithmNames.get(cHashAlgorithm.getSelectionIndex()));
		}
		if (cSignatureLabel != null) {
			String label = cSignatureLabel.getText();
			getFactory().getPreferences().put(PREF_SIGNATURE_LABEL, label.isEmpty() ? null : label);
		}
		return super.pageCommit();
	}

	/**
	 * Store <code>name</code> as the hash algorithm in the factory's preferences.
	 */
	protected void setPreferredHashAlgorithmName(String name) {
		getFactory().getPreferences().put(PREF_HASH_ALGORITHM, name);
	}

}
