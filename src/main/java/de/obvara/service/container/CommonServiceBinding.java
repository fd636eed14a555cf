package de.obvara.service.container;

/**
 * A binding that publishes into a container of type <code>C</code>.
 */
public abstract class CommonServiceBinding<C extends CommonServiceContainer> implements IServiceBinding {

	private final C container;

	protected CommonServiceBinding(C container) {
		this.container = container;
	}

	public C getContainer() {
		return container;
	}

}
