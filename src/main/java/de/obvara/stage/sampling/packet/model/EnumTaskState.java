/*
 * Task states whose icon names and localized labels are derived from the constant's name.
 */
package de.obvara.stage.sampling.packet.model;

/**
 * The states of a {@link PacketTask}.
 */
public enum EnumTaskState {

	WAITING, RUNNING, READY, FAILED, CANCELLED;

	public String getIconName() {
		// For example, RUNNING gives "icons/task_state_running".
		return "icons/task_state_" + name().toLowerCase(); //$NON-NLS-1$
	}

	public String getLabel() {
		return PACKAGE.Messages.getString("EnumTaskState." + name()); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
