/*
 * Builds, from one product element, an in-memory description of a card and answers lookups on it
 * by id. The constructor reads the sections in a fixed order because later sections refer to
 * earlier ones by id. Files come first, then PINs, then the links between PINs, then keys,
 * certificates and finally applications. Each reference is resolved through lookup or
 * lookupSelector, so an unknown id stops construction with a ConfigurationException. The maps are
 * LinkedHashMaps, so collections come back in configuration order.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat1;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The description of a card product read from its configuration element: the files (elements
 * "file" with "id", "fileId" or "fileName" (the DF name) and nested files), the PINs ("pin":
 * "id", "label", "reference", "codec" (Ascii, BCD, Format1, Format2), "pad", "min", "max", the
 * "directory" file, the "resettingPin" and "reset" for a PUK), the private keys ("privateKey":
 * "id", "reference" and its "mechanism"s with "operation", "algorithm" and "padding"), the
 * certificates ("certificate": "id", the "file", "privateKey", "pin" and the "ca" certificates)
 * and the applications ("application": "class" and its "binding"s to a "certificate" or a
 * "pin"). Files are named by their ids joined with "/".
 */
public class CiCardInfo implements ICardInfo {

	/**
	 * A configured PIN.
	 */
	static class Pin implements IPinInfo {

		private final String id;

		private final String label;

		private final int reference;

		private final IPinCodec pinCodec;

		private final CardFileSelector directory;

		private final boolean resetPinInfo;

		/**
		 * Not final because it is filled in by a second pass over the PIN elements, after every
		 * Pin exists.
		 */
		private IPinInfo resettingPinInfo;

		Pin(String id, String label, int reference, IPinCodec pinCodec, CardFileSelector directory,
				boolean resetPinInfo) {
			this.id = id;
			this.label = label;
			this.reference = reference;
			this.pinCodec = pinCodec;
			this.directory = directory;
			this.resetPinInfo = resetPinInfo;
		}

		@Override
		public CardFileSelector getDirectory() {
			return directory;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public IPinCodec getPinCodec() {
			return pinCodec;
		}

		@Override
		public int getReference() {
			return reference;
		}

		@Override
		public IPinInfo getResettingPinInfo() {
			return resettingPinInfo;
		}

		@Override
		public boolean isResetPinInfo() {
			return resetPinInfo;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	/**
	 * A configured key use.
	 */
	static class Mechanism implements IMechanism {

		private final String operation;

		private final int algorithmReference;

		private final boolean padding;

		Mechanism(String operation, int algorithmReference, boolean padding) {
			this.operation = operation;
			this.algorithmReference = algorithmReference;
			this.padding = padding;
		}

		@Override
		public int getAlgorithmReference() {
			return algorithmReference;
		}

		@Override
		public String getOperation() {
			return operation;
		}

		@Override
		public boolean isPadding() {
			return padding;
		}
	}

	/**
	 * A configured private key.
	 */
	static class PrivateKey implements IPrivateKeyInfo {

		private final String id;

		private final int reference;

		private final List<IMechanism> mechanisms = new ArrayList<>();

		PrivateKey(String id, int reference) {
			this.id = id;
			this.reference = reference;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public List<IMechanism> getMechanisms() {
			return mechanisms;
		}

		@Override
		public int getReference() {
			return reference;
		}
	}

	/**
	 * A configured certificate; a card holder certificate if it has a private key.
	 */
	static class Certificate implements ICardHolderCertificateInfo {

		private final String id;

		private final CardFileSelector selector;

		private final IPrivateKeyInfo privateKeyInfo;

		private final IPinInfo pinInfo;

		private final ICardCertificateInfo[] caCertificateInfos;

		Certificate(String id, CardFileSelector selector, IPrivateKeyInfo privateKeyInfo, IPinInfo pinInfo,
				ICardCertificateInfo[] caCertificateInfos) {
			this.id = id;
			this.selector = selector;
			this.privateKeyInfo = privateKeyInfo;
			this.pinInfo = pinInfo;
			this.caCertificateInfos = caCertificateInfos;
		}

		@Override
		public ICardCertificateInfo[] getAttributeCertificateInfos() {
			// A new empty array on every call, since this configuration has no attribute
			// certificates.
			return new ICardCertificateInfo[0];
		}

		@Override
		public ICardCertificateInfo[] getCACertificateInfos() {
			// Cloned so a caller can't change the stored array; the contained infos are shared.
			return caCertificateInfos.clone();
		}

		/**
		 * Null: the usage is known from the certificate once it is read.
		 */
		@Override
		public CertificateUsage getCertificateUsage() {
			return null;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public IPinInfo getPinInfo() {
			return pinInfo;
		}

		@Override
		public IPrivateKeyInfo getPrivateKeyInfo() {
			return privateKeyInfo;
		}

		@Override
		public CardFileSelector getSelector() {
			return selector;
		}

		@Override
		public ICardCertificateInfo relocate(CardFileSelector otherSelector) {
			// Copies everything except the selector into a new Certificate and leaves this one
			// unchanged.
			return new Certificate(id, otherSelector, privateKeyInfo, pinInfo, caCertificateInfos);
		}
	}

	private static IPinCodec createPinCodec(IElement element) throws ConfigurationException {
		// The defaults are the ASCII codec, pad "FF" (255), min 4 and max 8; pad is read as hex,
		// so pad="0F" gives 15.
		String type = ElementTools.getString(element, "codec", IPinCodec.ASCII); //$NON-NLS-1$
		int pad = Integer.parseInt(ElementTools.getString(element, "pad", "FF"), 16); //$NON-NLS-1$ //$NON-NLS-2$
		int min = ElementTools.getInt(element, "min", 4); //$NON-NLS-1$
		int max = ElementTools.getInt(element, "max", 8); //$NON-NLS-1$
		switch (type) {
		case IPinCodec.ASCII:
			return new PinCodecAscii(pad, min, max);
		case IPinCodec.BCD:
			return new PinCodecBcd(pad, min, max);
		case IPinCodec.FORMAT1:
			// Format1 takes a byte, so a pad of 255 becomes -1 here.
			return new PinCodecFormat1((byte) pad, min, max);
		case IPinCodec.FORMAT2:
			return new PinCodecFormat2(pad, min, max);
		default:
			throw new ConfigurationException("unknown PIN codec " + type); //$NON-NLS-1$
		}
	}

	/**
	 * Shared by all id references; a missing id, or one mapped to null, gives a message such as
	 * "no PIN 'x'".
	 */
	private static <T> T lookup(Map<String, T> map, String id, String kind) throws ConfigurationException {
		T value = map.get(id);
		if (value == null) {
			throw new ConfigurationException("no " + kind + " '" + id + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return value;
	}

	private final CiFileSystem fileSystem = new CiFileSystem();

	/**
	 * Kept as Pin rather than IPinInfo so the constructor can set resettingPinInfo directly; a
	 * repeated id replaces the earlier entry.
	 */
	private final Map<String, Pin> pins = new LinkedHashMap<>();

	private final Map<String, IPrivateKeyInfo> privateKeys = new LinkedHashMap<>();

	/**
	 * Kept as Certificate so the holder filter can call getPrivateKeyInfo without a cast.
	 */
	private final Map<String, Certificate> certificates = new LinkedHashMap<>();

	private final List<ICardApplicationInfo> applications = new ArrayList<>();

	private final Map<String, String> properties = new LinkedHashMap<>();

	private String label;

	private boolean extendedApdu;

	/**
	 * Read the description from the product element.
	 */
	public CiCardInfo(IElement element) throws ConfigurationException {
		super();
		label = ElementTools.getString(element, "label", null); //$NON-NLS-1$
		extendedApdu = ElementTools.getBoolean(element, "extendedApdu", false); //$NON-NLS-1$
		for (Iterator<IElement> it = element.elementIterator("property"); it.hasNext();) { //$NON-NLS-1$
			IElement e = it.next();
			// A repeated property name keeps the last value.
			properties.put(e.attributeValue("name", null), e.attributeValue("value", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (Iterator<IElement> it = element.elementIterator("file"); it.hasNext();) { //$NON-NLS-1$
			// Files are read first because PIN directories and certificate files are resolved
			// against this file system.
			fileSystem.addFile(createFile(it.next()));
		}
		for (Iterator<IElement> it = element.elementIterator("pin"); it.hasNext();) { //$NON-NLS-1$
			IElement e = it.next();
			String directory = e.attributeValue("directory", null); //$NON-NLS-1$
			// The reference is hex with a default of 0, so reference="81" gives 129; the directory
			// is optional, but if it is given it must name a known file.
			Pin pin = new Pin(e.attributeValue("id", null), e.attributeValue("label", null), //$NON-NLS-1$ //$NON-NLS-2$
					Integer.parseInt(e.attributeValue("reference", "0"), 16), createPinCodec(e), //$NON-NLS-1$ //$NON-NLS-2$
					directory == null ? null : lookupSelector(directory),
					ElementTools.getBoolean(e, "reset", false)); //$NON-NLS-1$
			pins.put(pin.id, pin);
		}
		// A separate pass, so a resettingPin may name a PIN declared before or after the one it
		// resets.
		for (Iterator<IElement> it = element.elementIterator("pin"); it.hasNext();) { //$NON-NLS-1$
			IElement e = it.next();
			String resetting = e.attributeValue("resettingPin", null); //$NON-NLS-1$
			if (resetting != null) {
				// An unknown resettingPin id throws via lookup.
				pins.get(e.attributeValue("id", null)).resettingPinInfo = lookup(pins, resetting, "PIN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (Iterator<IElement> it = element.elementIterator("privateKey"); it.hasNext();) { //$NON-NLS-1$
			IElement e = it.next();
			PrivateKey key = new PrivateKey(e.attributeValue("id", null), //$NON-NLS-1$
					Integer.parseInt(e.attributeValue("reference", "0"), 16)); //$NON-NLS-1$ //$NON-NLS-2$
			for (Iterator<IElement> mit = e.elementIterator("mechanism"); mit.hasNext();) { //$NON-NLS-1$
				IElement m = mit.next();
				String algorithm = m.attributeValue("algorithm", null); //$NON-NLS-1$
				// The algorithm is hex, or -1 when it is absent; padding defaults to true.
				key.mechanisms.add(new Mechanism(m.attributeValue("operation", null), //$NON-NLS-1$
						algorithm == null ? -1 : Integer.parseInt(algorithm, 16),
						ElementTools.getBoolean(m, "padding", true))); //$NON-NLS-1$
			}
			privateKeys.put(key.getId(), key);
		}
		for (Iterator<IElement> it = element.elementIterator("certificate"); it.hasNext();) { //$NON-NLS-1$
			IElement e = it.next();
			List<ICardCertificateInfo> cas = new ArrayList<>();
			// The ca attribute is a whitespace-separated list of ids, e.g. "root sub" gives two
			// lookups. Empty tokens, from an absent attribute or leading whitespace, are skipped.
			// Only certificates declared earlier are in the map yet, so a CA must come before the
			// certificates that name it.
			for (String ca : ElementTools.getString(e, "ca", "").split("\\s+")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!ca.isEmpty()) {
					cas.add(lookup(certificates, ca, "certificate")); //$NON-NLS-1$
				}
			}
			String key = e.attributeValue("privateKey", null); //$NON-NLS-1$
			String pin = e.attributeValue("pin", null); //$NON-NLS-1$
			// The private key and PIN are optional, and a missing one stays null; the file path
			// goes through lookupSelector, so a path naming no file throws.
			Certificate certificate = new Certificate(e.attributeValue("id", null), //$NON-NLS-1$
					lookupSelector(e.attributeValue("file", null)), //$NON-NLS-1$
					key == null ? null : lookup(privateKeys, key, "private key"), //$NON-NLS-1$
					pin == null ? null : lookup(pins, pin, "PIN"), cas.toArray(new ICardCertificateInfo[0])); //$NON-NLS-1$
			certificates.put(certificate.getId(), certificate);
		}
		// Applications come last because their bindings refer to certificates and PINs.
		for (Iterator<IElement> it = element.elementIterator("application"); it.hasNext();) { //$NON-NLS-1$
			applications.add(createApplicationInfo(it.next()));
		}
	}

	/**
	 * CardApplicationInfo is used as a raw type here, hence the suppressed warnings.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ICardApplicationInfo createApplicationInfo(IElement element) throws ConfigurationException {
		Class<? extends ICardApplication> type;
		try {
			// The class is loaded with this class's loader and must be an ICardApplication; a
			// creation failure is rethrown as a ConfigurationException.
			type = ClassTools.createClass(element.attributeValue("class", null), ICardApplication.class, //$NON-NLS-1$
					CiCardInfo.class.getClassLoader());
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
		CardApplicationInfo info = new CardApplicationInfo(this, type);
		for (Iterator<IElement> it = element.elementIterator("binding"); it.hasNext();) { //$NON-NLS-1$
			IElement e = it.next();
			String certificate = e.attributeValue("certificate", null); //$NON-NLS-1$
			String pin = e.attributeValue("pin", null); //$NON-NLS-1$
			// A binding may name a certificate, a PIN, both or neither; each id that is given must
			// exist.
			info.addBinding(new CardApplicationBinding(certificate == null ? null : lookup(certificates, certificate,
					"certificate"), pin == null ? null : lookup(pins, pin, "PIN"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return info;
	}

	/**
	 * Recursive: nested file elements become children of this file, depth first in element order.
	 */
	private CiFile createFile(IElement element) {
		CiFile file = new CiFile();
		file.setId(element.attributeValue("id", "")); //$NON-NLS-1$ //$NON-NLS-2$
		file.setLabel(element.attributeValue("label", null)); //$NON-NLS-1$
		file.setFileId(element.attributeValue("fileId", null)); //$NON-NLS-1$
		file.setFileName(element.attributeValue("fileName", null)); //$NON-NLS-1$
		for (Iterator<IElement> it = element.elementIterator("file"); it.hasNext();) { //$NON-NLS-1$
			file.addFile(createFile(it.next()));
		}
		return file;
	}

	@Override
	public Collection<ICardApplicationInfo> getCardApplicationInfos() {
		// Returns the stored list itself, whereas the certificate and PIN getters return copies.
		return applications;
	}

	@Override
	public Collection<ICardCertificateInfo> getCardCertificateInfos() {
		// A fresh list of every certificate, whether or not it has a key, in configuration order.
		return new ArrayList<>(certificates.values());
	}

	/**
	 * The certificates with a private key.
	 */
	@Override
	public Collection<ICardHolderCertificateInfo> getCardHolderCertificateInfos() {
		// Keeps only entries with a private key; with keys on "auth" and "sign" but not on "ca",
		// the list is auth, sign.
		List<ICardHolderCertificateInfo> result = new ArrayList<>();
		for (Certificate certificate : certificates.values()) {
			if (certificate.getPrivateKeyInfo() != null) {
				result.add(certificate);
			}
		}
		return result;
	}

	@Override
	public CiFileSystem getFileSystem() {
		return fileSystem;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Collection<IPinInfo> getPinInfos() {
		return new ArrayList<>(pins.values());
	}

	@Override
	public Collection<IPrivateKeyInfo> getPrivateKeyInfos() {
		// Returns the values view of the map rather than a copy.
		return privateKeys.values();
	}

	@Override
	public Set<String> getPropertyNames() {
		// The key view of the map, in the order the properties were first put.
		return properties.keySet();
	}

	/**
	 * The first application whose class is of <code>applicationType</code>, or null.
	 */
	@Override
	public ICardApplicationInfo lookupCardApplicationInfo(Class<? extends ICardApplication> applicationType) {
		// Applications are checked in configuration order and the first assignable one wins, so
		// asking for a supertype returns the first subtype configured.
		for (ICardApplicationInfo info : applications) {
			if (applicationType.isAssignableFrom(info.getCardApplicationType())) {
				return info;
			}
		}
		return null;
	}

	@Override
	public ICardCertificateInfo lookupCardCertificateInfo(String id) {
		// Plain and holder certificates alike; null for an unknown id.
		return certificates.get(id);
	}

	/**
	 * The selector of the file with the path of ids <code>path</code>, null if there is none.
	 */
	@Override
	public CardFileSelector lookupFileSelector(String path) {
		// The path is made of file ids joined with "/", as in the class comment.
		CiFile file = fileSystem.lookupFile(path);
		return file == null ? null : file.asSelector();
	}

	@Override
	public IPinInfo lookupPinInfo(String id) {
		return pins.get(id);
	}

	@Override
	public IPrivateKeyInfo lookupPrivateKeyInfo(String id) {
		return privateKeys.get(id);
	}

	@Override
	public String lookupProperty(String name) {
		return properties.get(name);
	}

	/**
	 * The strict form used while reading the configuration: a path without a file is an error, not
	 * null.
	 */
	private CardFileSelector lookupSelector(String path) throws ConfigurationException {
		CardFileSelector selector = lookupFileSelector(path);
		if (selector == null) {
			throw new ConfigurationException("no file '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return selector;
	}

	@Override
	public boolean supportsExtendedApdu() {
		// Taken from the "extendedApdu" attribute, false when it is absent.
		return extendedApdu;
	}

}
