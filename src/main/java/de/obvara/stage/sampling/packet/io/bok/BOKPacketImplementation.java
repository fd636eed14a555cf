/*
 * Reads packets described by a text file with a configurable extension, ".bok" by default: its
 * first two lines hold the client id and packet name, and each further non-empty line names a
 * packet file or, after an asterisk, an attachment. hookPacketDecorate reads only the two header
 * lines to name the packet; hookPacketLoad skips them, adds files and attachments, then has the
 * sampling strategy create samples. Publishing writes an empty ".ok" marker beside each packet
 * file's work file and schedules the packet's work file for clean-up, and closing a published
 * packet deletes its log file. Saving and validation do nothing.
 */
package de.obvara.stage.sampling.packet.io.bok;

import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.EnumPacketState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.string.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.function.Function;

public class BOKPacketImplementation extends CommonPacketImplementation {

	public static final String PREFS_EXTENSION = "extension";

	private String extension = ".bok";

	@Override
	public void close(Packet packet) {
		super.close(packet);
		if (packet.getState() == EnumPacketState.PUBLISHED) {
			packet.getLogFile().delete();
		}
	}

	@Override
	protected FileFilter createFileFilter() {
		return new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// Only the file name is lower-cased, so a mixed-case extension such as ".BOK"
				// would match nothing, while "A.BOK" matches ".bok".
				return pathname.isFile() && pathname.getName().toLowerCase().endsWith(getExtension());
			}
		};
	}

	protected void createOkFile(IPacketFile packetFile) throws IOException {
		File workFile = packetFile.getWorkFile();
		String fileName = FileTools.getBaseName(workFile);
		FileTools.createEmptyFile(new File(workFile.getParent(), fileName + ".ok"));
	}

	@Override
	protected Function<Packet, CommonPacketTrackingState> createPacketTrackingStateFactory() {
		// Each packet gets its own tracking state, bound to this implementation.
		return packet -> new BOKPacketTrackingState(BOKPacketImplementation.this, packet);
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * <ol>
	 * <li>1st line = id/clientID
	 * <li>2nd line = packet name
	 * </ol>
	 */
	@Override
	protected void hookPacketDecorate(Packet packet) throws IOException {
		File bokFile = packet.getBaseFile();
		try (BufferedReader reader = new BufferedReader(new FileReader(bokFile))) {
			String clientID = reader.readLine();
			// An empty file fails with "client id missing" and a one-line file with "packet name
			// missing"; lines "4711" and "batch7" give the name "4711-batch7".
			if (clientID == null) {
				throw new IOException("client id missing");
			}
			String packetName = reader.readLine();
			if (packetName == null) {
				throw new IOException("packet name missing");
			}
			packet.setName(clientID + "-" + packetName);
		}
	}

	/**
	 * The bok contains the packet content:
	 *
	 * <ol>
	 * <li>1st line = id/clientID
	 * <li>2nd line = packet name
	 * <li>each further non-empty line names a packet file, or, if it starts
	 * with * (asterisk), an attachment relative to the packet directory
	 * </ol>
	 */
	@Override
	protected void hookPacketLoad(Packet packet) throws IOException {
		File bokFile = packet.getBaseFile();
		try (BufferedReader reader = new BufferedReader(new FileReader(bokFile))) {
			// The header lines are read and discarded here, since hookPacketDecorate already used
			// them.
			reader.readLine(); // client id
			reader.readLine(); // packet name
			String line = reader.readLine();
			while (line != null) {
				String name = line.trim();
				if (!StringTools.isEmpty(name)) {
					if (name.startsWith("*")) {
						// The asterisk and surrounding blanks are dropped, so "* notes/a.txt"
						// becomes "notes/a.txt", resolved against the packet directory.
						name = name.substring(1).trim();
						File attachment = FileTools.resolvePath(packet.getBaseDirectory(), name);
						// An attachment such as "../x.txt" that resolves outside the packet
						// directory fails the whole load.
						if (!isInsideDirectory(packet.getBaseDirectory(), attachment)) {
							throw new IOException("attachment '" + name + "' outside packet directory");
						}
						packet.addAttachment(attachment, false);
					} else {
						packet.addPacketFile(packet.createPacketFile(name));
					}
				}
				line = reader.readLine();
			}
		}
		// Samples are created only after every packet file and attachment has been added.
		getEnvironment().getSamplingStrategy().createSamples(packet);
	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String basePath = directory.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Adding the separator keeps a directory /data/pk from admitting /data/pk2/x; equality
		// admits the directory itself.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

	@Override
	public void preferencesRestore() {
		super.preferencesRestore();
		// A stored extension replaces the current one, which is kept when no preference exists.
		setExtension(getPreferences().get(PREFS_EXTENSION, getExtension()));
	}

	@Override
	public void publish(IPacket packet) throws IOException {
		// create ok files for all files
		for (IPacketFile packetFile : packet.getPacketFiles()) {
			// If one marker cannot be created, the remaining files get none and the work file is
			// not scheduled for clean-up.
			createOkFile(packetFile);
		}
		// and schedule the work file for clean up
		packet.addCleanUp(packet.getWorkFile());
	}

	@Override
	public void save(IPacket packet) throws IOException {
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Override
	public void validate(IPacket packet) throws IOException {
	}

}
