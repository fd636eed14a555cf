/*
 * Reads a terminal's vendor, type, serial number, versions and device names once during
 * initialization and keeps them as a CardTerminalState. Each attribute is read in its own
 * overridable method. A reset or unavailable card aborts the whole read as a
 * CardApplicationException. Any other CardException is logged at debug level and that attribute
 * becomes "". The firmware version reuses the hardware (IFD version) read, and the driver version
 * is always "".
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import jakarta.annotation.PostConstruct;

public class CardTerminalStateApplication extends
		CardTerminalApplicationAdapter implements ICardTerminalStateApplication {

	private static final ILogger Log = PACKAGE.Log;

	private CardTerminalState state;

	public CardTerminalState getCardTerminalState() {
		return state;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// This must run before readAttributeList, which passes getFeatureList() into the state. In
		// the other order, the state would get a null feature list unless setFeatureList had been
		// called.
		super.initialize();
		//
		state = readAttributeList();
	}

	protected CardTerminalState readAttributeList()
			throws CardApplicationException {
		AttributeReader ar = new AttributeReader(getCardConnection());
		//
		String vendor = readVendor(ar);
		String type = readType(ar);
		String serialNumber = readSerialNumber(ar);
		String hardwareVersion = readHardwareVersion(ar);
		String firmwareVersion = readFirmwareVersion(ar);
		String driverVersion = readDriverVersion(ar);
		String deviceFriendlyName = readDeviceFriendlyName(ar);
		String deviceSystemName = readDeviceSystemName(ar);
		// The name falls back to the terminal name: a friendly name of "" gives
		// getCardTerminalName(), while "Desk Reader" is used as it is.
		String name = StringTools.isEmpty(deviceFriendlyName) ? getCardTerminalName()
				: deviceFriendlyName;
		//
		return new CardTerminalState(vendor, name, type, serialNumber, hardwareVersion,
				firmwareVersion, driverVersion,deviceFriendlyName, deviceSystemName, getFeatureList());
	}

	protected String readDeviceFriendlyName(AttributeReader ar)
			throws CardApplicationException {
		try {
			return ar.getAttrDeviceFriendlyName();
		} catch (CardReset | CardUnavailable e) {
			// A card reset or unavailable card is wrapped and rethrown, which aborts initialize.
			// Every other CardException falls to the next clause.
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			// Logged at debug level only; the attribute becomes "" and the state is still built.
			Log.log(Level.DEBUG, e.getLocalizedMessage(), e);
			return "";
		}
	}

	protected String readDeviceSystemName(AttributeReader ar)
			throws CardApplicationException {
		try {
			return ar.getAttrDeviceSystemName();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.log(Level.DEBUG, e.getLocalizedMessage(), e);
			return "";
		}
	}

	@SuppressWarnings("unused")
	protected String readDriverVersion(AttributeReader ar)
			throws CardApplicationException {
		// the driver version is not read from the terminal
		return "";
	}

	protected String readFirmwareVersion(AttributeReader ar)
			throws CardApplicationException {
		// the firmware version is taken from the vendor ifd version
		return readHardwareVersion(ar);
	}

	protected String readHardwareVersion(AttributeReader ar)
			throws CardApplicationException {
		try {
			return ar.getAttrVendorIfdVersion();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.log(Level.DEBUG, e.getLocalizedMessage(), e);
			return "";
		}
	}

	protected String readSerialNumber(AttributeReader ar)
			throws CardApplicationException {
		try {
			// A reader that reports error code 50 gives "0" here, not "", because AttributeReader
			// handles that case before this catch is reached.
			return ar.getAttrVendorIfdSerialNo();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.log(Level.DEBUG, e.getLocalizedMessage(), e);
			return "";
		}
	}

	protected String readType(AttributeReader ar)
			throws CardApplicationException {
		try {
			return ar.getAttrVendorIfdType();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.log(Level.DEBUG, e.getLocalizedMessage(), e);
			return "";
		}
	}

	protected String readVendor(AttributeReader ar)
			throws CardApplicationException {
		try {
			return ar.getVendorName();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.log(Level.DEBUG, e.getLocalizedMessage(), e);
			return "";
		}
	}

	@Override
	public String toString() {
		// Before initialize has finished, or after it failed, state is null and the default text
		// is used.
		if (state != null) {
			return state.toString();
		}
		return super.toString();
	}


}
