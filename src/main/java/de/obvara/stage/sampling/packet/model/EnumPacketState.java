package de.obvara.stage.sampling.packet.model;

/**
 * The states of a packet: it is reviewed, accepted, processed (signed) and published, or it ends
 * rejected or failed.
 */
public enum EnumPacketState {

	INREVIEW(false), ACCEPTED(false), PROCESSING(false), PROCESSED(false), PUBLISHED(true), REJECTED(true),
	FAILED(true);

	private final boolean finalState;

	private EnumPacketState(boolean finalState) {
		this.finalState = finalState;
	}

	public String getIconName() {
		return "icons/packet_state_" + name().toLowerCase(); //$NON-NLS-1$
	}

	public String getLabel() {
		return PACKAGE.Messages.getString("EnumPacketState." + name()); //$NON-NLS-1$
	}

	public boolean isFailed() {
		return this == FAILED;
	}

	/**
	 * <code>true</code> if the packet is done with (published, rejected or failed).
	 */
	public boolean isFinal() {
		return finalState;
	}

	/**
	 * <code>true</code> while the samples of the packet are reviewed.
	 */
	public boolean isReview() {
		return this == INREVIEW;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
