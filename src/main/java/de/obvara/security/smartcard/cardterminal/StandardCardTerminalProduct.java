/*
 * A fallback product whose accept returns true for every connection and whose name and vendor are
 * "unknown". PIN change is refused for BCD codecs and otherwise left to the common product; verify
 * support is inherited unchanged.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;

/**
 * Fallback product description accepting any card terminal.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class StandardCardTerminalProduct extends CommonCardTerminalProduct {

	@Override
	public boolean accept(ICardConnection connection) {
		// match with everything
		return true;
	}

	@Override
	public String getName() {
		return "unknown";
	}

	@Override
	public String getVendor() {
		return "unknown";
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		if ("BCD".equals(codec.getType())) {
			return false;
		}
		return super.supportsPinModify(codec);
	}
}
