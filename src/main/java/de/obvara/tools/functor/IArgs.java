package de.obvara.tools.functor;

import java.util.Iterator;
import java.util.Set;

/**
 * An ordered list of arguments. Each argument (binding) has a value and optionally a name;
 * named arguments are unique by name, unnamed ones are positional.
 */
public interface IArgs {

	/**
	 * One argument: its name (null for a positional argument) and its value.
	 */
	public interface IBinding {

		public String getName();

		public Object getValue();
	}

	/**
	 * Append a positional (unnamed) argument.
	 */
	public void add(Object value);

	/**
	 * @return The arguments in their order
	 */
	public Iterator<IBinding> bindings();

	/**
	 * @return A copy of these arguments; nested {@link IArgs} values are copied, too
	 */
	public IArgs copy();

	/**
	 * @return The value of the argument at index (named or not)
	 */
	public Object get(int index);

	/**
	 * @return The value of the argument name or null
	 */
	public Object get(String name);

	/**
	 * @return The names of the named arguments, in their order
	 */
	public Set<String> names();

	/**
	 * Set the argument name to value. An existing argument keeps its position.
	 */
	public void put(String name, Object value);

	/**
	 * @return The number of arguments (named and positional)
	 */
	public int size();

	/**
	 * Remove the argument name.
	 */
	public void undefine(String name);

}
