/*
 * Describes terminals whose reported name contains "xx44" in any letter case. It narrows
 * PIN-change support: BCD codecs are never supported, "Ascii" codecs are refused on Linux and Mac,
 * and every other case defers to the common product.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

/**
 * Product description for Cherry Smartboard.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class SmartboardXX44 extends CommonCardTerminalProduct {

	@Override
	public boolean accept(ICardConnection connection) {
		// The name is lowercased first, so a name containing "XX44" also matches.
		return connection.getCardTerminal().getName().toLowerCase()
				.contains("xx44");
	}

	@Override
	public String getVendor() {
		return "Cherry";
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		if ("BCD".equals(codec.getType())) {
			return false;
		}
		if (SystemTools.isLinux() || SystemTools.isMac()) {
			if ("Ascii".equals(codec.getType())) {
				return false;
			}
		}
		return super.supportsPinModify(codec);
	}
}
