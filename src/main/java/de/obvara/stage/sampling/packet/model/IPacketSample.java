package de.obvara.stage.sampling.packet.model;

/**
 * A page of a packet file chosen for review.
 */
public interface IPacketSample {

	/**
	 * Accept the page.
	 */
	public void accept();

	/**
	 * The page index within the file, starting at 0.
	 */
	public int getIndex();

	public IPacketFile getPacketFile();

	public EnumSampleState getState();

	/**
	 * Reject the page; this rejects its file and so the packet.
	 */
	public void reject();

}
