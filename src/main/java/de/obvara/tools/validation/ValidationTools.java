package de.obvara.tools.validation;

import de.obvara.tools.notice.INotice;

import java.util.List;

/**
 * Helpers for {@link IValidationResult}.
 */
public class ValidationTools {

	/**
	 * The texts of all notices, one per line.
	 */
	public static String getSummary(IValidationResult result) {
		return getSummary(result, Integer.MAX_VALUE);
	}

	/**
	 * The texts of the first <code>maxLines</code> notices, one per line; a last line "..." tells
	 * that there are more.
	 */
	public static String getSummary(IValidationResult result, int maxLines) {
		List<INotice> notices = result.getNotices();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < notices.size(); i++) {
			if (i > 0) {
				sb.append('\n');
			}
			if (i >= maxLines) {
				sb.append("..."); //$NON-NLS-1$
				break;
			}
			sb.append(notices.get(i).getString());
		}
		return sb.toString();
	}

}
