package de.obvara.security.smartcard.model;

import java.util.HashMap;
import java.util.Map;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;

/**
 * A common and simple card product implementation used with most configurable
 * products.
 */
public abstract class CommonCardProduct implements ICardProduct,
		IElementConfigurable, IInitializeable, IMessageBundleSupport {

	/**
	 * The attribute name that holds the effective qSig restriction for this
	 * card
	 */
	private static final Attribute ATTR_QSIG_RESTRICTION = new Attribute(
			"qSigRestriction"); //$NON-NLS-1$

	/**
	 * The attribute name that holds the effective global restriction for this
	 * card
	 */
	private static final Attribute ATTR_GLOBAL_RESTRICTION = new Attribute(
			"globalRestriction"); //$NON-NLS-1$

	/**
	 * The attribute name that holds the effective restrictions per application
	 * type for this card
	 */
	private static final Attribute ATTR_RESTRICTIONS = new Attribute(
			"restrictions"); //$NON-NLS-1$

	/**
	 * Must be set before getLogPrefix is called, which dereferences it.
	 */
	private CommonCardProductFactory factory;
	private ICard card;
	private ICardInfo cardInfo;

	public CommonCardProduct() {
		super();
	}

	/**
	 * Card validation hook for user provided check if a certificate is good
	 * enough to be included in this cards catalog of valid certificates.
	 * 
	 * @return Always returns true if not overridden.
	 */
	public boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		return true;
	}

	/*
	 * @see de.obvara.tools.infoset.IElementConfigurable#configure(de.obvara.tools.infoset.IElement)
	 */
	public void configure(IElement element) throws ConfigurationException {
	}

	/**
	 * Create the global restriction effective with this card (if not overridden
	 * by specific application product definitions).
	 * 
	 * @param connection
	 *            The connection used to lookup the restriction. This must be
	 *            within a transaction.
	 * 
	 * @return The global restriction of this card.
	 * 
	 * @throws CardApplicationException
	 */
	protected int createGlobalRestriction(ICardConnection connection)
			throws CardApplicationException {
		return -1;
	}

	/**
	 * Create the qSig restriction effective with this card.
	 * 
	 * @param connection
	 *            The connection used to lookup the restriction. This must be
	 *            within a transaction.
	 * 
	 * @return The global qSig restriction of this card.
	 * 
	 * @throws CardApplicationException
	 */
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		return 1;
	}

	/**
	 * Create the restriction effective with this card for the given
	 * application type.
	 * 
	 * @param connection
	 *            The connection used to lookup the restriction. This must be
	 *            within a transaction.
	 * 
	 * @return The restriction of this card for the application type.
	 * 
	 * @throws CardApplicationException
	 */
	protected int createRestriction(
			Class<? extends ICardApplication> applicationType,
			ICardConnection connection) throws CardApplicationException {
		return 1;
	}

	/**
	 * Computed once per card and cached as a card attribute, so later calls through any connection
	 * to the same card reuse it. The connection must be inside a transaction while no value is
	 * cached.
	 */
	public final int getGlobalRestriction(ICardConnection connection)
			throws CardApplicationException {
		ICard card = connection.getCard();
		Integer attribute = (Integer) card.getAttribute(
				ATTR_GLOBAL_RESTRICTION);
		if (attribute == null) {
			attribute = createGlobalRestriction(connection);
			card.setAttribute(ATTR_GLOBAL_RESTRICTION, attribute);
		}
		return attribute;
	}

	/**
	 * Taken from the factory, e.g. "card product factory " followed by its id.
	 */
	protected String getLogPrefix() {
		return factory.getLogPrefix();
	}

	/**
	 * All products share the package bundle unless this is overridden.
	 */
	public IMessageBundle getMessageBundle() {
		return de.obvara.security.smartcard.model.PACKAGE.Messages;
	}

	/**
	 * Same per-card caching as getGlobalRestriction, under the qSig attribute.
	 */
	public final int getQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		ICard card = connection.getCard();
		Integer attribute = (Integer) card.getAttribute(
				ATTR_QSIG_RESTRICTION);
		if (attribute == null) {
			attribute = createQSigRestriction(connection);
			card.setAttribute(ATTR_QSIG_RESTRICTION, attribute);
		}
		return attribute;
	}

	public final int getRestriction(
			Class<? extends ICardApplication> applicationType,
			ICardConnection connection) throws CardApplicationException {
		ICard card = connection.getCard();
		@SuppressWarnings("unchecked")
		Map<Class<?>, Integer> restrictions = (Map<Class<?>, Integer>) card
				.getAttribute(ATTR_RESTRICTIONS);
		if (restrictions == null) {
			restrictions = new HashMap<Class<?>, Integer>();
			card.setAttribute(ATTR_RESTRICTIONS, restrictions);
		}
		Integer attribute = restrictions.get(applicationType);
		if (attribute == null) {
			attribute = createRestriction(applicationType, connection);
			restrictions.put(applicationType, attribute);
		}
		return attribute;
	}

	/**
	 * Many cards do not implement a root application - override this if known.
	 * 
	 */
	public boolean hasRoot() {
		return true;
	}

	public void initializeAfterConstruction() {
		// does nothing here
	}

	public void initializeAfterCreation() {
		// does nothing here
	}

	/**
	 * Many hardware devices must be able to encapsulate independantly
	 * configured parts (e.g. an English and an German eID in one product).
	 * 
	 * @return true if this product encapsulates multiple cards
	 */
	public boolean isMulticard() {
		return false;
	}

	public void setCard(ICard card) {
		this.card = card;
	}

	public void setCardInfo(ICardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	public void setFactory(CommonCardProductFactory factory) {
		this.factory = factory;
	}

	public ICard getCard() {
		return card;
	}

	public ICardInfo getCardInfo() {
		return cardInfo;
	}

	public CommonCardProductFactory getFactory() {
		return factory;
	}

}
