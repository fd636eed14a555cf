/*
 * Drives a running station from the "Sign" button to a verified signature. The test token's
 * PKCS#11 module is written into the preferences, and a one-image directory packet is created with
 * sampling off. The wizard's pages are stepped through with simulated selection events queued by
 * station.later. The test then polls until the packet reaches PROCESSED. It then checks the
 * detached signature written next to the image with Bouncy Castle against the token's certificate,
 * and checks that publishing is allowed.
 */
package de.obvara.stage.sampling.packet.model;

import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.swt.Controls;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.ui.PacketInfo;
import de.obvara.stage.security.device.pkcs11.common.PKCS11Environment;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Sign" signs the files of an accepted packet with the device and key chosen in the signing
 * wizard (the test's SoftHSM token): the detached signature becomes an attachment of the file.
 */
class PacketSignTest {

	/**
	 * Choose the first row of the page's table that <code>row</code> accepts and press the button
	 * <code>id</code>.
	 */
	private static void choose(Shell shell, Predicate<String> row, int id) {
		// Selects, in each visible table, the first row whose text the predicate accepts and fires
		// Selection. setSelection alone sends no event in SWT, so the page's listeners would not
		// react.
		for (Table table : Controls.find(shell, Table.class)) {
			if (table.isVisible()) {
				Stream.of(table.getItems()).filter(item -> row.test(item.getText())).findFirst().ifPresent(item -> {
					table.setSelection(item);
					table.notifyListeners(SWT.Selection, null);
				});
			}
		}
		for (Button button : Controls.find(shell, Button.class)) {
			// Buttons are found by the dialog button id kept in their data. Only the first enabled
			// match is pressed, and the method returns there.
			if (Integer.valueOf(id).equals(button.getData()) && button.isEnabled()) {
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
	}

	@Test
	void signsTheFilesWithTheChosenKey(@TempDir File root) throws Exception {
		// The device id finds the wizard row whose text starts with it followed by " (".
		String device = SoftHsmToken.getDevice().getId();
		// the token's module as the program's PKCS#11 preferences name it
		PreferencesFactory.get().getRoot().node("com.cabaret.prefs.security.common/pkcs11")
				.node(PKCS11Environment.PREFS_MODULES).node("softhsm").put("module", SoftHsmToken.LIBRARY);
		// With sampling off the packet has no samples and starts accepted, as signing needs.
		SamplingFixture.configure(root, DirPacketImplementation.class).node("sampling").putBoolean("doSampling", false);
		new File(root, "input/p1").mkdirs();
		png(new File(root, "input/p1/a.png"));
		SamplingStation station = SamplingStation.open();
		try {
			Packet packet = (Packet) station.openPacket("p1").getPacket();
			PacketInfo info = station.viewPart(PacketInfo.class);
			station.press(() -> info.getComponent().getImpl(), "Sign");
			// The wizard is the shell with a non-empty title and a Next button, which sets it
			// apart from the station's main window.
			Shell wizard = station.shell(shell -> !shell.getText().isEmpty() && Controls.find(shell, Button.class)
					.stream().anyMatch(button -> Integer.valueOf(IDialogConstants.NEXT_ID).equals(button.getData())));
			station.later(() -> {
				// The first page takes the token's row and goes Next; on the second page any row
				// is accepted and Finish is pressed.
				choose(wizard, text -> text.startsWith(device + " ("), IDialogConstants.NEXT_ID);
				choose(wizard, text -> true, IDialogConstants.FINISH_ID);
			});
			// Signing runs in the background, so the packet state is polled until it is PROCESSED.
			waitFor(() -> packet.getState() == EnumPacketState.PROCESSED);
			IPacketFile file = packet.getPacketFiles().get(0);
			assertEquals(EnumFileState.PROCESSED, file.getState());
			// The signature is stored beside the image under the image's name with ".p7s"
			// appended.
			File signature = new File(root, "input/p1/a.png.p7s");
			assertTrue(file.hasAttachment(signature));
			// The signature is detached, so CMSSignedData receives the image content separately;
			// the first signer's signature is then checked.
			SignerInformation signer = new CMSSignedData(new CMSProcessableFile(new File(root, "input/p1/a.png")),
					Files.readAllBytes(signature.toPath())).getSignerInfos().getSigners().iterator().next();
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(SoftHsmToken.getCertificate())));
			// A signed packet may be published.
			assertTrue(packet.isPublishOK());
		} finally {
			// The station is closed in finally, so a failed assertion does not leave it running
			// for later tests.
			station.close();
		}
	}
}
