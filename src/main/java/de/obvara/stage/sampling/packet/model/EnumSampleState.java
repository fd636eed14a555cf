package de.obvara.stage.sampling.packet.model;

/**
 * The states of a sample page: waiting for review, accepted or rejected.
 */
public enum EnumSampleState {

	INREVIEW, ACCEPTED, REJECTED;

	public String getIconName() {
		return "icons/sample_state_" + name().toLowerCase(); //$NON-NLS-1$
	}

	public String getLabel() {
		return PACKAGE.Messages.getString("EnumSampleState." + name()); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
