package de.obvara.claptz.extension.runtime;

import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The store of the beans the user adds, changes or deletes at run time (e.g. signer presets), the
 * "bean extensions". It is the file <code>bean-extensions.xml</code> of the profile directory: a
 * root element <code>beans</code> with one element per bean as the bean serializes itself (an
 * {@link IElementSerializable}, e.g. <code>&lt;object bean-id="..." class="..."&gt;</code> with
 * <code>&lt;property name="..." value="..."/&gt;</code> children). Beans are told apart by their
 * attribute <code>bean-id</code>.
 */
public class BeanExtensions {

	private static final String ATTR_BEANID = "bean-id"; //$NON-NLS-1$

	private static final String FILE_NAME = "bean-extensions.xml"; //$NON-NLS-1$

	/**
	 * Replace the stored bean with the id of <code>bean</code> by <code>bean</code> if
	 * <code>store</code>, else remove it.
	 */
	private static synchronized void change(Object bean, boolean store) {
		if (!(bean instanceof IElementSerializable)) {
			throw new IllegalArgumentException(bean + " can't be stored as bean extension"); //$NON-NLS-1$
		}
		File file = new File(FileEnvironment.get().getProfileDir(), FILE_NAME);
		try {
			Element root = load(file);
			ElementElementAdapter element = new ElementElementAdapter(root.getOwnerDocument().createElement("object")); //$NON-NLS-1$
			((IElementSerializable) bean).serialize(element);
			String id = element.getElement().getAttribute(ATTR_BEANID);
			for (Node child = root.getFirstChild(); child != null;) {
				Node next = child.getNextSibling();
				if (child instanceof Element && ((Element) child).getAttribute(ATTR_BEANID).equals(id)) {
					root.removeChild(child);
				}
				child = next;
			}
			if (store) {
				root.appendChild(element.getElement());
			}
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				new XMLWriter(out).write(new ElementElementAdapter(root));
			}
		} catch (IOException e) {
			throw new UncheckedIOException("can't store bean extension in '" + file + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ElementSerializationException e) {
			throw new IllegalArgumentException(bean + " can't be stored as bean extension", e); //$NON-NLS-1$
		}
	}

	/**
	 * Remove the stored <code>bean</code>.
	 */
	public static void extensionDelete(Object bean) {
		change(bean, false);
	}

	/**
	 * Store the new <code>bean</code>.
	 */
	public static void extensionInsert(Object bean) {
		change(bean, true);
	}

	/**
	 * Store the changed <code>bean</code> in place of its former state.
	 */
	public static void extensionUpdate(Object bean) {
		change(bean, true);
	}

	/**
	 * The root element of the store, a new one if the file does not exist.
	 */
	private static Element load(File file) throws IOException {
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				return DOMTools.parseDocument(in, false).getDocumentElement();
			} catch (SAXException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("beans"); //$NON-NLS-1$
			document.appendChild(root);
			return root;
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private BeanExtensions() {
	}

}
