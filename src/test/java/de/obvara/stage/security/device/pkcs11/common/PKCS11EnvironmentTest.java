/*
 * Checks the lifecycle of PKCS11Environment against the test token. Its preferences are stored and
 * the module registry cleared. install then restores the token's module from those preferences and
 * registers a PKCS11CertificateProvider. No device appears until the certificate store is
 * refreshed. After a refresh the token is the only device, and the group node lists its one key
 * certificate; uninstall then removes the modules.
 */
package de.obvara.stage.security.device.pkcs11.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.security.certstore.CertificateStoreEnvironment;
import com.cabaret.security.certstore.ICertificateNode;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * PKCS11Environment.install restores the modules from its preferences and registers the
 * certificate provider; a refresh of the certificate store brings up the token, whose certificate
 * its group node lists.
 */
class PKCS11EnvironmentTest {

	@Test
	void installedEnvironmentListsTheTokenCertificatesAfterARefresh() throws Exception {
		SoftHsmToken.getCertificate();
		// The password provider answers with the token PIN, so the refresh can log in without a
		// prompt.
		PasswordProvider.set(() -> Secret.hide(SoftHsmToken.PIN.toCharArray()));
		PKCS11Environment environment = new PKCS11Environment();
		environment.preferencesStore();
		// The registry is cleared after the preferences are stored, so a module found after
		// install can only come from those preferences.
		PKCS11ModuleRegistry.get().clear();

		environment.install();
		assertEquals(SoftHsmToken.LIBRARY, PKCS11ModuleRegistry.get().getModules().get(0).getModulePath());
		assertTrue(CertificateProviderRegistry.get().getCertificateProviders().stream()
				.anyMatch(provider -> provider instanceof PKCS11CertificateProvider));
		PKCS11DeviceProvider devices = (PKCS11DeviceProvider) DeviceTools.toDeviceProvider(PKCS11DeviceProvider.class);
		// Installing alone finds no devices; they appear only on a refresh.
		assertTrue(devices.getDevices().isEmpty());

		CertificateStoreEnvironment.get().refresh();
		assertEquals(1, devices.getDevices().size());
		List<ICertificateNode> nodes = environment.getCertificateGroupNode().getChildren();
		assertEquals(1, nodes.size());
		assertEquals(SoftHsmToken.getCertificate(),
				((IX509PublicKeyCertificate) nodes.get(0).getCertificate()).getX509Certificate());
		assertEquals("Test Signer", nodes.get(0).getName());
		// The single node carries the token's certificate under the name "Test Signer" and counts
		// as a key.
		assertTrue(nodes.get(0).isKey());

		environment.uninstall();
		assertTrue(PKCS11ModuleRegistry.get().getModules().isEmpty());
		// the environment no longer listens to the store
		CertificateStoreEnvironment.get().refresh();
		// The device found earlier is still listed, and the refresh adds none.
		assertEquals(1, devices.getDevices().size());
	}

}
