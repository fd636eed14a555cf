package de.obvara.tools.bean;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectCreationExecutionException;
import de.obvara.tools.reflect.ObjectTools;

import jakarta.annotation.PostConstruct;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The beans of the program, each under an id and optionally a role.
 */
public class BeanContainer {

	/**
	 * A registered bean.
	 */
	private static class Entry {
		private final Object bean;

		private final String role;

		private Entry(String role, Object bean) {
			this.role = role;
			this.bean = bean;
		}
	}

	private static final BeanContainer ACTIVE = new BeanContainer();

	public static BeanContainer get() {
		return ACTIVE;
	}

	/**
	 * The beans by id, in the order of registration.
	 */
	private final Map<String, Entry> entries = new LinkedHashMap<>();

	protected BeanContainer() {
		super();
	}

	/**
	 * Create an instance of <code>className</code> with its no-argument constructor, configure it
	 * from <code>configuration</code> if it is {@link IElementConfigurable}, set the properties its
	 * &lt;property name="..." value="..."&gt; children name, run its
	 * {@link PostConstruct} methods (those of super classes first) and register it under
	 * <code>id</code> with the role of its {@link BeanComponent}.
	 *
	 * @return The new bean
	 * @throws ObjectCreationException
	 *             if the class can't be instantiated or configured;
	 *             {@link ObjectCreationExecutionException} if the constructor or a
	 *             {@link PostConstruct} method fails
	 */
	public Object createBean(String id, String className, IElement configuration) throws ObjectCreationException {
		Object bean = ObjectTools.createObject(className, Object.class, BeanContainer.class.getClassLoader());
		if (configuration != null && bean instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) bean).configure(configuration);
			} catch (ConfigurationException e) {
				throw new ObjectCreationException(e);
			}
		}
		if (configuration != null) {
			for (Iterator<IElement> it = configuration.elementIterator("property"); it.hasNext();) { //$NON-NLS-1$
				IElement property = it.next();
				try {
					ObjectTools.set(bean, property.attributeValue("name", null), property.attributeValue("value", null)); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (FieldException e) {
					throw new ObjectCreationException(e);
				}
			}
		}
		postConstruct(bean, bean.getClass());
		registerBean(id, null, bean);
		return bean;
	}

	/**
	 * The bean registered under <code>id</code>, or null if there is none of <code>type</code>.
	 */
	public synchronized <T> T lookupBean(String id, Class<T> type) {
		Entry entry = entries.get(id);
		if (entry == null || !type.isInstance(entry.bean)) {
			return null;
		}
		return type.cast(entry.bean);
	}

	/**
	 * The beans of <code>type</code> registered under <code>role</code> (any role if null), in the
	 * order of registration.
	 */
	public synchronized <T> List<T> lookupBeans(String role, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Entry entry : entries.values()) {
			if ((role == null || role.equals(entry.role)) && type.isInstance(entry.bean)) {
				result.add(type.cast(entry.bean));
			}
		}
		return result;
	}

	private void postConstruct(Object bean, Class<?> type) throws ObjectCreationException {
		if (type == null) {
			return;
		}
		postConstruct(bean, type.getSuperclass());
		for (Method method : type.getDeclaredMethods()) {
			if (method.isAnnotationPresent(PostConstruct.class) && method.getParameterCount() == 0) {
				try {
					method.setAccessible(true);
					method.invoke(bean);
				} catch (InvocationTargetException e) {
					throw new ObjectCreationExecutionException(e.getCause());
				} catch (ReflectiveOperationException | RuntimeException e) {
					throw new ObjectCreationException(e);
				}
			}
		}
	}

	/**
	 * Register <code>bean</code> under <code>id</code>, replacing a bean with the same id. If
	 * <code>role</code> is null, the role of the {@link BeanComponent} of the bean's class is
	 * used (none if the class has none).
	 */
	public synchronized void registerBean(String id, String role, Object bean) {
		Objects.requireNonNull(id);
		Objects.requireNonNull(bean);
		String beanRole = role;
		if (beanRole == null) {
			BeanComponent component = bean.getClass().getAnnotation(BeanComponent.class);
			beanRole = component == null ? null : component.role();
		}
		entries.put(id, new Entry(beanRole, bean));
	}

	public synchronized void unregisterBean(String id) {
		entries.remove(id);
	}

}
