/*
 * Carries one conversation state as JSON: the current reply stage under "stage", the server handle
 * under "conversation", and named links under "_links". The links map is created on the first
 * setLink, while getLink and removeLink treat an absent map as empty, so callers need no null
 * check.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.jaxrs.ServiceParam;

import java.util.HashMap;
import java.util.Map;

@ServiceParam
public class DtoConversationSnapshot {

	@JsonProperty("stage")
	private DtoReplyStage replyStage;

	@JsonProperty("conversation")
	private String conversationHandle;

	/**
	 * NON_EMPTY drops "_links" from the output both when the map is null and when it has no
	 * entries.
	 */
	@JsonProperty("_links")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, String> links;

	public String getConversationHandle() {
		return conversationHandle;
	}

	public String getLink(String rel) {
		if (links == null) {
			return null;
		}
		return links.get(rel);
	}

	public Map<String, String> getLinks() {
		return links;
	}

	public DtoReplyStage getReplyStage() {
		return replyStage;
	}

	public void removeLink(String rel) {
		if (links == null) {
			return;
		}
		links.remove(rel);
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

	public void setLink(String rel, String uri) {
		if (links == null) {
			links = new HashMap<>();
		}
		links.put(rel, uri);
	}

	public void setLinks(Map<String, String> links) {
		this.links = links;
	}

	public void setReplyStage(DtoReplyStage replyStage) {
		this.replyStage = replyStage;
	}

}
