package de.obvara.directorysigner.component;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A container structure for all file descriptions of a directory (or subtree).
 * <p>
 * The structure is bound via JAXB so it can be read and written as XML.
 */
@XmlRootElement(name = "component")
public class CPComponent implements IAttributeSupport {

	/**
	 * Bound through the private field, so unmarshalling fills this list directly. Each entry is
	 * written as a "file" element.
	 */
	@XmlElement(name = "file")
	private List<CPFile> files = new ArrayList<CPFile>();

	/**
	 * Not bound to XML, so attributes are lost when a component is serialized and parsed again.
	 */
	private final AttributeMap attributes = new AttributeMap();

	public void addFile(CPFile cpFile) {
		files.add(cpFile);
	}

	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * Return the file from the component with <code>relativeName</code>.
	 * 
	 * @param relativeName
	 *            The file name as stored in the component.
	 * 
	 * @return The file or <code>null</code>.
	 */
	public CPFile getFile(String relativeName) {
		// Linear scan. With duplicate names the first entry wins, and a null name finds nothing.
		if (relativeName == null) {
			return null;
		}
		for (CPFile cpFile : files) {
			if (relativeName.equals(cpFile.getName())) {
				return cpFile;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so changes by the caller affect this component.
	 */
	public List<CPFile> getFiles() {
		return files;
	}

	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	public final Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

}
