package de.obvara.claptz;

import de.obvara.tools.bean.BeanContainer;

/**
 * The instruments (optional parts of the program, e.g. a runtime for unattended use) that are
 * installed: the beans of the {@link BeanContainer}, by their bean id.
 */
public class InstrumentRegistry {

	private static final InstrumentRegistry ACTIVE = new InstrumentRegistry();

	public static InstrumentRegistry get() {
		return ACTIVE;
	}

	protected InstrumentRegistry() {
		super();
	}

	/**
	 * The instrument <code>id</code>, or null if it is not installed.
	 */
	public Object lookup(String id) {
		return BeanContainer.get().lookupBean(id, Object.class);
	}

}
