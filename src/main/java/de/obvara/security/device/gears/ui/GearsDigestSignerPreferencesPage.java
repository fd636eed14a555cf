/*
 * Preferences page with a general tab (service URL and an editable list of signer presets) and a
 * security tab (four authentication choices, each with its settings). basicUpdateView copies the
 * stored preferences and the working preset set into the widgets. basicUpdateModel writes the
 * widgets back and reconciles the working preset set against the registered presets, deleting,
 * updating or inserting each one. pageCommit runs updateModel and then resets and re-initialises
 * the device installer, so the installer starts from the saved values. The presets field is the
 * working copy shared with the list viewer.
 */
package de.obvara.security.device.gears.ui;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;
import com.cabaret.claptz.common.properties.PropertiesTools;
import com.cabaret.security.certstore.CertificateSelectorFromLibControl;

import de.obvara.claptz.extension.runtime.BeanExtensions;
import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.device.GearsDeviceInstaller;
import de.obvara.security.device.gears.device.GearsDevicePreferences;
import de.obvara.swt.control.UserPasswordControl;
import de.obvara.swt.viewer.common.AbstractObjectListViewer;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.CollectionRelationHandler;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;
import de.obvara.tools.validation.IValidationResult;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class GearsDigestSignerPreferencesPage extends CommonPreferencesPage {

	private CertificateSelectorFromLibControl clientCertificateControl;

	private PresetsListViewer presetsList;

	private Text urlText;

	private UserPasswordControl userPasswordControl;

	private Button useBasicAuthButton;

	private Button useClientCertificateButton;

	private Button useSpnegoButton;

	private Button useOauth2Button;

	private Oauth2Control oauth2Control;

	/**
	 * Ordered and made unique by name: a preset whose name is already present is not added,
	 * because TreeSet treats comparator-equal elements as duplicates.
	 */
	private Set<GearsSignerPresets> presets = new TreeSet<>((pres1, pres2) -> pres1.getName().compareTo(pres2.getName()));

	public GearsDigestSignerPreferencesPage() {
		super(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.Label")); //$NON-NLS-1$
		// Snapshot of the registry; list edits change only this set until basicUpdateModel
		// reconciles it.
		presets.addAll(GearsSignerPresets.getRegisteredPresets());
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		IPreferences prefs = getPreferences();
		prefs.put("url", urlText.getText());

		prefs.put("useBasicAuth", useBasicAuthButton.getSelection());
		String userName = userPasswordControl.getUserName();
		// An empty user name removes the key instead of storing an empty string; the password
		// below follows the same rule.
		if (StringTools.isEmpty(userName)) {
			prefs.remove("basicAuthQualifiedUserName");
		} else {
			prefs.put("basicAuthQualifiedUserName", userName);
		}

		String password = userPasswordControl.getPassword();
		if (StringTools.isEmpty(password)) {
			prefs.remove("basicAuthPassword");
		} else {
			// Stored as the encoded form of a hidden Secret; basicUpdateView reads it back with
			// PreferencesTools.getSecret.
			prefs.put("basicAuthPassword", Secret.hide(password.toCharArray()).getEncoded());
		}

		prefs.put("useClientCert", useClientCertificateButton.getSelection());
		// One preference holds both the certificate selector and its store password.
		prefs.put("clientCert", CertificateSelectorFromLibControl.getCertificateSelectorAndStorePassword(clientCertificateControl));

		prefs.put("useSpnego", useSpnegoButton.getSelection());

		prefs.put("useOidc", useOauth2Button.getSelection());
		PreferencesTools.putString(prefs, "oauth2BaseUrl", oauth2Control.getBaseUrl());
		PreferencesTools.putString(prefs, "oauth2ClientId", oauth2Control.getClientId());
		PreferencesTools.putSecret(prefs, "oauth2ClientSecret", oauth2Control.getClientSecret());

		// deleted starts as every registered preset. A default preset in the working set only
		// leaves deleted. One already registered moves to updated, and any other goes to inserted.
		// Whatever remains in deleted was removed by the user. Example: registered {D default, A,
		// B} and working {D, A, C} give deleted {B}, updated {A}, inserted {C}. Membership uses
		// the presets' equals and hashCode.
		Set<GearsSignerPresets> inserted = new HashSet<>();
		Set<GearsSignerPresets> deleted = new HashSet<>(GearsSignerPresets.getRegisteredPresets());
		Set<GearsSignerPresets> updated = new HashSet<>();
		for (GearsSignerPresets pres : presets) {
			if (pres.isDefault()) {
				deleted.remove(pres);
			} else if (deleted.contains(pres)) {
				deleted.remove(pres);
				updated.add(pres);
			} else {
				inserted.add(pres);
			}
		}
		// Removed presets get an extension delete and leave the registry. Then kept presets are
		// updated, and new presets are inserted and registered.
		deleted.stream().forEach(pres -> {
			BeanExtensions.extensionDelete(pres);
			pres.unregister();
		});
		updated.stream().forEach(pres -> BeanExtensions.extensionUpdate(pres));
		inserted.stream().forEach(pres -> {
			BeanExtensions.extensionInsert(pres);
			pres.register();
		});

		return result;
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		IPreferences prefs = getPreferences();
		// A missing URL shows as an empty field.
		urlText.setText(prefs.get("url", ""));

		boolean useBasicAuth = prefs.getBoolean("useBasicAuth");
		useBasicAuthButton.setSelection(useBasicAuth);
		userPasswordControl.setUserName(prefs.get("basicAuthQualifiedUserName"));
		// A missing password falls back to Secret.EMPTY, which shows as an empty field.
		Secret secret = PreferencesTools.getSecret(prefs, "basicAuthPassword", Secret.EMPTY);
		userPasswordControl.setPassword(CryptoTools.getString(secret, ""));
		userPasswordControl.setEnabled(useBasicAuth);

		boolean useClientCert = prefs.getBoolean("useClientCert");
		useClientCertificateButton.setSelection(useClientCert);
		String certificateSelector = prefs.get("clientCert");
		// With no stored selector, the certificate control keeps its current content.
		if (certificateSelector != null) {
			CertificateSelectorFromLibControl.setCertificateSelectorAndPassword(clientCertificateControl, certificateSelector);
		}
		// Each dependent control is enabled only while its checkbox is checked; the listeners in
		// createTabSecurity keep this true after user clicks.
		clientCertificateControl.setEnabled(useClientCert);

		boolean useSpnego = prefs.getBoolean("useSpnego");
		useSpnegoButton.setSelection(useSpnego);

		boolean useOidc = prefs.getBoolean("useOidc");
		useOauth2Button.setSelection(useOidc);
		oauth2Control.setBaseUrl(prefs.get("oauth2BaseUrl"));
		oauth2Control.setClientId(prefs.get("oauth2ClientId"));
		oauth2Control.setClientSecret(PreferencesTools.getSecret(prefs, "oauth2ClientSecret", Secret.EMPTY));
		oauth2Control.setEnabled(useOidc);

		// The list shows the working set, so unsaved preset edits survive a view refresh.
		presetsList.setValue(presets);
	}

	@Override
	protected void createControl(Composite parent) {
		TabFolder pages = new TabFolder(parent, SWT.NONE);
		// The tab folder is the page's control, holding the two tabs built below.
		setControl(pages);

		TabItem generalSettingsTabItem = new TabItem(pages, SWT.NONE);
		generalSettingsTabItem.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.generalSettingsTabItem.text")); //$NON-NLS-1$
		generalSettingsTabItem.setControl(createTabGeneral(pages));

		TabItem securitySettingsTabItem = new TabItem(pages, SWT.NONE);
		securitySettingsTabItem.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.securitySettingsTabItem.text")); //$NON-NLS-1$
		securitySettingsTabItem.setControl(createTabSecurity(pages));
	}

	protected Control createTabGeneral(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 2, true);

		Label urlLabel = new Label(composite, SWT.NONE);
		urlLabel.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.urlLabel.text")); //$NON-NLS-1$
		urlText = new Text(composite, SWT.BORDER);
		GridData gd_urlText = new GridData(SWT.FILL, SWT.NONE, true, false);
		urlText.setLayoutData(gd_urlText);

		Group presetsGroup = new Group(composite, SWT.NONE);
		GridLayoutTools.applyLayout(presetsGroup, 2, true);
		presetsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		presetsGroup.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.presetsGroup.text")); //$NON-NLS-1$
		presetsList = new PresetsListViewer(presetsGroup, SWT.NONE);
		presetsList.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		presetsList.addColumnText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.presetsList.nameColumn.text"), "name", LayoutConstants.getMediumEntryFieldWidth(), SWT.NONE); //$NON-NLS-1$
		presetsList.addColumnText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.presetsList.descriptionColumn.text"), "description", LayoutConstants.getEntryFieldWidth(), SWT.NONE); //$NON-NLS-1$
		// The list edits a Set, so the handler works on a collection relation.
		presetsList.setRelationProvider(new CollectionRelationHandler());

		return composite;
	}

	protected Control createTabSecurity(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, true);

		useBasicAuthButton = new Button(composite, SWT.CHECK);
		useBasicAuthButton.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.useBasicAuthButton.text"));

		// Ticking or unticking enables or disables the user and password fields to match.
		useBasicAuthButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			userPasswordControl.setEnabled(useBasicAuthButton.getSelection());
		}));

		userPasswordControl = new UserPasswordControl(composite, SWT.NONE);
		GridData gd_userPasswordControl = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd_userPasswordControl.horizontalIndent = LayoutConstants.getIndent();
		userPasswordControl.setLayoutData(gd_userPasswordControl);

		useClientCertificateButton = new Button(composite, SWT.CHECK);
		useClientCertificateButton.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.useClientCertificateButton.text"));

		useClientCertificateButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			clientCertificateControl.setEnabled(useClientCertificateButton.getSelection());
		}));

		clientCertificateControl = new CertificateSelectorFromLibControl(composite, SWT.NONE);
		clientCertificateControl.setKeysOnly(true);
		GridData gd_clientCertificateControl = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd_clientCertificateControl.horizontalIndent = LayoutConstants.getIndent();
		clientCertificateControl.setLayoutData(gd_clientCertificateControl);

		useSpnegoButton = new Button(composite, SWT.CHECK);
		useSpnegoButton.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.useSpnegoButton.text"));

		useOauth2Button = new Button(composite, SWT.CHECK);
		useOauth2Button.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.useOauth2Button.text"));

		useOauth2Button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			oauth2Control.setEnabled(useOauth2Button.getSelection());
		}));

		oauth2Control = new Oauth2Control(composite);
		GridData gd_oauth2Control = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd_oauth2Control.horizontalIndent = LayoutConstants.getIndent();
		oauth2Control.setLayoutData(gd_oauth2Control);

		useOauth2Button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			oauth2Control.setEnabled(useOauth2Button.getSelection());
		}));

		/*
		 * These buttons are not in a group, so perform selection exclusion
		 * manually.
		 */
		Set<Button> buttons = Set.of(useBasicAuthButton, useClientCertificateButton, useSpnegoButton, useOauth2Button);
		// Reacts only when a button becomes checked; unchecking one leaves the others alone, so
		// none may be checked. setSelection fires no SWT event, so notifyListeners is called by
		// hand to run each button's own listener and disable its dependent control. That call also
		// reaches this listener, but the button is now unchecked, so it does nothing further.
		SelectionListener listener = SelectionListener.widgetSelectedAdapter(e -> {
			if (((Button) e.widget).getSelection()) {
				for (Button btn : buttons) {
					if (btn != e.widget) {
						btn.setSelection(false);
						btn.notifyListeners(SWT.Selection, null);
					}
				}
			}
		});

		for (Button button : buttons) {
			button.addSelectionListener(listener);
		}
		return composite;
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Preferences are read from and written to the node the device installer reads.
		return GearsDevicePreferences.get();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage#pageCommit()
	 */
	@Override
	protected boolean pageCommit() {
		// Preferences must be written before the installer is reset, because init reads the
		// settings.
		updateModel();
		/*
		 * Reinitialize the installer with the changed settings.
		 */
		GearsDeviceInstaller installer = ServiceLocator.get().get(GearsDeviceInstaller.class);
		// reset must come before init so the installer starts again from the new settings.
		installer.reset();
		installer.init();
		return super.pageCommit();
	}

	/**
	 * Edits the page's presets set; elements are created, edited in a properties dialog, and
	 * deleted here.
	 */
	private class PresetsListViewer extends AbstractObjectListViewer<Set<GearsSignerPresets>> {

		protected PresetsListViewer(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected Object elementCreate() {
			// A new, unnamed preset; elementEdit is then called with isNew set so the user can
			// fill it in.
			return new GearsSignerPresets();
		}

		@Override
		protected void elementDelete(Object element) {
			GearsSignerPresets pres = (GearsSignerPresets) element;
			// Deleting the last remaining preset is refused with an error message, so the list
			// never becomes empty.
			if (presetsList.getValue().size() == 1) {
				RequestConfirmation.requestAcknowledge(null, CommonMessages.ErrorTitle, PACKAGE.Messages.getMessage("GearsDigestSignerPreferencesPage.deleteError.message"), 30);
			} else {
				super.elementDelete(element);
			}
		}

		@Override
		protected Object elementEdit(Object element, boolean isNew) {
			int cmd = PropertiesTools.showProperties(GearsDigestSignerPreferencesPage.this.getComponent(), element, PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.propertiesDialog.title"));
			// For a new element, a dialog result of 1 returns null instead of the element; an
			// existing element is always returned.
			if (isNew && cmd == 1) {
				return null;
			}
			return element;
		}
	}

	/**
	 * Text fields for the OAuth2 base URL, client ID and client secret, laid out as two columns of
	 * label and field.
	 */
	private class Oauth2Control extends Composite {

		private Text baseUrlText;

		private Text clientIdText;

		private Text clientSecretText;

		public Oauth2Control(Composite parent) {
			super(parent, SWT.NONE);
			GridLayoutTools.applyLayout(this, 2, false);
			Label baseUrlLabel = new Label(this, SWT.NONE);
			baseUrlLabel.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.oauth2BaseUrlLabel.text")); //$NON-NLS-1$
			baseUrlText = new Text(this, SWT.NONE);
			GridData gd_baseUrlText = new GridData(SWT.FILL, SWT.NONE, true, false);
			baseUrlText.setLayoutData(gd_baseUrlText);

			Label clientIdLabel = new Label(this, SWT.NONE);
			clientIdLabel.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.oauth2ClientIdLabel.text"));

			clientIdText = new Text(this, SWT.NONE);
			clientIdText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

			Label clientSecretLabel = new Label(this, SWT.NONE);
			clientSecretLabel.setText(PACKAGE.Messages.getString("GearsDigestSignerPreferencesPage.oauth2ClientSecretLabel.text"));

			// The secret field masks its input.
			clientSecretText = new Text(this, SWT.NONE | SWT.PASSWORD);
			clientSecretText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}

		public String getBaseUrl() {
			return baseUrlText.getText();
		}

		public String getClientId() {
			return clientIdText.getText();
		}

		public Secret getClientSecret() {
			// Each call wraps the field's current text in a new Secret.
			return Secret.hide(clientSecretText.getText().toCharArray());
		}

		public void setBaseUrl(String url) {
			// Null becomes "", because SWT's Text.setText rejects null.
			if (url == null) {
				url = "";
			}
			baseUrlText.setText(url);
		}

		public void setClientId(String clientId) {
			if (clientId == null) {
				clientId = "";
			}
			clientIdText.setText(clientId);
		}

		public void setClientSecret(Secret secret) {
			clientSecretText.setText(CryptoTools.getStringNotNull(secret, ""));
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// Disabling a composite does not grey out its children in SWT, so each label and field
			// is set as well.
			for (Control child : getChildren()) {
				child.setEnabled(enabled);
			}
		}
	}

}
