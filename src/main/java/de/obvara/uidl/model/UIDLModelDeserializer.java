/*
 * Turns a JSON value into a model. A string starting with "@" becomes a bean model whose
 * expression is the rest, so "@user.name" gives the expression "user.name". Any other string, such
 * as "Hello", becomes a constant model. Non-string values go to Jackson's type deserializer.
 */
package de.obvara.uidl.model;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;

import java.io.IOException;

public class UIDLModelDeserializer extends StdDeserializer<UIDLModel> {

	protected UIDLModelDeserializer() {
		super(UIDLModel.class);
	}

	/**
	 * Only the typed path below is supported, and this untyped entry throws.
	 */
	@Override
	public UIDLModel deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JacksonException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object deserializeWithType(JsonParser p, DeserializationContext ctxt, TypeDeserializer typeDeserializer)
			throws IOException {
		if (p.currentToken() == JsonToken.VALUE_STRING) {
			String text = p.getText();
			if (text.startsWith("@")) {
				UIDLBeanModel result = new UIDLBeanModel();
				result.setExpression(text.substring(1));
				return result;
			}
			return new UIDLConstantModel(null, text);
		} else {
			return super.deserializeWithType(p, ctxt, typeDeserializer);
		}
	}

}
