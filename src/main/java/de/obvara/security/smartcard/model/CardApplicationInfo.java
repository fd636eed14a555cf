/*
 * Describes one application a card product offers: the application class, the card info it belongs
 * to, and the bindings added to it. Creation goes through a GenericCardApplicationFactory that
 * wraps a private ClassFactory. The ClassFactory instantiates the class reflectively, applies bean
 * properties from the arguments, and initializes instances of AbstractCardApplication before
 * returning them. Bindings are kept in the order they are added and are handed out only as a
 * read-only view.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.AbstractCardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.GenericCardApplicationFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectCreationExecutionException;
import de.obvara.tools.reflect.ObjectTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An application a card product offers: the class created for it and its bindings.
 *
 * @param <T>
 *            the application type
 */
public class CardApplicationInfo<T extends ICardApplication> implements ICardApplicationInfo<T> {

	/**
	 * Creates instances of an application class: the "properties" of the arguments are set as
	 * bean properties, then an {@link AbstractCardApplication} is initialized.
	 */
	private static class ClassFactory<A> implements IFactory<A> {

		private final Class<A> type;

		private ClassFactory(Class<A> type) {
			this.type = type;
		}

		@Override
		public A createInstance(IArgs args) throws ObjectCreationException {
			// Each call makes a fresh instance, and properties are set before initialize so that
			// initialization already sees them.
			A application = type.cast(InstanceSpec.createNew(type).createInstance());
			// Without a "properties" argument, no property is set.
			IArgs properties = ArgTools.getArgs(args, "properties", null); //$NON-NLS-1$
			if (properties != null) {
				for (String name : properties.names()) {
					try {
						ObjectTools.set(application, name, properties.get(name));
					} catch (FieldException e) {
						// The first property that can't be set aborts the creation, and the
						// message names that property and the class.
						throw new ObjectCreationException("can't set " + name + " of " + type.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			if (application instanceof AbstractCardApplication) {
				try {
					((AbstractCardApplication) application).initialize();
				} catch (CardApplicationException e) {
					// The card failure is passed on wrapped in ObjectCreationExecutionException.
					throw new ObjectCreationExecutionException(e);
				}
			}
			return application;
		}

		@Override
		public Class<? extends A> getResultType() {
			return type;
		}
	}

	private final List<CardApplicationBinding> bindings = new ArrayList<>();

	private final ICardInfo cardInfo;

	private final GenericCardApplicationFactory<T> factory;

	/**
	 * The application of class <code>type</code>, created by a new instance.
	 */
	public CardApplicationInfo(ICardInfo cardInfo, Class<T> type) {
		super();
		this.cardInfo = cardInfo;
		this.factory = new GenericCardApplicationFactory<>(new ClassFactory<>(type));
	}

	@Override
	public void addBinding(CardApplicationBinding binding) {
		// Duplicates are kept, because no check is made.
		bindings.add(binding);
	}

	@Override
	public T createCardApplication(ICardConnection connection, ICardProduct cardProduct)
			throws CardApplicationException {
		return factory.createCardApplication(connection, cardProduct, this);
	}

	@Override
	public List<CardApplicationBinding> getBindings() {
		// Read-only view over the live list, so bindings added later through addBinding show
		// through it.
		return Collections.unmodifiableList(bindings);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<T> getCardApplicationType() {
		// Cast back to Class<T>, because the factory was built around a ClassFactory for the type
		// given to the constructor.
		return (Class<T>) factory.getCardApplicationType();
	}

	@Override
	public ICardInfo getCardInfo() {
		return cardInfo;
	}

}
