/*
 * Opens a station with one waiting directory packet and automatic opening off. It opens the
 * preferences dialog from the packet list, ticks "Open packets automatically", reads the page
 * tree's top-level titles and confirms with OK. After the commit the environment reports automatic
 * opening, and the viewer shows p1 without the test opening it. The dialog is found by that
 * checkbox label, its OK button by the dialog button id in the button's data.
 */
package de.obvara.stage.sampling.ui;

import static de.obvara.stage.sampling.SamplingFixture.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.swt.Controls;
import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preferences dialog opened from the packet list's toolbar holds the pages of the
 * station and of the program's other parts; a commit takes effect at once (here: opening packets
 * automatically opens the waiting packet).
 */
class SamplingPreferencesTest {

	@Test
	void aCommittedPageTakesEffect(@TempDir File root) throws Exception {
		SamplingFixture.configure(root, DirPacketImplementation.class).node("sampling").putBoolean("doSampling", false);
		new File(root, "input/p1").mkdirs();
		png(new File(root, "input/p1/a.png"));
		SamplingStation station = SamplingStation.open();
		try {
			PacketList list = station.viewPart(PacketList.class);
			// The packet must be detected first, so it is waiting when automatic opening is
			// switched on.
			SamplingFixture.waitFor(() -> SamplingEnvironment.get().getPackets().size() == 1);
			// Automatic opening starts off, so the packet shown at the end comes from the commit.
			assertFalse(SamplingEnvironment.get().isAutoOpen());
			station.press(() -> list.getComponent().getImpl(), "Preferences");
			Shell dialog = station.shell(shell -> Controls.find(shell, Button.class).stream()
					.anyMatch(button -> "Open packets automatically".equals(button.getText())));
			List<String> pages = station.ui(() -> {
				for (Button button : Controls.find(dialog, Button.class)) {
					if ("Open packets automatically".equals(button.getText())) {
						// Only the check state is set and no event is sent; the value takes effect
						// through OK.
						button.setSelection(true);
					}
				}
				// Only the tree's top-level items are read, in their shown order.
				return Stream.of(Controls.find(dialog, Tree.class).get(0).getItems()).map(TreeItem::getText)
						.collect(Collectors.toList());
			});
			// answer presses the button with the OK id, which commits the pages and closes the
			// dialog.
			station.answer(dialog, button -> Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()));
			// The titles were read before the dialog closed and are compared only now.
			assertEquals(List.of("Sampling station", "Directories", "Sampling", "Directory packets", "BOK packets",
					"CSV packets", "PKCS#11", "BNotK", "Gears"), pages);
			assertTrue(SamplingEnvironment.get().isAutoOpen());
			assertEquals("p1", station.viewPart(PacketViewer.class).getPacket().getName());
		} finally {
			station.close();
		}
	}
}
