/*
 * Exposes a lower-level SignLive API through plain java.util.Map arguments and results. Each
 * operation converts the incoming Map tree into IArgs, calls the same-named method on the impl,
 * and converts the returned IArgs tree back into Maps and Lists. Any exception from the lower
 * layer is rethrown as the wrapper's own exception type. The impl is obtained once, in the
 * constructor, and all later calls go through that one instance.
 */
package de.obvara.signlive.api.wrapper.impl.v2;

import de.obvara.signlive.api.wrapper.ISignLiveAPI;
import de.obvara.signlive.api.wrapper.SignLiveAPIException;
import de.obvara.stage.signlive.api.SignLiveAPI;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignLiveAPIWrapper implements ISignLiveAPI {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Set only by loadAPI and left null when SignLiveAPI.create() returns null; every operation
	 * calls through it without checking.
	 */
	private de.obvara.stage.signlive.api.ISignLiveAPI impl;

	/**
	 * Because loadAPI is protected and called here, a subclass can override it to install a
	 * different impl before any operation runs.
	 */
	public SignLiveAPIWrapper() {
		this.loadAPI();
	}

	@Override
	public Object attachSignature(Map argsMap)
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		Object result;
		try {
			// The argument Map must not be null, since toArgs iterates its entry set.
			result = this.impl.attachSignature(this.toArgs(argsMap));
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			// Code, message and original exception are carried over unchanged, so callers only
			// need the wrapper package's exception type and can still reach the lower-level one as
			// the cause.
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
		// The raw result is not handed back; toResult turns IArgs nodes into Map or List so
		// callers never see IArgs.
		return this.toResult(result);
	}

	@Override
	public void connect(Map argsMap)
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		try {
			// connect has no result, so only the argument and exception conversions apply.
			this.impl.connect(this.toArgs(argsMap));
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
	}

	@Override
	public Object detachSignature(Map argsMap)
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		Object result;
		try {
			result = this.impl.detachSignature(this.toArgs(argsMap));
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
		return this.toResult(result);
	}

	@Override
	public Object digestDocument(Map argsMap)
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		Object result;
		try {
			result = this.impl.digestDocument(this.toArgs(argsMap));
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
		return this.toResult(result);
	}

	@Override
	public void disconnect()
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		try {
			// disconnect takes no arguments, so toArgs is not involved.
			this.impl.disconnect();
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
	}

	/**
	 * Failure is only logged, not thrown, so the constructor always completes even when no API is
	 * available.
	 */
	protected void loadAPI() {
		this.impl = SignLiveAPI.create();
		if (this.impl == null) {
			Log.warn("API initialization failed - no SignLiveAPI available");
		}
	}

	@Override
	public Object signDocument(Map argsMap)
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		Object result;
		try {
			result = this.impl.signDocument(this.toArgs(argsMap));
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
		return this.toResult(result);
	}

	@Override
	public Object signDocuments(Map argsMap)
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		Object result;
		try {
			result = this.impl.signDocuments(this.toArgs(argsMap));
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
		return this.toResult(result);
	}

	@Override
	public Object timestampDocument(Map argsMap)
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		Object result;
		try {
			result = this.impl.timestampDocument(this.toArgs(argsMap));
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
		return this.toResult(result);
	}

	/**
	 * Copies a Map tree into IArgs. Keys go through String.valueOf, so an Integer key 1 becomes
	 * "1" and a null key becomes "null". Nested Maps are converted recursively, while other
	 * values, including Lists, are stored as they are.
	 */
	protected IArgs toArgs(Map map) {
		IArgs args = Args.create();
		for (Object next : map.entrySet()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) next;
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			if (value instanceof Map) {
				value = this.toArgs((Map) value);
			}
			args.put(key, value);
		}
		return args;
	}

	/**
	 * Reverse of toArgs, applied recursively. null stays null, IArgs become a List or a HashMap,
	 * and any other value is returned unchanged.
	 */
	protected Object toResult(Object object) {
		if (object == null) {
			return null;
		}
		if (object instanceof IArgs) {
			IArgs argsMap = (IArgs) object;
			// An IArgs with no names is treated as positional. For example, bindings holding "a"
			// and "b" become the List ["a", "b"], and an empty IArgs becomes an empty List rather
			// than an empty Map.
			if (argsMap.names().isEmpty()) {
				List list = new ArrayList();
				Iterator it = argsMap.bindings();
				while (it.hasNext()) {
					IArgs.IBinding binding = (IArgs.IBinding) it.next();
					list.add(this.toResult(binding.getValue()));
				}
				return list;
			}
			// Only entries reachable by name are copied, and the HashMap does not keep the names'
			// order.
			Map map = new HashMap();
			for (String key : (Set<String>) (Set) argsMap.names()) {
				map.put(key, this.toResult(argsMap.get(key)));
			}
			return map;
		}
		return object;
	}

	@Override
	public Object validateDocument(Map argsMap)
			throws de.obvara.signlive.api.wrapper.SignLiveAPIException {
		Object result;
		try {
			result = this.impl.validateDocument(this.toArgs(argsMap));
		} catch (de.obvara.stage.signlive.api.SignLiveAPIException e) {
			throw new de.obvara.signlive.api.wrapper.SignLiveAPIException(e
					.getCode(), e.getMessage(), e);
		}
		return this.toResult(result);
	}
}
