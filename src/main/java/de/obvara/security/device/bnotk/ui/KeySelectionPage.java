/*
 * Wizard page that lists certificates from the wizard's certificate provider and commits the
 * chosen one into the wizard arguments as an X.509 selector under a configurable name. While the
 * page is visible, it listens for attribute change events on the provider, if the provider
 * supports notifications, and refreshes the list. The listener is removed when the page is hidden
 * or disposed. The page counts as complete only after it has been visited and a certificate is
 * selected.
 */
package de.obvara.security.device.bnotk.ui;

import com.cabaret.security.common.AbstractSecurityWizardPage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.swt.CertificateSelector;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class KeySelectionPage extends AbstractSecurityWizardPage {

	public static final String ID = KeySelectionPage.class.getName();

	private static final String IMAGE_NAME = "icons/id_cards.png"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CertificateSelector cCertificateSelector;

	/**
	 * Must be set before the page updates or commits, since it names the argument that is read and
	 * written.
	 */
	private String certificateArgName;

	/**
	 * The refresh is routed through the toolkit's invokeNow, because it touches the selector
	 * widget.
	 */
	private final INotificationListener<AttributeChangedEvent> listenCertificatesChanged = new INotificationListener<AttributeChangedEvent>() {
		@Override
		public void handleEvent(AttributeChangedEvent notification) {
			Toolkit.get().invokeNow(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	public KeySelectionPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("KeySelectionPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("KeySelectionPage.Description")); //$NON-NLS-1$
		setImageDescriptor(createImageDescriptor(IMAGE_NAME));
		setMayBeSkipped(false);
	}

	protected void arm() {
		ICertificateProvider certificateProvider = getCertificateProvider();
		// Only providers implementing INotificationSupport get the listener. Any other provider is
		// reread only when the page becomes visible again.
		if (certificateProvider instanceof INotificationSupport) {
			((INotificationSupport) certificateProvider)
					.addNotificationListener(AttributeChangedEvent.ID,
							listenCertificatesChanged);
		}
	}

	/**
	 * Create contents of the page.
	 *
	 * @param parent
	 */
	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		// The selector keeps the provider fetched here. For this wizard that is the dispatcher,
		// which starts returning certificates after login.
		cCertificateSelector = new CertificateSelector(composite, SWT.NONE,
				getCertificateProvider());
		cCertificateSelector.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		cCertificateSelector.setEmptyListMessage(getEmptyListMessage());
		cCertificateSelector.setCertificateFilter(getCertificateFilter());

		return composite;
	}

	protected void createControlFooterContent(Composite parent) {
		Composite container = (Composite) createCertificateButtonbar(parent);
		container.setLayoutData(new GridData(SWT.RIGHT, 0, true, false));
	}

	protected void disarm() {
		ICertificateProvider certificateProvider = getCertificateProvider();
		if (certificateProvider instanceof INotificationSupport) {
			((INotificationSupport) certificateProvider)
					.removeNotificationListener(AttributeChangedEvent.ID,
							listenCertificatesChanged);
		}
	}

	@Override
	public void dispose() {
		// The listener is detached before disposal, so the provider keeps no reference to a
		// disposed page.
		disarm();
		super.dispose();
	}

	public String getCertificateArgName() {
		return certificateArgName;
	}

	protected IX509CertificateFilter getCertificateFilter() {
		return AllCertificateFilter.UNIQUE;
	}

	protected ICertificateProvider getCertificateProvider() {
		return getWizard().getCertificateProvider();
	}

	protected String getEmptyListMessage() {
		return Msg.getString("KeySelectionPage.EmptyList"); //$NON-NLS-1$
	}

	protected IX509Certificate getSelectedCertificate() {
		try {
			// Reads the argument back through the same provider. Any failure is logged and gives
			// null, which leaves the selector without a selection.
			return CertificateProviderTools.getCertificate(getArgs(),
					getCertificateArgName(), getCertificateProvider());
		} catch (Exception e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return null;
		}
	}

	public String getSkipPageLabel() {
		return Msg.getString("KeySelectionPage.StoreSelectionButton"); //$NON-NLS-1$
	}

	@Override
	public BNotKDigestSignerWizard getWizard() {
		return (BNotKDigestSignerWizard) super.getWizard();
	}

	public boolean isPageComplete() {
		// An unvisited page never counts as complete, even if the arguments already hold a
		// certificate.
		if (!isVisited()) {
			return false;
		}
		return cCertificateSelector.getValue() != null;
	}

	@Override
	protected boolean pageCommit() {
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) cCertificateSelector
				.getValue();
		if (certificate != null) {
			// Stores a selector built from the certificate, which getSelectedCertificate resolves
			// again through the provider.
			getArgs().put(getCertificateArgName(),
					X509CertificateSelector.createFrom(certificate));
		} else {
			// With no selection an explicit null is written, clearing any certificate committed
			// earlier.
			getArgs().put(getCertificateArgName(), null);
		}
		return super.pageCommit();
	}

	@Override
	protected void pageInvisible() {
		disarm();
		super.pageInvisible();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Refreshing before arming shows the list as it is after login, and arming then catches
		// later changes.
		refresh();
		arm();
		cCertificateSelector.getControl().setFocus();
	}

	protected void refresh() {
		cCertificateSelector.setEmptyListMessage(getEmptyListMessage());
		cCertificateSelector.refresh();
	}

	public void setCertificateArgName(String certificateArgName) {
		this.certificateArgName = certificateArgName;
	}

	@Override
	protected void update() {
		super.update();
		// Restores the selection from the arguments, for example when the user returns to the page
		// after an earlier commit.
		cCertificateSelector.setValue(getSelectedCertificate());
	}
}
