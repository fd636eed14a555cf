/*
 * Wraps one IWizard as an element of an ExtendedWizard, passing page listing, control creation,
 * finish, cancel and disposal straight to it. Page navigation asks the wrapped wizard first and
 * only at its boundaries falls through to the neighbouring element given by the caller: after its
 * last page comes the next element's first page, and before its first page comes the previous
 * element's last page.
 */
package de.obvara.tools.jface;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard nested in an {@link ExtendedWizard}; its pages take the place of the element.
 */
class WizardElement extends ChildElement {

	private final IWizard wizard;

	public WizardElement(ExtendedWizard owner, IWizard wizard) {
		super(owner);
		this.wizard = wizard;
	}

	@Override
	public boolean canFinish() {
		return wizard.canFinish();
	}

	@Override
	public void collectPages(List pages) {
		pages.addAll(Arrays.asList(wizard.getPages()));
	}

	/**
	 * Reads the wizard's pages afresh on each call and compares with equals, so pages the wizard
	 * adds later are recognised.
	 */
	private boolean contains(IWizardPage page) {
		return Arrays.asList(wizard.getPages()).contains(page);
	}

	@Override
	public void createControl(Composite pageContainer) {
		wizard.createPageControls(pageContainer);
	}

	@Override
	public void dispose() {
		wizard.dispose();
	}

	@Override
	public IWizardPage getFirstPage() {
		return wizard.getStartingPage();
	}

	@Override
	protected IWizardPage getLastPage() {
		IWizardPage[] pages = wizard.getPages();
		// An empty wizard yields null, so an element after it gets no previous page from it.
		return pages.length == 0 ? null : pages[pages.length - 1];
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page, ChildElement next) {
		// A page of another element yields null and is never passed to the wrapped wizard.
		if (!contains(page)) {
			return null;
		}
		IWizardPage nextPage = wizard.getNextPage(page);
		// Example: on this wizard's last page the wizard answers null, and a non-null next element
		// supplies its first page instead.
		if (nextPage == null && next != null) {
			nextPage = next.getFirstPage();
		}
		return nextPage;
	}

	@Override
	public IWizardPage getPage(String name) {
		return wizard.getPage(name);
	}

	@Override
	public int getPageCount() {
		return wizard.getPageCount();
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page, ChildElement previous) {
		if (!contains(page)) {
			return null;
		}
		IWizardPage previousPage = wizard.getPreviousPage(page);
		if (previousPage == null && previous != null) {
			previousPage = previous.getLastPage();
		}
		return previousPage;
	}

	@Override
	public boolean hasSkippedPages() {
		// Only a nested ExtendedWizard can report skipped pages; any other wizard counts as having
		// none.
		return wizard instanceof ExtendedWizard && ((ExtendedWizard) wizard).hasSkippedPages();
	}

	@Override
	public boolean isWizard(IWizard other) {
		// Compares by identity, not equals.
		return wizard == other;
	}

	@Override
	public boolean performCancel() {
		return wizard.performCancel();
	}

	@Override
	public boolean performFinish() {
		return wizard.performFinish();
	}

	@Override
	public void setContainer(IWizardContainer container) {
		wizard.setContainer(container);
	}

}
