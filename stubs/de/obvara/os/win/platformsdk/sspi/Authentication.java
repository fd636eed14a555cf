/*
 * Stand-in for the SSPI calls AcquireCredentialsHandle and InitializeSecurityContext of the
 * "Kerberos" security package, done with the JDK's Kerberos (JAAS Krb5LoginModule and GSS-API):
 * the realm and KDC come from krb5.conf or the java.security.krb5.* system properties.
 */
package de.obvara.os.win.platformsdk.sspi;

import de.obvara.os.win.platformsdk.WinerrorException;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/**
 * Kerberos authentication of a user at a service.
 */
public class Authentication {

	public static final int SEC_E_SECPKG_NOT_FOUND = 0x80090305;

	public static final int SEC_E_NO_CREDENTIALS = 0x8009030E;

	public static final int SEC_E_INTERNAL_ERROR = 0x80090304;

	/**
	 * Log on <code>user</code> of <code>domain</code> (the realm) with <code>password</code>; a
	 * null user takes the ticket cache of the logged on user.
	 */
	public static CredentialsHandle acquireCredentialsHandle(String packageName, String user, String domain,
			char[] password) throws WinerrorException {
		if (!"Kerberos".equals(packageName)) {
			throw new WinerrorException(SEC_E_SECPKG_NOT_FOUND, packageName);
		}
		Map<String, String> options = user == null ? Map.of("useTicketCache", "true", "doNotPrompt", "true")
				: Map.of();
		Configuration configuration = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(
						"com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		Subject subject = new Subject();
		try {
			new LoginContext("sspi", subject, callbacks -> {
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback name) {
						name.setName(domain == null ? user : user + "@" + domain.toUpperCase());
					} else if (callback instanceof PasswordCallback pwd) {
						pwd.setPassword(password);
					}
				}
			}, configuration).login();
		} catch (LoginException e) {
			throw new WinerrorException(SEC_E_NO_CREDENTIALS, e.getMessage());
		}
		return new CredentialsHandle(subject);
	}

	/**
	 * Start a context with the service principal <code>targetName</code> (e.g. "HTTP/host").
	 */
	public static SecurityContext initializeSecurityContext(CredentialsHandle credentials, String targetName)
			throws WinerrorException {
		try {
			return Subject.doAs(credentials.getSubject(), (PrivilegedExceptionAction<SecurityContext>) () -> {
				GSSManager manager = GSSManager.getInstance();
				GSSContext context = manager.createContext(
						manager.createName(targetName, new Oid("1.2.840.113554.1.2.2.1")),
						new Oid("1.2.840.113554.1.2.2"), null, GSSContext.DEFAULT_LIFETIME);
				return new SecurityContext(context, context.initSecContext(new byte[0], 0, 0));
			});
		} catch (PrivilegedActionException e) {
			throw new WinerrorException(SEC_E_INTERNAL_ERROR, e.getCause().getMessage());
		}
	}

	private Authentication() {
	}

}
