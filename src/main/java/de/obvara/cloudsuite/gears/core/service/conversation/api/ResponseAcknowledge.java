package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing a conversational response acknowledging that the stored
 * conversation state at the server is deleted.
 */
@ServiceParam
public class ResponseAcknowledge extends ConversationalResponse {
}
