/*
 * Selects a share of a packet's files, counts their pages, then lets a subclass place page samples
 * using quotas held here. createSamples runs these steps in order: createSampleFiles marks files
 * selected, computePageCount fills in missing page counts for the selected files, and a subclass's
 * createSamplesBasic adds samples, usually through createSamplesLinear and createSamplePage. Each
 * quota is a minimum count combined with a percentage that is rounded up, and the larger of the
 * two applies. A packet with no pages, or one that ends up with no samples, is set ACCEPTED.
 */
package de.obvara.stage.sampling.packet.sampling;

import com.cabaret.document.unknown.UnknownDocument;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IPagedDocument;
import de.obvara.stage.sampling.packet.model.EnumPacketState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.model.PacketFile;
import de.obvara.stage.sampling.packet.model.PacketSample;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Iterator;
import java.util.Random;

/**
 * A strategy that allows complex parameterization.
 * 
 */
public abstract class ComplexSamplingStrategy extends CommonSamplingStrategy {

	public static final String PREFS_SAMPLES_FILES_MIN = "samplesFilesMin";

	public static final String PREFS_SAMPLES_FILES_PERCENT = "samplesFilesPercent";

	public static final String PREFS_SAMPLES_MIN_FILE = "samplesMinFile";

	public static final String PREFS_SAMPLES_MIN_PACKET = "samplesMinPacket";

	public static final String PREFS_SAMPLES_PERCENT_FILE = "samplesPercentFile";

	public static final String PREFS_SAMPLES_PERCENT_PACKET = "samplesPercentPacket";

	public static final String PREFS_SAMPLES_MIN = "samplesMin";

	public static final String PREFS_SAMPLES_ODDONLY = "samplesOddOnly";

	public static final String PREFS_SAMPLES_PERCENT = "samplesPercent";

	/**
	 * Minimum number and percentage of the packet's files to select; createSampleFiles uses the
	 * larger of the two, capped at the file count.
	 */
	private int filesMin = 1;

	private int filesPercent = 100;

	private int samplesMinFile = 0;

	private int samplesMinPacket = 2;

	private int samplesPercentFile = 0;

	private int samplesPercentPacket = 2;

	/**
	 * When set, createSamplePage rejects odd zero-based page indices, so only indices 0, 2, 4 and
	 * so on are sampled.
	 */
	private boolean oddOnly = false;

	/**
	 * Sums the page counts of the selected files, computing a count only where a file still holds
	 * zero. A paged document reports its own count, an unrecognised document stays at zero, and
	 * any other document counts as one page. A failure to open the file counts as zero and logs a
	 * warning. Files left at zero are opened again on every call.
	 */
	protected int computePageCount(Packet packet) {
		int pageCountTotal = 0;
		for (PacketFile packetFile : (Iterable<PacketFile>) (Iterable) IterableTools
				.in(packet.getSelectedPacketFiles())) {
			if (packetFile.getPageCount() == 0) {
				IDocument document = null;
				try {
					document = createDocument(packetFile);
					if (document instanceof IPagedDocument) {
						IPagedDocument pagedDocument = (IPagedDocument) document;
						packetFile.setPageCount(pagedDocument.getPageCount());
					} else if (document instanceof UnknownDocument) {
						// if we are unable to detect the document type
						// correctly, we must resort to foolproof 0 page
						packetFile.setPageCount(0);
					} else {
						packetFile.setPageCount(1);
					}
				} catch (Exception e) {
					packetFile.setPageCount(0);
					packet.getLog().warn(
							"Exception creating page count for '"
									+ packetFile.getName() + "' ("
									+ e.getMessage() + ")");
				} finally {
					if (document != null) {
						document.release(null);
					}
				}
			}
			packet.getLog().info(
					"# of pages in file " + packetFile.getName() + ": "
							+ packetFile.getPageCount());
			pageCountTotal += packetFile.getPageCount();
		}
		packet.getLog().log(Level.INFO, "# of pages in packet: " + pageCountTotal);
		return pageCountTotal;
	}

	protected IDocument createDocument(PacketFile packetFile)
			throws IOException {
		return DocumentTools.createFromLocator(
				new FileLocator(packetFile.getWorkFile()), Args.create());
	}

	/**
	 * Returns the file at index, or null if it is already selected, so a caller never selects the
	 * same file twice.
	 */
	protected PacketFile createSampleFile(Packet packet, int index) {
		PacketFile result = (PacketFile) packet.getPacketFiles().get(index);
		if (result.isSelected()) {
			return null;
		}
		return result;
	}

	/**
	 * Scans from start up to end for an unselected file, then wraps around to scan from 0 up to
	 * start. For example, with 5 files and start 3 it tries 3, 4, then 0, 1, 2. Returns null when
	 * every file is selected; the start == 0 check keeps the wrap from recursing over an empty
	 * range.
	 */
	protected PacketFile createSampleFileRetry(Packet packet, int start, int end) {
		PacketFile result = null;
		for (int i = start; result == null;) {
			if (i >= end) {
				if (start == 0) {
					// retry does not make sense here
					return null;
				}
				return createSampleFileRetry(packet, 0, start);
			}
			result = createSampleFile(packet, i++);
		}
		return result;
	}

	/**
	 * Randomly marks files selected until the required count is reached, and returns how many
	 * files it newly selected. Required is the file percentage rounded up, raised to filesMin and
	 * then capped at the file count: 7 files at 30 percent give (210 + 99) / 100 = 3.
	 */
	protected int createSampleFiles(Packet packet) {
		int minSamples = getFilesMin();
		int percentSamples = getFilesPercent();

		int size = packet.getPacketFiles().size();
		int required = (size * percentSamples + 99) / 100;
		if (required < minSamples) {
			required = minSamples;
		}
		if (required > size) {
			required = size;
		}
		packet.getLog().debug("required sample documents " + required);
		Random random = new Random(System.currentTimeMillis());

		int i = 0;
		while (i < required) {
			PacketFile packetFile = createSampleFileRetry(packet, random
					.nextInt(size), size);
			// Null means no unselected file is left, so fewer files than required may be selected.
			if (packetFile == null) {
				break;
			}
			i++;
			packetFile.setSelected(true);
		}
		packet.getLog().debug("created sample documents " + i);
		return i;
	}

	/**
	 * Adds a sample for the zero-based page unless the odd-only rule excludes it or the page
	 * already has a sample. In both of those cases it returns null, which tells callers to move on
	 * to another page.
	 */
	protected PacketSample createSamplePage(PacketFile packetFile, int page) {
		if (isOddOnly() && ((page % 2) == 1)) {
			return null;
		}
		if (packetFile.containsSample(page)) {
			return null;
		}
		packetFile.getPacket().getLog().debug(
				"create sample for file '" + packetFile.getName() + "', page "
						+ page);
		PacketSample sample = new PacketSample(packetFile, page);
		packetFile.addSample(sample);
		return sample;
	}

	@Override
	public void createSamples(IPacket packet) throws IOException {
		Packet myPacket = (Packet) packet;
		packet.getLog().debug("create samples");

		createSampleFiles(myPacket);
		// Pages are counted only after selection, because computePageCount looks only at selected
		// files.
		int pageCountTotal = computePageCount(myPacket);
		if (pageCountTotal == 0) {
			// no way to create a sample
			packet.getLog().debug("no samples available");
			myPacket.setState(EnumPacketState.ACCEPTED);
			return;
		}

		createSamplesBasic(myPacket, pageCountTotal);
		if (!myPacket.hasSamples()) {
			// no way to create a sample
			myPacket.setState(EnumPacketState.ACCEPTED);
		}
	}

	/**
	 * The actual creation of samples after generic pre computation
	 * 
	 * @param packet
	 * @param pageCountTotal
	 * @throws IOException
	 */
	protected abstract void createSamplesBasic(Packet packet, int pageCountTotal)
			throws IOException;

	/**
	 * Adds samples by walking the selected files and their pages from the front, or from the back
	 * when reverse is set, and returns how many samples this call added. The first pass gives each
	 * file its own quota. The second pass goes through the files again in the same order until the
	 * packet quota is met. Pages that are already sampled or barred by the odd-only rule are
	 * skipped and not counted.
	 */
	protected int createSamplesLinear(Packet packet, int pageCountTotal,
			boolean reverse, int samplesMinPacket, int samplesPercentPacket,
			int samplesMinFile, int samplesPercentFile) throws IOException {
		packet.getLog().log(Level.DEBUG, "create linear samples");

		// one pass to get an even distribution over files
		int samplesFound = 0;
		// Packet quota is the percentage of all pages rounded up, and at least samplesMinPacket:
		// 250 pages at 2 percent give (500 + 99) / 100 = 5.
		int pagesRequired = (pageCountTotal * samplesPercentPacket + 99) / 100;
		if (pagesRequired < samplesMinPacket) {
			pagesRequired = samplesMinPacket;
		}
		packet.getLog().debug("required samples for packet " + pagesRequired);
		Iterator iterator;
		if (reverse) {
			iterator = packet.getSelectedPacketFilesReverse();
		} else {
			iterator = packet.getSelectedPacketFiles();
		}
		while (iterator.hasNext()) {
			PacketFile packetFile = (PacketFile) iterator.next();
			int pagesFoundInFile = 0;
			int pageStart = 0;
			int pagesRequiredInFile = (packetFile.getPageCount()
					* samplesPercentFile + 99) / 100;
			if (pagesRequiredInFile < samplesMinFile) {
				pagesRequiredInFile = samplesMinFile;
			}
			// Stops when the file quota is met or the file runs out of pages, so a short file can
			// give fewer samples than its quota.
			while ((pagesFoundInFile < pagesRequiredInFile)
					&& (pageStart < packetFile.getPageCount())) {
				int page;
				if (reverse) {
					// Reverse maps step 0 to the last page: with 10 pages the order is 9, 8, 7 and
					// so on.
					page = packetFile.getPageCount() - 1 - pageStart;
				} else {
					page = pageStart;
				}
				PacketSample sample = createSamplePage(packetFile, page);
				if (sample != null) {
					samplesFound++;
					pagesFoundInFile++;
				}
				pageStart++;
			}
		}
		// second pass to fill up the samples required for the packet
		if (reverse) {
			iterator = packet.getSelectedPacketFilesReverse();
		} else {
			iterator = packet.getSelectedPacketFiles();
		}
		// Runs only while the packet quota is unmet. Because it restarts at each file's first or
		// last page, pages taken in the first pass are skipped and the next free ones are used.
		while ((samplesFound < pagesRequired) && iterator.hasNext()) {
			PacketFile packetFile = (PacketFile) iterator.next();
			int pagesRequiredInFile = (packetFile.getPageCount()
					* samplesPercentFile + 99) / 100;
			if (pagesRequiredInFile < samplesMinFile) {
				pagesRequiredInFile = samplesMinFile;
			}
			int pagesFound = 0;
			int pageStart = 0;
			while ((samplesFound < pagesRequired)
					&& (pageStart < packetFile.getPageCount())) {
				int page;
				if (reverse) {
					page = packetFile.getPageCount() - 1 - pageStart;
				} else {
					page = pageStart;
				}
				PacketSample sample = createSamplePage(packetFile, page);
				if (sample != null) {
					samplesFound++;
					pagesFound++;
				}
				pageStart++;
			}
		}
		packet.getLog().log(Level.DEBUG, "created samples for packet " + samplesFound);
		return samplesFound;
	}

	public int getFilesMin() {
		return filesMin;
	}

	public int getFilesPercent() {
		return filesPercent;
	}

	public int getSamplesMinFile() {
		return samplesMinFile;
	}

	public int getSamplesMinPacket() {
		return samplesMinPacket;
	}

	public int getSamplesPercentFile() {
		return samplesPercentFile;
	}

	public int getSamplesPercentPacket() {
		return samplesPercentPacket;
	}

	public boolean isOddOnly() {
		return oddOnly;
	}

	@Override
	public void preferencesRestore(IPreferences preferences) {
		super.preferencesRestore(preferences);
		setOddOnly(preferences.getBoolean(PREFS_SAMPLES_ODDONLY, isOddOnly()));
		setFilesMin(preferences.getInt(PREFS_SAMPLES_FILES_MIN, getFilesMin()));
		setFilesPercent(preferences.getInt(PREFS_SAMPLES_FILES_PERCENT,
				getFilesPercent()));
		// PREFS_SAMPLES_MIN is read first and its result is the default for
		// PREFS_SAMPLES_MIN_PACKET, so the latter wins when both keys are present. The two percent
		// keys below work the same way.
		setSamplesMinPacket(preferences.getInt(PREFS_SAMPLES_MIN,
				getSamplesMinPacket()));
		setSamplesMinPacket(preferences.getInt(PREFS_SAMPLES_MIN_PACKET,
				getSamplesMinPacket()));
		setSamplesMinFile(preferences.getInt(PREFS_SAMPLES_MIN_FILE,
				getSamplesMinFile()));
		setSamplesPercentPacket(preferences.getInt(PREFS_SAMPLES_PERCENT,
				getSamplesPercentPacket()));
		setSamplesPercentPacket(preferences.getInt(PREFS_SAMPLES_PERCENT_PACKET,
				getSamplesPercentPacket()));
		setSamplesPercentFile(preferences.getInt(PREFS_SAMPLES_PERCENT_FILE,
				getSamplesPercentFile()));
	}

	@Override
	public void preferencesStore(IPreferences preferences) {
		super.preferencesStore(preferences);
	}

	public void setFilesMin(int filesMin) {
		this.filesMin = filesMin;
	}

	public void setFilesPercent(int filesPercent) {
		this.filesPercent = filesPercent;
	}

	public void setOddOnly(boolean oddOnly) {
		this.oddOnly = oddOnly;
	}

	public void setSamplesMinFile(int samplesMinFile) {
		this.samplesMinFile = samplesMinFile;
	}

	public void setSamplesMinPacket(int samplesMinPacket) {
		this.samplesMinPacket = samplesMinPacket;
	}

	public void setSamplesPercentFile(int samplesPercentFile) {
		this.samplesPercentFile = samplesPercentFile;
	}

	public void setSamplesPercentPacket(int samplesPercentPacket) {
		this.samplesPercentPacket = samplesPercentPacket;
	}

}
