package de.obvara.tools.validation;

import de.obvara.tools.notice.INotice;

import java.util.ArrayList;
import java.util.List;

/**
 * A validation result that notices are added to.
 */
public class ValidationResult implements IValidationResult {

	/**
	 * A notice of a validation, about an object.
	 */
	static class ValidationNotice implements INotice {

		private final int severity;

		private final Object subject;

		private final String text;

		ValidationNotice(int severity, Object subject, String text) {
			super();
			this.severity = severity;
			this.subject = subject;
			this.text = text;
		}

		@Override
		public int getSeverity() {
			return severity;
		}

		@Override
		public String getString() {
			return text;
		}

		/**
		 * The object the notice is about or null.
		 */
		Object getSubject() {
			return subject;
		}
	}

	/**
	 * The severity of errors; 20 up to 29 are warnings, below 20 infos.
	 */
	static final int SEVERITY_ERROR = 30;

	private final List<INotice> notices = new ArrayList<>();

	/**
	 * Add an error.
	 * 
	 * @param subject
	 *            the object the error is about or null
	 * @param message
	 *            the text shown to the user
	 */
	public void addError(Object subject, String message) {
		notices.add(new ValidationNotice(SEVERITY_ERROR, subject, message));
	}

	@Override
	public List<INotice> getNotices() {
		return notices;
	}

	@Override
	public boolean hasError() {
		for (INotice notice : notices) {
			if (notice.getSeverity() >= SEVERITY_ERROR) {
				return true;
			}
		}
		return false;
	}
}
