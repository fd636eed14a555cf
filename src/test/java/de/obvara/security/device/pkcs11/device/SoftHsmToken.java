package de.obvara.security.device.pkcs11.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.common.PKCS11Tools;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.pkcs11.PKCS11Module;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The SoftHSM token "test" of the tests, made once per run: an RSA key with its self signed
 * certificate, put on the token through SunPKCS11's key store.
 * <p>
 * SoftHSM reads its configuration from the file SOFTHSM2_CONF names when the library is loaded,
 * so the test JVM must run with SOFTHSM2_CONF set (e.g. to target/softhsm/softhsm2.conf); this
 * class writes that file, with the token directory beside it. The tests are skipped without
 * softhsm2 or without SOFTHSM2_CONF.
 */
public final class SoftHsmToken {

	public static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";

	private static final String MARKER = "# SoftHSM configuration of the tests";

	public static final String PIN = "1234";

	private static X509Certificate certificate;

	private static boolean pinKept;

	/**
	 * The certificate of the key on the token.
	 */
	public static synchronized X509Certificate getCertificate() throws Exception {
		setUp();
		return certificate;
	}

	/**
	 * The PKCS#11 device of the token, with the module registered; the first call keeps the user
	 * PIN in the security environment.
	 */
	public static synchronized PKCS11Device getDevice() throws Exception {
		setUp();
		PKCS11DeviceProvider provider = (PKCS11DeviceProvider) DeviceTools.toDeviceProvider(PKCS11DeviceProvider.class);
		provider.refresh();
		PKCS11Device device = DeviceTools.getDefaultDevice(provider);
		if (!pinKept) {
			SecurityEnvironment.get().setSecret(PKCS11Tools.createUserPinStorageId(device.getSlot()),
					Secret.hide(PIN.toCharArray()), false);
			pinKept = true;
		}
		return device;
	}

	private static void setUp() throws Exception {
		assumeTrue(new File(LIBRARY).isFile(), "softhsm2 is not installed");
		String conf = System.getenv("SOFTHSM2_CONF");
		assumeTrue(conf != null, "SOFTHSM2_CONF names no configuration for the test token");
		if (certificate != null) {
			return;
		}
		Path confFile = Path.of(conf).toAbsolutePath();
		assumeTrue(!Files.exists(confFile) || Files.readString(confFile).startsWith(MARKER),
				"SOFTHSM2_CONF names a configuration not made by the tests");
		Path tokenDir = confFile.resolveSibling("tokens");
		if (Files.exists(tokenDir)) {
			try (Stream<Path> paths = Files.walk(tokenDir)) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(tokenDir);
		Files.writeString(confFile, MARKER + "\ndirectories.tokendir = " + tokenDir + "\nobjectstore.backend = file\n"
				+ "log.level = ERROR\nslots.removable = false\n", StandardCharsets.UTF_8);
		ProcessBuilder init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test",
				"--so-pin", "1234", "--pin", PIN).redirectErrorStream(true);
		init.environment().put("SOFTHSM2_CONF", confFile.toString());
		Process process = init.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);

		// the tests' preferences and no user to ask for PINs
		System.setProperty("de.obvara.profile", Files.createTempDirectory("profile").toString());
		PasswordProvider.set(() -> null);

		PKCS11Module module = PKCS11Module.create(LIBRARY);
		module.initialize();
		PKCS11Slot slot = module.getSlotList()[0];
		KeyStore keyStore = KeyStore.getInstance("PKCS11", slot.getProvider());
		keyStore.load(null, PIN.toCharArray());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer,O=Test");
		Date now = new Date();
		X509Certificate created = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				name, BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60_000L),
				new Date(now.getTime() + 86_400_000L), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		keyStore.setKeyEntry("signer", keyPair.getPrivate(), null, new X509Certificate[] { created });
		((AuthProvider) slot.getProvider()).logout();
		module.finalise();

		PKCS11ModuleRegistry.get().registerModule(new ModuleDescriptor("softhsm", LIBRARY));
		certificate = created;
	}

	private SoftHsmToken() {
	}

}
