/*
 * Reviews two directory packets, each with a PNG and a three-page PDF, sampled as configure sets
 * it: front only, linear, at least 3 pages a packet. Four pages and a minimum of 3 give three
 * sample pages, indexes 0 to 2. In p1 the test checks navigation, then accepts each page until the
 * packet turns ACCEPTED. In p2 it rejects the first page and answers the dialog with Yes, which
 * rejects the packet and moves its files to rejected.
 */
package de.obvara.stage.sampling.document;

import static de.obvara.stage.sampling.SamplingFixture.pdf;
import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.EnumPacketState;
import de.obvara.stage.sampling.packet.model.EnumSampleState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.virtualimage.PacketEntry;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample pages of a packet are reviewed in the packet viewer: accepting all pages
 * accepts the packet, rejecting a page rejects the packet.
 */
class PacketReviewTest {

	/**
	 * Opens the packet and waits until the viewer shows a page, since the page is null until then.
	 */
	private static PacketViewer open(SamplingStation station, String name) throws Exception {
		PacketViewer viewer = station.openPacket(name);
		waitFor(() -> viewer.getCurrentPage());
		return viewer;
	}

	/**
	 * Index of the current sample page, counted from 0.
	 */
	private static int index(PacketViewer viewer) {
		return ((PacketViewerPage) viewer.getCurrentPage()).getIndex();
	}

	@Test
	void acceptedPagesAcceptAndARejectedPageRejectsThePacket(@TempDir File root) throws Exception {
		SamplingFixture.configure(root, DirPacketImplementation.class);
		for (String name : new String[] { "p1", "p2" }) {
			new File(root, "input/" + name).mkdirs();
			png(new File(root, "input/" + name + "/a.png"));
			pdf(new File(root, "input/" + name + "/b.pdf"), 3);
		}
		SamplingStation station = SamplingStation.open();
		try {
			PacketViewer viewer = open(station, "p1");
			IPacket packet = viewer.getPacket();
			// Three sample pages, so the last page has index 2.
			station.ui(viewer::selectLastPage);
			assertEquals(2, index(viewer));
			station.ui(viewer::selectPreviousPage);
			assertEquals(1, index(viewer));
			station.ui(viewer::selectFirstPage);
			assertEquals(0, index(viewer));
			// Each accept moves on to the next sample page, which the index check at the top of
			// the loop relies on.
			for (int i = 0; i < 3; i++) {
				assertEquals(i, index(viewer));
				station.press(viewer::getToolDialog, "Accept page");
			}
			waitFor(() -> packet.getState() == EnumPacketState.ACCEPTED);
			// All three sample pages accepted, which the test expects to mark the whole packet as
			// processed OK.
			assertEquals(3, packet.getTotalSampleAcceptedCount());
			assertTrue(packet.isProcessOK());

			PacketViewer viewer2 = open(station, "p2");
			IPacket packet2 = viewer2.getPacket();
			// doPageReject opens the modal "Reject packet" dialog, so it runs through later; ui
			// would block until its 20 s timeout.
			station.later(viewer2::doPageReject);
			station.answer("Reject packet", "Yes");
			// Once the dialog has closed, the current page's sample is REJECTED.
			assertEquals(EnumSampleState.REJECTED,
					((PacketEntry) ((PacketViewerPage) viewer2.getCurrentPage()).getImpl()).getSample().getState());
			waitFor(() -> packet2.isClosed());
			assertEquals(EnumPacketState.REJECTED, packet2.getState());
			// Rejection moves the whole packet, so the unsampled-page PDF b.pdf is found under
			// rejected as well.
			assertTrue(new File(root, "rejected/p2/b.pdf").isFile());
			waitFor(() -> !new File(root, "input/p2").exists());
		} finally {
			station.close();
		}
	}
}
