package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * The error of a failed service call, the body of a
 * {@link de.obvara.tools.jaxrs.exception.ResponseError}.
 */
@ServiceParam
public class DtoError extends DtoErrorDetail {
}
