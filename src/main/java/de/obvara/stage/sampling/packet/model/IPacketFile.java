package de.obvara.stage.sampling.packet.model;

import de.obvara.document.model.IDocument;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A PacketFile represents one electronic file within a {@link IPacket}.
 */
public interface IPacketFile extends IAttributeSupport, INotificationSupport,
		IPresentationSupport {

	/**
	 * Fired with ATTR_WORKFILE whenever PacketFile.setWorkFile replaces the work file.
	 */
	public static final Attribute ATTR_WORKFILE = new Attribute("workFile");
	/**
	 * Fired only when PacketFile.setState actually changes the state.
	 */
	public static final Attribute ATTR_STATE = new Attribute("state");
	/**
	 * PacketFile sets this to TRUE when the file cannot be opened as a document and the unknown
	 * document type is used instead.
	 */
	public static final Attribute ATTR_DEFECTIVE = new Attribute("defective");

	/**
	 * Add an attachment to the file.
	 * 
	 * @param file
	 * @param rename
	 *            If <true> rename an attachment to the file
	 *            {@link #getName()}. This will help to group attachments of a
	 *            specific file.
	 */
	public void addAttachment(File file, boolean rename);

	/**
	 * Create a document object on the work file of this packet.
	 * 
	 * @return A document object on the work file of this packet.
	 */
	public IDocument createDocument(boolean accessWorkFile) throws IOException;

	/**
	 * The input file. It never changes, unlike the work file, which starts out equal to it and is
	 * replaced by copies or signed output.
	 */
	public File getBaseFile();

	/**
	 * Return a map of metadata.
	 * 
	 * @return A map of metadata.
	 */
	public Map<String, String> getMetaData();

	/**
	 * Human processable file name.
	 * 
	 * @return file name
	 */
	public String getName();

	public IPacket getPacket();

	public int getPageCount();

	public List<IPacketSample> getSamples();

	public EnumFileState getState();

	/**
	 * Equals getBaseFile() until the file is copied or signed.
	 */
	public File getWorkFile();

	/**
	 * Returns <code>true</code> if file is a valid file of this packet.
	 * 
	 * @param file
	 * 
	 * @return Return <code>true</code> if file is a valid file of this packet.
	 * @throws IOException
	 */
	public boolean hasAttachment(File file) throws IOException;

	/**
	 * @return <code>true</code> if this {@link IPacketFile} has any samples.
	 */
	public boolean hasSamples();

	public void removeAttachment(File file);
}
