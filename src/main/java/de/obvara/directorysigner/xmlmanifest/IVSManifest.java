package de.obvara.directorysigner.xmlmanifest;

import de.obvara.security.validation.IValidationState;

/**
 * The state object that is returned when validating a signable file that has
 * been signed using a manifest.
 * 
 */
public interface IVSManifest extends IValidationState {
}
