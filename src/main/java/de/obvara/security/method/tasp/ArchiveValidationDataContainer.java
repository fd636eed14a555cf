/*
 * Gives signature-container access to the evidence records inside an archive validation data
 * document. The static factory parses the document from a locator. When the context supports
 * attributes, it keeps one container per locator in a map stored on that context, so later calls
 * reuse it. Entries are built lazily from the wrapped data: each base64 record is decoded and
 * loaded as an evidence record. The locator is either the one supplied at creation or an in-memory
 * serialization produced on first request.
 */
package de.obvara.security.method.tasp;

import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordEntry;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * A {@link ISignatureContainer} that gives access to several evidence records embedded in an
 * archiveValidationData document.
 */
public class ArchiveValidationDataContainer extends AbstractSignatureContainer {

	private static final Attribute ATTR_AVDCONTAINERS = new Attribute("avdContainers");

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Get the container for the archive validation data at the given locator. If context
	 * supports attributes, containers are cached there per locator.
	 * 
	 * @param context
	 * @param avdContainerLocator
	 * @return The {@link ISignatureContainer} for the archive validation data
	 * @throws IOException
	 */
	public static ISignatureContainer getSignatureContainer(Object context, ILocator avdContainerLocator)
			throws IOException {
		ArchiveValidationDataContainer avdContainer = null;
		Map<ILocator, ArchiveValidationDataContainer> avdContainers = null;
		// Without attribute support no map exists, so every call parses the document anew and
		// nothing is cached.
		if (context instanceof IAttributeSupport) {
			avdContainers = (Map<ILocator, ArchiveValidationDataContainer>) ((IAttributeSupport) context)
					.getAttribute(ATTR_AVDCONTAINERS);
			if (avdContainers == null) {
				// A freshly created map cannot hold this locator yet, so the lookup is skipped.
				avdContainers = new HashMap<>();
				((IAttributeSupport) context).setAttribute(ATTR_AVDCONTAINERS, avdContainers);
			} else {
				avdContainer = avdContainers.get(avdContainerLocator);
			}
		}
		if (avdContainer == null) {
			ArchiveValidationData impl;
			try {
				impl = ArchiveValidationDataTools.parseArchiveValidationData(avdContainerLocator);
			} catch (SAXException e) {
				// Parse errors are wrapped so callers only have to handle IOException.
				throw new IOException("Error parsing archive validation data: " + e.getMessage(), e);
			}
			avdContainer = new ArchiveValidationDataContainer(impl);
			// Setting the locator here keeps getLocator from serializing the document again.
			avdContainer.setLocator(avdContainerLocator);
			if (avdContainers != null) {
				avdContainers.put(avdContainerLocator, avdContainer);
			}
		}
		return avdContainer;
	}

	private List<IEvidenceRecordEntry> entries;

	private ILocator locator;

	public ArchiveValidationDataContainer(ArchiveValidationData impl) {
		super(impl);
	}

	/**
	 * Create the entries of this container
	 */
	protected List<IEvidenceRecordEntry> createEntries() {
		List<IEvidenceRecordEntry> entries = new ArrayList<>();
		List<String> evidenceRecords = getImpl().getEvidenceRecords();
		// A record whose loading throws IOException is logged at warn level and skipped, so the
		// result may be shorter than the record list or even empty.
		for (String evidenceRecord : evidenceRecords) {
			try {
				byte[] evidenceRecordBytes = Base64.decode(evidenceRecord);
				EvidenceRecord ers = EvidenceRecord
						.load(new ByteArrayLocator(evidenceRecordBytes, "record.ers"));
				entries.add(new EvidenceRecordEntry(ers));
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return entries;
	}

	public List<IEvidenceRecordEntry> getEntries() {
		if (entries == null) {
			entries = createEntries();
		}
		// The list is built once and cached; callers only get a read-only view of it.
		return Collections.unmodifiableList(entries);
	}

	@Override
	public ArchiveValidationData getImpl() {
		return (ArchiveValidationData) super.getImpl();
	}

	public ILocator getLocator() {
		if (locator == null) {
			try {
				// Serializes the wrapped element into an in-memory XML locator. If writing fails,
				// a warning is logged, the field stays null and null is returned, so the next call
				// tries again.
				ByteArrayLocator locator = new ByteArrayLocator(null, "ArchiveValidationData",
						"xml");
				ArchiveValidationDataTools.serializeArchiveValidationData(getImpl(), locator);
				this.locator = locator;
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return locator;
	}

	public boolean isDetached() {
		return true;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}
}
