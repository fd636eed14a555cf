/*
 * Resolves names for bean expressions through a chain of scopes; each scope may wrap a model
 * object and holds a local map and an evaluator. Reads and writes prefer the model object and then
 * fall back along the chain, while get and put touch only the local map.
 */
package de.obvara.uidl.model;

import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IBasicAccessSupport;
import de.obvara.tools.reflect.ObjectTools;

import java.util.HashMap;
import java.util.Map;

public class UIDLScope implements IBasicAccessSupport {

	private final UIDLScope parentScope;
	private final Object modelContext;
	private final Map<String, Object> map = new HashMap<>();
	private final IStringEvaluator evaluator;

	public UIDLScope(UIDLScope parentScope, Object modelContext, IStringEvaluator evaluator) {
		this.parentScope = parentScope;
		this.modelContext = modelContext;
		this.evaluator = evaluator;
	}

	/**
	 * Lookup order is the model context, then, if it is absent or fails, the local map, the parent
	 * scope (its errors are ignored) and the global bean container. The context's error is
	 * rethrown only if every fallback gives null; a context read that succeeds with null returns
	 * null at once.
	 */
	@Override
	public Object basicGetValue(String name) throws FieldException {
		FieldException ex = null;
		Object result = null;
		if (getModelContext() != null) {
			try {
				result = ObjectTools.get(getModelContext(), name);
			} catch (FieldException e) {
				ex = e;
			}
		}
		if (getModelContext() == null || ex != null) {
			result = map.get(name);
			if (result == null && getParentScope() != null) {
				try {
					result = getParentScope().basicGetValue(name);
				} catch (FieldException e) {
				}
			}
			if (result == null) {
				result = BeanContainer.get().lookupBean(name, Object.class);
			}
			if (result == null && ex != null) {
				throw ex;
			}
		}
		return result;
	}

	@Override
	public Object basicSetValue(String name, Object value) throws FieldException {
		if (getModelContext() != null) {
			try {
				return ObjectTools.set(getModelContext(), name, value);
			} catch (Exception e) {
			}
		}
		if (getParentScope() != null) {
			return getParentScope().basicSetValue(name, value);
		}
		return map.put(name, value);
	}

	public Object get(String name) {
		return map.get(name);
	}

	public Object getModelContext() {
		return modelContext;
	}

	public UIDLScope getParentScope() {
		return parentScope;
	}

	/**
	 * Returns the nearest evaluator up the chain, or null when none is set.
	 */
	public IStringEvaluator getStringEvaluator() {
		if (evaluator != null) {
			return evaluator;
		}
		if (getParentScope() != null) {
			return getParentScope().getStringEvaluator();
		}
		return null;
	}

	public void put(String name, Object value) {
		map.put(name, value);
	}

}
