package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

/**
 * Asks the user to select one of some values. The result is the selected value, null if none was
 * selected.
 */
public class RequestSelection extends Activity<Object> {

	private static final ILogger Log = LogTools.getLogger(RequestSelection.class);

	/**
	 * Ask for one of <code>values</code>, with <code>initialSelection</code> (may be null) selected
	 * first.
	 * 
	 * @return The selected value or null if none was selected.
	 */
	public static Object requestSelection(IActivity<?> parent, IMessage title, List<?> values,
			Object initialSelection) {
		RequestSelection request = new RequestSelection(parent);
		request.setTitle(title);
		request.values = values;
		request.initialSelection = initialSelection;
		request.enter();
		try {
			return request.get();
		} catch (CancellationException e) {
			return null;
		} catch (ExecutionException e) {
			Log.warn("{} failed", request, e.getCause()); //$NON-NLS-1$
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			request.cancel();
			return null;
		}
	}

	private List<?> values;

	private Object initialSelection;

	private Object selection;

	private IMessage toggleMessage;

	private boolean toggleValue;

	public RequestSelection(IActivity<?> parent) {
		super(parent);
	}

	public Object getInitialSelection() {
		return initialSelection;
	}

	/**
	 * The function that gives the label of a value, or null to present the values themselves.
	 */
	public Function<Object, String> getPresentationProvider() {
		return null;
	}

	public Object getSelection() {
		return selection;
	}

	/**
	 * The message of the toggle, or null for no toggle.
	 */
	public IMessage getToggleMessage() {
		return toggleMessage;
	}

	public List<?> getValues() {
		return values;
	}

	/**
	 * Always <code>true</code>: the handler waits until the user answered.
	 */
	public boolean isBlock() {
		return true;
	}

	/**
	 * Always <code>true</code>: the selection blocks the other windows of the application.
	 */
	public boolean isModal() {
		return true;
	}

	/**
	 * Always <code>true</code>: the selection stays in front, as it may come from background work.
	 */
	public boolean isOnTop() {
		return true;
	}

	/**
	 * Always <code>false</code>: the values are shown in one list, not grouped by category.
	 */
	public boolean isShowCategories() {
		return false;
	}

	public boolean isToggleValue() {
		return toggleValue;
	}

	/**
	 * Complete with the selection set.
	 */
	public void ok() {
		finish(getSelection());
	}

	public void setSelection(Object selection) {
		this.selection = selection;
	}

	public void setToggleValue(boolean toggleValue) {
		this.toggleValue = toggleValue;
	}

}
