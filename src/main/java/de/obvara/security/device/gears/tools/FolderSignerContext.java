/*
 * Holds the state passed between the folder signing steps: the chosen folder path and the files
 * found in it, both null until the folder selection step sets them.
 */
package de.obvara.security.device.gears.tools;

import java.io.File;
import java.util.List;

/**
 * A context for a folder signing operation
 * 
 */
public class FolderSignerContext {

	private String documentPath;

	private List<File> documents;

	public String getDocumentPath() {
		return documentPath;
	}

	public List<File> getDocuments() {
		return documents;
	}

	public void setDocumentPath(String documentPath) {
		this.documentPath = documentPath;
	}

	public void setDocuments(List<File> documents) {
		this.documents = documents;
	}

}
