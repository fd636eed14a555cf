/*
 * Keeps PKCS#11 settings and the module registry in step with a preferences node, and hooks a
 * PKCS#11 certificate provider into the certificate store. install restores the module descriptors
 * and two boolean flags, registers the lazily created provider, and subscribes to refresh events,
 * which are passed on to the PKCS#11 device provider. uninstall writes the flags and the current
 * registry back, unsubscribes and clears the registry. A static field holds the most recently
 * constructed instance, so get returns that one.
 */
package de.obvara.stage.security.device.pkcs11.common;

import com.cabaret.security.certstore.CertificateStoreEnvironment;
import com.cabaret.security.certstore.ICertificateNode;
import com.cabaret.security.certstore.RefreshEvent;

import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pkcs11.common.IPKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

public class PKCS11Environment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * Each constructor call overwrites ACTIVE, so get returns the instance built last, not
	 * necessarily this initial one.
	 */
	private static PKCS11Environment ACTIVE = new PKCS11Environment();

	public static PKCS11Environment get() {
		return ACTIVE;
	}

	private static Method GetInstance = null;

	private static Object[] GetInstanceParameters = null;

	private static final ILogger Log = PACKAGE.Log;

	protected static final String PREF_INTEGRATE_CERTIFICATES = "integratecertificates";

	protected static final String PREF_SHOW_IN_CERTIFICATE_STORE = "showincertificatestore";

	public static final String PREFS_MODULES = "modules";

	private PKCS11CertificateProvider certificateProvider;

	/**
	 * Kept in a final field so uninstall removes the very listener instance that install added.
	 */
	private final INotificationListener<RefreshEvent> listenRefresh = new INotificationListener<RefreshEvent>() {
		@Override
		public void handleEvent(RefreshEvent event) {
			refresh();
		}
	};

	/**
	 * Stays false until preferencesRestore runs, after which a missing key yields true.
	 */
	private boolean integrateCertificates;

	private ICertificateNode certificateGroupNode;

	private IPreferences preferences;

	private boolean showInCertificateStore;

	public PKCS11Environment() {
		super();
		ACTIVE = this;
	}

	public void addMessage(String message) {
		Reporter.get().reportMessage("PKCS#11", message, 0);
	}

	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		return PreferencesFactory.get().getRoot().node(preferencesName);
	}

	/**
	 * Built once and then reused; synchronized so concurrent first callers share one node wrapping
	 * the same shared provider.
	 */
	public synchronized ICertificateNode getCertificateGroupNode() {
		if (certificateGroupNode == null) {
			CertificateProviderGroupNode node = new CertificateProviderGroupNode(
					getCertificateProvider());
			node.setName("PKCS#11");
			node.setImmutable(true);
			certificateGroupNode = node;
		}
		return certificateGroupNode;
	}

	protected synchronized PKCS11CertificateProvider getCertificateProvider() {
		if (certificateProvider == null) {
			certificateProvider = new PKCS11CertificateProvider();
		}
		return certificateProvider;
	}

	public List<ModuleDescriptor> getModuleDescriptors() {
		return PKCS11ModuleRegistry.get().getModules();
	}

	/**
	 * Lazily created on first use and cached; preferencesRestore relies on this call having set
	 * the field before it reads it directly.
	 */
	@Override
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.cabaret.prefs.security.common/pkcs11";
	}

	@PostConstruct
	public void install() {
		preferencesRestore();
		CertificateProviderRegistry.get().registerCertificateProvider(
				getCertificateProvider());
		CertificateStoreEnvironment.get().addNotificationListener(
				RefreshEvent.ID, listenRefresh);
	}

	public boolean isIntegrateCertificates() {
		return integrateCertificates;
	}

	public boolean isShowInCertificateStore() {
		return showInCertificateStore;
	}

	/**
	 * Each child node becomes one descriptor named after it, with its path from the "module" key
	 * and autorefresh defaulting to false. For example, children "a" and "b" give two descriptors
	 * in the order childrenNames returns. On a BackingStoreException the warning is logged and the
	 * descriptors collected so far are returned, possibly none.
	 */
	protected List<ModuleDescriptor> parseDescriptors(IPreferences preferences) {
		List<ModuleDescriptor> result = new ArrayList<ModuleDescriptor>();
		try {
			String[] childrenNames = preferences.childrenNames();
			for (int i = 0; i < childrenNames.length; i++) {
				String name = childrenNames[i];
				IPreferences sub = preferences.node(name);
				ModuleDescriptor desc = new ModuleDescriptor();
				desc.setName(name);
				desc.setModulePath(sub.get("module"));
				desc.setAutoRefresh(sub.getBoolean("autorefresh", false));
				result.add(desc);
			}
		} catch (BackingStoreException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return result;
	}

	@Override
	public void preferencesRestore() {
		IPreferences prefs = getPreferences();
		// The registry is replaced wholesale by what is stored under the "modules" node.
		List<ModuleDescriptor> modules = parseDescriptors(prefs
				.node(PREFS_MODULES));
		setModuleDescriptors(modules);

		integrateCertificates = preferences.getBoolean(
				PREF_INTEGRATE_CERTIFICATES, true);
		showInCertificateStore = preferences.getBoolean(
				PREF_SHOW_IN_CERTIFICATE_STORE, true);
	}

	@Override
	public void preferencesStore() {
		getPreferences().putBoolean(PREF_INTEGRATE_CERTIFICATES,
				isIntegrateCertificates());
		getPreferences().putBoolean(PREF_SHOW_IN_CERTIFICATE_STORE,
				isShowInCertificateStore());

		// always synchronize the module registry into the prefs
		IPreferences prefs = getPreferences();
		IPreferences modules = prefs.node(PREFS_MODULES);
		List<ModuleDescriptor> descs = getModuleDescriptors();
		serializeDescriptors(descs, modules);
	}

	public void refresh() {
		try {
			// A null provider means there is nothing to refresh; a failure to create it is only
			// logged, so refresh never throws ObjectCreationException.
			PKCS11DeviceProvider provider = (PKCS11DeviceProvider) DeviceTools
					.toDeviceProvider(PKCS11DeviceProvider.class);
			if (provider != null) {
				provider.refresh();
			}
		} catch (ObjectCreationException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	protected void serializeDescriptors(List<ModuleDescriptor> descs,
			IPreferences prefs) {
		try {
			// Clearing the keys and removing every child first means modules dropped from the
			// registry do not survive in the stored prefs. A failure part way through is only
			// logged and can leave the node partly emptied.
			prefs.clear();
			IPreferences[] children = prefs.children();
			for (IPreferences iPreferences : children) {
				iPreferences.removeNode();
			}
			for (ModuleDescriptor desc : descs) {
				// Descriptors with the same name write to the same child node, so the later one's
				// values win.
				IPreferences sub = prefs.node(desc.getName());
				sub.put("module", desc.getModulePath());
				sub.put("autorefresh", desc.isAutoRefresh());
			}
		} catch (BackingStoreException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	/**
	 * Only changes the in-memory flag; it reaches the preferences when preferencesStore runs, for
	 * instance from uninstall.
	 */
	public void setIntegrateCertificates(boolean integrateCertificates) {
		if (this.integrateCertificates == integrateCertificates) {
			return;
		}
		this.integrateCertificates = integrateCertificates;
	}

	protected void setModuleDescriptors(List<ModuleDescriptor> descs) {
		IPKCS11ModuleRegistry registry = PKCS11ModuleRegistry.get();
		// Clearing first makes a restore replace the registry contents instead of merging them.
		registry.clear();
		for (ModuleDescriptor desc : descs) {
			registry.registerModule(desc);
		}
	}

	public void setShowInCertificateStore(boolean showInCertificateStore) {
		if (this.showInCertificateStore == showInCertificateStore) {
			return;
		}
		this.showInCertificateStore = showInCertificateStore;
	}

	@PreDestroy
	public void uninstall() {
		// Must run before the registry is cleared below; otherwise serializeDescriptors would see
		// an empty list and wipe every stored module.
		preferencesStore();
		CertificateStoreEnvironment.get().removeNotificationListener(
				RefreshEvent.ID, listenRefresh);
		PKCS11ModuleRegistry.get().clear();
	}

}
