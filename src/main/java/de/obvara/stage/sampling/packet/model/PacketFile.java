/*
 * Tracks one input file of a packet: its base file and attachments, a work file and work
 * attachments that copying, moving and signing can replace, its samples sorted by index, metadata
 * and a state. Adding a sample recomputes the state while the file is in review, and every state
 * change is passed to the owning packet through updateStateFromFile. Changes are reported to an
 * object session when one is bound. saveState copies the state, metadata, work file, work locator
 * and work attachments into a detached PacketFile, which restoreState writes back. basicClose
 * queues files for cleanup according to whether the packet state is final.
 */
package de.obvara.stage.sampling.packet.model;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ISaveStateSupport;
import de.obvara.tools.file.FileAttachmentTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.trusted.ITrustedLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.objectsession.IObjectSession;
import de.obvara.tools.objectsession.ObjectSessionException;
import de.obvara.tools.objectsession.ObjectSessionType;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.transaction.NoTransactionException;
import de.obvara.tools.transaction.file.FileSystemResource;
import de.obvara.tools.transaction.file.FileSystemResourceType;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PacketFile represents one electronic file within a Packet.
 */
public class PacketFile extends PacketModelObject implements IPacketFile,
		IPresentationSupport, ISaveStateSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Original paths of attachments found next to the base file; they stay as given even when the
	 * work copy is moved, and saveState and restoreState leave them out.
	 */
	private final List<File> baseAttachments = new ArrayList<File>();

	private boolean selected = false;

	private final AttributeMap attributes = new AttributeMap();

	private final Packet packet;

	private final File baseFile;

	private File workFile;

	/**
	 * Not final because basicCopy and restoreState replace the whole list rather than editing it.
	 */
	private List<File> workAttachments = new ArrayList<File>();

	private final String name;

	/**
	 * Null only while the constructor runs, which monitorChange takes as still creating the
	 * object.
	 */
	private EnumFileState state;

	/**
	 * A count of 0 is shown as "-" in getProgressLabel.
	 */
	private int pageCount = 0;

	private final List<PacketSample> samples;

	/**
	 * Null until basicHash runs, and createDocument(false) reads it as it is.
	 */
	private ILocator baseLocator;

	/**
	 * lastModified of baseFile at the time this object is created
	 */
	private final long lastModified;

	/**
	 * Set to the same locator as baseLocator by basicHash, and carried through saveState and
	 * restoreState.
	 */
	private ILocator workLocator;

	private final Map<String, String> metaData = new HashMap<String, String>();

	/**
	 * The work file starts as the base file, so the two stay equal until basicCopy or signing sets
	 * a new one; basicClose depends on that equality.
	 */
	public PacketFile(Packet packet, File baseFile, String name) {
		super();
		this.packet = packet;
		this.baseFile = baseFile;
		// Taken once here, so later changes to the base file on disk do not alter this value.
		this.lastModified = this.baseFile.lastModified();
		this.workFile = baseFile;
		this.name = name;
		this.samples = new ArrayList<PacketSample>();
		// Assigned directly rather than through setState, so the packet is not notified and no
		// change event fires.
		this.state = EnumFileState.ACCEPTED;
	}

	/**
	 * Add an attachment to the file.
	 * 
	 * @param file
	 * @param move
	 *            If <true> move the attachment to the work file.
	 */
	@Override
	public void addAttachment(File file, boolean move) {
		// The change is reported to the object session before either list is modified.
		String message = Msg.getString("PacketFile.Log.AddAttachment", //$NON-NLS-1$
				file.getAbsolutePath());
		getLog().log(Level.INFO, message);
		monitorChange();
		// The base list always records the path as passed in, whether or not it is moved below.
		if (!baseAttachments.contains(file)) {
			baseAttachments.add(file);
		}
		File workAttachment = file;
		if (move) {
			try {
				// The attachment is moved next to the work file and the returned new path is
				// registered for deletion if the transaction rolls back; the cast assumes the
				// bound resource is a FileSystemResource.
				workAttachment = FileAttachmentTools.moveAttachment(getBaseFile(), file, getWorkFile(), false);
				// ensure that the attachment (which has been moved) will be
				// deleted in rollback scenarios
				((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(workAttachment);
			} catch (IOException e) {
				// On failure the original path remains the work attachment and the error is only
				// logged, not thrown.
				getLog().warn("can't move attachment '" + file + "'");
			}
		}
		// Skips duplicates, so adding the same file twice keeps one entry.
		if (!workAttachments.contains(workAttachment)) {
			workAttachments.add(workAttachment);
		}
	}

	/**
	 * Sorts the whole list by ascending index after each add, so indices added as 3 then 1 end up
	 * as 1, 3; the file state is then recomputed.
	 */
	public void addSample(PacketSample sample) {
		samples.add(sample);
		Collections.sort(samples, new Comparator<IPacketSample>() {
			@Override
			public int compare(IPacketSample o1, IPacketSample o2) {
				return o1.getIndex() - o2.getIndex();
			}
		});
		updateStateFromSample(sample);
	}

	/**
	 * For a final packet state the base file and base attachments are queued for cleanup;
	 * otherwise the work file and work attachments are, unless the work file is still the base
	 * file.
	 */
	protected void basicClose() {
		if (getPacket().getState().isFinal()) {
			packet.addCleanUp(getBaseFile());
			packet.addCleanUpAll(getBaseAttachments());
		} else {
			// do not delete a shared workfile!
			if (getWorkFile().equals(getBaseFile())) {
				// Returning here also keeps the work attachments out of cleanup.
				return;
			}
			packet.addCleanUp(getWorkFile());
			packet.addCleanUpAll(getWorkAttachments());
		}
	}

	/**
	 * Target path: an absolute base file keeps only its name, a relative one keeps its relative
	 * path; "/scan/a.pdf" becomes target/a.pdf and "in/a.pdf" becomes target/in/a.pdf.
	 */
	protected void basicCopy(File targetDirectory) throws IOException {
		File workFile = getWorkFile();
		File newWorkFile;
		if (getBaseFile().isAbsolute()) {
			newWorkFile = new File(targetDirectory, getBaseFile().getName());
		} else {
			newWorkFile = new File(targetDirectory, getBaseFile().getPath());
		}
		// if newWorkFile is already there no need to do anything
		if (newWorkFile.equals(workFile)) {
			return;
		}
		// The cast requires the owning packet to be a Packet.
		boolean keepLastModified = ((Packet) getPacket())
				.isKeepLastModified();
		// The new work file is set before anything is copied, so it points at the target even if
		// the copy below fails.
		setWorkFile(newWorkFile);
		IOException error = null;
		try {
			// Attachments move from the old work file to the new one, and each resulting path is
			// registered for deletion on rollback.
			workAttachments = FileAttachmentTools.moveAttachments(workFile,
					getWorkAttachments(), newWorkFile, false, keepLastModified);
			for (File attachment : workAttachments) {
				// ensure that the attachment (which has been copied) will be
				// deleted in rollback scenarios
				((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(attachment);
			}
		} catch (IOException ex) {
			// remember the error, the file copy is still attempted
			error = ex;
		}
		// The file copy is tried even when moving attachments failed; if both fail, the copy's
		// exception replaces the first one.
		try {
			FileTools.copyFile(workFile, newWorkFile);
			// ensure that the file (which has been copied) will be deleted in
			// rollback scenarios
			((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(newWorkFile);
		} catch (IOException ex) {
			error = ex;
		}
		// The error is thrown only after both steps were attempted.
		if (error != null) {
			throw error;
		}
	}

	/**
	 * Resolves a locator for the absolute base path through the environment's locator factory; the
	 * work locator shares the same object.
	 */
	protected void basicHash() throws IOException {
		/*
		 * work with the original locator, restore to work with file will happen
		 * before first use of a file
		 */
		baseLocator = createLocator(getBaseFile().getAbsolutePath());
		workLocator = baseLocator;
	}

	/**
	 * Linear scan over all samples, comparing indices.
	 */
	public boolean containsSample(int index) {
		for (IPacketSample sample : samples) {
			if (sample.getIndex() == index) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Attachments found for the base file are added without moving them; a null result adds
	 * nothing.
	 */
	protected void createAttachments() {
		List attachments = createPacketFileAttachments();
		if (attachments != null) {
			for (File file : (List<File>) attachments) {
				addAttachment(file, false);
			}
		}
	}

	/**
	 * Uses the base locator unless accessWorkFile asks for a file locator on the work file; if
	 * reading fails the file is marked defective and opened as an unknown document type, and a
	 * second IOException propagates.
	 */
	@Override
	public IDocument createDocument(boolean accessWorkFile) throws IOException {
		ILocator fLocator = getBaseLocator();
		if (accessWorkFile) {
			fLocator = new FileLocator(getWorkFile());
		}
		try {
			return DocumentTools.createFromLocator(fLocator, Args.create());
		} catch (IOException ex) {
			// fall back to the unknown document type
			setAttribute(ATTR_DEFECTIVE, Boolean.TRUE);
			return DocumentTools.createFromLocator(
					"com.cabaret.document.unknown.UnknownDocumentType", //$NON-NLS-1$
					fLocator, Args.create());
		}

	}

	protected ILocator createLocator(String baseName) throws IOException {
		return SamplingEnvironment.get().getLocatorFactory()
				.createLocator(baseName);
	}

	/**
	 * Attachments are found by the file extensions the packet configures.
	 */
	protected List<File> createPacketFileAttachments() {
		return FileAttachmentTools.createAttachments(getBaseFile(), packet
				.getPacketFileAttachmentExtensions());
	}

	/**
	 * Does nothing unless the source locator is an ITrustedLocator.
	 */
	protected void ensureEqual(ILocator lFrom, ILocator lTo) throws IOException {
		if (lFrom instanceof ITrustedLocator) {
			((ITrustedLocator) lFrom).ensureEqual(lTo);
		}
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * Returns the live list, so callers' changes affect this object.
	 */
	public List<File> getBaseAttachments() {
		return baseAttachments;
	}

	@Override
	public File getBaseFile() {
		return baseFile;
	}

	public ILocator getBaseLocator() {
		return baseLocator;
	}

	public String getDescription() {
		return getTip();
	}

	@Override
	public String getIconName() {
		return getState().getIconName();
	}

	@Override
	public String getLabel() {
		// Label is the name, " - " and the state's string form.
		return getName() + " - " + getState(); //$NON-NLS-1$
	}

	protected long getLastModified() {
		return lastModified;
	}

	/**
	 * Messages go to the owning packet's logger.
	 */
	public ILogger getLog() {
		return getPacket().getLog();
	}

	@Override
	public Map<String, String> getMetaData() {
		// Returns the live map; putMetaData writes into the same map.
		return metaData;
	}

	public String getMetaData(String key) {
		return metaData.get(key);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IPacket getPacket() {
		return packet;
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Format is accepted/total/pages; with 2 of 5 samples accepted and a page count of 0 the
	 * result is "2/5/-".
	 */
	public String getProgressLabel() {
		int pC = 0;
		for (IPacketSample sample : samples) {
			if (sample.getState() == EnumSampleState.ACCEPTED) {
				pC++;
			}
		}
		String pages = Integer.toString(getPageCount());
		if (getPageCount() == 0) {
			pages = "-"; //$NON-NLS-1$
		}

		return pC + "/" + samples.size() + "/" + pages; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public List<IPacketSample> getSamples() {
		// Returns a copy, so callers cannot disturb the sorted sample list.
		return new ArrayList<IPacketSample>(samples);
	}

	@Override
	public EnumFileState getState() {
		return state;
	}

	public String getTip() {
		return getLabel();
	}

	protected List<File> getWorkAttachments() {
		return workAttachments;
	}

	@Override
	public File getWorkFile() {
		return workFile;
	}

	public ILocator getWorkLocator() {
		return workLocator;
	}

	/**
	 * Only work attachments are checked, compared with FileTools.equals rather than File.equals.
	 */
	@Override
	public boolean hasAttachment(File file) throws IOException {
		for (File attachment : workAttachments) {
			if (FileTools.equals(attachment, file)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasSamples() {
		return !samples.isEmpty();
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Logs the base file, each base attachment, then either a no-samples message or each sample's
	 * own log output.
	 */
	protected void logInfo() {
		String message = Msg.getString("PacketFile.Log.BaseFile", getBaseFile() //$NON-NLS-1$
				.getAbsolutePath());
		getLog().log(Level.INFO, message);
		if (getBaseAttachments() != null) {
			for (File file : getBaseAttachments()) {
				String attachmentMessage = Msg.getString(
						"PacketFile.Log.BaseFileAttachment", //$NON-NLS-1$
						new Object[] { file.getAbsolutePath() });
				getLog().log(Level.INFO, attachmentMessage);
			}
		}
		if ((samples == null) || samples.isEmpty()) {
			String sampleMessage = Msg
					.getString("PacketFile.Log.NoSamples"); //$NON-NLS-1$
			getLog().log(Level.INFO, sampleMessage);
		} else {
			for (PacketSample sample : samples) {
				sample.logInfo();
			}
		}
	}

	/**
	 * Reports this object to the object session bound to the current transaction; with no session
	 * only a debug line is written, and session errors or a missing transaction are swallowed.
	 */
	protected void monitorChange() {
		// as long as the state is null, we are still creating the file
		if (this.state == null) {
			return;
		}
		try {
			IObjectSession os = (IObjectSession) ObjectSessionType.get().getResource();
			if (os != null) {
				os.change(this);
			} else if (getLog().isLoggable(Level.DEBUG)) {
				getLog().log(Level.DEBUG, "unmonitored change");
			}
		} catch (ObjectSessionException e) {
			// ignore
		} catch (NoTransactionException e) {
			// no monitoring because outside of a transaction
		}
	}

	/**
	 * Merges into the existing map; keys already present are overwritten.
	 */
	public void putMetaData(Map<String, String> metaData) {
		this.metaData.putAll(metaData);
	}

	public void putMetaData(String key, String value) {
		this.metaData.put(key, value);
	}

	/**
	 * Removes by File.equals from both lists, so a moved work attachment, whose path differs from
	 * the base path, stays in the work list.
	 */
	@Override
	public void removeAttachment(File file) {
		String message = Msg.getString("PacketFile.Log.RemoveAttachment", //$NON-NLS-1$
				file.getAbsolutePath());
		getLog().log(Level.INFO, message);
		monitorChange();
		baseAttachments.remove(file);
		workAttachments.remove(file);
	}

	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * The memento must be a PacketFile from saveState; its attachment list is taken over directly,
	 * and a change event with no attribute fires afterwards.
	 */
	public void restoreState(Object memento) {
		PacketFile saveState = (PacketFile) memento;
		this.state = saveState.state;
		metaData.clear();
		metaData.putAll(saveState.metaData);
		this.workAttachments = saveState.workAttachments;
		this.workFile = saveState.workFile;
		this.workLocator = saveState.workLocator;
		triggerChanged(null, null, null);
	}

	/**
	 * The snapshot gets its own copy of the attachment list so later adds do not reach it;
	 * samples, page count and base attachments are not captured.
	 */
	public Object saveState() {
		PacketFile packetFile = new PacketFile(packet, baseFile, name);
		packetFile.state = state;
		packetFile.metaData.putAll(metaData);
		packetFile.workAttachments = new ArrayList<File>(workAttachments);
		packetFile.workFile = workFile;
		packetFile.workLocator = workLocator;
		return packetFile;
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A state equal to the current one is ignored; otherwise the packet is updated before
	 * listeners get the state event.
	 */
	public void setState(EnumFileState state) {
		if (this.state == state) {
			return;
		}
		monitorChange();
		this.state = state;
		packet.updateStateFromFile(this);
		triggerChanged(IPacketFile.ATTR_STATE, null, null);
	}

	/**
	 * Fires the work file event even when the same file is set again.
	 */
	public void setWorkFile(File file) {
		monitorChange();
		this.workFile = file;
		triggerChanged(ATTR_WORKFILE, null, null);
	}

	/**
	 * Outside review nothing changes; otherwise one REJECTED sample makes the file REJECTED and
	 * stops the scan, any INREVIEW or other state gives INREVIEW, and all ACCEPTED or no samples
	 * give ACCEPTED, e.g. ACCEPTED, INREVIEW gives INREVIEW.
	 */
	protected void updateStateFromSample(PacketSample sample) {
		// not interested unless in review phase
		if (!getState().isReview()) {
			return;
		}
		EnumFileState newState = EnumFileState.ACCEPTED;
		for (IPacketSample tmpSample : samples) {
			EnumSampleState sampleState = tmpSample.getState();
			if (sampleState == EnumSampleState.INREVIEW) {
				// INREVIEW is least important state
				newState = EnumFileState.INREVIEW;
			} else if (sampleState == EnumSampleState.ACCEPTED) {
				// do nothing
			} else if (sampleState == EnumSampleState.REJECTED) {
				// REJECTED is most important state
				newState = EnumFileState.REJECTED;
				break;
			} else {
				// INREVIEW is least important state
				newState = EnumFileState.INREVIEW;
			}
		}
		// Goes through setState, so the packet is told only when the state actually differs.
		setState(newState);
	}

}
