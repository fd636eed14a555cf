/*
 * Places samples at random pages, optionally after fixed cover samples at the first and last
 * pages. createSamplesBasic adds the cover samples through createSamplesLinear, then
 * createSamplesRandom draws random pages, first for each file and then for the packet as a whole.
 * A draw that hits a used page moves forward, wrapping around, to the next free page. Packet-wide
 * page indices are mapped to a file and a local page by summing the selected files' page counts.
 */
package de.obvara.stage.sampling.packet.sampling;

import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.model.PacketFile;
import de.obvara.stage.sampling.packet.model.PacketSample;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Iterator;
import java.util.Random;

public class RandomSamplingStrategy extends ComplexSamplingStrategy {

	public static final String PREFS_SAMPLES_INCLUDECOVERPACKET = "samplesIncludeCoverPacket";

	public static final String PREFS_SAMPLES_INCLUDECOVERPACKETFILE = "samplesIncludeCoverPacketFile";

	/**
	 * Cover samples at the packet's ends are on by default; per-file cover samples take precedence
	 * when both options are set.
	 */
	private boolean includeCoverPacket = true;

	private boolean includeCoverPacketFile = false;

	/**
	 * Maps a packet-wide page index to a file-local one: with selected files of 3 and 5 pages,
	 * index 4 falls in the second file as page 1. Returns null past the last page or when that
	 * page cannot be sampled.
	 */
	protected PacketSample createSamplePage(Packet packet, int page)
			throws IOException {
		int pageCount = 0;
		for (IPacketFile packetFile : (Iterable<IPacketFile>) (Iterable) IterableTools
				.in(packet.getSelectedPacketFiles())) {
			int pageStart = pageCount;
			pageCount += ((PacketFile) packetFile).getPageCount();
			if (page < pageCount) {
				// potential sample in this packetfile
				return createSamplePage((PacketFile) packetFile, page
						- pageStart);
			}
		}
		return null;
	}

	/**
	 * Tries indices from start up to end, then wraps around to 0 up to start. Returns the first
	 * new sample, or null if no page can be sampled.
	 */
	protected PacketSample createSamplePageRetry(Packet packet, int start,
			int end) throws IOException {
		PacketSample result = null;
		for (int i = start; result == null;) {
			if (i >= end) {
				if (start == 0) {
					// retry does not make sense here
					return null;
				}
				return createSamplePageRetry(packet, 0, start);
			}
			result = createSamplePage(packet, i++);
		}
		return result;
	}

	/**
	 * Same wrap-around search, limited to one file's pages.
	 */
	protected PacketSample createSamplePageRetry(PacketFile packetFile,
			int start, int end) {
		PacketSample result = null;
		for (int i = start; result == null;) {
			if (i >= end) {
				if (start == 0) {
					// retry does not make sense here
					return null;
				}
				return createSamplePageRetry(packetFile, 0, start);
			}
			result = createSamplePage(packetFile, i++);
		}
		return result;
	}

	@Override
	protected void createSamplesBasic(Packet packet, int pageCountTotal)
			throws IOException {
		int samplesMinPacket = getSamplesMinPacket();
		int samplesPercentPacket = getSamplesPercentPacket();
		int samplesMinFile = getSamplesMinFile();
		int samplesPercentFile = getSamplesPercentFile();

		// create special packet and packetfile samples if requested
		if (isIncludeCoverPacketFile()) {
			// always create a linear sample at front and end of each file
			createSamplesLinear(packet, pageCountTotal, false, 0, 0, 1, 0);
			// Packet quotas of 0 with a per-file minimum of 1 give each file one sample from the
			// front, in the call above, and one from the back here.
			createSamplesLinear(packet, pageCountTotal, true, 0, 0, 1, 0);
		} else if (isIncludeCoverPacket()) {
			// always create a linear sample at front and end of the packet
			// (linear among packet files)
			createSamplesLinear(packet, pageCountTotal, false, 1, 0, 0, 0);
			// A packet minimum of 1 with file quotas of 0 makes the first pass add nothing. The
			// second pass then samples the first free page of the first file and, here, the last
			// free page of the last file.
			createSamplesLinear(packet, pageCountTotal, true, 1, 0, 0, 0);
		}
		// The random quotas are counted separately, so cover samples add to them rather than
		// counting toward them.
		createSamplesRandom(packet, pageCountTotal, samplesMinPacket,
				samplesPercentPacket, samplesMinFile, samplesPercentFile);
	}

	protected int createSamplesRandom(Packet packet, int pageCountTotal,
			int samplesMinPacket, int samplesPercentPacket, int samplesMinFile,
			int samplesPercentFile) throws IOException {
		packet.getLog().log(Level.DEBUG, "create random samples");
		Random random = new Random(System.currentTimeMillis());
		// one pass to get an even distribution over files
		int pageCount = 0;
		int packetFileCount = 0;
		int pagesRequired = (pageCountTotal * samplesPercentPacket + 99) / 100;
		if (pagesRequired < samplesMinPacket) {
			pagesRequired = samplesMinPacket;
		}
		packet.getLog().debug("required samples for packet " + pagesRequired);
		Iterator iterator = packet.getSelectedPacketFiles();
		while (iterator.hasNext()) {
			PacketFile packetFile = (PacketFile) iterator.next();
			int pagesFoundInFile = 0;
			int pagesRequiredInFile = (packetFile.getPageCount()
					* samplesPercentFile + 99) / 100;
			if (pagesRequiredInFile < samplesMinFile) {
				pagesRequiredInFile = samplesMinFile;
			}
			// The positive page count is required because Random.nextInt throws on a bound of
			// zero.
			while (pagesFoundInFile < pagesRequiredInFile
					&& packetFile.getPageCount() > 0) {
				PacketSample sample = createSamplePageRetry(packetFile, random
						.nextInt(packetFile.getPageCount()), packetFile
						.getPageCount());
				if (sample != null) {
					pagesFoundInFile++;
					pageCount++;
				} else {
					// Null means every page in the file is taken or barred, so the loop leaves
					// this file.
					break;
				}
			}
			packetFileCount++;
		}
		// fill up the samples required for the packet
		while (pageCount < pagesRequired) {
			// Packet-wide draws continue until the quota is met, counting the per-file samples
			// made above. A null result ends the loop when no page is left.
			PacketSample sample = createSamplePageRetry(packet, random
					.nextInt(pageCountTotal), pageCountTotal);
			if (sample != null) {
				pageCount++;
			} else {
				break;
			}
		}
		packet.getLog().debug("created samples for packet " + pageCount);
		return pageCount;
	}

	public boolean isIncludeCoverPacket() {
		return includeCoverPacket;
	}

	public boolean isIncludeCoverPacketFile() {
		return includeCoverPacketFile;
	}

	@Override
	public void preferencesRestore(IPreferences preferences) {
		super.preferencesRestore(preferences);
		setIncludeCoverPacket(preferences.getBoolean(
				PREFS_SAMPLES_INCLUDECOVERPACKET, isIncludeCoverPacket()));
		setIncludeCoverPacketFile(preferences.getBoolean(
				PREFS_SAMPLES_INCLUDECOVERPACKETFILE,
				isIncludeCoverPacketFile()));
	}

	public void setIncludeCoverPacket(boolean includeCoverPacket) {
		this.includeCoverPacket = includeCoverPacket;
	}

	public void setIncludeCoverPacketFile(boolean includeCoverPacketFile) {
		this.includeCoverPacketFile = includeCoverPacketFile;
	}

}
