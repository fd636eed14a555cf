package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.jaxrs.ServiceParam;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A document sent to or returned by the server: its name, content type, content (Base64 in JSON)
 * and properties.
 */
@ServiceParam
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class TransportDocument {

	private String name;

	private String contentType;

	private Map<String, Object> properties = new LinkedHashMap<>();

	private transient ILocator locator;

	@JsonProperty("content")
	private byte[] getContentData() throws IOException {
		return locator == null ? null : LocatorTools.getBytes(locator);
	}

	public String getContentType() {
		return contentType;
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getName() {
		return name;
	}

	/**
	 * The property <code>name</code>; a JSON object is given as args.
	 */
	public Object getProperty(String name) {
		Object value = properties.get(name);
		return value instanceof Map ? ArgTools.toArgs(value) : value;
	}

	/**
	 * The content is read when the document is written; its typed name becomes the document's
	 * name.
	 */
	public void setContent(ILocator content) {
		this.locator = content;
		this.name = content.getTypedName();
	}

	@JsonProperty("content")
	private void setContentData(byte[] data) {
		locator = new ByteArrayLocator(data, name);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

}
