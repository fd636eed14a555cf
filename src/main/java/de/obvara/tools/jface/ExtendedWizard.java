package de.obvara.tools.jface;

import de.obvara.tools.notice.INotice;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.IValidationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public abstract class ExtendedWizard implements IWizard,
		IEmbeddableWizard, ISkipSupportWizard {

	public static final String DEFAULT_IMAGE = "org.eclipse.jface.wizard.Wizard.pageImage";

	private List children;
	private Image defaultImage;
	private IWizardContainer container;
	private IDialogSettings dialogSettings;
	private boolean forcePreviousAndNextButtons;
	private boolean needsProgressMonitor;
	private IWizard parentWizard;
	private boolean showSkippedPages;
	private Exception exception;
	private List<String> messages;
	private boolean isHelpAvailable;
	private List<String> warnings;
	private String windowTitle;
	private ImageDescriptor defaultImageDescriptor;
	private ImageDescriptor createdImageDescriptor;
	private RGB titleBarColor;

	public ExtendedWizard() {
		super();
		children = new ArrayList();
		defaultImage = null;
		container = null;
		dialogSettings = null;
		titleBarColor = null;

		warnings = new ArrayList<String>();

		messages = new ArrayList<String>();
		windowTitle = null;
	}

	/**
	 * Explicity add a message. Empty or already known messages are ignored.
	 * 
	 * @param message
	 */
	public void addMessage(String message) {
		// Duplicates are detected with equals by a linear search of the list.
		if (StringTools.isEmpty(message)) {
			return;
		}
		if (!messages.contains(message)) {
			messages.add(message);
		}
	}

	/**
	 * Add a notice to the extended wizard. Notices of severity 20 or 30 are
	 * added to the list of warnings.
	 * 
	 * All other notices are added to the list of messages.
	 * 
	 * @param notice
	 */
	public void addNotice(INotice notice) {
		// Only severities 20 and 30 count as warnings. Every other value, higher ones included,
		// becomes a message.
		if (notice.getSeverity() == 30
				|| notice.getSeverity() == 20) {
			addWarning(notice.getString());
		} else {
			addMessage(notice.getString());
		}
	}

	public void addPage(IWizardPage page) {
		PageElement pe = new PageElement(this, page);
		children.add(pe);
		page.setWizard(this);
	}

	@Override
	public void addPages() {
	}

	public void addValidationResult(IValidationResult result) {
		for (INotice notice : result.getNotices()) {
			addNotice(notice);
		}
	}

	/**
	 * Explicity add a warning. Empty or already known warnings are ignored.
	 * 
	 * @param warning
	 *            The warning string.
	 */
	public void addWarning(String warning) {
		if (StringTools.isEmpty(warning)) {
			return;
		}
		if (!warnings.contains(warning)) {
			warnings.add(warning);
		}
	}

	public void addWizard(IWizard wizard) {
		WizardElement we = new WizardElement(this, wizard);
		children.add(we);

		// The parent and container are set before addPages, so the nested wizard's pages are
		// created already attached. The container may still be null here; setContainer passes it
		// down later.
		if (wizard instanceof IEmbeddableWizard) {
			((IEmbeddableWizard) wizard).setParentWizard(this);
		}
		wizard.setContainer(getContainer());
		wizard.addPages();
	}

	/**
	 * The real guts of {@link #getException()}, that means that the exception
	 * field is accessed
	 * 
	 * @return The last exception attributed to this wizard. Exceptions may be
	 *         thrown during finishing, they are redorded in this wizard and may
	 *         be used later (for example in the wizard container stepping back
	 *         in a multi-page wizard as very sophisticated error handler). <br>
	 *         The return value may be null.
	 */
	protected Exception basicGetException() {
		return exception;
	}

	/**
	 * Executed when <code>performFinish()</code> fails. The default returns
	 * true.
	 * 
	 * @param e
	 *            The exception thrown during finishing
	 * 
	 * @return <code>true</code> if the container should be closed now, else
	 *         otherwise.
	 */
	protected boolean basicPerformFinishFailed(Exception e) {
		return true;
	}

	@Override
	public boolean canFinish() {
		// Every child must be able to finish. With no children this returns true.
		Iterator iterator = children.iterator();
		ChildElement ce;
		while (iterator.hasNext()) {
			ce = (ChildElement) iterator.next();
			if (!ce.canFinish()) {
				return false;
			}
		}
		return true;
	}

	public void clearException() {
		exception = null;
	}

	public void clearMessages() {
		messages.clear();
	}

	public void clearWarnings() {
		warnings.clear();
	}

	protected List getChildren() {
		return children;
	}

	/**
	 * The wizard container hosting this wizard. The wizard container is the
	 * collaborator responsible for the presentation of the wizard to the user.
	 * This value can be <code>null</code> to indicate that the wizard has not
	 * yet been added to a container. The container is usually set by calling
	 * <code>WizardDialog.setWizard</code>.
	 * 
	 * @return the wizard container, or <code>null</code> if none
	 */
	public IWizardContainer getContainer() {
		return container;
	}

	/**
	 * Returns the default image descriptor to use for the window or page image
	 * if no other image is available. If none is set, the image is looked up
	 * in the JFace image registry with an id of <code>DEFAULT_IMAGE</code>.
	 * 
	 * @return The image descriptor for the default image.
	 */
	public ImageDescriptor getDefaultImageDescriptor() {
		// The descriptor is looked up lazily and cached. A later setDefaultImageDescriptor
		// replaces the cached value.
		if (defaultImageDescriptor == null) {
			defaultImageDescriptor = JFaceResources.getImageRegistry()
					.getDescriptor(DEFAULT_IMAGE);
		}
		return defaultImageDescriptor;

	}

	/**
	 * A default page image for the pages of this wizard. If this wizard has a
	 * parent wizard, the parent's default page image is used.
	 * 
	 * @return the image
	 */
	public Image getDefaultPageImage() {
		// A nested wizard returns its parent's image without caching it. Only an image created
		// here is released in dispose.
		if (defaultImage == null) {
			if (getParentWizard() != null) {
				return getParentWizard().getDefaultPageImage();
			}
			createdImageDescriptor = getDefaultImageDescriptor();
			defaultImage = JFaceResources.getResources().createImageWithDefault(
					createdImageDescriptor);
		}
		return defaultImage;
	}

	/**
	 * Returns the JFace dialog store used to record the state of this wizard.
	 * The value returned may be <code>null</code> if this wizard does not
	 * participate in dialog settings persistence.
	 * 
	 * @return the JFace dialog settings, or <code>null</code> if none
	 */
	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}

	/**
	 * @return Returns the exception attributed to this wizard. This may be for
	 *         example an exception that occured during <code>finish()</code>.
	 *         The method may return null, then no exception was raised.
	 */
	public Exception getException() {
		return basicGetException();
	}

	protected List<String> getMessages() {
		return messages;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = null;
		Iterator iterator = children.iterator();
		ChildElement lastChild = null;
		ChildElement child;
		// Each child is asked with its successor, so the child owning the current page can hand
		// over to the first page of the next child. With children A, B, C: A is asked with B, then
		// B with C; the first non-null answer ends the loop. The first pass only records the child
		// and asks nothing.
		while (iterator.hasNext()) {
			if (lastChild != null) {
				nextPage = lastChild.getNextPage(page, child = (ChildElement) iterator.next());
			} else {
				child = (ChildElement) iterator.next();
			}
			lastChild = child;
			if (nextPage != null) {
				break;
			}
		}
		// No pairwise answer was found, so the last child is asked with null as its successor.
		// With no children, nextPage stays null.
		if (nextPage == null) {
			if (lastChild != null) {
				nextPage = lastChild.getNextPage(page, null);
			}
		}
		// A hidden or skipped result is replaced by that page's own next page. This steps over one
		// page only and does not recurse.
		if (nextPage instanceof ISkipSupportPage) {
			ISkipSupportPage sPage = (ISkipSupportPage) nextPage;
			if (sPage.isHidden() || sPage.isSkipPage()) {
				return nextPage.getNextPage();
			}
		}
		return nextPage;
	}

	@Override
	public IWizardPage getPage(String name) {
		IWizardPage page;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			page = ((ChildElement) iter.next())
					.getPage(name);
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	@Override
	public int getPageCount() {
		int count = 0;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			count += ((ChildElement) iter.next())
					.getPageCount();
		}
		return count;
	}

	@Override
	public IWizardPage[] getPages() {
		List pages = new ArrayList();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			((ChildElement) iter.next())
					.collectPages(pages);
		}
		// Pages come out in child order, with each nested wizard's pages in its own order.
		return (IWizardPage[]) pages.toArray(new IWizardPage[pages.size()]);
	}

	@Override
	public IWizard getParentWizard() {
		return parentWizard;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage previousPage = null;
		ChildElement lastChild = null;

		Iterator iterator = children.iterator();
		ChildElement child;

		while (iterator.hasNext()) {
			child = (ChildElement) iterator
					.next();
			// Each child gets the child before it, or null for the first, so it can step back into
			// the previous child's pages. The first non-null answer wins.
			previousPage = child.getPreviousPage(page, lastChild);
			if (previousPage != null) {
				break;
			}
			lastChild = child;
		}

		if (previousPage instanceof ISkipSupportPage) {
			ISkipSupportPage ePage = (ISkipSupportPage) previousPage;
			if (ePage.isSkipPage() || ePage.isHidden()) {
				return previousPage.getPreviousPage();
			}
		}

		return previousPage;
	}

	/**
	 * @return The exception that may have occured, typically during
	 *         performFinish. If we're currently a nested wizard. Then, if we
	 *         don't have an exception ourselfs, we ask the parent wizard. That
	 *         way, only the leaf (the currently active wizard) must recall the
	 *         exception
	 */
	public Exception getRootException() {
		// The wizard's own exception wins. Otherwise the parent chain is asked, but only while
		// parents are ExtendedWizards.
		if (basicGetException() != null) {
			return basicGetException();
		}
		if (getParentWizard() instanceof ExtendedWizard) {
			return ((ExtendedWizard) getParentWizard()).getRootException();
		}
		return null;
	}

	@Override
	public IWizard getRootWizard() {
		// The walk goes up through embeddable parents. A parent that is not embeddable is taken as
		// the root.
		if (getParentWizard() == null) {
			return this;
		}
		if (getParentWizard() instanceof IEmbeddableWizard) {
			return ((IEmbeddableWizard) getParentWizard())
					.getRootWizard();
		}
		return getParentWizard();
	}

	@Override
	public IWizardPage getStartingPage() {
		IWizardPage page = null;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			page = ((ChildElement) iter.next())
					.getFirstPage();
			if (page != null) {
				break;
			}
		}
		
		// A hidden or skipped first page is not shown. Navigation continues through getNextPage
		// from that page.
		if(page instanceof ISkipSupportPage) {
			if(((ISkipSupportPage) page).isSkipPage() || ((ISkipSupportPage) page).isHidden()) {
				return getNextPage(page);
			}
		}
		
		return page;
	}

	/**
	 * @see IWizard#getTitleBarColor()
	 */
	public RGB getTitleBarColor() {
		return titleBarColor;
	}

	protected List<String> getWarnings() {
		return warnings;
	}

	/**
	 * @see IWizard#getWindowTitle()
	 */
	public String getWindowTitle() {
		return windowTitle;
	}

	public boolean hasSkippedPages() {
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			if (((ChildElement) iter.next()).hasSkippedPages()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see IWizard#isHelpAvailable()
	 */
	public boolean isHelpAvailable() {
		return isHelpAvailable;
	}

	/**
	 * Indicates if perform finish ends the wizard.
	 * 
	 * Only if this returns true, {@link #basicPerformFinishFailed(Exception)}
	 * will be called, else the exception will be rethrown.
	 * 
	 * The default returns <code>true</code> for the top level wizard only.
	 */
	protected boolean isPerformFinishFailed() {
		// A nested wizard rethrows by default, and only the top-level wizard handles the failure.
		return getParentWizard() == null;
	}

	@Override
	public boolean isShowSkippedPages() {
		// An enclosing skip-support wizard's setting overrides this wizard's own flag.
		if (getParentWizard() instanceof ISkipSupportWizard) {
			return ((ISkipSupportWizard) getParentWizard()).isShowSkippedPages();
		}
		return showSkippedPages;
	}

	@Override
	public boolean isSkipPage(ISkipSupportPage page) {
		return false;
	}

	@Override
	public boolean needsPreviousAndNextButtons() {
		// The page count includes pages of nested wizards. A single nested wizard with two pages
		// therefore shows the buttons.
		return forcePreviousAndNextButtons || getPageCount() > 1;
	}

	/**
	 * Return whether the progress monitor is required.
	 * 
	 * @return <code>true</code> if the progress monitor is required, and
	 *         <code>false</code> otherwise.
	 */
	public boolean needsProgressMonitor() {
		return needsProgressMonitor;
	}

	@Override
	public boolean performCancel() {
		// The first child that refuses to cancel stops the walk. Later children are not asked.
		Iterator iterator = children.iterator();
		ChildElement ce;
		while (iterator.hasNext()) {
			ce = (ChildElement) iterator.next();
			if (!ce.performCancel()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean performFinish() {
		// The exception is cleared first, so getException reports only this finish attempt.
		clearException();
		try {
			Iterator iterator = children.iterator();
			ChildElement ce;
			while (iterator.hasNext()) {
				ce = (ChildElement) iterator.next();
				// Children finish in insertion order. The first one that returns false stops the
				// run, and performFinishLocal is then not called.
				if (!ce.performFinish()) {
					return false;
				}
			}
			return performFinishLocal();
		} catch (RuntimeException e) {
			return performFinishFailed(e);
		}
	}

	/**
	 * This method is called when execution of the container's 'finish' command
	 * fails (called on each nesting level). Additional reporting to the
	 * container should be done within this method, but it is not required that
	 * a default implementation (closing the container) be done in order to
	 * conintue processing. 'Once' a wizard is involved in an exception process,
	 * it is always 'done' (the container is assumed to have done whatever
	 * actions are necessary to report to the user the 'failure-condition' of the
	 * action)
	 * 
	 * The exception that caused the finish to fail is stored in this wizard's
	 * exception member.
	 * 
	 * This method may return true or false indicating if the container should
	 * still shut itself down (return true)
	 * 
	 * @param e
	 *            the exception
	 * 
	 * @return
	 */
	protected boolean performFinishFailed(RuntimeException e) {
		Exception exc;

		// Although by definition if we get an exception on perform finish we
		// fail, what happens on that doesn't have to be the same for all
		// levels (one might want to ignore it, other may not)
		if (e.getCause() instanceof Exception) {
			exc = (Exception) e.getCause();
		} else {
			exc = e;
		}

		setException(exc);

		// A nested wizard records the exception and rethrows it, so each enclosing wizard's
		// performFinish catch records it too. Only the top level turns it into a return value,
		// which by default closes the container.
		if (isPerformFinishFailed()) {
			return basicPerformFinishFailed(exc);
		} else {
			throw e;
		}
	}

	protected boolean performFinishLocal() {
		return true;
	}

	public void removePage(IWizardPage page) {
		// Every matching entry is removed through the iterator, which avoids
		// ConcurrentModificationException. Each page is detached and disposed before it is
		// removed.
		Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			if (((ChildElement) iterator.next()).isPage(page)) {
				page.setWizard(null);
				page.dispose();
				iterator.remove();
			}
		}
	}

	public void removeWizard(IWizard wizard) {
		Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			// A removed wizard is detached from its parent and container before it is disposed.
			if (((ChildElement) iterator.next()).isWizard(wizard)) {
				if (wizard instanceof IEmbeddableWizard) {
					((IEmbeddableWizard) wizard).setParentWizard(null);
				}
				wizard.setContainer(null);
				wizard.dispose();
				iterator.remove();
			}
		}
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		this.container = wizardContainer;
		// The container is passed to every child, including nested wizards added before a
		// container existed.
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			((ChildElement) iter.next())
					.setContainer(wizardContainer);
		}
	}

	/**
	 * Set's the default image to use for the window or page image if no other
	 * image is available.
	 * 
	 * @param descriptor
	 *            The descriptor to set
	 */
	public void setDefaultImageDescriptor(ImageDescriptor descriptor) {
		this.defaultImageDescriptor = descriptor;
	}

	/**
	 * Sets the dialog store used to record the state of this wizard.
	 * 
	 * @param dialogSettings
	 *            the JFace dialog settings
	 */
	public void setDialogSettings(IDialogSettings dialogSettings) {
		this.dialogSettings = dialogSettings;
	}

	protected void setException(Exception exception) {
		this.exception = exception;
	}

	public void setForcePreviousAndNextButtons(boolean forcePreviousAndNextButtons) {
		this.forcePreviousAndNextButtons = forcePreviousAndNextButtons;
	}

	/**
	 * Sets whether help is available for this wizard.
	 * 
	 * @param b
	 *            <code>true</code> if help is available, and
	 *            <code>false</code> if not
	 */
	public void setHelpAvailable(boolean b) {
		isHelpAvailable = b;
	}

	/**
	 * Sets whether the progress monitor is required.
	 * 
	 * @param b
	 *            <code>true</code> if the progress monitor is required, and
	 *            <code>false</code> otherwise.
	 */
	public void setNeedsProgressMonitor(boolean b) {
		needsProgressMonitor = b;
	}

	@Override
	public void setParentWizard(IWizard parentWizard) {
		this.parentWizard = parentWizard;
	}
	
	@Override
	public void setShowSkippedPages(boolean showSkippedPages) {
		this.showSkippedPages = showSkippedPages;
	}
	
	@Override
	public void setSkipPage(ISkipSupportPage gePage, boolean depend) {
	}
	
	public void setTitleBarColor(RGB color) {
		this.titleBarColor = color;
	}

	public void setWindowTitle(String newTitle) {
		windowTitle = newTitle;
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			((ChildElement) iter.next()).createControl(pageContainer);
		}
	}

	@Override
	public void dispose() {
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			((ChildElement) iter.next()).dispose();
		}
		// The image is destroyed only when this wizard created it. A parent's image is left alone.
		if (defaultImage != null) {
			JFaceResources.getResources()
					.destroyImage(createdImageDescriptor);
			defaultImage = null;
		}
	}

}
