/*
 * Adapts Args-based calls to the Map-based SignLive API wrapper. Each document operation converts
 * its IArgs to nested HashMaps with toMap, forwards them to the wrapped implementation and turns
 * the response back into IArgs with toResult. Exceptions from the wrapper pass through unchanged.
 * connect and disconnect return nothing, so no response is converted for them.
 */
package com.talvora.d3.dsign.signlive;

import de.obvara.signlive.api.wrapper.ISignLiveAPI;
import de.obvara.signlive.api.wrapper.SignLiveAPIException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SignLiveAPIProxy {

	private ISignLiveAPI impl;

	public SignLiveAPIProxy(ISignLiveAPI impl) {
		super();
		this.impl = impl;
	}

	public Object attachSignature(IArgs args) throws SignLiveAPIException {
		return toResult(impl.attachSignature(toMap(args)));
	}

	public void connect(IArgs args) throws SignLiveAPIException {
		impl.connect(toMap(args));
	}

	public Object detachSignature(IArgs args) throws SignLiveAPIException {
		return toResult(impl.detachSignature(toMap(args)));
	}

	public Object digestDocument(IArgs args) throws SignLiveAPIException {
		return toResult(impl.digestDocument(toMap(args)));
	}

	public void disconnect() throws SignLiveAPIException {
		impl.disconnect();
	}

	public Object signDocument(IArgs args) throws SignLiveAPIException {
		return toResult(impl.signDocument(toMap(args)));
	}

	public Object signDocuments(IArgs args) throws SignLiveAPIException {
		return toResult(impl.signDocuments(toMap(args)));
	}

	public Object timestampDocument(IArgs args) throws SignLiveAPIException {
		return toResult(impl.timestampDocument(toMap(args)));
	}

	/**
	 * Copies each named entry and recurses into nested IArgs, so the wrapper receives only Maps at
	 * every level; null args yield null.
	 */
	protected Map toMap(IArgs args) {
		if (args == null) {
			return null;
		}
		Map result = new HashMap();
		for (Iterator i = args.names().iterator(); i.hasNext();) {
			String name = (String) i.next();
			Object value = args.get(name);
			if (value instanceof IArgs) {
				value = toMap(((IArgs) value));
			}
			result.put(name, value);
		}
		return result;
	}

	/**
	 * Recursively rebuilds a response. Map keys become strings through String.valueOf, List
	 * elements are appended by position with add, and any other value, arrays included, is
	 * returned as it is.
	 */
	protected Object toResult(Object object) {
		if (object == null) {
			return null;
		}
		// is Map
		if (object instanceof Map) {
			IArgs result = Args.create();
			for (Iterator i = ((Map) object).entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				result.put(String.valueOf(entry.getKey()), toResult(entry.getValue()));
			}
			return result;
		}
		// is List
		if (object instanceof List) {
			IArgs result = Args.create();
			for (Iterator i = ((List) object).iterator(); i.hasNext();) {
				Object value = i.next();
				result.add(toResult(value));
			}
			return result;
		}
		return object;
	}

	public Object validateDocument(IArgs args) throws SignLiveAPIException {
		return toResult(impl.validateDocument(toMap(args)));
	}

}
