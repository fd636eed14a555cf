/*
 * Holds the review state of one sample page. accept and reject both go through setState, which
 * stores the new state, logs it to the file's log, then lets the owning file recompute its own
 * state.
 */
package de.obvara.stage.sampling.packet.model;

import de.obvara.tools.yalf.api.Level;

/**
 * A sample page of a {@link PacketFile}. A decision on it updates the state of its file.
 */
public class PacketSample implements IPacketSample {

	private final PacketFile packetFile;

	private final int index;

	/**
	 * Every sample starts in review until a decision is made.
	 */
	private EnumSampleState state = EnumSampleState.INREVIEW;

	public PacketSample(PacketFile packetFile, int index) {
		super();
		this.packetFile = packetFile;
		this.index = index;
	}

	@Override
	public void accept() {
		setState(EnumSampleState.ACCEPTED);
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public IPacketFile getPacketFile() {
		return packetFile;
	}

	@Override
	public EnumSampleState getState() {
		return state;
	}

	protected void logInfo() {
		packetFile.getLog().log(Level.INFO,
				PACKAGE.Messages.getString("PacketSample.Log.Sample", index + 1, getState())); //$NON-NLS-1$
	}

	@Override
	public void reject() {
		setState(EnumSampleState.REJECTED);
	}

	protected void setState(EnumSampleState state) {
		this.state = state;
		packetFile.getLog().log(Level.INFO,
				PACKAGE.Messages.getString("PacketSample.Log.Sample", index + 1, state)); //$NON-NLS-1$
		// Runs after the assignment, so the file sees the sample's new state when it recomputes
		// its own.
		packetFile.updateStateFromSample(this);
	}

}
