package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.tools.bean.BeanComponent;

@BeanComponent(role = ICardTerminalProduct.BEAN_ROLE_CARDTERMINALPRODUCT)
public class Kobil extends CommonCardTerminalProduct {

	@Override
	public boolean accept(ICardConnection cardConnection) {
		// Case-insensitive substring match on the terminal name.
		return cardConnection.getCardTerminal().getName().toLowerCase()
				.contains("kobil");
	}

	@Override
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
		PIN_MODIFY_STRUCTURE pioctl, boolean multipleOcrInTransaction) {
		// Format2 pin codecs use shifted insertion offsets
		if ("Format2".equals(pinCodec.getType())) {
			pioctl.setInsertionOffsetOld(1);
			pioctl.setInsertionOffsetNew(9);
		}
		return pioctl;
	}

	public String getVendor() {
		return "Kobil";
	}

	/**
	 * Access the reader in direct lock mode.
	 * 
	 * @return true
	 */
	@Override
	protected boolean isLockDirect() {
		return true;
	}

	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		// pin modify is not supported with a BCD pin codec
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		return super.supportsPinModify(pinCodec);
	}

}
