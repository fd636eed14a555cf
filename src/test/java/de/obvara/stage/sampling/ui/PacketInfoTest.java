/*
 * Opens a station on a directory packet of a one-page PNG and a three-page PDF, with files ordered
 * by name. The test reads the packet info view through its SWT labels and file table. After moving
 * to the next page, the labels show the PDF's first page and the packet totals. Selecting the PNG
 * row turns the viewer back to that file. A default selection opens the file in the trusted
 * viewer. All widget access runs through station.ui, and state that settles later is polled with
 * waitFor.
 */
package de.obvara.stage.sampling.ui;

import static de.obvara.stage.sampling.SamplingFixture.pdf;
import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.trusted.viewer.TrustedViewer;

import de.obvara.swt.Controls;
import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.document.PacketViewerPage;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.PacketFileNameComparator;
import de.obvara.stage.sampling.virtualimage.PageDocumentType.PageDocument;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The packet info shows the packet, the file and the sample of the current page, lists the
 * files, turns the viewer to a file chosen there and opens a file in the trusted viewer.
 */
class PacketInfoTest {

	@Test
	void showsThePacketFileAndSampleAndOpensAFileTrusted(@TempDir File root) throws Exception {
		SamplingFixture.configure(root, DirPacketImplementation.class).node(DirPacketImplementation.class.getName())
				.put("comparator", PacketFileNameComparator.class.getName());
		File p1 = new File(root, "input/p1");
		p1.mkdirs();
		png(new File(p1, "a.png"));
		pdf(new File(p1, "b.pdf"), 3);
		SamplingStation station = SamplingStation.open();
		try {
			PacketViewer viewer = station.openPacket("p1");
			// The info view is read only after the viewer shows a first page.
			waitFor(() -> viewer.getCurrentPage());
			PacketInfo info = station.viewPart(PacketInfo.class);
			Control control = (Control) info.getComponent().getImpl();
			// In name order the first page is a.png, so the next page is the first of b.pdf's
			// three pages.
			station.ui(viewer::selectNextPage);
			waitFor(() -> labels(station, control).contains("Page 1 of 3: in review"));
			// The totals count 2 files and 1 + 3 = 4 pages.
			assertTrue(labels(station, control).contains("2 files, 4 pages, 3 samples, 0 accepted"));
			Table table = station.ui(() -> Controls.find(control, Table.class).get(0));
			TableItem png = station.ui(() -> {
				// The table has one row per file, the PNG first.
				assertEquals(2, table.getItemCount());
				return table.getItem(0);
			});
			assertEquals("a.png", station.ui(() -> ((IPacketFile) png.getData()).getName()));

			station.ui(() -> {
				table.setSelection(png);
				table.notifyListeners(SWT.Selection, null);
			});
			// Selecting the PNG row turns the viewer to page index 0, the PNG.
			waitFor(() -> ((PacketViewerPage) viewer.getCurrentPage()).getIndex() == 0);
			waitFor(() -> labels(station, control).contains("Page 1 of 1: in review"));

			// DefaultSelection, as from a double click or Enter, opens the selected file in the
			// trusted viewer.
			station.ui(() -> table.notifyListeners(SWT.DefaultSelection, null));
			TrustedViewer trusted = station.viewPart(TrustedViewer.class);
			// The trusted viewer holds the PNG as a one-page document.
			assertEquals(1, ((PageDocument) trusted.getDocument()).getPageCount());
			waitFor(() -> trusted.getCurrentPage());
		} finally {
			station.close();
		}
	}

	/**
	 * Gathers every label's text on the UI thread, so contains matches the exact text of one
	 * label.
	 */
	private static List<String> labels(SamplingStation station, Control control) {
		return station.ui(() -> Controls.find(control, Label.class).stream().map(Label::getText)
				.collect(Collectors.toList()));
	}
}
