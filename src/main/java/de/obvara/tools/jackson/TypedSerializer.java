package de.obvara.tools.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a value of a field declared as a general type together with its class, as
 * <code>{"type": "&lt;class name&gt;", "value": &lt;value&gt;}</code>, so
 * {@link TypedDeserializer} can read it back as that class.
 */
public class TypedSerializer extends JsonSerializer<Object> {

	static final String FIELD_TYPE = "type"; //$NON-NLS-1$

	static final String FIELD_VALUE = "value"; //$NON-NLS-1$

	@Override
	public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers)
			throws IOException {
		gen.writeStartObject();
		gen.writeStringField(FIELD_TYPE, value.getClass().getName());
		serializers.defaultSerializeField(FIELD_VALUE, value, gen);
		gen.writeEndObject();
	}

}
