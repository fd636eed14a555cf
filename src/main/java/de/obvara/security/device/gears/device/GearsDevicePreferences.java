/*
 * Reads the gears device settings from a preferences node and turns them into device arguments. A
 * single shared instance is reached through get. Its node is created lazily on first access, and a
 * view restricted to DEFAULT is passed to an overridable init hook. The installer calls
 * getPrefsBaseUrl to decide whether preferences define a device, then the HTTP configuration and
 * authenticator getters to fill in the arguments. The authenticator is chosen from flag
 * preferences in a fixed order. The SSL context can carry a client certificate whose key password
 * is resolved through several fallbacks.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.client.HttpConfiguration;
import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;
import de.obvara.cloudsuite.gears.core.client.auth.Oauth2Authenticator;
import de.obvara.cloudsuite.gears.core.client.auth.SpnegoAuthenticator;
import de.obvara.cloudsuite.gears.core.client.auth.UserPasswordAuthenticator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.ssl.CertificateBasedKeyManagerProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.ssl.IConfigurableSslContextProvider;
import de.obvara.tools.ssl.SslContextProvider;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * A {@link IPreferencesSupport} structure for remote gears devices.
 */
public class GearsDevicePreferences implements IPreferencesSupport {

	/**
	 * These are the preference keys. Each getter below reads one of them from the node named by
	 * getPreferencesName.
	 */
	public static final String PREF_BASICAUTH_PASSWORD = "basicAuthPassword";

	public static final String PREF_BASICAUTH_QUALIFIEDUSERNAME = "basicAuthQualifiedUserName";

	/**
	 * The client certificate password
	 */
	public static final String PREF_CLIENTCERT_PASSWORD = "clientCertPassword";

	/**
	 * The selector of the client certificate
	 */
	public static final String PREF_CLIENTCERT = "clientCert";

	public static final String PREF_OAUTH2_BASEURL = "oauth2BaseUrl";

	public static final String PREF_OAUTH2_CLIENTID = "oauth2ClientId";

	public static final String PREF_OAUTH2_CLIENTSECRET = "oauth2ClientSecret";

	public static final String PREF_SPNEGO_DOMAIN = "spnegoDomain";

	public static final String PREF_SPNEGO_PASSWORD = "spnegoPassword";

	public static final String PREF_SPNEGO_USERNAME = "spnegoUserName";

	public static final String PREF_URL = "url";

	public static final String PREF_USEBASICAUTH = "useBasicAuth";

	public static final String PREF_USECLIENTCERT = "useClientCert";

	/**
	 * The OAuth2 switch is stored under the key useOidc, even though the constant and the getter
	 * speak of OAuth2.
	 */
	public static final String PREF_USEOAUTH2 = "useOidc";

	public static final String PREF_USESPNEGO = "useSpnego";

	/**
	 * This is the shared instance returned by get, built when the class loads.
	 */
	private static final GearsDevicePreferences ACTIVE = new GearsDevicePreferences();

	public static GearsDevicePreferences get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	/**
	 * The restricted DEFAULT view goes to preferencesInit, while the caller gets the full node.
	 */
	protected IPreferences createPreferences() {
		IPreferences preferences = PreferencesFactory.get().getRoot().node(getPreferencesName());
		IPreferences defaultPrefs = preferences.restrict("DEFAULT");
		preferencesInit(defaultPrefs);
		return preferences;
	}

	/**
	 * Creates the node on first access and reuses it afterwards, so all getters read the same
	 * node.
	 */
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.gears";
	}

	/**
	 * The flags are tested in the order basic auth, OAuth2, SPNEGO, and the first one that is set
	 * wins. For example, with both useBasicAuth and useOidc true, a user-password authenticator is
	 * returned. With no flag set the result is null.
	 */
	protected IRequestProcessor getPrefsAuthenticator() {
		if (getPrefsUseBasicAuth()) {
			return new UserPasswordAuthenticator(getPrefsBasicAuthUser(), getPrefsBasicAuthPassword());
		}
		if (getPrefsUseOauth2()) {
			return new Oauth2Authenticator(getPrefsOauth2BaseUrl(), getPrefsOauth2ClientId(),
					getPrefsOauth2ClientSecret());
		}
		if (getPrefsUseSpnego()) {
			return new SpnegoAuthenticator(getPrefsSpnegoUser(), getPrefsSpnegoDomain(), getPrefsSpnegoPassword());
		}
		return null;
	}

	protected URL getPrefsBaseUrl() {
		// Converts the stored url string to a URL, with null as the default value.
		return ArgTools.toUrl(PREF_URL, getPreferences().get(PREF_URL), null);
	}

	protected Secret getPrefsBasicAuthPassword() {
		// A missing secret comes back as Secret.EMPTY rather than null, so the basic, OAuth2 and
		// SPNEGO authenticators always receive a Secret object.
		return PreferencesTools.getSecret(getPreferences(), PREF_BASICAUTH_PASSWORD, Secret.EMPTY);
	}

	protected String getPrefsBasicAuthUser() {
		return getPreferences().get(PREF_BASICAUTH_QUALIFIEDUSERNAME);
	}

	protected Object getPrefsHttpConfiguration() throws Exception {
		// Only the SSL context comes from preferences. Every other part of the HTTP configuration
		// keeps the builder's defaults.
		return HttpConfiguration.builder().sslContext(getPrefsSslContext()).build();
	}

	protected String getPrefsOauth2BaseUrl() {
		return getPreferences().get(PREF_OAUTH2_BASEURL);
	}

	protected String getPrefsOauth2ClientId() {
		return getPreferences().get(PREF_OAUTH2_CLIENTID);
	}

	protected Secret getPrefsOauth2ClientSecret() {
		return PreferencesTools.getSecret(getPreferences(), PREF_OAUTH2_CLIENTSECRET, Secret.EMPTY);
	}

	protected String getPrefsSpnegoDomain() {
		return getPreferences().get(PREF_SPNEGO_DOMAIN);
	}

	protected Secret getPrefsSpnegoPassword() {
		return PreferencesTools.getSecret(getPreferences(), PREF_SPNEGO_PASSWORD, Secret.EMPTY);
	}

	protected String getPrefsSpnegoUser() {
		return getPreferences().get(PREF_SPNEGO_USERNAME);
	}

	protected SSLContext getPrefsSslContext() throws GeneralSecurityException, IOException {
		// If client certificates are enabled but no clientCert selector is stored, this returns
		// null without building a key manager.
		if (getPrefsUseClientCert()) {
			final ICertificateProvider certificateProvider = IdCertificateProvider.get();
			String selector = getPreferences().get(PREF_CLIENTCERT);
			if (selector == null) {
				return null;
			}
			CertificateBasedKeyManagerProvider keyManagerProvider = new CertificateBasedKeyManagerProvider();
			keyManagerProvider.setCertificateProvider(certificateProvider);
			// The key password is looked up per certificate through getPrefsSslPassword when the
			// key manager provider asks for it, not at setup time.
			keyManagerProvider.setKeyPasswordProvider((certificate) -> {
				return getPrefsSslPassword(certificate);
			});
			keyManagerProvider.setSelector(selector);
			IConfigurableSslContextProvider sslContextProvider = SslContextProvider.get().createProvider();
			sslContextProvider.setKeyManagerProvider(keyManagerProvider);
			return sslContextProvider.createSslContext();
		}
		// Without client certificates, the shared SslContextProvider builds the context with no
		// certificate-based key manager.
		return SslContextProvider.get().createSslContext();
	}

	protected Secret getPrefsSslPassword(IX509PublicKeyCertificate certificate) {
		// The password is resolved in three steps: first the clientCertPassword preference, then a
		// secret stored in the security environment under the certificate's unique identifier,
		// then the password from PasswordProvider.
		Secret password = PreferencesTools.getSecret(getPreferences(), PREF_CLIENTCERT_PASSWORD, null);
		if (password == null) {
			String id = CertificateTools.getUniqueIdentifier(certificate);
			password = SecurityEnvironment.get().getSecret(id);
		}
		if (password == null) {
			password = PasswordProvider.get().getPassword();
		}
		return password;
	}

	protected boolean getPrefsUseBasicAuth() {
		return getPreferences().getBoolean(PREF_USEBASICAUTH);
	}

	protected boolean getPrefsUseClientCert() {
		return getPreferences().getBoolean(PREF_USECLIENTCERT);
	}

	protected boolean getPrefsUseOauth2() {
		return getPreferences().getBoolean(PREF_USEOAUTH2);
	}

	protected boolean getPrefsUseSpnego() {
		return getPreferences().getBoolean(PREF_USESPNEGO);
	}

	/**
	 * This hook receives the restricted DEFAULT view during createPreferences and does nothing in
	 * this class.
	 */
	protected void preferencesInit(IPreferences preferences) {
		// noop
	}

}
