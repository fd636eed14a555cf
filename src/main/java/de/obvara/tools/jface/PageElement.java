/*
 * Wraps one wizard page as a child of the extended wizard. It holds exactly one page, so that page
 * is both its first and its last. Stepping next or back from it hands over to the first page of
 * the following child or the last page of the preceding child. Finishing and cancelling need no
 * work of their own and always return true.
 */
package de.obvara.tools.jface;

import java.util.List;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A single page added to an {@link ExtendedWizard}.
 */
class PageElement extends ChildElement {

	private final IWizardPage page;

	public PageElement(ExtendedWizard owner, IWizardPage page) {
		super(owner);
		this.page = page;
	}

	@Override
	public boolean canFinish() {
		return page.isPageComplete();
	}

	@Override
	public void collectPages(List pages) {
		pages.add(page);
	}

	@Override
	public void createControl(Composite pageContainer) {
		page.createControl(pageContainer);
	}

	@Override
	public void dispose() {
		page.dispose();
	}

	@Override
	public IWizardPage getFirstPage() {
		return page;
	}

	@Override
	protected IWizardPage getLastPage() {
		return page;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage current, ChildElement next) {
		// Pages are compared by identity. Another page, or no following child, gives null.
		if (current != page || next == null) {
			return null;
		}
		return next.getFirstPage();
	}

	@Override
	public IWizardPage getPage(String name) {
		// A null name never matches, even when the page's own name is null.
		return name != null && name.equals(page.getName()) ? page : null;
	}

	@Override
	public int getPageCount() {
		return 1;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage current, ChildElement previous) {
		if (current != page || previous == null) {
			return null;
		}
		return previous.getLastPage();
	}

	@Override
	public boolean hasSkippedPages() {
		if (!(page instanceof ISkipSupportPage)) {
			return false;
		}
		ISkipSupportPage skipPage = (ISkipSupportPage) page;
		// The page counts as skipped if it asks for that itself or the owning wizard has marked
		// it. A page without skip support never counts.
		return skipPage.isSkipPage() || owner.isSkipPage(skipPage);
	}

	@Override
	public boolean isPage(IWizardPage other) {
		return page == other;
	}

	@Override
	public boolean performCancel() {
		return true;
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public void setContainer(IWizardContainer container) {
		// a page reaches the container through its wizard
	}

}
