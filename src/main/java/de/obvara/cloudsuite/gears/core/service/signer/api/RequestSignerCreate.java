/*
 * Holds the request that starts a signer conversation and turns argument objects into plain JSON
 * values as they are set. Each setter that takes args, maps or lists passes them through toJson,
 * so Jackson only ever meets maps, lists and scalar values when it writes the fields marked for
 * JSON.
 */
package de.obvara.cloudsuite.gears.core.service.signer.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a signer conversation: the documents to sign, the signer configuration (a name or a JSON
 * value), and the options, variables and args of the signer as JSON objects.
 */
@ServiceRequest
public class RequestSignerCreate {

	/**
	 * Args as JSON value: named args become an object, positional ones an array.
	 */
	private static Object toJson(Object value) {
		// Recurses into every binding value, so nested args become nested JSON values too.
		if (value instanceof IArgs args) {
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			for (Iterator<IArgs.IBinding> i = args.bindings(); i.hasNext();) {
				IArgs.IBinding binding = i.next();
				if (binding.getName() == null) {
					list.add(toJson(binding.getValue()));
				} else {
					map.put(binding.getName(), toJson(binding.getValue()));
				}
			}
			// If there are only positional bindings, such as "a" and "b", the result is the list
			// ["a","b"]. Otherwise it is the map, so positional values are left out once any named
			// binding exists, and empty args give an empty map.
			return map.isEmpty() && !list.isEmpty() ? list : map;
		}
		if (value instanceof Map<?, ?> map) {
			Map<Object, Object> result = new LinkedHashMap<>();
			map.forEach((k, v) -> result.put(k, toJson(v)));
			return result;
		}
		if (value instanceof List<?> list) {
			// Each element is converted, and the result is a new list.
			return list.stream().map(RequestSignerCreate::toJson).toList();
		}
		return value;
	}

	private Object configuration;

	@JsonProperty
	private Map<String, Object> options = new LinkedHashMap<>();

	@JsonProperty
	private Object variables;

	@JsonProperty
	private Object args;

	private List<TransportDocument> documents;

	public Object getConfiguration() {
		return configuration;
	}

	public List<TransportDocument> getDocuments() {
		return documents;
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	@JsonIgnore
	public void setArgs(IArgs args) {
		this.args = toJson(args);
	}

	public void setConfiguration(Object configuration) {
		// A configuration name passes through toJson unchanged, while args become a JSON object.
		this.configuration = toJson(configuration);
	}

	public void setDocuments(List<TransportDocument> documents) {
		this.documents = documents;
	}

	public void setOption(String name, Object value) {
		options.put(name, toJson(value));
	}

	@SuppressWarnings("unchecked")
	@JsonIgnore
	public void setOptions(IArgs options) {
		// This replaces the whole option map, dropping options set earlier through setOption.
		this.options = (Map<String, Object>) toJson(options);
	}

	@JsonIgnore
	public void setVariables(IArgs variables) {
		this.variables = toJson(variables);
	}

}
