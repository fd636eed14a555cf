package de.obvara.tools.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Reads a value written by {@link TypedSerializer}: the "value" member as the class named by the
 * "type" member, which must be a class of the program's own packages.
 */
public class TypedDeserializer extends JsonDeserializer<Object> {

	private static final String ALLOWED_PACKAGE = "de.obvara."; //$NON-NLS-1$

	@Override
	public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		JsonNode node = ctxt.readTree(p);
		JsonNode type = node.get(TypedSerializer.FIELD_TYPE);
		if (type == null || !type.isTextual()) {
			return ctxt.reportInputMismatch(Object.class, "missing \"%s\" of typed value", //$NON-NLS-1$
					TypedSerializer.FIELD_TYPE);
		}
		if (!type.asText().startsWith(ALLOWED_PACKAGE)) {
			return ctxt.reportInputMismatch(Object.class, "type '%s' not allowed", type.asText()); //$NON-NLS-1$
		}
		Class<?> clazz;
		try {
			clazz = ctxt.findClass(type.asText());
		} catch (ClassNotFoundException e) {
			return ctxt.reportInputMismatch(Object.class, "unknown type '%s'", type.asText()); //$NON-NLS-1$
		}
		JsonNode value = node.get(TypedSerializer.FIELD_VALUE);
		if (value == null || value.isNull()) {
			return null;
		}
		return ctxt.readTreeAsValue(value, clazz);
	}

}
