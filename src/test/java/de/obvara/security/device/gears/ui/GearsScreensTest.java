/*
 * Drives the Gears SWT screens on a real Display. start() fills in and commits the preferences
 * page, adding a presets through its dialog; the tests then use the wizard, the call page viewer,
 * the service properties dialog and the service published over HTTP. Each path ends in a signature
 * from the shared GearsServer that verifies over DATA, plus a check of the configuration the
 * server received. Modal dialogs block the thread that opens them, so answer() queues a timer that
 * works the dialog's widgets. Every confirmation is recorded in acknowledged and then cancelled.
 */
package de.obvara.security.device.gears.ui;

import static de.obvara.swt.Controls.find;
import static de.obvara.swt.Controls.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.claptz.common.processor.ProcessorCall;
import com.cabaret.claptz.common.processor.ProcessorCallInstanceSpec;
import com.cabaret.claptz.common.properties.PropertiesTools;
import com.cabaret.claptz.common.wizard.swt.CommonWizardDialog;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.conversation.GearsReplyStageHandlers;
import de.obvara.security.device.gears.device.GearsDeviceInstaller;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.security.service.gears.GearsSignatureService;
import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.stubs.gears.GearsServer;
import de.obvara.swt.control.UserPasswordControl;
import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.infoset.ElementFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Gears screens open and their values reach the device at the stand-in server. Modal
 * dialogs are answered by a timer through their widgets.
 */
class GearsScreensTest {

	private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

	private static Display display;

	private static GearsServer server;

	private static GearsPagesFactory pages;

	/**
	 * Every confirmation message shown is recorded here; the presets dialog's JSON refusal is
	 * expected to be one.
	 */
	private static final List<String> acknowledged = new ArrayList<>();

	/**
	 * Call this before the call that opens the modal dialog, since that call returns only once the
	 * dialog closes.
	 */
	private static void answer(String title, Consumer<Shell> answer) {
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				// Looks for a visible shell with exactly this title; if none is open yet, the
				// runnable requeues itself every 50 ms until one appears.
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						answer.accept(shell);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	private static Button button(Control root, String label) {
		// Returns the first button whose text matches, or throws NoSuchElementException if none
		// does.
		return find(root, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
	}

	private static void check(Control root, String label) {
		Button button = button(root, label);
		// setSelection fires no event, so the listeners are notified by hand to run the page's
		// enabling logic.
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void select(Control root, String item) {
		Combo combo = find(root, Combo.class).get(0);
		// indexOf gives -1 for a missing item, and Combo.select ignores indexes out of range.
		combo.select(Arrays.asList(combo.getItems()).indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Sign with the Gears signer created from args; the signature must verify and the server must
	 * have got the configuration of the presets <code>profile</code>.
	 */
	private static void signWithPresets(IArgs args, String profile) throws Exception {
		ISigner signer = new GearsDigestSignerFactory().createInstance(args);
		verify(signer.sign(digestInfo()));
		assertEquals(Map.of("profile", profile), server.getLastRequest().getConfiguration());
	}

	private static byte[] digestInfo() throws Exception {
		return new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				MessageDigest.getInstance("SHA-256").digest(DATA)).getEncoded();
	}

	private static void verify(byte[] signature) throws Exception {
		assertTrue(new CMSSignedData(new CMSProcessableByteArray(DATA), signature).getSignerInfos().iterator().next()
				.verify(new JcaSimpleSignerInfoVerifierBuilder().build(server.getCertificate())));
	}

	private static GearsSignerPresets presets(String name) {
		GearsSignerPresets presets = new GearsSignerPresets();
		presets.setName(name);
		// The configuration names the presets itself, so "team" gives {"profile": "team"}, and
		// signWithPresets can tell which presets reached the server.
		presets.setSignerConfiguration("{\"profile\": \"" + name + "\"}");
		return presets;
	}

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("de.obvara.profile", Files.createTempDirectory("gears").toString());
		server = new GearsServer(0);
		server.addUser("alice", "secret");
		// the beans of beans.xml
		BeanContainer.get().createBean("gearsDeviceProvider", GearsDeviceProvider.class.getName(), null);
		BeanContainer.get().createBean("gearsReplyStageHandlers", GearsReplyStageHandlers.class.getName(), null);
		BeanContainer.get().createBean("gearsDeviceInstaller", GearsDeviceInstaller.class.getName(), null);
		pages = (GearsPagesFactory) BeanContainer.get().createBean("gearsPages", GearsPagesFactory.class.getName(), null);
		// The default presets is created from a parsed bean element, as a beans.xml entry would
		// create it, then named "standard", the name the wizard and the service dialog show first.
		String bean = "<bean id=\"gears-presets-default\" class=\"" + GearsSignerPresets.class.getName()
				+ "\" bean-id=\"gears-presets-default\"/>";
		((GearsSignerPresets) BeanContainer.get().createBean("gears-presets-default", GearsSignerPresets.class.getName(),
				ElementFactory.get().parse(new ByteArrayInputStream(bean.getBytes(StandardCharsets.UTF_8)))
						.getRootElement())).setName("standard");
		presets("team").register();
		ActivityEnvironment.get().registerActivityHandler(RequestConfirmation.class, new IActivityHandler() {
			@Override
			public <R> void activityEnter(IActivity<R> activity) {
				acknowledged.add(((RequestConfirmation<?>) activity).getMessage().getString());
				activity.cancel(false);
			}
		});
		display = new Display();
		// the preferences page: general and security tabs, a presets added through its properties page
		Shell shell = new Shell(display);
		GearsDigestSignerPreferencesPage page = (GearsDigestSignerPreferencesPage) pages.createPages().get(0);
		page.createControl(shell);
		page.basicUpdateView();
		// The first Text is the server URL.
		find(shell, Text.class).get(0).setText(server.getUrl());
		List<Text> texts = find(shell, Text.class);
		// The OAuth2 client id is the second-to-last Text; it is used to check enabling.
		Text oauth2ClientId = texts.get(texts.size() - 2);
		check(shell, "Sign in with OAuth2");
		assertTrue(oauth2ClientId.isEnabled());
		// Choosing user name and password must unselect OAuth2 and disable its client id.
		check(shell, "Sign in with user name and password");
		assertFalse(button(shell, "Sign in with OAuth2").getSelection());
		assertFalse(oauth2ClientId.isEnabled());
		find(shell, UserPasswordControl.class).get(0).setUserName("alice");
		find(shell, UserPasswordControl.class).get(0).setPassword("secret");
		// The first OK, with invalid JSON in the third Text, must be refused with a confirmation,
		// and the dialog stays open; the second OK, with valid JSON, closes it and adds "desk".
		answer("Signer presets", dialog -> {
			List<Text> fields = find(dialog, Text.class);
			fields.get(0).setText("desk");
			fields.get(2).setText("{\"profile\": }");
			press(dialog, IDialogConstants.OK_LABEL);
			fields.get(2).setText("{\"profile\": \"desk\"}");
			press(dialog, IDialogConstants.OK_LABEL);
		});
		// Opens the presets dialog modally; the answer queued above completes it.
		press(shell, "Add...");
		// The commit must succeed before the tests can sign with the URL, user and "desk".
		assertTrue(page.pageCommit());
		shell.dispose();
	}

	@AfterAll
	static void stop() {
		display.dispose();
		server.close();
	}

	/**
	 * The preferences page installed the default device with its URL and user, and its new presets
	 * (refused once for its invalid configuration) are registered.
	 */
	@Test
	void preferencesPageAndPresetsPage() throws Exception {
		// Exactly one confirmation, the JSON refusal, is expected here.
		assertEquals(1, acknowledged.size());
		assertTrue(acknowledged.get(0).contains("The configuration is not valid JSON."), acknowledged.get(0));
		// "desk" exists only through the dialog, so signing with it proves the commit.
		signWithPresets(Args.createNamed("presets", "desk"), "desk");
	}

	@Test
	void wizardSelectsPresets() throws Exception {
		IArgs args = Args.create();
		Shell shell = new Shell(display);
		GearsDigestSignerWizard wizard = new GearsDigestSignerWizardFactory().createInstance(args);
		CommonWizardDialog dialog = new CommonWizardDialog(shell, wizard);
		// Without blocking, open returns and the test drives the dialog directly.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals("standard", find(dialog.getShell(), Combo.class).get(0).getText());
		select(dialog.getShell(), "team");
		press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		assertEquals("team", wizard.getSelectedPresets().getName());
		// The args given to the wizard factory are reused to sign, so Finish must have written the
		// selection into them.
		signWithPresets(args, "team");
		shell.dispose();
	}

	@Test
	void callPageViewerSetsPresets() throws Exception {
		Shell shell = new Shell(display);
		GearsDigestSignerCallPageViewer viewer = new GearsDigestSignerCallPageViewer(shell, SWT.NONE);
		select(shell, "team");
		ProcessorCall call = viewer.getValue();
		assertEquals("team", call.getProcessorFactoryArgs().get("presets"));
		signWithPresets(call.getProcessorFactoryArgs(), "team");
		// Selecting the empty entry must remove the argument rather than keep an empty value.
		select(shell, "");
		assertFalse(viewer.getValue().getProcessorFactoryArgs().names().contains("presets"));
		// a new call without presets clears the selection, and the presets are listed once
		select(shell, "team");
		int items = find(shell, Combo.class).get(0).getItemCount();
		// A new call without presets must clear the selection, and the item count compared next
		// shows the presets are not listed twice.
		viewer.setValue(new ProcessorCallInstanceSpec(InstanceSpec.createNew(Object.class)));
		assertFalse(viewer.getValue().getProcessorFactoryArgs().names().contains("presets"));
		assertEquals(items, find(shell, Combo.class).get(0).getItemCount());
		shell.dispose();
	}

	@Test
	void serviceBasicPropertiesPageDeclaresPresets() throws Exception {
		GearsSignatureService service = new GearsSignatureService();
		answer("Gears service", dialog -> {
			assertEquals("standard", find(dialog, Combo.class).get(0).getText());
			select(dialog, "team");
			press(dialog, IDialogConstants.OK_LABEL);
		});
		// 0 is the OK return code; after it the service signs with "team".
		assertEquals(0, PropertiesTools.showProperties(null, service, "Gears service"));
		verify((byte[]) service.call("", Args.createNamed(GearsSignatureService.ARG_DIGEST, digestInfo())));
		assertEquals(Map.of("profile", "team"), server.getLastRequest().getConfiguration());
	}

	/**
	 * The service as the start publishes it (bean localServices) signs a hex digest over HTTP.
	 */
	@Test
	void serviceSignsHexDigestOverHttp() throws Exception {
		JettyServiceContainer container = new JettyServiceContainer();
		// Port 0 picks a free port, and getCurrentPort reads it back; the service is mounted at
		// /gears/sign on localhost.
		container.configure(ElementFactory.get().parse(new ByteArrayInputStream(("<bean id='localServices' port='0'"
				+ " bindLocalhost='true'><context id='main' path='/'><service id='gearsSignature' path='/gears/sign'"
				+ " class='" + GearsSignatureService.class.getName() + "'/></context></bean>")
				.getBytes(StandardCharsets.UTF_8))).getRootElement());
		container.start();
		// The DigestInfo goes hex-encoded in the digest parameter, and the reply body is the
		// signature in hex.
		try (InputStream in = new URL("http://127.0.0.1:" + container.getCurrentPort() + "/gears/sign/?digest="
				+ HexTools.bytesToHexString(digestInfo())).openStream()) {
			verify(HexTools.hexStringToBytes(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} finally {
			// The container is stopped even when verification fails.
			container.stop();
		}
	}

}
