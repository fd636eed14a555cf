package de.obvara.tools.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances are beans of a role; {@link BeanContainer} registers a bean under
 * this role when no role is given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface BeanComponent {

	/**
	 * The role, e.g. "ICardTerminalProduct".
	 */
	String role();

}
