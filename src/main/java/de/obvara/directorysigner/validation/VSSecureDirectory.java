package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation state of a directory of a sealed tree with the states of its members.
 */
public class VSSecureDirectory extends ValidationState implements IVSSecureDirectory {

	private final IFSElement secureElement;

	private final List<IValidationState> members = new ArrayList<>();

	public VSSecureDirectory(IFSElement secureElement) {
		super(null);
		this.secureElement = secureElement;
	}

	@Override
	public void accept(SecureElementStateVisitor visitor) {
		visitor.basicVisitDirectoryState(this);
		for (IValidationState member : members) {
			if (member instanceof IVSSecureDirectory) {
				((IVSSecureDirectory) member).accept(visitor);
			} else {
				((IVSSecureFile) member).accept(visitor);
			}
		}
	}

	/**
	 * Add the final state of a file or subdirectory; a worse state becomes this directory's state.
	 */
	protected void addMember(IValidationState member) {
		members.add(member);
		if (member.getState() > getState()) {
			setState(member.getState());
		}
	}

	@Override
	public IFSElement getSecureElement() {
		return secureElement;
	}

}
