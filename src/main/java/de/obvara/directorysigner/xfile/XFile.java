package de.obvara.directorysigner.xfile;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a tree of path patterns, read from and written to XML as nested xfile elements.
 */
@XmlRootElement(name = "xfile")
public class XFile implements IAttributeSupport {

	/**
	 * An attribute specifying the name/pattern of the path. If wildcards
	 * characters (* and ?) are used, those components represent "files"
	 * differently.
	 */
	private String name;

	/**
	 * An attribute specifying whether the file MUST exist. If empty, the default
	 * is "true" (the file MUST exist).
	 */
	private boolean required = true;

	/**
	 * An attribute if this element and its children is used for sealing the
	 * directory. If empty, the default is "true".
	 */
	private boolean signed = true;

	/**
	 * Type of a file target.
	 */
	private EnumType type = (EnumType) EnumType.META.getDefault();

	/**
	 * List of children for this xfile.
	 * <p>
	 * Subsidiary elements contain patterns and refinements matching more
	 * specifically parts of the pattern of this element.
	 * <ul>
	 * <li>Tip: 'a' would match another file (and be applied to it) iff 'a' is
	 * used as a concrete name in the pattern AND the match of a concrete name
	 * has priority over any pattern/wild card match)</li>
	 * </ul>
	 * <p>
	 * As the path components matching companions have to fit to match the
	 * current node, defaults are inherited from the parents.
	 */
	@XmlElement(name = "xfile")
	private List<XFile> components = new ArrayList<XFile>();

	/**
	 * The parent for this node.
	 */
	private XFile parent;

	/**
	 * An additional map for attributes that may be used for arbitrary code that
	 * needs to add more metadata to the nodes.
	 */
	private final AttributeMap attributes = new AttributeMap();

	public XFile() {
	}

	/**
	 * Called by JAXB after reading the element, so read children get their parent link.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (parent instanceof XFile) {
			setParent((XFile) parent);
		}
	}

	/**
	 * Use this rather than getComponents().add so the child's parent link is set.
	 */
	public void addComponent(XFile component) {
		components.add(component);
		component.setParent(this);
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * Returns the live list, not a copy. Adding to it directly leaves the child's parent unset.
	 */
	public List<XFile> getComponents() {
		return components;
	}

	public String getName() {
		return name;
	}

	public XFile getParent() {
		return parent;
	}

	public EnumType getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isSigned() {
		return signed;
	}

	/**
	 * A null name is never a wildcard. Otherwise a '*' or '?' anywhere in the name makes it one,
	 * e.g. "*.xml".
	 */
	public boolean isWildcard() {
		if (getName() == null) {
			return false;
		}
		return ((getName().indexOf('*') > -1) || (getName().indexOf('?') > -1));
	}

	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	@XmlAttribute(name = "name")
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Marked transient so JAXB does not map the back reference to the parent into XML.
	 */
	@XmlTransient
	public void setParent(XFile parent) {
		this.parent = parent;
	}

	/**
	 * When the attribute is absent, the field keeps its initial value true.
	 */
	@XmlAttribute(name = "required")
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * When the attribute is absent, the field keeps its initial value true.
	 */
	@XmlAttribute(name = "signed")
	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	@XmlAttribute(name = "type")
	@XmlJavaTypeAdapter(EnumTypeAdapter.class)
	public void setType(EnumType type) {
		this.type = type;
	}
}
