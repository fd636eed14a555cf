package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.reflect.ClassTools;

/**
 * Base of the card terminal products: the terminal applications (PIN entry, state, feature list)
 * and the PC/SC part 10 structures for PIN entry on the terminal's PIN pad, built from the PIN
 * codec.
 */
public abstract class CommonCardTerminalProduct implements ICardTerminalProduct, IElementConfigurable {

	/**
	 * US English, the language of the messages of the PIN pad.
	 */
	private static final int LANGUAGE = 0x0409;

	/**
	 * The PIN entry ends with the validation key.
	 */
	private static final int VALIDATION_KEY = 0x02;

	private String id = getClass().getName();

	protected CommonCardTerminalProduct() {
		super();
	}

	/**
	 * Adapt the modify structure to the terminal's ways.
	 */
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec, PIN_MODIFY_STRUCTURE pioctl,
			boolean multipleOcrInTransaction) {
		return pioctl;
	}

	/**
	 * The id (attribute "id").
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		id = ElementTools.getString(element, "id", id); //$NON-NLS-1$
	}

	/**
	 * A new {@link PinEntryApplication}, {@link CardTerminalStateApplication} or
	 * {@link FeatureListApplication} on <code>connection</code>.
	 *
	 * @throws CardApplicationNotSupported
	 *             for another type
	 */
	@Override
	public <T extends ICardApplication> T createCardApplication(ICardConnection connection,
			Class<T> cardApplicationType) throws CardApplicationException {
		CardTerminalApplicationAdapter application;
		if (cardApplicationType.isAssignableFrom(PinEntryApplication.class)) {
			PinEntryApplication pinEntry = new PinEntryApplication();
			pinEntry.setLockDirect(isLockDirect());
			pinEntry.setTimeout(SmartcardEnvironment.get().getSpeTimeout());
			pinEntry.setTimeoutKeyPress(SmartcardEnvironment.get().getSpeTimeout());
			application = pinEntry;
		} else if (cardApplicationType.isAssignableFrom(CardTerminalStateApplication.class)) {
			application = new CardTerminalStateApplication();
		} else if (cardApplicationType.isAssignableFrom(FeatureListApplication.class)) {
			application = new FeatureListApplication();
		} else {
			throw new CardApplicationNotSupported(cardApplicationType);
		}
		application.setCardConnection(connection);
		application.setCardTerminalProduct(this);
		application.initialize();
		return cardApplicationType.cast(application);
	}

	/**
	 * The structure for FEATURE_MODIFY_PIN_*: the PIN pad asks for the old PIN (if required), the
	 * new one and its confirmation and puts them into <code>request</code>.
	 */
	public PIN_MODIFY_STRUCTURE createPINModifyStructure(RequestAPDU request, IPinCodec pinCodec,
			boolean oldPinRequired, int timeout, int timeoutKeyPress) {
		PIN_MODIFY_STRUCTURE structure = new PIN_MODIFY_STRUCTURE();
		structure.setBTimerOut(timeout);
		structure.setBTimerOut2(timeoutKeyPress);
		structure.setBmFormatString(getFormatString(pinCodec));
		structure.setBmPINBlockString((pinCodec.getPinBlockPinLengthSize() << 4) | pinCodec.getPinBlockPinSize());
		structure.setBmPINLengthFormat((pinCodec.getPinLengthUnit() << 4) | pinCodec.getPinLengthPosition());
		structure.setInsertionOffsetOld(0);
		structure.setInsertionOffsetNew(oldPinRequired ? pinCodec.getInsertionOffsetNew(true) : 0);
		structure.setPINMaxExtraDigit((pinCodec.getMinCharacters() << 8) | pinCodec.getMaxCharacters());
		structure.setBConfirmPIN(oldPinRequired ? 0x03 : 0x01);
		structure.setBEntryValidationCondition(VALIDATION_KEY);
		structure.setBNumberMessage(oldPinRequired ? 3 : 2);
		structure.setWLangId(LANGUAGE);
		structure.setBMsgIndex1(0);
		structure.setBMsgIndex2(1);
		structure.setBMsgIndex3(2);
		structure.setData(request.getBytes());
		return applyCardReaderFixes(pinCodec, structure, false);
	}

	/**
	 * The structure for FEATURE_VERIFY_PIN_*: the PIN pad puts the PIN into <code>request</code>.
	 */
	public PIN_VERIFY_STRUCTURE createPINVerifyStructure(RequestAPDU request, IPinCodec pinCodec, int timeout,
			int timeoutKeyPress) {
		PIN_VERIFY_STRUCTURE structure = new PIN_VERIFY_STRUCTURE();
		structure.setBTimerOut(timeout);
		structure.setBTimerOut2(timeoutKeyPress);
		structure.setBmFormatString(getFormatString(pinCodec));
		structure.setBmPINBlockString((pinCodec.getPinBlockPinLengthSize() << 4) | pinCodec.getPinBlockPinSize());
		structure.setBmPINLengthFormat((pinCodec.getPinLengthUnit() << 4) | pinCodec.getPinLengthPosition());
		structure.setPINMaxExtraDigit((pinCodec.getMinCharacters() << 8) | pinCodec.getMaxCharacters());
		structure.setBEntryValidationCondition(VALIDATION_KEY);
		structure.setBNumberMessage(1);
		structure.setWLangId(LANGUAGE);
		structure.setBMsgIndex(0);
		structure.setData(request.getBytes());
		return structure;
	}

	/**
	 * bmFormatString: unit (bit 7), PIN position (bits 6-3), justification (bit 2) and format
	 * (bits 1-0) of the codec.
	 */
	private int getFormatString(IPinCodec pinCodec) {
		return (pinCodec.getFormatUnit() << 7) | (pinCodec.getFormatPosition() << 3)
				| (pinCodec.getFormatJustification() << 2) | pinCodec.getFormatFormat();
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The texts the terminal shows for the old PIN, the new PIN and its confirmation.
	 */
	public IMessage[] getModifyInstructions(ICardTerminal cardTerminal) {
		return new IMessage[] {
				PACKAGE.Messages.getMessage("CommonCardTerminalProduct.modify.old", cardTerminal.getName()), //$NON-NLS-1$
				PACKAGE.Messages.getMessage("CommonCardTerminalProduct.modify.new", cardTerminal.getName()), //$NON-NLS-1$
				PACKAGE.Messages.getMessage("CommonCardTerminalProduct.modify.repeat", cardTerminal.getName()) }; //$NON-NLS-1$
	}

	/**
	 * The name of the product class.
	 */
	@Override
	public String getName() {
		return ClassTools.getUnqualifiedName(getClass());
	}

	/**
	 * True if the PIN must be entered in one go (no key events).
	 */
	protected boolean isLockDirect() {
		return false;
	}

	/**
	 * True unless a product refuses the codec.
	 */
	public boolean supportsPinModify(IPinCodec pinCodec) {
		return true;
	}

	public boolean supportsPinVerify(IPinCodec pinCodec) {
		return true;
	}

}
