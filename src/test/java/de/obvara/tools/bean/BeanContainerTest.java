/*
 * Creates a bean from a class name in the shared BeanContainer and checks that its @PostConstruct
 * method ran. It also checks that the bean is found by id and by the role of its @BeanComponent
 * annotation, and that it is gone after unregistering. The finally unregisters it even on failure,
 * so no 'test.sample' bean is left for other tests.
 */
package de.obvara.tools.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Creating beans from a class name, and looking them up by id and role.
 */
class BeanContainerTest {

	/**
	 * A bean of the role "sample".
	 */
	@BeanComponent(role = "sample")
	public static class Sample {
		boolean installed;

		@PostConstruct
		public void install() {
			installed = true;
		}
	}

	@Test
	void createdBeanIsInstalledAndFoundByIdAndRole() throws Exception {
		BeanContainer container = BeanContainer.get();
		Object bean = container.createBean("test.sample", Sample.class.getName(), null);
		try {
			assertTrue(((Sample) bean).installed);
			assertSame(bean, container.lookupBean("test.sample", Sample.class));
			List<Sample> byRole = container.lookupBeans("sample", Sample.class);
			assertEquals(List.of(bean), byRole);
			// A role with no beans is expected to give an empty list rather than null.
			assertTrue(container.lookupBeans("other", Sample.class).isEmpty());
		} finally {
			container.unregisterBean("test.sample");
		}
		// After unregistering, lookup by id is expected to return null, even for the type Object.
		assertNull(container.lookupBean("test.sample", Object.class));
	}

}
