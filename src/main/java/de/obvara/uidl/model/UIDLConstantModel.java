package de.obvara.uidl.model;

import de.obvara.tools.functor.IArgs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A model holding its value itself, independent of the scope; it performs nothing.
 */
public class UIDLConstantModel extends UIDLModel {

	private final String name;

	private Object value;

	/**
	 * @param name
	 *            names the model (shown by toString instead of the value), may be null
	 */
	@JsonCreator
	public UIDLConstantModel(@JsonProperty("name") String name, @JsonProperty("value") Object value) {
		super();
		this.name = name;
		this.value = value;
	}

	@Override
	public Object getValue(UIDLScope scope) {
		return value;
	}

	@Override
	public void perform(UIDLScope scope, IArgs args) {
		// a constant has no action
	}

	@Override
	public void setValue(UIDLScope scope, Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name != null ? name : String.valueOf(value);
	}

}
