package de.obvara.tools.infoset;

import de.obvara.tools.component.ConfigurationException;

/**
 * A stand-in for an object that is created from the configuring element only when it is first
 * needed. The element names the class of that object in its "realizedClass" attribute; the
 * object is configured with the same element if it is {@link IElementConfigurable}.
 */
public class ElementProxy<T> implements IElementConfigurable {

	/**
	 * The attribute naming the class of the realized object.
	 */
	private static final String A_REALIZEDCLASS = "realizedClass"; //$NON-NLS-1$

	private IElement element;

	private T realized;

	/**
	 * @return The realized object or null if it is not yet created.
	 */
	public synchronized T basicGetRealized() {
		return realized;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.element = element;
	}

	@SuppressWarnings("unchecked")
	protected T createRealized() throws Exception {
		Class<?> clazz = ElementTools.createClass(getElement(), A_REALIZEDCLASS, Object.class, null);
		if (clazz == null) {
			throw new ConfigurationException("no " + A_REALIZEDCLASS + " in element " //$NON-NLS-1$ //$NON-NLS-2$
					+ getElement().getName());
		}
		Object object = clazz.getDeclaredConstructor().newInstance();
		if (object instanceof IElementConfigurable) {
			((IElementConfigurable) object).configure(getElement());
		}
		return (T) object;
	}

	public IElement getElement() {
		return element;
	}

	/**
	 * The realized object, created on first call.
	 * 
	 * @throws IllegalStateException
	 *             if it can not be created
	 */
	public synchronized T getRealized() {
		if (realized == null) {
			try {
				realized = createRealized();
			} catch (Exception e) {
				throw new IllegalStateException("can't realize proxy (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return realized;
	}

}
