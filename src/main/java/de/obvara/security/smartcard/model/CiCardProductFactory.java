package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The card products of a configuration: the "cardProduct" elements of the resource named by the
 * attribute "resource" (by default the card products shipped with the program). Each card is
 * given a new product of the first configuration whose ATR it matches.
 */
public class CiCardProductFactory extends CommonCardProductFactory {

	private static final String DEFAULT_RESOURCE = "/de/obvara/security/smartcard/model/CardProducts.xml"; //$NON-NLS-1$

	private final List<IElement> productElements = new ArrayList<>();

	public CiCardProductFactory() {
		super();
	}

	/**
	 * Read the product configurations; each is checked by creating a product of it.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		String resource = ElementTools.getString(element, "resource", DEFAULT_RESOURCE); //$NON-NLS-1$
		IElement root;
		try (InputStream in = CiCardProductFactory.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new ConfigurationException("no card products " + resource); //$NON-NLS-1$
			}
			root = ElementFactory.get().parse(in).getRootElement();
		} catch (IOException e) {
			throw new ConfigurationException("can't read card products " + resource, e); //$NON-NLS-1$
		}
		productElements.clear();
		for (Iterator<IElement> it = root.elementIterator("cardProduct"); it.hasNext();) { //$NON-NLS-1$
			IElement productElement = it.next();
			createProduct(productElement);
			productElements.add(productElement);
		}
	}

	@Override
	public ICardProduct createCardProduct(ICardConnection connection) throws CardApplicationException {
		for (IElement element : productElements) {
			try {
				CiCardProduct product = createProduct(element);
				if (product.accept(connection)) {
					product.setCard(connection.getCard());
					product.initializeAfterCreation();
					return product;
				}
			} catch (ConfigurationException e) {
				throw CardApplicationException.create(e);
			}
		}
		return null;
	}

	private CiCardProduct createProduct(IElement element) throws ConfigurationException {
		try {
			CiCardProduct product = ElementTools.createObject(element, CiCardProduct.class, this, null);
			product.setFactory(this);
			return product;
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

}
