package de.obvara.stage.sampling.packet.io.dir;

import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.model.PacketFile;
import de.obvara.stage.sampling.packet.model.PacketFileModifiedComparator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Comparator;
import java.util.function.Function;

/**
 * A packet implementation for directory based packets.
 */
public class DirPacketImplementation extends CommonPacketImplementation {

	/**
	 * Preference keys read in preferencesRestore; the comparator key holds a class name, not an
	 * instance.
	 */
	public static final String PREFS_INPUTFILEMARKER = "inputFileMarker";
	public static final String PREFS_PUBLISHFILEMARKER = "publishFileMarker";
	public static final String PREFS_COMPARATOR = "comparator";

	private String inputFileMarker;
	/**
	 * Default ordering until preferencesRestore runs. Restore also falls back to this type when
	 * the key is empty or the class can't be created.
	 */
	private Comparator<PacketFile> comparator = new PacketFileModifiedComparator();
	private String publishFileMarker;

	@Override
	public void close(Packet packet) {
		// The marker is deleted only after the superclass has closed the packet. With no marker
		// configured, nothing is deleted.
		super.close(packet);
		if (!StringTools.isEmpty(getInputFileMarker())) {
			FileTools.deleteRecursively(new File(packet.getBaseDirectory(),
					getInputFileMarker()));
		}
	}

	@Override
	protected FileFilter createFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		};
	}

	@Override
	protected Function<Packet, CommonPacketTrackingState> createPacketTrackingStateFactory() {
		// Each packet gets its own tracking state bound to this implementation, so the state can
		// read the current input marker.
		return packet -> new DirPacketTrackingState(DirPacketImplementation.this, packet);
	}

	/**
	 * The comparator to sort {@link PacketFile}s within the packet.
	 * 
	 * @return The comparator to sort {@link PacketFile}s within the packet.
	 */
	public Comparator<PacketFile> getComparator() {
		return comparator;
	}

	/**
	 * The file name which marks a packet as ready for sampling.
	 * <p>
	 * Directory packets will not be sampled directly but the SLED packet
	 * processor has to wait until the packet is marked as ready for processing.
	 * This is done by creating an empty file with the marker name in the
	 * packet.
	 * 
	 * @return The file name used for ready-for-processing marking
	 */
	public String getInputFileMarker() {
		return inputFileMarker;
	}

	public String getPublishFileMarker() {
		return publishFileMarker;
	}

	@Override
	protected void hookPacketDecorate(Packet packet) throws IOException {
		// The comparator is set before delegating, so anything the superclass decoration triggers
		// already sees it.
		packet.setComparator(getComparator());
		super.hookPacketDecorate(packet);
	}

	@Override
	protected void hookPacketLoad(Packet packet) throws IOException {
		// Order matters: files are collected, then sorted with the comparator. Attachments are
		// created only once the file list is complete, and sampling runs last on the final order.
		loadListDirectory(packet, packet.getWorkDirectory(), "");
		packet.getLog().log(Level.DEBUG, "Sort Packet");
		packet.sortPacketFiles();
		packet.getLog().log(Level.DEBUG, "Attachments Packet");
		packet.createAttachments();
		packet.getLog().log(Level.DEBUG, "Sampling Packet");
		getEnvironment().getSamplingStrategy().createSamples(packet);
	}

	/**
	 * Recursively adds each remaining regular file as a packet file named by its path relative to
	 * the starting directory, with '/' as separator, e.g. 'a/b/x.pdf'.
	 */
	protected void loadListDirectory(Packet packet, File directory, String prefix)
			throws IOException {
		File[] files = directory.listFiles();
		for (File file : files) {
			// This check comes before the directory test, so a directory ending in ".lock" is
			// skipped with its whole content.
			if (file.getName().endsWith(".lock")) { //$NON-NLS-1$
				continue;
			}
			if (file.isDirectory()) {
				loadListDirectory(packet,  file, prefix
						+ file.getName() + "/"); //$NON-NLS-1$
			} else if (FileTools.isExtensionMatch(file,
					packet.getPacketFileAttachmentExtensions())) {
				// ignore page attachments
				continue;
			} else if (FileTools.isExtensionMatch(file,
					packet.getPacketAttachmentExtensions())) {
				// handle packet attachments later
				continue;
			} else if (file.getName().equals(getInputFileMarker())) {
				// The marker only signals readiness and is not packet content.
				continue;
			} else {
				packet.addPacketFile(packet.createPacketFile(prefix
						+ file.getName()));
			}
		}
	}

	@Override
	public void preferencesRestore() {
		super.preferencesRestore();
		// Despite the variable name, this is the comparator class name. An empty or absent value,
		// or a class that can't be created, yields PacketFileModifiedComparator.
		String postProcessorString = getPreferences().get(PREFS_COMPARATOR,
				null);
		if (StringTools.isEmpty(postProcessorString)) {
			setComparator(new PacketFileModifiedComparator());
		} else {
			try {
				setComparator((Comparator<PacketFile>) ObjectTools
						.createObject(postProcessorString, Comparator.class,
								this.getClass().getClassLoader()));
			} catch (ObjectCreationException e) {
				PACKAGE.Log.log(Level.WARN, "can't load comparator '"
						+ postProcessorString + "'", e);
				setComparator(new PacketFileModifiedComparator());
			}
		}
		// The current values act as defaults, so a key missing from the preferences keeps whatever
		// was set before.
		setInputFileMarker(getPreferences().get(PREFS_INPUTFILEMARKER,
				getInputFileMarker()));
		setPublishFileMarker(getPreferences().get(PREFS_PUBLISHFILEMARKER,
				getPublishFileMarker()));
	}

	@Override
	public void publish(IPacket packet) throws IOException {
		// Without a configured marker publishing does nothing; otherwise an empty marker file is
		// created in the work directory.
		if (StringTools.isEmpty(getPublishFileMarker())) {
			return;
		}
		FileTools.createEmptyFile(new File(packet.getWorkDirectory(),
				getPublishFileMarker()));
	}

	@Override
	public void save(IPacket packet) throws IOException {
		// nothing to be done here. This implementation works on the file
		// directly
	}

	/**
	 * The comparator to sort {@link PacketFile}s within the packet.
	 * 
	 * @param comparator
	 *            An implementation used to sort
	 */
	public void setComparator(Comparator<PacketFile> comparator) {
		this.comparator = comparator;
	}

	/**
	 * Set the string used to mark the packet to be ready for processing.
	 * <p>
	 * A SLED worker process will not process a packet until the appropriate
	 * marker file exists in the packet directory.
	 * 
	 * @param inputFileMarker
	 *            String to use for marking packets to be ready for processing
	 */
	public void setInputFileMarker(String inputFileMarker) {
		this.inputFileMarker = inputFileMarker;
	}

	public void setPublishFileMarker(String publishFileMarker) {
		this.publishFileMarker = publishFileMarker;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The implementation will throw an exception if there is any unexpected
	 * file. This usally happens if the expected structure of a packet is
	 * changed as results of bugs or external modifications.
	 */
	@Override
	public void validate(IPacket packet) throws IOException {
		// Validation walks the base directory, while loading walks the work directory.
		validateDirectory((Packet) packet, packet.getBaseDirectory(), ""); //$NON-NLS-1$
	}

	protected void validateDirectory(Packet packet, File directory,
			String prefix) throws IOException {
		File[] files = directory.listFiles();
		for (File file : files) {
			validateFile(packet, directory, prefix, file);
		}
	}

	/**
	 * Each file must match one rule: a lock, log or lck file, the input marker, a known packet
	 * file at this relative path, or an attachment of the packet or of one of its files. Anything
	 * else fails validation.
	 */
	protected void validateFile(Packet packet, File directory, String prefix, File file)
			throws IOException {
		if (file.getName().endsWith(".lock")) { //$NON-NLS-1$
			return;
		}
		if (file.getName().endsWith(".log")) { //$NON-NLS-1$
			return;
		}
		if (file.getName().endsWith(".lck")) { //$NON-NLS-1$
			return;
		}
		if (file.isDirectory()) {
			validateDirectory(packet, file, prefix
					+ file.getName() + "/"); //$NON-NLS-1$
			return;
		}
		if (FileTools.isExtensionMatch(file,
				packet.getPacketFileAttachmentExtensions())) {
			// ignore page attachments
			return;
		}
		if (FileTools.isExtensionMatch(file,
				packet.getPacketAttachmentExtensions())) {
			// ignore packet attachments
			return;
		}
		if (file.getName().equals(getInputFileMarker())) {
			return;
		}
		// The lookup uses the same prefix plus name form that loadListDirectory builds, so both
		// must form paths the same way.
		if (packet.getPacketFile(prefix + file.getName()) != null) {
			return;
		}
		if (packet.hasAttachment(file)) {
			return;
		}
		// Scans every packet file for each unmatched file, so the cost grows with both counts.
		for (IPacketFile packetFile : packet.getPacketFiles()) {
			if (packetFile.hasAttachment(file)) {
				return;
			}
		}
		throw new IOException("packet directory '" + directory.getAbsolutePath() + "' contains unexpected file '"
				+ file.getName() + "'");
	}
}
