/*
 * Runs FolderSignerAction on a temporary folder of two files, against a GearsServer with Basic
 * sign-in and a presets named "folder". The folder is supplied by a RequestFile handler. The
 * closing confirmation is put into a queue, and the test waits on that queue before checking the
 * result. Each file must end up in finished/ beside a detached CMS signature, and the presets'
 * configuration must have reached the server.
 */
package de.obvara.security.device.gears.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.conversation.GearsReplyStageHandlers;
import de.obvara.security.device.gears.device.GearsDeviceInstaller;
import de.obvara.security.device.gears.device.GearsDevicePreferences;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.stubs.gears.GearsServer;
import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.RequestFile;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.preferences.IPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The files of a folder are signed at the stand-in server into finished/, with the sources
 * moved beside their signatures.
 */
class FolderSignerActionTest {

	@TempDir
	Path folder;

	@Test
	void signFolder() throws Exception {
		// A fresh profile directory keeps preferences of other runs out.
		System.setProperty("de.obvara.profile", Files.createTempDirectory("gears").toString());
		// The server is closed even when an assertion fails.
		try (GearsServer server = new GearsServer(0)) {
			server.addUser("alice", "secret");
			// The device preferences are written before the installer bean is created below.
			IPreferences prefs = GearsDevicePreferences.get().getPreferences();
			prefs.put("url", server.getUrl());
			prefs.put("useBasicAuth", "true");
			prefs.put("basicAuthQualifiedUserName", "alice");
			prefs.put("basicAuthPassword", Secret.hide("secret".toCharArray()).getEncoded());
			// the beans of beans.xml
			BeanContainer.get().createBean("gearsDeviceProvider", GearsDeviceProvider.class.getName(), null);
			BeanContainer.get().createBean("gearsReplyStageHandlers", GearsReplyStageHandlers.class.getName(), null);
			BeanContainer.get().createBean("gearsDeviceInstaller", GearsDeviceInstaller.class.getName(), null);
			GearsSignerPresets presets = new GearsSignerPresets();
			presets.setName("folder");
			presets.setSignerConfiguration("{\"profile\": \"detached\"}");
			presets.register();
			Files.writeString(folder.resolve("a.txt"), "first");
			Files.writeString(folder.resolve("b.txt"), "second");
			// With capacity 1, add throws IllegalStateException if a second confirmation arrives
			// while the first is still queued.
			BlockingQueue<String> prompts = new ArrayBlockingQueue<>(1);
			ActivityEnvironment.get().registerActivityHandler(RequestFile.class, new IActivityHandler() {
				@Override
				public <R> void activityEnter(IActivity<R> activity) {
					((RequestFile) activity).finish(folder.toString());
				}
			});
			ActivityEnvironment.get().registerActivityHandler(RequestConfirmation.class, new IActivityHandler() {
				@Override
				public <R> void activityEnter(IActivity<R> activity) {
					prompts.add(((RequestConfirmation<?>) activity).getMessage().getString());
					// Cancelling the confirmation answers it, so the action is not left waiting.
					activity.cancel(false);
				}
			});

			FolderSignerAction action = new FolderSignerAction();
			action.setPresets("folder");
			action.perform(null);

			// Waits at most 30 seconds for the confirmation; on timeout poll returns null and the
			// assertion fails.
			assertEquals("The files of the folder are signed.", prompts.poll(30, TimeUnit.SECONDS));
			assertEquals(Map.of("profile", "detached"), server.getLastRequest().getConfiguration());
			for (String name : new String[] { "a.txt", "b.txt" }) {
				File source = folder.resolve("finished").resolve(name).toFile();
				// The source must have been moved out of the folder.
				assertFalse(folder.resolve(name).toFile().exists(), name);
				// The moved source is the detached content of name.p7s, so the signature has to
				// verify over the file's bytes.
				CMSSignedData signature = new CMSSignedData(new CMSProcessableByteArray(Files.readAllBytes(source.toPath())),
						Files.readAllBytes(folder.resolve("finished").resolve(name + ".p7s")));
				assertTrue(signature.getSignerInfos().iterator().next()
						.verify(new JcaSimpleSignerInfoVerifierBuilder().build(server.getCertificate())));
			}
			// The moved content is compared byte for byte with what was written.
			assertArrayEquals("first".getBytes(StandardCharsets.UTF_8),
					Files.readAllBytes(folder.resolve("finished").resolve("a.txt")));
		}
	}

}
