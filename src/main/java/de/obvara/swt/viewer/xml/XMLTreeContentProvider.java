/*
 * Supplies the children of W3C DOM nodes to a JFace tree viewer, in a fixed order: the node's
 * attributes first, then its child nodes filtered by type, and last, optionally, a styled
 * closing-tag entry. The three show flags are read again on every getChildren call, so after a
 * setter changes one the viewer has to refresh to show the result. getElements hands the input
 * straight to getChildren, so the input node itself is not shown as a row. The closing-tag entries
 * are StyledString leaves, which hasChildren accepts and reports as childless.
 */
package de.obvara.swt.viewer.xml;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.w3c.dom.Node;

/**
 * The content provider for the XML tree.
 */

public class XMLTreeContentProvider implements ITreeContentProvider {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Cyan styler shared by all instances, used for every part of the synthetic closing-tag entry.
	 */
	private static final Styler Style_CYAN = new XMLStyler(SWT.COLOR_DARK_CYAN);

	private boolean showClosingTags = false;

	private boolean showComments = false;

	private boolean showXMLCharacters = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object element) {
		// Only DOM nodes can be expanded; the StyledString closing-tag entries never reach here
		// because hasChildren returns false for them.
		if (!(element instanceof Node)) {
			throw new IllegalArgumentException();
		}
		Node node = (Node) element;
		List children = new ArrayList();
		// Attributes come first, in NamedNodeMap order; DOM returns null from getAttributes for
		// nodes other than elements, so those skip this step.
		if (node.getAttributes() != null) {
			for (int cnt = 0; cnt < node.getAttributes().getLength(); cnt++) {
				children.add(node.getAttributes().item(cnt));
			}
		}
		// An attribute's own text children are not listed, because the label provider already
		// shows the attribute value inline.
		if (node.getNodeType() != Node.ATTRIBUTE_NODE) {
			Node child = node.getFirstChild();
			while (child != null) {
				if (child.getNodeType() == Node.COMMENT_NODE) {
					if (isShowComments()) {
						children.add(child);
					}
				} else if (child.getNodeType() == Node.TEXT_NODE) {
					// A text node is dropped when StringTools.isEmpty treats its value as empty;
					// comments are dropped unless showComments is set, and every other node type
					// is always kept.
					if (!StringTools.isEmpty(child.getNodeValue())) {
						children.add(child);
					}
				} else {
					children.add(child);
				}
				child = child.getNextSibling();
			}
			// add close tags
			if (isShowClosingTags()) {
				StyledString st = new StyledString();
				if (isShowXMLCharacters()) {
					st.append("</", Style_CYAN); //$NON-NLS-1$
				}
				st.append(node.getNodeName(), Style_CYAN);
				if (showXMLCharacters) {
					st.append(">", Style_CYAN); //$NON-NLS-1$
				}
				children.add(st);
			}
		}
		return children.toArray();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The tree's top level is the children of the input, which must itself be a Node or this
		// throws.
		return getChildren(inputElement);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element) {
		if (!(element instanceof Node)) {
			throw new IllegalArgumentException();
		}
		// Under the DOM standard an attribute node has no parent node, so this returns null for
		// attribute rows rather than their owning element.
		return ((Node) element).getParentNode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// StyledString is allowed here because getChildren puts closing-tag entries into the tree.
		if (!(element instanceof Node || element instanceof StyledString)) {
			throw new IllegalArgumentException();
		}
		if (element instanceof StyledString) {
			return false;
		}
		Node node = (Node) element;
		// Counts the raw DOM children, including comments and blank text that getChildren may
		// later filter out; attributes count too.
		return (node.getNodeType() != Node.ATTRIBUTE_NODE && node.getChildNodes().getLength() > 0)
				|| (node.getAttributes() != null && node.getAttributes()
						.getLength() > 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(Viewer,
	 *      Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * @return the showClosingTags
	 */
	public boolean isShowClosingTags() {
		return showClosingTags;
	}

	/**
	 * @return the showComments
	 */
	public boolean isShowComments() {
		return showComments;
	}

	/**
	 * Return whether the xml specific characters like &lt; or &gt; are be drawn
	 * in the tree.
	 * 
	 * @return the showXMLCharacters
	 */
	public boolean isShowXMLCharacters() {
		return showXMLCharacters;
	}

	/**
	 * @param showClosingTags
	 *            the showClosingTags to set
	 */
	public void setShowClosingTags(boolean showClosingTags) {
		this.showClosingTags = showClosingTags;
	}

	/**
	 * @param showComments
	 *            the showComments to set
	 */
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}

	/**
	 * @param showXMLCharacters
	 *            the showXMLCharacters to set.
	 */
	public void setShowXMLCharacters(boolean showXMLCharacters) {
		this.showXMLCharacters = showXMLCharacters;
	}

}
