/*
 * Shows a RequestSelection as a resizable selection dialog, with a toggle checkbox when a toggle
 * message is set. It copies the chosen value and toggle state back into the request, then
 * completes it with ok or cancel. In silent mode it does not cancel; it accepts the initial
 * selection.
 */
package de.obvara.tools.activity.swt;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestOptions;
import de.obvara.tools.activity.RequestSelection;
import de.obvara.tools.jface.SelectionDialogWithToggle;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class RequestSelectionHandler extends SWTActivityHandler {

	public RequestSelectionHandler() {
		super();
	}

	@Override
	protected <R>  void basicActivityDefaultAction(IActivity<R>  activity) {
		// Overrides the base class's silent-mode cancel: the initial selection is taken as the
		// answer and the request completes normally.
		RequestSelection selection = (RequestSelection) activity;
		selection.setSelection(selection.getInitialSelection());
		selection.ok();
	}

	@Override
	protected <R>  void basicActivityEnter(final IActivity<R>  activity) {
		final RequestSelection selection = (RequestSelection) activity;
		Shell shell = SWTActivityTools.getShellOrDefault(selection.getParent());
		shell.forceActive();
		SelectionDialogWithToggle dialog;
		// The checkbox appears only when a toggle message exists; otherwise a null message and an
		// unchecked state are passed in.
		if (selection.getToggleMessage() != null) {
			dialog = new SelectionDialogWithToggle(shell, selection.getTitle() == null ? null : selection.getTitle().getString(), selection
					.getValues(), selection.getToggleMessage().getString(), selection.isToggleValue());
		} else {
			dialog = new SelectionDialogWithToggle(shell, selection.getTitle() == null ? null : selection.getTitle().getString(), selection
					.getValues(), null, false);
		}
		// Whether advanced values are shown comes from the global RequestOptions setting, not from
		// this request.
		dialog.setShowAdvanced(RequestOptions.getShowAdvanced());
		dialog.setShowCategories(selection.isShowCategories());
		dialog.setPresentationProvider(selection.getPresentationProvider());
		// This dialog is always resizable, on top of the modal and on-top flags below.
		int shellStyle = SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE //
				| Window.getDefaultOrientation();
		if (selection.isModal()) {
			shellStyle |= SWT.APPLICATION_MODAL;
		}
		if (selection.isOnTop()) {
			shellStyle |= SWT.ON_TOP;
		}
		dialog.setShellStyle(shellStyle);
		dialog.setBlockOnOpen(selection.isBlock());
		int retCode = dialog.open();
		// The toggle state is written back on both cancel and accept.
		selection.setToggleValue(dialog.getToggleState());
		// Only CANCEL counts as cancellation; any other return code takes the dialog's current
		// selection and completes with ok.
		if (retCode == Window.CANCEL) {
			selection.setSelection(null);
			selection.cancel();
		} else {
			selection.setSelection(dialog.getSelection());
			selection.ok();
		}
	}

}
