package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.security.validation.IValidationState;

/**
 * The validation state of a file of a sealed tree.
 */
public interface IVSSecureFile extends IValidationState {

	public void accept(SecureElementStateVisitor visitor);

	public IFSElement getSecureElement();

}
