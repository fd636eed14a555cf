/*
 * Keeps all arguments in one list of bindings in insertion order, so named and positional
 * arguments share positions and get(int) counts both. Lookup by name scans that list for the first
 * binding with the name. put changes a found binding in place, keeping its position, and appends
 * otherwise. bindings() hands out an iterator over a snapshot of the list.
 */
package de.obvara.tools.functor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The default {@link IArgs} implementation.
 */
public class Args implements IArgs {

	/**
	 * A mutable binding.
	 */
	protected static class Binding implements IBinding {

		private final String name;

		private Object value;

		protected Binding(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getValue() {
			return value;
		}
	}

	/**
	 * @return New, empty args
	 */
	public static Args create() {
		return new Args();
	}

	/**
	 * @return New args holding the single argument name
	 */
	public static Args createNamed(String name, Object value) {
		Args args = new Args();
		args.put(name, value);
		return args;
	}

	/**
	 * Named bindings stay unique as long as they enter through put or createNamed, since put
	 * reuses a found binding instead of adding a second.
	 */
	private final List<Binding> bindings = new ArrayList<>();

	protected Args() {
		super();
	}

	@Override
	public void add(Object value) {
		bindings.add(new Binding(null, value));
	}

	@Override
	public Iterator<IBinding> bindings() {
		// Iterating a copy lets a caller add to or remove from these args during the loop without
		// a ConcurrentModificationException.
		return new ArrayList<IBinding>(bindings).iterator();
	}

	@Override
	public IArgs copy() {
		Args copy = new Args();
		for (Binding binding : bindings) {
			Object value = binding.value;
			if (value instanceof IArgs) {
				// Nested args are copied by their own copy(), so the copy recurses; maps, lists
				// and other values are shared by original and copy.
				value = ((IArgs) value).copy();
			}
			copy.bindings.add(new Binding(binding.name, value));
		}
		return copy;
	}

	protected Binding find(String name) {
		for (Binding binding : bindings) {
			// name must not be null, as equals is called on it; positional bindings have a null
			// name and never match.
			if (name.equals(binding.name)) {
				return binding;
			}
		}
		return null;
	}

	@Override
	public Object get(int index) {
		// Named and positional bindings are counted alike; an index outside 0 to size()-1 makes
		// the list throw IndexOutOfBoundsException.
		return bindings.get(index).value;
	}

	@Override
	public Object get(String name) {
		Binding binding = find(name);
		return binding == null ? null : binding.value;
	}

	@Override
	public Set<String> names() {
		Set<String> names = new LinkedHashSet<>();
		for (Binding binding : bindings) {
			if (binding.name != null) {
				names.add(binding.name);
			}
		}
		return names;
	}

	@Override
	public void put(String name, Object value) {
		Binding binding = find(name);
		if (binding == null) {
			bindings.add(new Binding(name, value));
		} else {
			binding.value = value;
		}
	}

	@Override
	public int size() {
		return bindings.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Binding binding : bindings) {
			// The builder is longer than "{" only after a binding was written, so the separator
			// goes before every binding but the first, e.g. {a=1, 2}.
			if (sb.length() > 1) {
				sb.append(", ");
			}
			if (binding.name != null) {
				sb.append(binding.name).append('=');
			}
			sb.append(binding.value);
		}
		return sb.append('}').toString();
	}

	@Override
	public void undefine(String name) {
		Binding binding = find(name);
		if (binding != null) {
			// Only the first binding with that name is removed.
			bindings.remove(binding);
		}
	}

}
