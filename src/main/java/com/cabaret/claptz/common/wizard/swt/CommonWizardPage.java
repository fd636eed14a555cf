package com.cabaret.claptz.common.wizard.swt;

import de.obvara.tools.jface.ISkipSupportPage;
import de.obvara.tools.jface.ISkipSupportWizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A wizard page with hooks for its life cycle: shown ({@link #pageVisible()}, the first time also
 * {@link #pageVisibleFirstTime()}), hidden ({@link #pageInvisible()}) and left by "Next" or
 * "Finish" ({@link #nextPressed()}, {@link #finishPressed()}, both committing the page). The
 * "Next" and "Finish" hooks are called by the {@link CommonWizardDialog}.
 * <p>
 * A page that may be skipped is stepped over when its {@link ISkipSupportWizard} wants it.
 */
public abstract class CommonWizardPage extends WizardPage implements ISkipSupportPage {

	private boolean mayBeSkipped = true;

	private boolean visited;

	protected CommonWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		setControl(createControlBody(parent));
	}

	/**
	 * Create the controls of the page.
	 *
	 * @return The top control
	 */
	protected abstract Control createControlBody(Composite parent);

	/**
	 * "Finish" was pressed while this page is shown.
	 *
	 * @return false to keep the wizard open
	 */
	protected boolean finishPressed() {
		return pageCommit();
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isSkipPage() {
		if (!mayBeSkipped || !(getWizard() instanceof ISkipSupportWizard)) {
			return false;
		}
		ISkipSupportWizard wizard = (ISkipSupportWizard) getWizard();
		return !wizard.isShowSkippedPages() && wizard.isSkipPage(this);
	}

	/**
	 * true once the page has been shown.
	 */
	protected boolean isVisited() {
		return visited;
	}

	/**
	 * "Next" was pressed while this page is shown.
	 *
	 * @return false to stay on this page
	 */
	protected boolean nextPressed() {
		return pageCommit();
	}

	/**
	 * Take the values of the page (into the wizard's model); the default does nothing.
	 *
	 * @return false if the page can't be left
	 */
	protected boolean pageCommit() {
		return true;
	}

	/**
	 * The page was hidden; the default does nothing.
	 */
	protected void pageInvisible() {
	}

	/**
	 * The page is shown; the default calls {@link #update()}.
	 */
	protected void pageVisible() {
		update();
	}

	/**
	 * The page is shown for the first time (after {@link #pageVisible()}); the default does
	 * nothing.
	 */
	protected void pageVisibleFirstTime() {
	}

	/**
	 * Whether the wizard may step over this page; true by default.
	 */
	public void setMayBeSkipped(boolean mayBeSkipped) {
		this.mayBeSkipped = mayBeSkipped;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			boolean firstTime = !visited;
			visited = true;
			pageVisible();
			if (firstTime) {
				pageVisibleFirstTime();
			}
		} else {
			pageInvisible();
		}
	}

	/**
	 * Show the state of the wizard's model in the page; the default does nothing.
	 */
	protected void update() {
	}

}
