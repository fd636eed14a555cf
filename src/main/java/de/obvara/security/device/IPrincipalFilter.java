/*
 * A predicate over principals, usable as a lambda; returning true keeps the principal.
 */
package de.obvara.security.device;

/**
 * Selects principals.
 */
@FunctionalInterface
public interface IPrincipalFilter {

	public boolean accept(IPrincipal principal);

}
