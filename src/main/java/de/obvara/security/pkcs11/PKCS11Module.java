package de.obvara.security.pkcs11;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A PKCS#11 library (module), used through the JDK's SunPKCS11 provider: {@link #initialize()}
 * configures one provider per slot of the module's slot list.
 */
public class PKCS11Module {

	private static final AtomicInteger COUNTER = new AtomicInteger();

	/**
	 * The module of the library at <code>modulePath</code>, not yet initialized.
	 *
	 * @throws IOException
	 *             if there is no such library file
	 */
	public static PKCS11Module create(String modulePath) throws IOException {
		if (modulePath == null || !new File(modulePath).isFile()) {
			throw new FileNotFoundException("PKCS#11 module " + modulePath + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new PKCS11Module(modulePath);
	}

	private final String modulePath;

	private List<PKCS11Slot> slots;

	protected PKCS11Module(String modulePath) {
		super();
		this.modulePath = modulePath;
	}

	/**
	 * Configure a SunPKCS11 provider for the slot at <code>index</code> of the slot list.
	 */
	private Provider configure(int index) {
		String config = "--name = obvara" + COUNTER.incrementAndGet() + "\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "library = \"" + modulePath + "\"\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "slotListIndex = " + index + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		return Security.getProvider("SunPKCS11").configure(config); //$NON-NLS-1$
	}

	/**
	 * Forget the slots. SunPKCS11 keeps the library loaded (and its tokens logged in) until the
	 * program ends, as other modules on the same library may still use it.
	 */
	public synchronized void finalise() throws PKCS11Exception {
		slots = null;
	}

	public String getModulePath() {
		return modulePath;
	}

	/**
	 * The slots found by {@link #initialize()}.
	 */
	public synchronized PKCS11Slot[] getSlotList() throws PKCS11Exception {
		if (slots == null) {
			throw new PKCS11Exception("PKCS#11 module " + modulePath + " not initialized", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return slots.toArray(new PKCS11Slot[slots.size()]);
	}

	/**
	 * Load the library and find its slots. A slot whose token can't be used (e.g. is not
	 * initialized) is kept without provider.
	 *
	 * @throws PKCS11Exception
	 *             if the library can't be loaded
	 */
	public synchronized void initialize() throws PKCS11Exception {
		List<PKCS11Slot> found = new ArrayList<>();
		for (int index = 0;; index++) {
			try {
				found.add(new PKCS11Slot(this, index, configure(index)));
			} catch (ProviderException e) {
				Throwable cause = e.getCause();
				if (cause != null && cause.getClass().getName().endsWith(".PKCS11Exception")) { //$NON-NLS-1$
					// the PKCS#11 function failed for this slot's token
					found.add(new PKCS11Slot(this, index, null));
				} else if (cause instanceof ProviderException && String.valueOf(cause.getMessage())
						.startsWith("slotListIndex")) { //$NON-NLS-1$
					// SunPKCS11 tells the index is past the end of the slot list
					break;
				} else {
					throw new PKCS11Exception("PKCS#11 module " + modulePath + " failed: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		slots = found;
	}

}
