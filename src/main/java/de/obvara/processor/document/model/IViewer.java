package de.obvara.processor.document.model;

/**
 * A processor that shows a document to the user.
 */
public interface IViewer extends IDocumentProcessor {
}
