package de.obvara.security.app.validation.commonpki.qes;

/**
 * How a validation reports a signature that is not a qualified electronic signature.
 */
public enum QualificationSeverity {

	INFO("info"), //$NON-NLS-1$

	WARNING("warning"), //$NON-NLS-1$

	ERROR("error"); //$NON-NLS-1$

	private final String id;

	QualificationSeverity(String id) {
		this.id = id;
	}

	/**
	 * The id, as stored in preferences.
	 */
	public String getId() {
		return id;
	}

}
