package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * {@link IProcessor} for loading documents.
 */
public interface ILoader extends IProcessor {

	/**
	 * The argument name used to configure the fallback directory for the
	 * locator.
	 * 
	 */
	public static final String ARG_FALLBACKDIRECTORY = "fallbackDirectory";

	/**
	 * The argument name used to configure the load directory for this loader.
	 */
	public static final String ARG_DIRECTORY = "directory";

	/**
	 * The argument name used to configure the expected document type (of the
	 * loaded document).
	 */
	public static final String ARG_EXTENSION = "extension";

	/**
	 * The argument name used to configure the document {@link ILocator} used
	 * for following documents or new versions.
	 */
	public static final String ARG_LOCATOR = "locator";

	/**
	 * The argument name used to configure the application context for location
	 * (or recent).
	 */
	public static final String ARG_LOCATORAPPLICATIONCONTEXT = "locatorApplicationContext";

	/**
	 * The argument name used to configure the user defined context for location
	 * (or recent).
	 */
	public static final String ARG_LOCATORRECENTCONTEXT = "locatorRecentContext";

	/**
	 * The argument name used to configure whether the loaded document should be
	 * readonly or not.
	 */
	public static final String ARG_READONLY = "readOnly";

	/**
	 * The result name used to provide the document {@link ILocator} of the
	 * result document.
	 */
	public static final String RESULT_LOCATOR = "locator";

	/**
	 * The document produced by loading, typed as IDocument because ILoader extends IProcessor
	 * without a type argument. The locator of that result document is reported separately under
	 * RESULT_LOCATOR, and whether it is read-only follows the ARG_READONLY argument.
	 */
	public IDocument getDocument();
}
