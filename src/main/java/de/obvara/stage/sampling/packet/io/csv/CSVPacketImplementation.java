/*
 * Handles packets whose base file holds a CSV metadata block. The monitor's filter selects files
 * by extension, decoration parses each file into packet files and may prefix the packet name,
 * loading hands the packet to the environment's sampling strategy, and publishing writes a .jpl
 * file and an empty .ok file beside each work file. The extension is ".rdy" until
 * preferencesRestore reads a stored value.
 */
package de.obvara.stage.sampling.packet.io.csv;

import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.EnumPacketState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.string.StringTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

/**
 * The implementation for CSV packet files.
 * 
 *
 */
public class CSVPacketImplementation extends CommonPacketImplementation {

	/**
	 * Only the file name is lowercased before matching, so "A.RDY" matches ".rdy", while an
	 * extension containing capitals matches no file.
	 */
	public static final String DEFAULT_EXTENSION = ".rdy";

	/**
	 * Preference key for the extension; when it is absent, preferencesRestore keeps the current
	 * value.
	 */
	public static final String PREFS_EXTENSION = "extension";

	private String extension = DEFAULT_EXTENSION;

	@Override
	public void close(Packet packet) {
		super.close(packet);
		// Only published packets lose their log file; the result of the delete is ignored.
		if (packet.getState() == EnumPacketState.PUBLISHED) {
			packet.getLogFile().delete();
		}
	}

	@Override
	protected FileFilter createFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile()
						&& file.getName().toLowerCase().endsWith(getExtension());
			}
		};
	}

	/**
	 * Writes a UTF-8 file beside the work file, under its base name, overwriting any existing one,
	 * with one key=value line per metadata entry ended by CRLF. Example: metadata {Scan_AP=AP2}
	 * with base name "a" gives "a.jpl" containing "Scan_AP=AP2\r\n".
	 */
	protected void createJplFile(IPacketFile packetFile) throws IOException {
		File workFile = packetFile.getWorkFile();
		String baseName = FileTools.getBaseName(workFile);
		File jplFile = new File(workFile.getParent(), baseName + ".jpl"); //$NON-NLS-1$
		Map<String, String> metaData = packetFile.getMetaData();
		try (Writer writer = new OutputStreamWriter(new BufferedOutputStream(
				new FileOutputStream(jplFile, false)), StandardCharsets.UTF_8)) {
			for (Map.Entry<String, String> entry : metaData.entrySet()) {
				writer.write(entry.getKey());
				writer.write("="); //$NON-NLS-1$
				writer.write(entry.getValue());
				writer.write("\r\n"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Creates an empty marker named after the work file's base name plus ".ok".
	 */
	protected void createOkFile(IPacketFile packetFile) throws IOException {
		File workFile = packetFile.getWorkFile();
		String baseName = FileTools.getBaseName(workFile);
		FileTools.createEmptyFile(new File(workFile.getParent(), baseName + ".ok")); //$NON-NLS-1$
	}

	@Override
	protected Function<Packet, CommonPacketTrackingState> createPacketTrackingStateFactory() {
		return (packet) -> new CSVPacketTrackingState(this, packet);
	}

	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * A hook to influence the packet attributes after basic import is performed.
	 * 
	 * @param packet
	 *          The import packet.
	 * @throws IOException
	 *           In case of IO problems
	 */
	@Override
	protected void hookPacketDecorate(Packet packet) throws IOException {
		CSVPacketParser parser = new CSVPacketParser(packet);
		File file = packet.getBaseFile();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			parser.parse(reader);
			// Only the first packet file's Scan_AP is used. Example: name "batch7" with Scan_AP
			// "AP2" becomes "AP2-batch7", and a name that already contains "AP2" is kept, so
			// decorating twice adds no second prefix.
			if (!packet.getPacketFiles().isEmpty()) {
				IPacketFile packetFile = packet.getPacketFiles().get(0);
				String scanAp = packetFile.getMetaData().get("Scan_AP"); //$NON-NLS-1$
				String name = packet.getName();
				if (!StringTools.isEmpty(scanAp) && !name.contains(scanAp)) {
					packet.setName(scanAp + "-" + name); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	protected void hookPacketLoad(Packet packet) throws IOException {
		// Requires setEnvironment to have been called before loading.
		getEnvironment().getSamplingStrategy().createSamples(packet);
	}

	@Override
	public void preferencesRestore() {
		super.preferencesRestore();
		setExtension(getPreferences().get(PREFS_EXTENSION, getExtension()));
	}

	@Override
	public void publish(IPacket packet) throws IOException {
		// Every .jpl file is written before any .ok file, so a failed .jpl write leaves the packet
		// with no .ok marker.
		for (IPacketFile packetFile : packet.getPacketFiles()) {
			createJplFile(packetFile);
		}
		for (IPacketFile packetFile : packet.getPacketFiles()) {
			createOkFile(packetFile);
		}
		packet.addCleanUp(packet.getWorkFile());
	}

	@Override
	public void save(IPacket packet) throws IOException {
	}

	/**
	 * @param extension
	 *          the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Override
	public void validate(IPacket packet) throws IOException {
	}

}
