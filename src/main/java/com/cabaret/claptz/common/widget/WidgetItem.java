package com.cabaret.claptz.common.widget;

import com.cabaret.claptz.application.model.ApplicationWindowSubjectAction;

import de.obvara.tools.action.Action;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * An item built by {@link WidgetTools}: a group of items, or a tool item that shows an action and
 * performs it when selected. The tool item follows the change events of its action (on the UI
 * thread) as long as it exists.
 */
class WidgetItem implements IWidgetItem {

	private static final ILogger Log = LogTools.getLogger(WidgetItem.class);

	private final List<WidgetItem> children = new ArrayList<>();

	private final Action action;

	private final IFunctorCall call;

	private final ToolItem toolItem;

	private final INotificationListener<AttributeChangedEvent> listenAction = event -> onActionChanged();

	/**
	 * A group.
	 */
	WidgetItem() {
		super();
		this.action = null;
		this.call = null;
		this.toolItem = null;
	}

	/**
	 * A tool item in <code>toolBar</code> for <code>action</code>, performed with
	 * <code>call</code>.
	 */
	WidgetItem(ToolBar toolBar, Action action, IFunctorCall call) {
		super();
		this.action = action;
		this.call = call;
		boolean check = action instanceof ApplicationWindowSubjectAction
				&& ((ApplicationWindowSubjectAction) action).isCheckStyle();
		toolItem = new ToolItem(toolBar, check ? SWT.CHECK : SWT.PUSH);
		toolItem.addListener(SWT.Selection, event -> perform());
		action.addNotificationListener(AttributeChangedEvent.ID, listenAction);
		toolItem.addListener(SWT.Dispose,
				event -> action.removeNotificationListener(AttributeChangedEvent.ID, listenAction));
		toolItem.setText(action.getLabel() == null ? "" : action.getLabel()); //$NON-NLS-1$
	}

	void add(WidgetItem child) {
		children.add(child);
	}

	private void onActionChanged() {
		if (toolItem.isDisposed()) {
			return;
		}
		Display display = toolItem.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			touch();
		} else {
			display.asyncExec(this::touch);
		}
	}

	/**
	 * Perform the action; a failure is reported.
	 */
	private void perform() {
		try {
			action.perform(call);
		} catch (Exception e) {
			Log.log(Level.WARN, "{} failed", action, e); //$NON-NLS-1$
			Reporter.get().reportError(action.getLabel(), e.getMessage(), e, 0);
		}
		touch();
	}

	@Override
	public void touch() {
		if (toolItem == null || toolItem.isDisposed()) {
			return;
		}
		String label = action.getLabel() == null ? "" : action.getLabel(); //$NON-NLS-1$
		String tip = action instanceof ApplicationWindowSubjectAction
				? ((ApplicationWindowSubjectAction) action).getTip()
				: null;
		if (!label.equals(toolItem.getText())) {
			toolItem.setText(label);
			toolItem.getParent().pack();
		}
		toolItem.setToolTipText(tip == null ? label : tip);
		toolItem.setEnabled(action.isEnabled(call));
		if ((toolItem.getStyle() & SWT.CHECK) != 0) {
			toolItem.setSelection(action.isChecked(call));
		}
	}

	@Override
	public void touchAll() {
		touch();
		for (WidgetItem child : children) {
			child.touchAll();
		}
	}

}
