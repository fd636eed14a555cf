package de.obvara.tools.activity.ui;

import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.progress.BaseProgressMonitor;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;

/**
 * Keeps a view (a progress monitor, e.g. a dialog) in step with a {@link ReportStatus}: each change
 * of the status is copied into the view on the UI thread ({@link Toolkit#invokeUpdate(Runnable)}),
 * and the view is ended when the status completes.
 */
public class ReportStatusUpdater {

	private final ReportStatus<?> activity;

	private final IProgressMonitor view;

	public ReportStatusUpdater(ReportStatus<?> activity, IProgressMonitor view) {
		super();
		this.activity = activity;
		this.view = view;
		activity.addNotificationListener(AttributeChangedEvent.ID,
				event -> Toolkit.get().invokeUpdate(this::updateReportStatus));
		activity.addTaskCallback(new ITaskCallback<Object>() {
			@Override
			public void failed(TaskFailed failed) {
				Toolkit.get().invokeUpdate(view::end);
			}

			@Override
			public void finished(Object result) {
				Toolkit.get().invokeUpdate(view::end);
			}
		});
	}

	/**
	 * Copy the whole status into the view: the task name (the message if the task has none), the
	 * total work, the sub task and the work done. Nothing is copied once the status is complete.
	 */
	public void updateReportStatus() {
		if (activity.isDone()) {
			return;
		}
		BaseProgressMonitor progress = activity.getProgress();
		String taskName = progress.getTaskName();
		if (StringTools.isEmpty(taskName) && activity.getMessage() != null) {
			taskName = activity.getMessage().getString();
		}
		view.begin(taskName, progress.getTotalWork());
		if (progress.getSubTaskName() != null) {
			view.subTask(progress.getSubTaskName());
		}
		if (progress.getWork() != 0) {
			view.worked(progress.getWork());
		}
	}

}
