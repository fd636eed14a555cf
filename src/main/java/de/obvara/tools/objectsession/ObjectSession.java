package de.obvara.tools.objectsession;

import de.obvara.tools.component.ISaveStateSupport;
import de.obvara.tools.transaction.IResource;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link IObjectSession} enlisted in a transaction. It saves the state of
 * {@link ISaveStateSupport} objects; a rollback restores them, the last
 * changed first, a commit forgets the saved states.
 */
class ObjectSession implements IObjectSession, IResource {

	/** the saved states by object, identity based */
	private final Map<Object, Object> states = new IdentityHashMap<>();

	/** the changed objects in the order of their first change */
	private final List<ISaveStateSupport> objects = new ArrayList<>();

	@Override
	public synchronized void change(Object object) throws ObjectSessionException {
		if (!(object instanceof ISaveStateSupport)) {
			throw new ObjectSessionException("can't save the state of " + object);
		}
		if (states.containsKey(object)) {
			return;
		}
		ISaveStateSupport support = (ISaveStateSupport) object;
		states.put(object, support.saveState());
		objects.add(support);
	}

	@Override
	public synchronized void commit() {
		states.clear();
		objects.clear();
	}

	@Override
	public void rollback() {
		List<ISaveStateSupport> list;
		Map<Object, Object> saved;
		synchronized (this) {
			list = new ArrayList<>(objects);
			saved = new IdentityHashMap<>(states);
			commit();
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			ISaveStateSupport object = list.get(i);
			object.restoreState(saved.get(object));
		}
	}

}
