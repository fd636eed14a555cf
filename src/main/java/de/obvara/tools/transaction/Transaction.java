package de.obvara.tools.transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link ITransaction} created by the {@link TransactionManager}.
 */
class Transaction implements ITransaction {

	/** the enlisted resources in enlistment order */
	private final Map<ResourceType, IResource> resources = new LinkedHashMap<>();

	@Override
	public void commitResume() throws TransactionException {
		complete(getResources(), true);
	}

	/**
	 * Commit or roll back each resource. A failing resource does not stop the
	 * others; the first failure is thrown at the end.
	 */
	private void complete(List<IResource> list, boolean commit) throws TransactionException {
		TransactionException failure = null;
		for (IResource resource : list) {
			try {
				if (commit) {
					resource.commit();
				} else {
					resource.rollback();
				}
			} catch (TransactionException | RuntimeException e) {
				if (failure == null) {
					failure = e instanceof TransactionException ? (TransactionException) e
							: new TransactionException(e.getMessage(), e);
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	synchronized IResource getResource(ResourceType type, boolean create) {
		IResource resource = resources.get(type);
		if (resource == null && create) {
			resource = type.createResource();
			resources.put(type, resource);
		}
		return resource;
	}

	private synchronized List<IResource> getResources() {
		return new ArrayList<>(resources.values());
	}

	@Override
	public void rollbackResume() throws TransactionException {
		List<IResource> list = getResources();
		Collections.reverse(list);
		complete(list, false);
	}

}
