package de.obvara.stage.sampling.packet.model;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.transaction.ITransaction;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A batch representing a set of physical paper sheets or electronic documents
 * to be scanned or imported.
 */
public interface IPacket extends IAttributeSupport, INotificationSupport,
		IPresentationSupport, IReporterSupport, IReferenceCounter {

	/**
	 * Attribute key under which the packet's state is stored.
	 */
	public final static Attribute ATTR_STATE = new Attribute("state");

	/**
	 * Activate this packet.
	 */
	public void activate();

	/**
	 * Add an attachment to the packet.
	 * 
	 * @param file
	 * @param rename
	 *            If <true> rename an attachment to the file {@link #getName()}.
	 *            This will help to group attachments of a specific file.
	 */
	public void addAttachment(File file, boolean rename);

	/**
	 * Add a temporary file that will be deleted when the packet is committed to
	 * the output directory.
	 * 
	 * @param file
	 */
	public void addCleanUp(File file);

	/**
	 * Try to cancel the task represented by name.
	 * 
	 * @param name
	 *            The name of the task.
	 * 
	 * @return <code>true</code> if the task could be cancelled.
	 */
	public boolean cancelActiveTask(String name);

	/**
	 * Cancels every task of the packet, where cancelActiveTask cancels one task by name.
	 */
	public void cancelTasks();

	public File getBaseDirectory();

	public File getBaseFile();

	/**
	 * Declares IOException because building a locator can touch the file system.
	 */
	public ILocator getBaseLocator() throws IOException;

	/**
	 * PacketFile writes its own log output through this log, so file and packet messages end up in
	 * one place.
	 */
	public ILogger getLog();

	public File getLogFile();

	public String getName();

	public List<IPacketFile> getPacketFiles();

	public IReporter getReporter();

	/**
	 * PacketFile reads isFinal() on this state to decide whether base or work files get cleaned up
	 * on close.
	 */
	public EnumPacketState getState();

	public String getTimestamp();

	public int getTotalPageCount();

	public int getTotalSampleAcceptedCount();

	public int getTotalSampleCount();

	public List<IPacketSample> getTotalSamples();

	public ITransaction getTransaction();

	/**
	 * Return the {@link File} that represents the directory where all packet
	 * samples are stored.
	 * 
	 * @return The {@link File} that represents the directory where all packet
	 *         samples are stored.
	 */
	public File getWorkDirectory();

	/**
	 * Return the {@link File} that represents the file that contains all data
	 * about packet samples (index, metadata, labels).
	 * 
	 * @return The {@link File} that represents the file that contains all data
	 *         about packet samples (index, metadata, labels).
	 */
	public File getWorkFile();

	/**
	 * Returns <code>true</code> if file is a valid file of this packet.
	 * 
	 * @param file
	 * 
	 * @return Return <code>true</code> if file is a valid file of this packet.
	 * 
	 * @throws IOException
	 */
	public boolean hasAttachment(File file) throws IOException;

	/**
	 * Returns a raw Future, so callers can wait for or cancel the work but get no declared result
	 * type.
	 */
	public Future hash();

	public boolean hasSamples();

	public boolean hasTasks();

	public boolean isClosed();

	public boolean isLocked();

	/**
	 * Each isXxxOK query is paired with the action of the same name (process, publish, reject,
	 * review).
	 */
	public boolean isProcessOK();

	public boolean isPublishOK();

	public boolean isRejectOK();

	public boolean isReviewOK();

	/**
	 * Lock the contents of the packet.
	 * 
	 * @throws IOException
	 */
	public boolean lock() throws IOException;

	/**
	 * Returns a Future, so opening may finish after this call returns.
	 */
	public Future open();

	public Future process();

	public Future publish();

	public Future reject();

	/**
	 * Remove a file from the packet.
	 * 
	 * @param file
	 */
	public void removeAttachment(File file);

	public void save() throws IOException;

	public void shutdown();

	public void unlock() throws IOException;

}
