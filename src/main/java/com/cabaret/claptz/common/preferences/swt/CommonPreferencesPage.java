package com.cabaret.claptz.common.preferences.swt;

import com.cabaret.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A page of the preferences dialog (see {@link PreferencesTools}) that edits an
 * {@link IPreferences} node.
 * <p>
 * The dialog calls {@link #createControl(Composite)}, then {@link #updateView()} to show the
 * preferences, and {@link #pageCommit()} when the user presses OK.
 */
public abstract class CommonPreferencesPage {

	private final String label;

	private Control control;

	private IPreferences preferences;

	public CommonPreferencesPage() {
		this(null);
	}

	public CommonPreferencesPage(String label) {
		super();
		this.label = label;
	}

	/**
	 * Write the values of the view into the model; the default does nothing.
	 *
	 * @return The problems found, to be added to by subclasses
	 */
	protected IValidationResult basicUpdateModel() {
		return new ValidationResult();
	}

	/**
	 * Show the values of the model in the view; the default does nothing.
	 */
	protected void basicUpdateView() {
	}

	/**
	 * Create the controls of the page; the top control must be given to
	 * {@link #setControl(Control)}.
	 */
	protected abstract void createControl(Composite parent);

	/**
	 * Create a scrolled panel as the page control and return its content panel, laid out as a grid
	 * with <code>columns</code> columns.
	 */
	protected Composite createControlScrolledPanel(Composite parent, int columns) {
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite panel = new Composite(scrolled, SWT.NONE);
		panel.setLayout(new GridLayout(columns, false));
		scrolled.setContent(panel);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// the panel is filled by the caller, so its size is known only on layout
		scrolled.addListener(SWT.Resize,
				event -> scrolled.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT)));
		setControl(scrolled);
		return panel;
	}

	/**
	 * Create the preferences node edited by this page; the default is the node of
	 * {@link #getPreferencesSupport()}, null if there is none.
	 */
	protected IPreferences createPreferences() {
		IPreferencesSupport support = getPreferencesSupport();
		return support == null ? null : support.getPreferences();
	}

	/**
	 * The page control as a component, e.g. as the parent of dialogs.
	 */
	public IComponent getComponent() {
		return new SWTComponent(getControl());
	}

	public Control getControl() {
		return control;
	}

	/**
	 * The label of the page in the preferences dialog.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * The preferences node edited by this page, created by {@link #createPreferences()} on first
	 * use.
	 */
	protected IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * The object whose preferences this page edits; null by default.
	 */
	protected IPreferencesSupport getPreferencesSupport() {
		return null;
	}

	protected Shell getShell() {
		return getControl().getShell();
	}

	/**
	 * Commit the page (the user pressed OK). If the {@link #getPreferencesSupport()} is an
	 * {@link IPreferencesSyncher}, it is restored from the changed preferences.
	 *
	 * @return false to keep the dialog open
	 */
	protected boolean pageCommit() {
		IPreferencesSupport support = getPreferencesSupport();
		if (support instanceof IPreferencesSyncher) {
			((IPreferencesSyncher) support).preferencesRestore();
		}
		return true;
	}

	protected void setControl(Control control) {
		this.control = control;
	}

	/**
	 * Write the values of the view into the model.
	 */
	protected IValidationResult updateModel() {
		return basicUpdateModel();
	}

	/**
	 * Show the values of the model in the view.
	 */
	protected void updateView() {
		basicUpdateView();
	}

}
