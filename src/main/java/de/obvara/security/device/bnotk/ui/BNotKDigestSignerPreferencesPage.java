/*
 * Preference page for the digesting signer. Besides the inherited hash-algorithm, preprocessor and
 * signature-label controls, it edits the identity provider, key manager and SSA service URLs. On
 * view update, values are read from the BNotKEnvironment singleton into the text fields. On commit
 * they are written back, the environment is stored, and the device provider is re-initialized. The
 * preferred hash algorithm is kept in the environment as well, falling back to the inherited
 * default when none is set there.
 */
package de.obvara.security.device.bnotk.ui;

import com.cabaret.security.device.common.signing.CommonStageSignerFactory;
import com.cabaret.security.device.common.signing.CommonStageSignerPreferencePage;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.bnotk.common.BNotKEnvironment;
import de.obvara.security.device.bnotk.device.BNotKDeviceProvider;
import de.obvara.security.device.bnotk.processor.BNotKDigestSignerFactory;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The setup preference page for digesting signatures.
 *
 *
 */
public class BNotKDigestSignerPreferencesPage extends
		CommonStageSignerPreferencePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cIdpUrl;

	private TextViewer cKeyManagerUrl;

	private TextViewer cSsaUrl;

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		BNotKEnvironment environment = BNotKEnvironment.get();
		cIdpUrl.setValue(environment.getIdpUrl());
		cKeyManagerUrl.setValue(environment.getKeyManagerUrl());
		cSsaUrl.setValue(environment.getSsaUrl());
	}

	/**
	 * Create contents of the page.
	 *
	 * @param parent
	 */
	public void createControl(Composite parent) {
		// Two columns: each URL row pairs a label with its text field.
		Composite composite = createControlScrolledPanel(parent, 2);

		createHashAlgorithmSelector(composite);
		createPreprocessors(composite);
		createSignatureLabel(composite);
		createServiceUrls(composite);
	}

	protected Control createServiceUrls(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, true);
		group.setLayout(layout);
		// Spans both columns of the panel, so the group takes a full row and grows with the page.
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		group.setText(Msg.getString(
				"BNotKDigestSignerPreferencesPage.serviceGroup.label"));

		new Label(group, SWT.NONE)
				.setText(Msg.getString(
						"BNotKDigestSignerPreferencesPage.idpUrl.label"));
		cIdpUrl = new TextViewer(group, SWT.BORDER);
		// The field fills the second column and grabs extra horizontal space, but not extra
		// height.
		cIdpUrl.getControl()
				.setLayoutData(new GridData(SWT.FILL, 0, true,
						false));

		new Label(group, SWT.NONE)
				.setText(Msg.getString(
						"BNotKDigestSignerPreferencesPage.keyManagerUrl.label"));
		cKeyManagerUrl = new TextViewer(group, SWT.BORDER);
		cKeyManagerUrl.getControl()
				.setLayoutData(new GridData(SWT.FILL, 0, true,
						false));

		new Label(group, SWT.NONE)
				.setText(Msg.getString(
						"BNotKDigestSignerPreferencesPage.ssaUrl.label"));
		cSsaUrl = new TextViewer(group, SWT.BORDER);
		cSsaUrl.getControl()
				.setLayoutData(new GridData(SWT.FILL, 0, true,
						false));

		return group;
	}

	/**
	 * Returns the factory the Outlet registry holds under the signer factory's ID, rather than a
	 * new instance.
	 */
	protected CommonStageSignerFactory getFactory() {
		return myFactory();
	}

	@Override
	public String getLabel() {
		return Msg.getString("BNotKDigestSignerPreferencesPage.Label"); //$NON-NLS-1$
	}

	@Override
	protected String getPreferredHashAlgorithmName() {
		String preferredHashAlgorithmName = BNotKEnvironment.get()
				.getSignatureHashAlgorithm();
		// Null means the environment has no algorithm set, so the inherited choice is used
		// instead.
		if (preferredHashAlgorithmName == null) {
			preferredHashAlgorithmName = super.getPreferredHashAlgorithmName();
		}
		return preferredHashAlgorithmName;
	}

	private BNotKDigestSignerFactory myFactory() {
		return (BNotKDigestSignerFactory) Outlet.get()
				.lookupFactory(BNotKDigestSignerFactory.ID);
	}

	@Override
	protected boolean pageCommit() {
		// If the inherited commit fails, the environment is left untouched.
		if (!super.pageCommit()) {
			return false;
		}
		BNotKEnvironment environment = BNotKEnvironment.get();
		// The casts rely on the text viewers holding String values.
		environment.setIdpUrl((String) cIdpUrl.getValue());
		environment.setKeyManagerUrl((String) cKeyManagerUrl.getValue());
		environment.setSsaUrl((String) cSsaUrl.getValue());
		// The URLs are already stored when init fails. The page then reports failure, but the new
		// values remain in the environment.
		environment.preferencesStore();
		try {
			// The default device is created anew with the changed URLs.
			DeviceTools.lookupDeviceProvider(BNotKDeviceProvider.class).init();
		} catch (ObjectCreationException e) {
			PACKAGE.Log.warn(e.getMessage(), e);
			return false;
		}
		return true;
	}

	@Override
	protected void setPreferredHashAlgorithmName(String name) {
		// Writes the choice into the environment as well, so getPreferredHashAlgorithmName returns
		// it next time.
		super.setPreferredHashAlgorithmName(name);
		BNotKEnvironment environment = BNotKEnvironment.get();
		environment.setSignatureHashAlgorithm(name);
	}

}
