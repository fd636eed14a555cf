package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;

/**
 * A wizard that decides which of its {@link ISkipSupportPage}s are stepped over.
 */
public interface ISkipSupportWizard extends IWizard {

	/**
	 * <code>true</code> if pages that may be skipped are shown anyway.
	 */
	public boolean isShowSkippedPages();

	/**
	 * <code>true</code> if the wizard wants <code>page</code> to be stepped over.
	 */
	public boolean isSkipPage(ISkipSupportPage page);

	public void setShowSkippedPages(boolean showSkippedPages);

	/**
	 * Tell the wizard whether <code>page</code> is to be stepped over.
	 */
	public void setSkipPage(ISkipSupportPage page, boolean skip);

}
