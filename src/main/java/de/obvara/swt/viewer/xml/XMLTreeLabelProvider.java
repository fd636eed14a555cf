/*
 * Turns each tree entry into a coloured one-line label. update asks getText for a StyledString and
 * copies its plain text and style ranges into the cell. getText chooses a formatter from the DOM
 * node type and passes StyledString entries through unchanged. showXMLCharacters defaults to true
 * here, while the content provider's flag of the same name starts false, so the two have to be set
 * separately to match. The font and colour methods return null, which leaves the viewer's defaults
 * in place.
 */
package de.obvara.swt.viewer.xml;

import de.obvara.tools.string.StringTools;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.w3c.dom.Node;

/**
 * The label provider for the XML tree.
 */

public class XMLTreeLabelProvider extends StyledCellLabelProvider implements
		ITableFontProvider, ITableColorProvider {

	/**
	 * Colours in use: red for attribute names and namespace values, blue for quotes and processing
	 * instructions, cyan for tags and comments, black for ordinary values.
	 */
	private static final Styler Style_BLACK = new XMLStyler(SWT.COLOR_BLACK);

	private static final Styler Style_BLUE = new XMLStyler(SWT.COLOR_BLUE);

	private static final Styler Style_CYAN = new XMLStyler(SWT.COLOR_DARK_CYAN);

	private static final Styler Style_RED = new XMLStyler(SWT.COLOR_RED);

	/**
	 * Defaults to true, which differs from the content provider's default.
	 */
	private boolean showXMLCharacters = true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableColorProvider#getBackground(java.lang.Object,
	 *      int)
	 */
	public Color getBackground(Object element, int columnIndex) {
		// Null leaves the viewer's default colour and font; the two methods below do the same.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableFontProvider#getFont(java.lang.Object,
	 *      int)
	 */
	public Font getFont(Object element, int columnIndex) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableColorProvider#getForeground(java.lang.Object,
	 *      int)
	 */
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	/**
	 * @param obj
	 * @return text
	 */
	protected StyledString getText(Object obj) {
		// Closing-tag entries come already styled from the content provider and are shown as they
		// are.
		if (obj instanceof StyledString) {
			return (StyledString) obj;
		}
		// Any other element is taken to be a Node; an object of some other type throws
		// ClassCastException here.
		Node node = (Node) obj;
		if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
			return getTextPI(node);
		} else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			return getTextAttribute(node);
		} else if (node.getNodeType() == Node.COMMENT_NODE) {
			return getTextComment(node);
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			return getTextElement(node);
		}
		// Text, CDATA and any other node type not matched above fall through to getTextNode.
		return getTextNode(node);
	}

	private StyledString getTextAttribute(Node node) {
		StyledString s = new StyledString();
		// The leading space sets the attribute apart, e.g. id="7" shows as ` id="7"` with the name
		// in red and the value in black.
		s.append(" " + node.getNodeName(), Style_RED); //$NON-NLS-1$
		s.append("=\"", Style_BLUE); //$NON-NLS-1$
		// Namespace declarations, whose name starts with "xmlns" in any letter case, show their
		// value in red instead of black.
		if (node.getNodeName().toLowerCase().startsWith("xmlns")) { //$NON-NLS-1$
			s.append(trimAlphaNumeric(node.getNodeValue()), Style_RED);
		} else {
			s.append(trimAlphaNumeric(node.getNodeValue()), Style_BLACK);
		}
		s.append("\"", Style_BLUE); //$NON-NLS-1$
		return s;
	}

	private StyledString getTextComment(Node node) {
		StyledString s = new StyledString();
		if (showXMLCharacters) {
			s.append("<", Style_CYAN); //$NON-NLS-1$
		}
		// For comments the DOM node name is "#comment", so a comment "note" shows as "<#comment
		// note>" when XML characters are on.
		s.append(node.getNodeName(), Style_CYAN);
		if (!StringTools.isEmpty(node.getNodeValue())) {
			s.append(" " + trimAlphaNumeric(node.getNodeValue()), Style_CYAN); //$NON-NLS-1$
		}
		if (showXMLCharacters) {
			s.append(">", Style_CYAN); //$NON-NLS-1$
		}

		return s;
	}

	protected StyledString getTextElement(Node node) {
		StyledString s = new StyledString();
		if (showXMLCharacters) {
			s.append("<", Style_CYAN); //$NON-NLS-1$
		}
		String nodeName = node.getNodeName();
		s.append(nodeName != null ? nodeName : "", Style_CYAN); //$NON-NLS-1$
		// The closing ">" is added only when the element has no attributes, because its attribute
		// rows follow as children; an element with attributes shows just "<item".
		if ((node.getAttributes() == null || node.getAttributes().getLength() == 0)
				&& showXMLCharacters) {
			s.append(">", Style_CYAN); //$NON-NLS-1$
		}
		return s;
	}

	private StyledString getTextNode(Node node) {
		StyledString s = new StyledString();
		if (showXMLCharacters) {
			s.append("<", Style_CYAN); //$NON-NLS-1$
		}
		// A null node value, as nodes such as a document have, becomes the empty string.
		String nodeValue = node.getNodeValue();
		s.append(nodeValue != null ? nodeValue : "", Style_CYAN);
		// The ="..." suffix appears only for nodes with exactly one child node and shows their
		// whole text content, trimmed.
		if (node.getChildNodes().getLength() == 1) {
			s.append("=\"", Style_BLUE); //$NON-NLS-1$
			s.append(trimAlphaNumeric(node.getTextContent()), Style_BLACK);
			s.append("\"", Style_BLUE); //$NON-NLS-1$
		}
		if ((node.getAttributes() == null || node.getAttributes().getLength() == 0)
				&& showXMLCharacters) {
			s.append(">", Style_CYAN); //$NON-NLS-1$
		}
		return s;
	}

	private StyledString getTextPI(Node node) {
		StyledString s = new StyledString();
		if (showXMLCharacters) {
			s.append("<?", Style_BLUE); //$NON-NLS-1$
		}
		// Example: target "app" with data "x" renders as "<?app x?>"; the data part and its space
		// are left out when the value is empty.
		s.append(trimAlphaNumeric(node.getNodeName()), Style_BLUE);
		if (!StringTools.isEmpty(node.getNodeValue())) {
			s.append(" " + trimAlphaNumeric(node.getNodeValue()), Style_BLACK); //$NON-NLS-1$
		}
		if (showXMLCharacters) {
			s.append("?>", Style_BLUE); //$NON-NLS-1$
		}
		return s;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipText(java.lang.Object)
	 */
	public String getToolTipText(Object element) {
		// A node with exactly one child gets its full, untrimmed text content as its tooltip;
		// every other entry uses the superclass tooltip.
		if (element instanceof Node) {
			Node node = (Node) element;
			if (node.getChildNodes().getLength() == 1) {
				return node.getTextContent();
			}
		}
		return super.getToolTipText(element);
	}

	/**
	 * @param showXMLCharacters
	 *            the showXMLCharacters to set
	 */
	public void setShowXMLCharacters(boolean showXMLCharacters) {
		this.showXMLCharacters = showXMLCharacters;
	}

	/**
	 * Trims both ends and replaces each newline with the two characters "/n" so the label stays on
	 * one line, e.g. "  a\nb " becomes "a/nb"; null becomes "".
	 */
	private String trimAlphaNumeric(String value) {
		if (value != null) {
			return value.trim().replaceAll("\n", "/n");
		}
		return ""; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.CellLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
	 */
	@Override
	public void update(ViewerCell cell) {
		// getText here never returns null, but it is protected and can be overridden; a null
		// result from an override clears the cell text and styles.
		StyledString text = getText(cell.getElement());
		if (text != null) {
			cell.setText(text.toString());
			cell.setStyleRanges(text.getStyleRanges());
		} else {
			cell.setText(""); //$NON-NLS-1$
			cell.setStyleRanges(null);
		}
		super.update(cell);
	}
}
