package de.obvara.security.validation;

/**
 * An object a validation is about (a signature, a certificate, a file, ...).
 */
public interface IValidationTarget {

}
