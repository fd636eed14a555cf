package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.security.validation.IValidationState;

/**
 * The validation state of a directory of a sealed tree; invalid if the directory or anything in
 * it fails.
 */
public interface IVSSecureDirectory extends IValidationState {

	/**
	 * Visit this state, then the states of the files and subdirectories in it.
	 */
	public void accept(SecureElementStateVisitor visitor);

	public IFSElement getSecureElement();

}
