package de.obvara.stage.sampling.packet.model;

import static de.obvara.stage.sampling.SamplingFixture.png;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.SamplingStation;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.ui.PacketInfo;

import java.io.File;
import java.nio.file.Files;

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
 * SAM8: "Sign" signs the files of an accepted packet with the device and key chosen in the signing
 * wizard (the test's SoftHSM token): the detached signature becomes an attachment of the file.
 */
class PacketSignTest {

	/**
	 * Choose the first row of the page's table and press the button <code>id</code>.
	 */
	private static void choose(Shell shell, int id) {
		for (Table table : SamplingStation.find(shell, Table.class)) {
			if (table.isVisible() && table.getItemCount() > 0) {
				table.setSelection(0);
				table.notifyListeners(SWT.Selection, null);
			}
		}
		for (Button button : SamplingStation.find(shell, Button.class)) {
			if (Integer.valueOf(id).equals(button.getData())) {
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
	}

	@Test
	void signsTheFilesWithTheChosenKey(@TempDir File root) throws Exception {
		SoftHsmToken.getDevice();
		SamplingFixture.configure(root, DirPacketImplementation.class).node("sampling").putBoolean("doSampling", false);
		new File(root, "input/p1").mkdirs();
		png(new File(root, "input/p1/a.png"));
		SamplingStation station = SamplingStation.open();
		try {
			Packet packet = (Packet) SamplingStation.openPacket("p1").getPacket();
			PacketInfo info = station.viewPart(PacketInfo.class);
			station.whenShell(shell -> shell.getText().isEmpty() == false
					&& SamplingStation.find(shell, Button.class).stream()
							.anyMatch(button -> Integer.valueOf(IDialogConstants.NEXT_ID).equals(button.getData())),
					shell -> {
						choose(shell, IDialogConstants.NEXT_ID);
						choose(shell, IDialogConstants.FINISH_ID);
					});
			station.press(() -> info.getComponent().getImpl(), "Sign");
			waitFor(() -> packet.getState() == EnumPacketState.PROCESSED);
			IPacketFile file = packet.getPacketFiles().get(0);
			assertEquals(EnumFileState.PROCESSED, file.getState());
			File signature = new File(root, "input/p1/a.png.p7s");
			assertTrue(file.hasAttachment(signature));
			SignerInformation signer = new CMSSignedData(new CMSProcessableFile(new File(root, "input/p1/a.png")),
					Files.readAllBytes(signature.toPath())).getSignerInfos().getSigners().iterator().next();
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(SoftHsmToken.getCertificate())));
			assertTrue(packet.isPublishOK());
		} finally {
			station.close();
		}
	}
}
