/*
 * Signing wizard that adds a login page and a key selection page after the inherited start, and
 * holds an authentication context and certificate provider injected by its factory. The login page
 * calls ensureAuthenticated, which records the error text for the page to show. Certificate
 * lookups go through a dispatching provider: it answers from the injected provider once the
 * context is authenticated and from an empty collection before that. On finish, the context is put
 * into the arguments. The summary reads the chosen certificate back from the arguments under the
 * signerIdentifier name.
 */
package de.obvara.security.device.bnotk.ui;

import com.cabaret.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.bnotk.device.AuthenticationContext;
import de.obvara.security.device.bnotk.device.BNotKPrincipalStore;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.wizard.IWizardPage;

public class BNotKDigestSignerWizard extends CommonStageSignerWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private BNotKPrincipalStore principalStore;

	private AuthenticationContext authenticationContext;

	/**
	 * Set by the factory and reached only through dispatchCertificateProvider, which consults it
	 * once the context is authenticated.
	 */
	private ICertificateProvider certificateProvider;

	// no authentication -> no certificates
	private ICertificateProvider fallbackCertificateProvider = new CollectionCertificateProvider(
			Collections.emptyList());

	/**
	 * Cleared on every ensureAuthenticated call and set only when authentication throws. The login
	 * page reads it.
	 */
	private String authenticationErrorMessage;

	public BNotKDigestSignerWizard(BNotKDigestSignerWizardFactory factory,
			IArgs args) {
		super(factory, args);
	}

	private void addCertificatePage() {
		KeySelectionPage page = new KeySelectionPage(KeySelectionPage.ID);
		// The page commits the chosen certificate under this name, and getSignerCertificate reads
		// it back under the same name.
		page.setCertificateArgName("signerIdentifier");
		addPage(page);
	}

	private void addLoginPage() {
		addPage(new LoginPage(LoginPage.ID));
	}

	@Override
	protected String basicGetSummary() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.basicGetSummary());
		// A blank line separates the certificate entry only when the inherited summary is not
		// empty.
		if (builder.length() > 0) {
			builder.append("\n\n");
		}
		builder.append(Msg
				.getString("BNotKDigestSignerWizard.SummaryLabelCertificate"));
		builder.append(' ');
		try {
			IX509PublicKeyCertificate certificate = getSignerCertificate();
			if (certificate != null) {
				builder.append(CertificateTools.getSubjectLabel(certificate));
			}
		} catch (Exception e) {
			builder.append(e.getMessage());
		}
		return builder.toString();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The login page comes first so that certificates are only listed once authentication has
		// been attempted.
		addLoginPage();
		addCertificatePage();
	}

	/**
	 * Authenticate the device context if it is not already authenticated.
	 *
	 * @return True if authentication succeeded.
	 */
	public boolean ensureAuthenticated() {
		authenticationErrorMessage = null;
		AuthenticationContext authenticationContext = getAuthenticationContext();
		// An already authenticated context is reused, so going back to the login page does not log
		// in again.
		if (!authenticationContext.isAuthenticated()) {
			try {
				authenticationContext.authenticate();
			} catch (Exception e) {
				// The stack trace is logged only when debug level is enabled; otherwise only the
				// message is logged.
				if (Log.isLoggable(Level.DEBUG)) {
					Log.warn(e.getMessage(), e);
				} else {
					Log.warn(e.getMessage());
				}
				authenticationErrorMessage = e.getLocalizedMessage();
				return false;
			}
		}
		return true;
	}

	public AuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	public String getAuthenticationErrorMessage() {
		return authenticationErrorMessage;
	}

	public ICertificateProvider getCertificateProvider() {
		// Returns the dispatcher, not the injected provider, so callers see no certificates until
		// authentication succeeds.
		return dispatchCertificateProvider;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		return super.getNextPage(page);
	}

	public IX509PublicKeyCertificate getSignerCertificate()
			throws ObjectCreationException {
		return (IX509PublicKeyCertificate) CertificateProviderTools
				.getCertificate(getArgs(), "signerIdentifier",
						getCertificateProvider());
	}

	@Override
	protected boolean performFinishLocal() {
		// Placed into the arguments before the inherited finish runs, so the context is present
		// when that step uses them.
		getArgs().put("authenticationContext", getAuthenticationContext());
		return super.performFinishLocal();
	}

	public void setAuthenticationContext(
			AuthenticationContext authenticationContext) {
		this.authenticationContext = authenticationContext;
	}

	public void setCertificateProvider(
			ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	private ICertificateProvider dispatchCertificateProvider = new ICertificateProvider() {

		@Override
		public boolean containsCertificate(IX509Certificate certificate) {
			return getTarget().containsCertificate(certificate);
		}

		protected ICertificateProvider getTarget() {
			// Checked on every call, so the target switches as soon as the context becomes
			// authenticated.
			if (getAuthenticationContext().isAuthenticated()) {
				return certificateProvider;
			} else {
				return fallbackCertificateProvider;
			}
		}

		@Override
		public Iterator<IX509Certificate> lookupCertificates(
				IX509CertificateFilter filter) {
			return getTarget().lookupCertificates(filter);
		}
	};

}
