package de.obvara.app.activity.common;

/**
 * A piece of user interface in a toolkit neutral form: it hands out the toolkit's own object (for
 * SWT a control) that code of that toolkit works with.
 */
public interface IComponent {

	/**
	 * The toolkit's object of this component, e.g. an SWT <code>Control</code>.
	 */
	public Object getImpl();

}
