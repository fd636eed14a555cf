/*
 * Product profile chosen when the terminal name contains "omnikey" in any letter case. It reports
 * its vendor as "Omnikey" and limits PIN modify support by PIN codec type and operating system.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

@BeanComponent(role = ICardTerminalProduct.BEAN_ROLE_CARDTERMINALPRODUCT)
public class Omnikey extends CommonCardTerminalProduct {

	@Override
	public boolean accept(ICardConnection cardConnection) {
		// The match is a case-insensitive substring test, so a terminal named "Desk OMNIKEY 1" is
		// accepted.
		return cardConnection.getCardTerminal().getName().toLowerCase()
				.contains("omnikey");
	}

	public String getVendor() {
		return "Omnikey";
	}

	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		// BCD codecs are refused on every platform, and "Ascii" codecs only on Linux and Mac. All
		// other cases defer to CommonCardTerminalProduct.
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		//
		// pin modify is not supported with an "Ascii" pin codec on Linux and
		// Mac
		//
		if (SystemTools.isLinux() || SystemTools.isMac()) {
			if ("Ascii".equals(pinCodec.getType())) {
				return false;
			}
		}
		return super.supportsPinModify(pinCodec);
	}

}
