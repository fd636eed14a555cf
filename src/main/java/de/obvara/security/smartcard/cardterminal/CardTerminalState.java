/*
 * Fixed snapshot of a card terminal's descriptive attributes and feature list, or a failed marker
 * that carries the exception. The public constructor turns null strings into "". The failed form
 * sets every string to "". So either way, every string getter returns a non-null value. isFailed
 * tells the two forms apart by whether an exception is stored.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.reflect.InvocableMethod;

public class CardTerminalState {

	private final String firmwareVersion;

	private final String hardwareVersion;

	private final String serialNumber;

	private final String vendor;

	private final String deviceFriendlyName;

	private final String deviceSystemName;

	private final String type;

	private final FeatureList featureList;

	private final String name;

	private final String driverVersion;

	private final CardApplicationException exception;

	/**
	 * Builds the failed form. Callers check isFailed and read the cause from getException.
	 */
	public static CardTerminalState createFailed(CardApplicationException e) {
		return new CardTerminalState(e);
	}

	protected CardTerminalState(CardApplicationException exception) {
		this.exception = exception;
		this.vendor = "";
		this.name = "";
		this.type = "";
		this.serialNumber = "";
		this.hardwareVersion = "";
		this.firmwareVersion = "";
		this.driverVersion = "";
		this.deviceFriendlyName = "";
		this.deviceSystemName = "";
		// An empty byte array gives a FeatureList with no entries, so every code lookup on a
		// failed state returns 0.
		this.featureList = new FeatureList(new byte[]{});
	}

	public CardTerminalState(String vendor, String name, String type,
			String serialNumber, String hardwareVersion, String firmwareVersion,
			String driverVersion, String deviceFriendlyName, String deviceSystemName,
			FeatureList featureList) {
		this.vendor = checkNull(vendor);
		this.name = checkNull(name);
		this.type = checkNull(type);
		this.serialNumber = checkNull(serialNumber);
		this.hardwareVersion = checkNull(hardwareVersion);
		this.firmwareVersion = checkNull(firmwareVersion);
		this.driverVersion = checkNull(driverVersion);
		this.deviceFriendlyName = checkNull(deviceFriendlyName);
		this.deviceSystemName = checkNull(deviceSystemName);
		// The feature list is stored as given, with no null replacement, unlike the string fields.
		this.featureList = featureList;
		// A null exception is what marks a successful state for isFailed.
		this.exception = null;
	}

	private String checkNull(String string) {
		return string == null ? "" : string;
	}

	public String getDeviceFriendlyName() {
		return deviceFriendlyName;
	}

	public String getDeviceSystemName() {
		return deviceSystemName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public CardApplicationException getException() {
		return exception;
	}

	public FeatureList getFeatureList() {
		return featureList;
	}

	@InvocableMethod
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	@InvocableMethod
	public String getHardwareVersion() {
		return hardwareVersion;
	}

	@InvocableMethod
	public String getName() {
		return name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * A String describing the type of the card terminal.
	 * 
	 * @return A String describing the type of the card terminal.
	 */
	public String getType() {
		return type;
	}

	/**
	 * A String describing the vendor name of the card terminal.
	 * 
	 * @return A String describing the vendor name of the card terminal.
	 */
	public String getVendor() {
		return vendor;
	}

	public boolean isFailed() {
		return exception != null;
	}

	@Override
	public String toString() {
		// The exception is not printed, so a failed state shows as all empty fields with an empty
		// feature list.
		return "CardTerminalState [firmwareVersion=" + firmwareVersion
				+ ", hardwareVersion=" + hardwareVersion + ", serialNumber="
				+ serialNumber + ", vendor=" + vendor + ", deviceFriendlyName="
				+ deviceFriendlyName + ", deviceSystemName=" + deviceSystemName
				+ ", type=" + type + ", featureList=" + featureList + ", name="
				+ name + ", driverVersion=" + driverVersion + "]";
	}

}
