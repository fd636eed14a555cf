package de.obvara.tools.http.httpcomponents;

import java.io.File;

import org.apache.http.entity.ContentType;

/**
 * define an httpclient entity that exposes the file it is reading its content
 * from.
 * 
 */
public class FileEntity extends org.apache.http.entity.FileEntity {

	public FileEntity(File file) {
		super(file);
	}

	public FileEntity(File file, ContentType contentType) {
		super(file, contentType);
	}

	/**
	 * Exposes the protected file field of the superclass, so callers can reach the source file of
	 * the entity.
	 */
	public File getFile() {
		return file;
	}
}
