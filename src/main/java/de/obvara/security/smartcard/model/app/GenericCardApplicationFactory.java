/*
 * Builds card applications of type A through a generic factory, passing the connection, card
 * product and application info as nested "properties" arguments, and turns creation failures into
 * CardApplicationException types.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardApplicationInfo;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectCreationExecutionException;

public class GenericCardApplicationFactory<A extends ICardApplication> {

	private final IFactory<A> factory;

	public GenericCardApplicationFactory(IFactory<A> factory) {
		this.factory = factory;
	}

	public A createCardApplication(ICardConnection cardConnection,
			ICardProduct cardProduct, CardApplicationInfo cardApplicationInfo)
			throws CardApplicationException {
		try {
			Args args = Args.create();
			ArgTools.putPath(args, "properties.cardConnection", cardConnection);
			ArgTools.putPath(args, "properties.cardProduct", cardProduct);
			ArgTools.putPath(args, "properties.cardApplicationInfo",
					cardApplicationInfo);
			return factory.createInstance(args);
		} catch (ObjectCreationExecutionException e) {
			// The wrapped cause, not the wrapper, is converted, so a CardApplicationException,
			// card reset or unavailable card in its chain comes out directly.
			throw CardApplicationException.create(e.getCause());
		} catch (ObjectCreationException e) {
			// Other creation failures are converted with their whole chain, ending as a plain
			// CardApplicationException when nothing specific is found.
			throw CardApplicationException.create(e);
		}
	}

	public Class<? extends A> getCardApplicationType() {
		return factory.getResultType();
	}

	public IFactory<A> getFactory() {
		return factory;
	}

}
