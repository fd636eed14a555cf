/*
 * Drives the packet list view of a running station. Three one-image directory packets with fixed
 * modification times are detected. The filter field narrows them, column header clicks sort the
 * remaining rows, and the "Open" button opens the selected packet in the viewer. onPacketView and
 * onPacketClose are then called directly to check the environment's active packets. Table rows
 * carry their IPacket as data, which rows reads back on the UI thread.
 */
package de.obvara.stage.sampling.ui;

import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.swt.Controls;
import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.IPacket;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The packet list filters and sorts the waiting packets, opens the selected one, shows and
 * closes it.
 */
class PacketListTest {

	@Test
	void filtersSortsOpensShowsAndClosesPackets(@TempDir File root) throws Exception {
		SamplingFixture.configure(root, DirPacketImplementation.class).node("sampling").putBoolean("doSampling", false);
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		String[][] packets = { { "p1", "01.02.2024" }, { "p10", "15.12.2023" }, { "q2", "01.01.2024" } };
		for (String[] packet : packets) {
			File directory = new File(root, "input/" + packet[0]);
			directory.mkdirs();
			png(new File(directory, "a.png"));
			// The time is set after the image is written, since adding a file changes a
			// directory's modification time; p10 ends up the oldest and p1 the newest.
			directory.setLastModified(format.parse(packet[1]).getTime());
		}
		SamplingStation station = SamplingStation.open();
		try {
			PacketList list = station.viewPart(PacketList.class);
			SamplingEnvironment environment = SamplingEnvironment.get();
			waitFor(() -> environment.getPackets().size() == 3);
			// The typed "P1" is kept as "p1" and matches p1 and p10 but not q2.
			station.ui(() -> list.cFilterPattern.setText("P1"));
			assertEquals("p1", environment.getFilterPattern());
			Control control = (Control) list.getComponent().getImpl();
			Table table = station.ui(() -> Controls.find(control, Table.class).get(0));
			// Filtering is applied to the table later, so the row count is polled.
			waitFor(() -> rows(station, table).size() == 2);
			// By name p1 comes before p10; by time the older p10 comes first.
			assertEquals(List.of("p1", "p10"), sortedBy(station, table, "Name"));
			assertEquals(List.of("p10", "p1"), sortedBy(station, table, "Time"));

			IPacket p1 = environment.getPackets().stream().filter(p -> p.getName().equals("p1")).findFirst().get();
			station.ui(() -> {
				for (TableItem item : table.getItems()) {
					// Rows are matched by identity, since their data is the packet object itself.
					if (item.getData() == p1) {
						table.setSelection(item);
						table.notifyListeners(SWT.Selection, null);
					}
				}
			});
			station.press(() -> list.getComponent().getImpl(), "Open");
			PacketViewer viewer = station.viewPart(PacketViewer.class);
			// The viewer holds the very packet that was selected.
			assertSame(p1, viewer.getPacket());
			station.ui(() -> list.onPacketView(p1));
			// Viewing the packet makes it the one active packet.
			assertEquals(1, station.ui(() -> environment.getActivePackets().size()));
			station.ui(() -> list.onPacketClose(p1));
			// Closing finishes in the background, so the test polls until the packet is closed and
			// no packet is active.
			waitFor(() -> p1.isClosed() && environment.getActivePackets().isEmpty());
		} finally {
			station.close();
		}
	}

	private static List<String> rows(SamplingStation station, Table table) {
		return station.ui(() -> {
			List<String> names = new ArrayList<>();
			for (TableItem item : table.getItems()) {
				names.add(((IPacket) item.getData()).getName());
			}
			return names;
		});
	}

	/**
	 * Click the header of the column <code>title</code> and return the rows.
	 */
	private static List<String> sortedBy(SamplingStation station, Table table, String title) {
		station.ui(() -> {
			for (TableColumn column : table.getColumns()) {
				if (title.equals(column.getText())) {
					// A Selection event on the column header is what the list sorts on; a title
					// that matches no column leaves the order unchanged.
					column.notifyListeners(SWT.Selection, null);
				}
			}
		});
		return rows(station, table);
	}
}
