/*
 * Supplies one shared FileSystemResourceType, which gives each transaction that enlists it a new
 * FileSystemResource with no undo actions recorded.
 */
package de.obvara.tools.transaction.file;

import de.obvara.tools.transaction.IResource;
import de.obvara.tools.transaction.ResourceType;

/**
 * The type of the {@link FileSystemResource}.
 */
public class FileSystemResourceType extends ResourceType {

	private static final FileSystemResourceType ACTIVE = new FileSystemResourceType();

	public static FileSystemResourceType get() {
		return ACTIVE;
	}

	/**
	 * Being private, the constructor keeps ACTIVE the only instance, so every transaction finds
	 * its file system resource under this one key.
	 */
	private FileSystemResourceType() {
		super();
	}

	@Override
	protected IResource createResource() {
		return new FileSystemResource();
	}

}
