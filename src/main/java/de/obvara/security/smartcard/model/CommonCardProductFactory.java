/*
 * Base factory holding an id read from configuration and a context object of any type. It also
 * builds a log prefix from the id.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

abstract public class CommonCardProductFactory implements
		ICardProductFactory, IElementConfigurable, IContextSupport {
	private String id;
	private Object context;

	public void configure(IElement element) throws ConfigurationException {
		setId(ElementTools.getString(element, "id", getId()));
	}

	public Object getContext() {
		return context;
	}

	public String getId() {
		return id;
	}

	/**
	 * E.g. id x gives "card product factory x". CommonCardProduct builds its own log prefix
	 * through this method.
	 */
	protected String getLogPrefix() {
		return "card product factory " + getId();
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public void setId(String id) {
		this.id = id;
	}
}
