/*
 * Base of the cardlet hierarchy: a functor whose final perform runs basicPerformPrepare, then
 * basicPerform, and returns whatever result a subclass stored with setResult. The label, tip and
 * description all come from the card context line followed by the class name. Subclasses refine
 * only the card context.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.yalf.api.ILogger;

/**
 * A basic abstract cardlet working on a card system.
 * 
 * 
 */
public abstract class CardSystemCardlet<R> implements IPresentationSupport, IFunctor<R> {

	private ILogger log;

	private ICardSystem cardSystem;

	/**
	 * Not reset between runs, so a second perform returns the previous value unless basicPerform
	 * sets a new one.
	 */
	private R result;

	public CardSystemCardlet() {
		super();
	}

	public CardSystemCardlet(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	protected Object basicGetCardContext() {
		return "card system test";
	}

	protected Object basicGetCardletContext() {
		return this.getClass().getName();
	}

	protected void basicPerform() throws Exception {
	}

	protected void basicPerformPrepare() throws Exception {
	}

	/**
	 * @return the cardSystem
	 */
	public ICardSystem getCardSystem() {
		return cardSystem;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		// For example, a cardlet with no terminal gives "no card terminal", then a newline, then
		// the class name.
		StringBuilder builder = new StringBuilder();
		builder.append(basicGetCardContext());
		builder.append("\n");
		builder.append(basicGetCardletContext());
		return builder.toString();
	}

	/**
	 * The result of the cardlet.
	 * 
	 * @return The result of the cardlet.
	 */
	public R getResult() {
		return result;
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public final R perform(IFunctorCall call) throws FunctorException {
		try {
			basicPerformPrepare();
			basicPerform();
			return getResult();
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
	}

	/**
	 * @param cardSystem
	 *            the cardSystem to set
	 */
	public void setCardSystem(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(R result) {
		this.result = result;
	}

}
