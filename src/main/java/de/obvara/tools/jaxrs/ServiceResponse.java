package de.obvara.tools.jaxrs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Functional annotation of an DTO used as response from a service call
 *
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.CLASS)
public @interface ServiceResponse {
}
