package de.obvara.directorysigner.validation;

/**
 * Visits the states of a validated directory tree (see
 * {@link IVSSecureDirectory#accept(SecureElementStateVisitor)}).
 */
public abstract class SecureElementStateVisitor {

	protected abstract void basicVisitDirectoryState(IVSSecureDirectory secureDirectoryState);

	protected abstract void basicVisitFileState(IVSSecureFile secureFileState);

}
