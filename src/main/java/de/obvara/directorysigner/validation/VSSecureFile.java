/*
 * Leaf validation state for one file of a sealed tree: it keeps the checked element, and accept
 * calls only the visitor's file hook, since a file has no members.
 */
package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.security.standard.validation.ValidationState;

/**
 * The validation state of a file of a sealed tree.
 */
public class VSSecureFile extends ValidationState implements IVSSecureFile {

	private final IFSElement secureElement;

	public VSSecureFile(IFSElement secureElement) {
		super(null);
		this.secureElement = secureElement;
	}

	@Override
	public void accept(SecureElementStateVisitor visitor) {
		visitor.basicVisitFileState(this);
	}

	@Override
	public IFSElement getSecureElement() {
		return secureElement;
	}

}
