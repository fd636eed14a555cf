package de.obvara.uidl.model;

import de.obvara.tools.functor.IArgs;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The model behind a property of a UIDL component: it reads and writes a value, or performs an
 * action, within a {@link UIDLScope}. In JSON a plain string stands for a model (see
 * {@link UIDLModelDeserializer}), any other model names its class in "@type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public abstract class UIDLModel {

	public abstract Object getValue(UIDLScope scope);

	public abstract void perform(UIDLScope scope, IArgs args);

	public abstract void setValue(UIDLScope scope, Object value);

}
