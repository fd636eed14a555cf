/*
 * A card application facade that decides at initialize time which IPaceApplication does the work,
 * then hands the PACE calls to it. Unless SPE is disabled, it first asks the card terminal product
 * for a terminal-side implementation. If none comes back, creation throws, or the result reports
 * no PACE support, it uses a NativePaceApplication bound to the same card product and connection
 * instead. initialize must run before any delegating method, because realApplication stays null
 * until then.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;

import jakarta.annotation.PostConstruct;

public class PaceApplication extends CardApplicationAdapter implements
		IPaceApplication {

	private IPaceApplication realApplication;

	protected IPaceApplication createRealApp() throws CardApplicationException {
		IPaceApplication paceApplication = null;
		if (!isDisableSPE()) {
			ICardTerminalProduct cardTerminalProduct = CardTerminalTools
					.getCardTerminalProduct(getCardConnection());
			try {
				// Any exception here is swallowed, which leaves paceApplication null and leads to
				// the native fallback below.
				paceApplication = cardTerminalProduct.createCardApplication(
						getCardConnection(), IPaceApplication.class);
			} catch (Exception e) {
				// terminal implementation not available
			}
		}
		// The || short-circuits, so supportsPace is only asked of a non-null terminal application.
		if (paceApplication == null || !paceApplication.supportsPace()) {
			// no supporting terminal application, use fallback
			NativePaceApplication nativeApplication = new NativePaceApplication();
			nativeApplication.setCardProduct(getCardProduct());
			nativeApplication.setCardConnection(getCardConnection());
			// initialize is called directly because the native application is created with new
			// here.
			nativeApplication.initialize();
			paceApplication = nativeApplication;
		}
		return paceApplication;
	}

	public PaceApplication() {
		super();
	}

	@Override
	public void destroyPaceChannel() throws CardApplicationException {
		realApplication.destroyPaceChannel();
	}

	@Override
	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel input) throws CardApplicationException {
		return realApplication.establishPaceChannel(input);
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// Returns null rather than delegating, unlike the other interface methods.
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPaceApplication.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "PaceApp"; //$NON-NLS-1$
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// Base initialization runs before createRealApp, which reads the connection and product
		// through inherited getters.
		super.initialize();
		realApplication = createRealApp();
	}

	@Override
	public boolean isNative() {
		return realApplication.isNative();
	}

	@Override
	public boolean isPaceEstablished(IPinInfo pinInfo,
			CertificateHolderAuthorizationTemplate chat)
			throws CardApplicationException {
		return realApplication.isPaceEstablished(pinInfo, chat);
	}

	@Override
	public boolean supportsDestroy() throws CardApplicationException {
		return realApplication.supportsDestroy();
	}

	@Override
	public boolean supportsEid() throws CardApplicationException {
		return realApplication.supportsEid();
	}

	@Override
	public boolean supportsESign() throws CardApplicationException {
		return realApplication.supportsESign();
	}

	@Override
	public boolean supportsPace() throws CardApplicationException {
		return realApplication.supportsPace();
	}
}
