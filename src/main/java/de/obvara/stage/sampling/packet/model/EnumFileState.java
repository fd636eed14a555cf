package de.obvara.stage.sampling.packet.model;

/**
 * The states of a packet file. A file starts accepted; its samples may take it back into review
 * or reject it.
 */
public enum EnumFileState {

	INREVIEW, ACCEPTED, REJECTED, PROCESSING, PROCESSED, FAILED;

	public String getIconName() {
		return "icons/packetfile_state_" + name().toLowerCase(); //$NON-NLS-1$
	}

	public String getLabel() {
		return PACKAGE.Messages.getString("EnumFileState." + name()); //$NON-NLS-1$
	}

	/**
	 * <code>true</code> while the samples may still change the state: in review and accepted.
	 */
	public boolean isReview() {
		return this == INREVIEW || this == ACCEPTED;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
