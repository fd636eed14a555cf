/*
 * A product registry kept in the global BeanContainer. Lookup returns every bean under the
 * "ICardTerminalProduct" role, the role the @BeanComponent product classes declare, copied into an
 * array. Register and unregister key the bean by the product's id.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.tools.bean.BeanContainer;

import java.util.List;

public class StandardCardTerminalProductRegistry implements
		ICardTerminalProductRegistry {

	public StandardCardTerminalProductRegistry() {
	}

	@Override
	public ICardTerminalProduct[] getCardTerminalProducts() {
		List<ICardTerminalProduct> terminals = BeanContainer.get().lookupBeans(
				"ICardTerminalProduct", ICardTerminalProduct.class);
		// The list is copied into a new array of its exact size, so an empty lookup gives a
		// zero-length array.
		return terminals.toArray(new ICardTerminalProduct[terminals.size()]);
	}

	@Override
	public void registerCardTerminalProduct(ICardTerminalProduct product) {
		BeanContainer.get().registerBean(product.getId(), null, product);
	}

	@Override
	public void unregisterCardTerminalProduct(ICardTerminalProduct product) {
		BeanContainer.get().unregisterBean(product.getId());
	}

}
