package de.obvara.tools.jface;

import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A child of an {@link ExtendedWizard}: a single page ({@link PageElement}) or a nested wizard
 * ({@link WizardElement}), in the order they were added.
 */
abstract class ChildElement {

	protected final ExtendedWizard owner;

	protected ChildElement(ExtendedWizard owner) {
		this.owner = owner;
	}

	public abstract boolean canFinish();

	/**
	 * Add the pages of this child to <code>pages</code>.
	 */
	public abstract void collectPages(List pages);

	public abstract void createControl(Composite pageContainer);

	public abstract void dispose();

	/**
	 * The first page of this child, or null if it has none.
	 */
	public abstract IWizardPage getFirstPage();

	/**
	 * The last page of this child, or null if it has none.
	 */
	protected abstract IWizardPage getLastPage();

	/**
	 * The page after <code>page</code> if the page belongs to this child: the next page within the
	 * child or else the first page of <code>next</code> (the following child, may be null). Null if
	 * the page does not belong to this child.
	 */
	public abstract IWizardPage getNextPage(IWizardPage page, ChildElement next);

	/**
	 * The page named <code>name</code> within this child, or null.
	 */
	public abstract IWizardPage getPage(String name);

	public abstract int getPageCount();

	/**
	 * The page before <code>page</code> if the page belongs to this child: the previous page within
	 * the child or else the last page of <code>previous</code> (the preceding child, may be null).
	 * Null if the page does not belong to this child.
	 */
	public abstract IWizardPage getPreviousPage(IWizardPage page, ChildElement previous);

	/**
	 * <code>true</code> if a page of this child is to be stepped over.
	 */
	public abstract boolean hasSkippedPages();

	/**
	 * <code>true</code> if this child is the page <code>page</code> itself.
	 */
	public boolean isPage(IWizardPage page) {
		return false;
	}

	/**
	 * <code>true</code> if this child is the nested wizard <code>wizard</code>.
	 */
	public boolean isWizard(IWizard wizard) {
		return false;
	}

	public abstract boolean performCancel();

	public abstract boolean performFinish();

	public abstract void setContainer(IWizardContainer container);

}
