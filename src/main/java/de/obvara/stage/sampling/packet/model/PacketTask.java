/*
 * Abstract task that does the work for one Packet and also serves as its own progress monitor and
 * display label. compute() asks the packet's reporter for a progress monitor, runs basicCompute()
 * only while the sampling environment is started, and always calls end() afterwards. The progress
 * calls begin, subTask and worked go to the current monitor and are logged on the packet log.
 * State changes and worked() send AttributeChangedEvents through the dispatcher. The lifecycle
 * hooks set the state and, when isLogging() is true, attach and detach the packet switcher.
 */
package de.obvara.stage.sampling.packet.model;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.progress.BaseProgressMonitor;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.string.StringTools;

public abstract class PacketTask extends AbstractFutureTask implements
		IPresentationSupport, IProgressMonitor {

	/**
	 * Event type used by worked(); the amount of work travels as the event's second data value.
	 */
	public static final Attribute ATTR_PROGRESS = new Attribute("progress");

	/**
	 * Event type for state changes; the event carries no old or new value, so listeners must read
	 * getState().
	 */
	public static final Attribute ATTR_STATE = new Attribute("state");

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final Packet packet;

	private EnumTaskState state = EnumTaskState.WAITING;

	private String detailMessage;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private IProgressMonitor progressMonitor = new BaseProgressMonitor();

	private String labelPrefix;

	private final String activityId;

	private String subTaskName;

	/**
	 * The label prefix is looked up in the message bundle, using activityId as the key.
	 */
	protected PacketTask(Packet packet, String activityId) {
		super();
		this.activityId = activityId;
		this.packet = packet;
		setLabelPrefix(Msg.getString(activityId));
		created();
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener notificationListener) {
		dispatcher.addNotificationListener(eventType, notificationListener);
	}

	protected abstract Object basicCompute() throws Exception;

	/**
	 * Logs the task name only when it is non-empty; the monitor is always told to begin.
	 */
	@Override
	public void begin(String taskName, float totalWork) {
		if (!StringTools.isEmpty(taskName)) {
			getPacket().getLog().debug(
					"{} {}",
					getLabel(),
					taskName);
		}
		getProgressMonitor().begin(taskName, totalWork);
	}

	@Override
	protected Object compute() throws Exception {
		IMessage message = MessageTools.createMessage(getActivityId(),
				getLabelPrefix());
		setProgressMonitor(getPacket().getReporter().reportActivityStart(
				message, 0));
		try {
			if (!SamplingEnvironment.get().isStarted()) {
				return null;
			}
			return basicCompute();
		} finally {
			end();
		}
	}

	@Override
	public void end() {
		getPacket().getLog().debug("{} finished", getLabel());
		getProgressMonitor().end();
	}

	protected String getActivityId() {
		return activityId;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	@Override
	public String getIconName() {
		return getState().getIconName();
	}

	@Override
	public String getLabel() {
		synchronized (this) {
			StringBuilder sb = new StringBuilder();
			if (getLabelPrefix() != null) {
				sb.append(getLabelPrefix());
			}
			String suffix = getLabelSuffix();
			if (suffix != null) {
				if (sb.length() > 0) {
					sb.append(" - ");
				}
				sb.append(suffix);
			}
			if (getDetailMessage() != null) {
				if (sb.length() > 0) {
					sb.append(" - ");
				}
				sb.append(getDetailMessage());
			}
			return sb.toString();
		}
	}

	protected String getLabelPrefix() {
		return labelPrefix;
	}

	/**
	 * A set sub-task name takes priority; after subTask(null) the label falls back to the state's
	 * own label.
	 */
	protected String getLabelSuffix() {
		String suffix = (getSubTaskName() == null ? getState().getLabel()
				: getSubTaskName());
		return suffix;
	}

	public Packet getPacket() {
		return packet;
	}

	protected IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public EnumTaskState getState() {
		return state;
	}

	protected String getSubTaskName() {
		return subTaskName;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	protected boolean isLogging() {
		return true;
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener notificationListener) {
		dispatcher.removeNotificationListener(eventType,
				notificationListener);
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	protected void setLabelPrefix(String labelPrefix) {
		this.labelPrefix = labelPrefix;
	}

	protected void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	/**
	 * Returns early on an unchanged state, so listeners hear only real transitions.
	 */
	protected void setState(EnumTaskState state) {
		if (this.state == state) {
			return;
		}

		this.state = state;
		triggerChanged(ATTR_STATE, null, null);
	}

	protected void setSubTaskName(String subTaskName) {
		this.subTaskName = subTaskName;
	}

	/**
	 * The name is stored as the label suffix, so the monitor receives the full composed label
	 * rather than the bare name.
	 */
	@Override
	public void subTask(String name) {
		if (!StringTools.isEmpty(name)) {
			getPacket().getLog().debug(
					"{} {}",
					getLabel(),
					name);
		}
		setSubTaskName(name);
		getProgressMonitor().subTask(getLabel());
	}

	@Override
	protected void taskFailed() {
		if (isCancelled()) {
			setState(EnumTaskState.CANCELLED);
		} else {
			setState(EnumTaskState.FAILED);
		}
		super.taskFailed();
	}

	@Override
	protected void taskFinally() {
		super.taskFinally();
		if (isLogging()) {
			packet.getSwitcher().detach();
		}
	}

	@Override
	protected void taskFinished() {
		setState(EnumTaskState.READY);
		super.taskFinished();
	}

	@Override
	protected void taskStarted() throws Exception {
		if (isLogging()) {
			packet.getSwitcher().attach();
		}
		setState(EnumTaskState.RUNNING);
		super.taskStarted();
	}

	protected void triggerChanged(Object type, Object data, Object data2) {
		triggerEvent(new AttributeChangedEvent(this, type, data, data2));
	}

	/**
	 * Dispatch exceptions are logged and swallowed, so setState and worked never fail because of a
	 * listener.
	 */
	protected void triggerEvent(Event event) {
		try {
			dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			// never fail because of problems in dispatching
			Log.warn("{} unexpected exception", getLabel(), e);
		}
	}

	@Override
	public void worked(float work) {
		getProgressMonitor().worked(work);
		triggerChanged(ATTR_PROGRESS, null, work);
	}

}
