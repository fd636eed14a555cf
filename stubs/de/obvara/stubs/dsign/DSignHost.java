/*
 * Stand-in for the document-management system as host of the signing API. It configures the
 * signing device (a PKCS#11 module, its token's PIN) and the time-stamp service (the stand-in
 * TimestampServer), then calls SignLiveTools.init, perform (getHash, signFile, verifyDetachSig,
 * getTimestamp, verifyTimestamp) on a file, and release, printing each result. With the signature
 * format 2 the file, a PDF, is signed into "<file>.signed.pdf", checked by verifyAttachSig instead.
 *
 * Run: java -cp <classes>:<dependencies> de.obvara.stubs.dsign.DSignHost <PKCS#11 module> <PIN> <file> [format (default 1)]
 */
package de.obvara.stubs.dsign;

import com.talvora.d3.dsign.signlive.SignLiveEnvironment;
import com.talvora.d3.dsign.signlive.SignLiveTools;

import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.stubs.tsa.TimestampServer;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Signs, time-stamps and verifies a file through the SignLive tools, as the host does.
 */
public class DSignHost {

	private static IArgs perform(String call, String... namesAndValues) {
		IArgs args = Args.create();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			args.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		IArgs result = SignLiveTools.perform(call, args);
		System.out.println(call + " " + result);
		return result;
	}

	public static void main(String[] args) throws Exception {
		PKCS11ModuleRegistry.get().registerModule(new ModuleDescriptor("token", args[0]));
		new PKCS11DeviceProvider().init();
		PasswordProvider.set(() -> Secret.hide(args[1].toCharArray()));
		SignLiveEnvironment.get().getPreferences().put("signatureDevice", PKCS11DeviceProvider.class.getName());
		String file = args[2];
		String format = args.length > 3 ? args[3] : "1";
		String signed = file + ("2".equals(format) ? ".signed.pdf" : ".p7s");
		try (TimestampServer tsa = new TimestampServer(0)) {
			PreferencesFactory.get().getRoot().node("de.obvara.stage.signlive.api").put("timestampServiceURL", tsa.getURL());
			System.out.println("init " + SignLiveTools.init(Args.create()));
			String hash = (String) perform("getHash", "aInFile", file).get("hash");
			perform("signFile", "aInFile", file, "aOutSignFile", signed, "aSignFormat", format, "aHash", hash);
			if ("2".equals(format)) {
				perform("verifyAttachSig", "aInSignFile", signed);
			} else {
				perform("verifyDetachSig", "aInFile", file, "aInSignFile", signed);
			}
			perform("getTimestamp", "aInFile", file, "aOutTstFile", file + ".tst");
			perform("verifyTimestamp", "aInFile", file, "aInTstFile", file + ".tst");
			System.out.println("release " + SignLiveTools.release());
		}
	}

}
