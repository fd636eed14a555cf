/*
 * Root JAXB element of a manifest that keeps one entry per element path. addEntry replaces any
 * entry with the same path, lookups scan the set linearly, and getEntries hands out a copy, so
 * changing the returned set leaves the manifest unchanged.
 */
package de.obvara.directorysigner.xmlmanifest;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

@XmlRootElement(name = "manifest")
public class XMLManifest {

	/**
	 * The entries of this manifest, unique by path.
	 */
	@XmlElement(name = "entry")
	private Set<XMLManifestEntry> entries = new HashSet<XMLManifestEntry>();

	public XMLManifest() {
	}

	public void addEntry(XMLManifestEntry entry) {
		// The old entry is removed before the new one is added, so the latest entry for a path
		// wins.
		findEntry(entry.getPath()).ifPresent(old -> entries.remove(old));
		entries.add(entry);
	}

	/**
	 * path must not be null, because equals is called on it.
	 */
	protected Optional<XMLManifestEntry> findEntry(String path) {
		return entries.stream().filter(entry -> path.equals(entry.getPath()))
				.findAny();
	}

	public Set<XMLManifestEntry> getEntries() {
		return new HashSet<XMLManifestEntry>(entries);
	}

	public XMLManifestEntry getEntry(String path) {
		return findEntry(path).orElse(null);
	}

}
