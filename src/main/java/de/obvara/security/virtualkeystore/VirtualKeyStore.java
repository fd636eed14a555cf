package de.obvara.security.virtualkeystore;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The virtual key store document: "entry" elements whose "type" attribute names the entry class
 * (read by {@link VirtualKeyStoreEntryAdapter}, written by
 * {@link VirtualKeyStoreSerializationFactory}).
 */
@XmlRootElement(name = "virtualKeyStore")
public class VirtualKeyStore implements IVirtualKeyStore {

	@XmlElement(name = "entry")
	@XmlJavaTypeAdapter(VirtualKeyStoreEntryAdapter.class)
	private List<IVirtualKeyStoreEntry> entries = new ArrayList<>();

	public void addEntry(IVirtualKeyStoreEntry entry) {
		entries.add(entry);
	}

	@Override
	public boolean containsAlias(String alias) {
		return entries.stream().anyMatch(entry -> alias.equals(entry.getAlias()));
	}

	@Override
	public List<IVirtualKeyStoreEntry> getEntries() {
		return Collections.unmodifiableList(entries);
	}

}
