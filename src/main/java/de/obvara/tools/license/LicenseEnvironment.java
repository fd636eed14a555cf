package de.obvara.tools.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The licensing state of the program.
 * <p>
 * No licence is installed and none can be: the accounts are the default accounts with the
 * allowances the program sets itself, and no licence property is granted, so callers apply their
 * own defaults.
 */
public class LicenseEnvironment {

	private static final LicenseEnvironment ACTIVE = new LicenseEnvironment();

	public static LicenseEnvironment get() {
		return ACTIVE;
	}

	/**
	 * The accounts by "&lt;product&gt;/&lt;account&gt;".
	 */
	private final Map<String, LicenseAccount> accounts = new HashMap<>();

	private final List<LicenseProduct> products = new ArrayList<>();

	protected LicenseEnvironment() {
		super();
	}

	/**
	 * The account that applies for <code>account</code> of <code>product</code>. Without a
	 * licence this is the default account.
	 */
	public ILicenseAccount getLicenseAccount(String product, String account) {
		return getLicenseAccountDefault(product, account);
	}

	/**
	 * The default account for <code>account</code> of <code>product</code>, created (without
	 * allowance) on first use. Its allowance is set by the program.
	 */
	public synchronized ILicenseAccount getLicenseAccountDefault(String product, String account) {
		return accounts.computeIfAbsent(product + "/" + account, k -> new LicenseAccount(product, account)); //$NON-NLS-1$
	}

	/**
	 * The largest value of the property <code>name</code> over all installed licences, or null if
	 * no licence grants it. No licence can be installed, so this is always null.
	 */
	public LicenseProperty getLicensePropertyMaxGlobal(String name) {
		return null;
	}

	synchronized void install(LicenseProduct product) {
		products.add(product);
	}

}
