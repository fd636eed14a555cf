package de.obvara.security.smartcard.model;

/**
 * An access rule of a configured card file: the PIN an operation on it needs.
 */
public class CiAccess {

	private String operation;

	private String pinId;

	public String getOperation() {
		return operation;
	}

	public String getPinId() {
		return pinId;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setPinId(String pinId) {
		this.pinId = pinId;
	}

}
