/*
 * Configures SchedulerServiceContainer from XML with an IntervalTriggerFactory and one
 * TickService. It checks that the service is called repeatedly once the container starts, and that
 * an interval of 0 passes configure but makes start fail. TickService reports its calls through a
 * static latch, since the container builds the service itself from its class name.
 */
package de.obvara.service.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The scheduler container runs its services on the triggers of its trigger factory.
 */
class SchedulerServiceContainerTest {

	/**
	 * Counts the runs of its default operation.
	 */
	public static class TickService implements IService {
		/**
		 * Static so the test can reach the latch of the instance the container creates; each test
		 * must assign it before start.
		 */
		static CountDownLatch ticks;

		@Override
		public Object call(String operation, IArgs args) {
			// Only calls with an empty operation count, which is the operation the trigger uses in
			// the passing test.
			if (operation.isEmpty()) {
				ticks.countDown();
			}
			return null;
		}
	}

	private static IElement element(String interval) throws IOException {
		// The interval goes into both the container id and the trigger attribute; threadcount 1
		// limits the container to one thread.
		String xml = "<container id='ticker-" + interval + "' threadcount='1'><trigger class='"
				+ "de.obvara.service.scheduler.trigger.IntervalTriggerFactory' interval='" + interval + "'/>"
				+ "<context id='jobs'><service id='tick' class='" + TickService.class.getName() + "'/></context></container>";
		return ElementFactory.get().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getRootElement();
	}

	@Test
	void serviceRunsOnTheIntervalTrigger() throws Exception {
		TickService.ticks = new CountDownLatch(3);
		SchedulerServiceContainer container = new SchedulerServiceContainer();
		container.configure(element("50"));
		container.start();
		try {
			// Three ticks within 10 seconds show the trigger fires repeatedly, not just once.
			assertTrue(TickService.ticks.await(10, TimeUnit.SECONDS));
		} finally {
			container.stop();
		}
	}

	@Test
	void intervalMustBePositive() throws Exception {
		SchedulerServiceContainer container = new SchedulerServiceContainer();
		container.configure(element("0"));
		// configure accepts interval 0; the error appears only at start, as a ServiceException
		// caused by ObjectCreationException.
		ServiceException e = assertThrows(ServiceException.class, container::start);
		assertEquals(ObjectCreationException.class, e.getCause().getClass());
		// stop is still called after the failed start.
		container.stop();
	}

}
