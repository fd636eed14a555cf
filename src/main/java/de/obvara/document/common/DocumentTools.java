package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.io.IOException;

/**
 * Creates documents. A document type is named by an id: the id of an {@link IDocumentType} bean
 * of the {@link BeanContainer} or else the class name of a document type. For a resource of unknown
 * type the {@link IDocumentType} beans are asked in the order of their registration.
 */
public class DocumentTools {

	/**
	 * A document of the type <code>typeId</code> whose content is <code>impl</code>.
	 */
	public static IDocument createFromImpl(String typeId, ILocator locator, Object impl) throws IOException {
		return getDocumentType(typeId).createDocument(locator, impl, null);
	}

	/**
	 * A document read from <code>locator</code> by the first registered document type that accepts
	 * it.
	 * 
	 * @throws IOException
	 *             if no document type accepts the resource or it can't be read
	 */
	public static IDocument createFromLocator(ILocator locator, IArgs args) throws IOException {
		for (IDocumentType type : BeanContainer.get().lookupBeans(null, IDocumentType.class)) {
			if (type.accepts(locator)) {
				return type.createDocument(locator, null, args);
			}
		}
		throw new IOException("unknown document type of '" + locator.getFullName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A document of the type <code>typeId</code> read from <code>locator</code>.
	 */
	public static IDocument createFromLocator(String typeId, ILocator locator, IArgs args) throws IOException {
		return getDocumentType(typeId).createDocument(locator, null, args);
	}

	/**
	 * The document type <code>typeId</code>: the bean with this id or a new instance of the class
	 * of this name.
	 * 
	 * @throws IOException
	 *             if there is no such type
	 */
	protected static IDocumentType getDocumentType(String typeId) throws IOException {
		IDocumentType type = BeanContainer.get().lookupBean(typeId, IDocumentType.class);
		if (type != null) {
			return type;
		}
		try {
			return ObjectTools.createObject(typeId, IDocumentType.class, DocumentTools.class.getClassLoader());
		} catch (ObjectCreationException e) {
			throw new IOException("unknown document type '" + typeId + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private DocumentTools() {
	}

}
