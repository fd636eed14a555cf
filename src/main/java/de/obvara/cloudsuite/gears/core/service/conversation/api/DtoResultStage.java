package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.jackson.TypedDeserializer;
import de.obvara.tools.jackson.TypedSerializer;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing a result reply stage.
 */
@ServiceParam
public class DtoResultStage extends DtoReplyStage implements IDisposable {

	/**
	 * The unique scheme defining a result stage.
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Result";

	/**
	 * The typed serializer pair is used because the field is declared as plain Object.
	 */
	@JsonSerialize(using = TypedSerializer.class)
	@JsonDeserialize(using = TypedDeserializer.class)
	private Object result;

	/**
	 * Create a new {@link DtoResultStage} initialized with the "result" scheme.
	 * 
	 */
	public DtoResultStage() {
		super(SCHEME);
	}

	/**
	 * Create a new {@link DtoResultStage} initialized with the "result" scheme and
	 * the supplied result.
	 * 
	 * @param result the result object
	 */
	public DtoResultStage(Object result) {
		super(SCHEME);
		this.result = result;
	}

	/**
	 * Only a result that is itself IDisposable is disposed; a null result is skipped. A second
	 * call forwards again.
	 */
	@Override
	public void dispose() {
		if (getResult() instanceof IDisposable) {
			((IDisposable) getResult()).dispose();
		}
	}

	public Object getResult() {
		return result;
	}

	/**
	 * Always false, even after dispose, so it cannot tell whether dispose already ran.
	 */
	public boolean isDisposed() {
		return false;
	}

	@Override
	public boolean isFinal() {
		return true;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
