package de.obvara.tools.component;

/**
 * A component that is given the context object it was created in.
 */
public interface IContextSupport {

	public Object getContext();

	public void setContext(Object context);

}
