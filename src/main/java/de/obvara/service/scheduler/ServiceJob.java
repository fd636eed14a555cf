package de.obvara.service.scheduler;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.functor.Args;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The Quartz job that calls the default operation of the service held under "service" in its
 * job data.
 */
public class ServiceJob implements Job {

	public ServiceJob() {
		super();
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		IServiceContainerService service = (IServiceContainerService) context.getMergedJobDataMap().get("service"); //$NON-NLS-1$
		IService delegate = service.getService();
		if (delegate == null) {
			throw new JobExecutionException("service '" + service.getId() + "' has nothing to run"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			delegate.call("", Args.create()); //$NON-NLS-1$
		} catch (ServiceException e) {
			throw new JobExecutionException(e);
		}
	}

}
