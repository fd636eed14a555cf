/*
 * Signs a SHA-256 DigestInfo with signers from GearsDigestSignerFactory against one GearsServer
 * shared by the whole class. Before each signature, install() rewrites the device preferences and
 * reinstalls the device. Password prompts and browser sign-ins raised while signing are answered
 * by the handlers registered in start(). Every signature is checked as a detached CMS over DATA
 * with the server's certificate. Because the server is shared, reset() clears its processing
 * count, PIN and consent before each test.
 */
package de.obvara.security.device.gears.app.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.device.bnotk.StandIn;
import de.obvara.security.device.gears.conversation.GearsReplyStageHandlers;
import de.obvara.security.device.gears.device.GearsDeviceInstaller;
import de.obvara.security.device.gears.device.GearsDevicePreferences;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.stubs.gears.GearsServer;
import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Gears device installed from the preferences signs digests at the stand-in server
 * through its conversation stages, with Basic, OAuth2 and client-certificate authentication.
 */
class GearsSignerTest {

	private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

	/**
	 * install(), sign() and verify() all read this field, so the TLS test points it at its own
	 * server and restores it afterwards.
	 */
	private static GearsServer server;

	/**
	 * The RequestPassword handler reads this at each prompt; null makes it finish with null, which
	 * the pin test expects to end in AuthenticationCanceled.
	 */
	private static String pin;

	/**
	 * The user's browser: signs in as alice and follows the redirects until the finish pattern.
	 */
	static String browse(String url, String finishPattern) throws Exception {
		// Each round sends the test user's Basic credentials, demands a 302 and follows its
		// Location header, until a URL matches finishPattern; that URL is returned, so a URL that
		// already matches is returned without any request.
		String location = url;
		while (!location.matches(finishPattern)) {
			HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
			// Redirects are read by hand; otherwise the connection would follow them and the
			// finish URL could not be caught.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)));
			assertEquals(302, connection.getResponseCode(), location);
			location = connection.getHeaderField("Location");
		}
		return location;
	}

	@BeforeAll
	static void start() throws Exception {
		// A fresh profile directory keeps stored preferences and secrets of other runs out.
		System.setProperty("de.obvara.profile", Files.createTempDirectory("gears").toString());
		// Port 0 lets the server pick a free port; getUrl() carries the real one.
		server = new GearsServer(0);
		server.addUser("alice", "secret");
		server.setOauth2Client("desktop", "client-secret");
		// the beans of beans.xml
		BeanContainer.get().createBean("gearsDeviceProvider", GearsDeviceProvider.class.getName(), null);
		BeanContainer.get().createBean("gearsReplyStageHandlers", GearsReplyStageHandlers.class.getName(), null);
		BeanContainer.get().createBean("gearsDeviceInstaller", GearsDeviceInstaller.class.getName(), null);
		ActivityEnvironment.get().registerActivityHandler(RequestPassword.class, new IActivityHandler() {
			@Override
			@SuppressWarnings("unchecked")
			public <R> void activityEnter(IActivity<R> activity) {
				((RequestPassword) activity).finish(pin == null ? null : Secret.hide(pin.toCharArray()));
			}
		});
		ActivityEnvironment.get().registerActivityHandler(RequestHttpInteraction.class, new IActivityHandler() {
			@Override
			public <R> void activityEnter(IActivity<R> activity) {
				RequestHttpInteraction interaction = (RequestHttpInteraction) activity;
				try {
					// A failure in browse, such as a status other than 302, reaches the signer
					// through fail instead of being thrown from the handler.
					interaction.finish(browse(interaction.getUrl(), interaction.getFinishPattern()));
				} catch (Exception e) {
					interaction.fail(e);
				}
			}
		});
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/**
	 * Save the preferences and reinstall the device, as the preferences page does.
	 */
	private static void install(String... entries) throws Exception {
		IPreferences prefs = GearsDevicePreferences.get().getPreferences();
		// All keys are removed first, so the sign-in method of the previous test can't mix with
		// the new one.
		for (String key : prefs.keys()) {
			prefs.remove(key);
		}
		prefs.put("url", server.getUrl());
		// entries holds key and value pairs, for example ("useOidc", "true", "oauth2ClientId",
		// "desktop") puts two keys at i = 0 and i = 2.
		for (int i = 0; i < entries.length; i += 2) {
			prefs.put(entries[i], entries[i + 1]);
		}
		GearsDeviceInstaller installer = ServiceLocator.get().get(GearsDeviceInstaller.class);
		// reset comes before init, so the device is rebuilt from the preferences just written.
		installer.reset();
		installer.init();
	}

	private static void installBasic(String password) throws Exception {
		install("useBasicAuth", "true", "basicAuthQualifiedUserName", "alice", "basicAuthPassword", secret(password));
	}

	private static String secret(String password) {
		// Password keys are stored as the encoded string of the hidden password.
		return Secret.hide(password.toCharArray()).getEncoded();
	}

	private static byte[] sign() throws Exception {
		return sign(Args.create());
	}

	private static byte[] sign(IArgs args) throws Exception {
		ISigner signer = new GearsDigestSignerFactory().createInstance(args);
		// The signer gets a DER DigestInfo holding the SHA-256 identifier and the digest of DATA,
		// not DATA itself.
		byte[] signature = signer.sign(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				MessageDigest.getInstance("SHA-256").digest(DATA)).getEncoded());
		// On every successful signature, the first certificate of the extended validation data
		// must be the server's certificate.
		assertEquals(server.getCertificate(), ((GearsSigner) signer).getExtendedValidationData().getCertificates()[0]
				.getX509Certificate());
		return signature;
	}

	private static void verify(byte[] signature) throws Exception {
		// DATA is the detached content, so the check fails if the signed digest is not that of
		// DATA.
		CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(DATA), signature);
		assertTrue(signedData.getSignerInfos().iterator().next()
				.verify(new JcaSimpleSignerInfoVerifierBuilder().build(server.getCertificate())));
	}

	@BeforeEach
	void reset() {
		server.setProcessing(0);
		server.setPin(null);
		server.setConsent(false);
	}

	@Test
	void basicThroughProcessing() throws Exception {
		installBasic("secret");
		// The test name and the count of 3 make the conversation pass through processing before
		// the signature arrives.
		server.setProcessing(3);
		verify(sign());
	}

	@Test
	void oauth2ThroughConsent() throws Exception {
		// The OAuth2 sign-in is carried out by browse() through the RequestHttpInteraction
		// handler.
		install("useOidc", "true", "oauth2BaseUrl", server.getUrl(), "oauth2ClientId", "desktop",
				"oauth2ClientSecret", secret("client-secret"));
		server.setConsent(true);
		verify(sign());
	}

	/**
	 * The PIN stage: the right PIN signs, a wrong one ends in the error stage, none cancels.
	 */
	@Test
	void pin() throws Exception {
		installBasic("secret");
		server.setPin("1234");
		// The PIN is tried three ways in order: the matching PIN, a wrong one, and none.
		pin = "1234";
		verify(sign());
		pin = "4321";
		// The server's message for the wrong PIN becomes the cause of the
		// SecurityApplicationException.
		assertEquals("wrong PIN", assertThrows(SecurityApplicationException.class, GearsSignerTest::sign)
				.getCause().getMessage());
		pin = null;
		assertThrows(AuthenticationCanceled.class, GearsSignerTest::sign);
	}

	/**
	 * Presets named by the device argument reach the server: the configuration as JSON value, the
	 * options beside the redirect URI.
	 */
	@Test
	void presetsInDeviceArgument() throws Exception {
		installBasic("secret");
		GearsSignerPresets presets = new GearsSignerPresets();
		presets.setName("team");
		presets.setSignerConfiguration("{\"profile\": \"qualified\"}");
		presets.setSignerOptions("reason=approval");
		// Registering makes "team" findable, which the device argument "team@gears" then names.
		presets.register();
		verify(sign(Args.createNamed("device", "team@gears")));
		// The configuration arrives parsed as a JSON object, and the options string as a key and
		// value pair next to the redirect URI.
		assertEquals(Map.of("profile", "qualified"), server.getLastRequest().getConfiguration());
		assertEquals(Map.of("reason", "approval", "redirectUri", "http://signer.example/callback/"),
				server.getLastRequest().getOptions());
	}

	@Test
	void wrongPasswordRefused() throws Exception {
		installBasic("guess");
		SecurityApplicationException e = assertThrows(SecurityApplicationException.class, GearsSignerTest::sign);
		assertEquals(401, ((GearsServiceException) e.getCause()).getStatusCode());
	}

	/**
	 * Interrupting the signer cancels the conversation at the server, which answers the next poll
	 * with the cancel stage.
	 */
	@Test
	void interruptCancels() throws Exception {
		installBasic("secret");
		// Integer.MAX_VALUE keeps the conversation in processing, so only the interrupt can end
		// it.
		server.setProcessing(Integer.MAX_VALUE);
		// The worker thread is handed out so the test can interrupt the very thread that is
		// blocked in sign().
		CompletableFuture<Thread> thread = new CompletableFuture<>();
		CompletableFuture<Object> result = CompletableFuture.supplyAsync(() -> {
			thread.complete(Thread.currentThread());
			try {
				return sign();
			} catch (Exception e) {
				// Exceptions are returned as values, so their class can be compared without
				// unwrapping an ExecutionException.
				return e;
			}
		});
		// Gives the signer time to start polling before the interrupt.
		Thread.sleep(300);
		thread.get().interrupt();
		assertEquals(AuthenticationCanceled.class, result.get().getClass(), String.valueOf(result.get()));
	}

	/**
	 * Client-certificate sign-in with the key of the PKCS#11 token (SoftHSM) at the server over
	 * TLS 1.3, which asks an RSASSA-PSS signature of the key.
	 */
	@Test
	void clientCertificateOfTokenKeyOverTls13() throws Exception {
		X509Certificate client = SoftHsmToken.getCertificate();
		SoftHsmToken.getDevice();
		GearsServer plain = server;
		try (GearsServer tls = new GearsServer(0, client)) {
			StandIn.trust(tls.getTlsCertificate());
			// The finally block restores the plain server for later tests and for stop(); the TLS
			// server is closed by the try block.
			server = tls;
			// The client certificate is chosen by its unique identifier, and its key is unlocked
			// with the token PIN, stored hidden.
			install("useClientCert", "true", "clientCert", CertificateTools.getUniqueIdentifier(
					CertificateTools.wrapJDKCert(client)), "clientCertPassword", secret(SoftHsmToken.PIN));
			verify(sign());
		} finally {
			server = plain;
		}
	}

	/**
	 * SPNEGO gets as far as the Kerberos log on, which finds no KDC here.
	 */
	@Test
	void spnegoNeedsKdc() throws Exception {
		install("useSpnego", "true", "spnegoUserName", "alice", "spnegoDomain", "gears.test", "spnegoPassword",
				secret("secret"));
		SecurityApplicationException e = assertThrows(SecurityApplicationException.class, GearsSignerTest::sign);
		// The WinerrorException is looked for two causes deep; the first cause is shown if it is
		// missing.
		assertTrue(e.getCause().getCause() instanceof WinerrorException, String.valueOf(e.getCause()));
	}

}
