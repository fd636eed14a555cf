package de.obvara.tools.validation;

import de.obvara.tools.notice.INotice;

import java.util.List;

/**
 * The notices (errors, warnings, infos) found by a validation.
 */
public interface IValidationResult {

	/**
	 * The notices in the order they were found.
	 */
	public List<INotice> getNotices();

	/**
	 * @return true if a notice is an error.
	 */
	public boolean hasError();

}
