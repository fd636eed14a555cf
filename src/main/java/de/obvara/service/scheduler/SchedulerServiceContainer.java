/*
 * Runs services on a timer with a Quartz scheduler: each published service becomes a job, and its
 * trigger comes from a configurable trigger factory. The scheduler is built in basicStartBefore,
 * using the thread count, and the container's lifecycle hooks drive it. Starting the connector or
 * resuming starts it, suspending puts it on standby, and stopping the connector shuts it down.
 * configure reads the trigger factory and thread count, and serialize writes both back out.
 */
package de.obvara.service.scheduler;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.scheduler.trigger.ITriggerFactory;
import de.obvara.service.scheduler.trigger.IntervalTriggerFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Properties;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * A {@link IServiceContainer} that is used to invoke services periodically, much
 * like the Unix CRON scheduler does.
 */
public class SchedulerServiceContainer extends CommonServiceContainer {
	public static final String E_TRIGGER = "trigger";

	public static final String A_THREADCOUNT = "threadcount";

	/**
	 * Null until configured; getTriggerFactory then installs an IntervalTriggerFactory on first
	 * use.
	 */
	private ITriggerFactory triggerFactory;

	private Scheduler scheduler;

	/**
	 * Only read when the scheduler factory is created, so changes after start have no effect on
	 * the running scheduler.
	 */
	private int threadCount = 1;

	@Override
	protected void basicResume() throws Exception {
		super.basicResume();
		scheduler.start();
	}

	@Override
	protected void basicStartBefore() throws Exception {
		super.basicStartBefore();
		SchedulerFactory schedulerFactory = createSchedulerFactory();
		// Quartz's StdSchedulerFactory returns an existing scheduler with the same instance name.
		// The container id in that name keeps each container's scheduler separate.
		scheduler = schedulerFactory.getScheduler();
	}

	@Override
	protected void basicSuspend() throws Exception {
		// Standby pauses firing without discarding the scheduled jobs, so basicResume can start it
		// again.
		scheduler.standby();
		super.basicSuspend();
	}

	@Override
	public void configure(IElement e) throws ConfigurationException {
		super.configure(e);
		IElement triggerE = e.element(E_TRIGGER);
		if (triggerE != null) {
			try {
				setTriggerFactory(ElementTools.createObject(triggerE,
						ITriggerFactory.class, getContext(), Args.create()));
			} catch (ObjectCreationException e2) {
				throw new ConfigurationException(e2);
			}
		}
		// Configuring without the attribute resets the count to 1, even if setThreadCount was
		// called earlier.
		setThreadCount(ElementTools.getInt(e, A_THREADCOUNT, 1));
	}

	protected SchedulerFactory createSchedulerFactory()
			throws SchedulerException {
		Properties props = new Properties();
		props.put(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME,
				"ServiceScheduler-" + getId());
		props.put("org.quartz.threadPool.threadCount",
				String.valueOf(getThreadCount()));
		return new StdSchedulerFactory(props);
	}

	public int getThreadCount() {
		return threadCount;
	}

	public ITriggerFactory getTriggerFactory() {
		if (triggerFactory == null) {
			triggerFactory = new IntervalTriggerFactory();
		}
		return triggerFactory;
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return true;
	}

	@Override
	protected void publishServices(IServiceContainerContext context,
			IServiceContainerService service) throws ServiceException {
		JobDetail job = JobBuilder.newJob(ServiceJob.class)
				.withIdentity(service.getId()).build();
		// The service travels to the job through its data map under the key "service".
		job.getJobDataMap().put("service", service);
		try {
			// Each service gets its own trigger from the same factory.
			Trigger trigger = getTriggerFactory().createTrigger();
			scheduler.scheduleJob(job, trigger);
		} catch (SchedulerException e) {
			throw new ServiceException(e);
		} catch (ObjectCreationException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void serialize(IElement e) throws ElementSerializationException {
		super.serialize(e);
		IElement triggerE = e.newElement(E_TRIGGER);
		// Because getTriggerFactory fills in the default, a trigger element is always written,
		// even when none was configured.
		triggerE.setAttributeValue("class", getTriggerFactory().getClass()
				.getName());
		if (getTriggerFactory() instanceof IElementSerializable) {
			((IElementSerializable) getTriggerFactory())
					.serialize(triggerE);
		}
		e.setAttributeValue(A_THREADCOUNT, String.valueOf(getThreadCount()));
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public void setTriggerFactory(ITriggerFactory triggerFactory) {
		this.triggerFactory = triggerFactory;
	}

	@Override
	protected void startConnector() throws Exception {
		super.startConnector();
		// The null check covers a connector started before basicStartBefore has created the
		// scheduler.
		if (scheduler != null) {
			scheduler.start();
		}
	}

	@Override
	protected void stopConnector() throws Exception {
		super.stopConnector();
		if (scheduler != null) {
			scheduler.shutdown();
		}
	}

}
