package de.obvara.tools.license;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An account of a product, holding the times of the operations drawn from it.
 */
class LicenseAccount implements ILicenseAccount {

	private final String id;

	private final String product;

	/**
	 * Null while no allowance is set.
	 */
	private LicensePropertyUnit unit;

	private int value;

	/**
	 * The times of the operations drawn, oldest first.
	 */
	private final Deque<Long> withdrawals = new ArrayDeque<>();

	LicenseAccount(String product, String id) {
		super();
		this.product = product;
		this.id = id;
	}

	@Override
	public synchronized boolean isDefined() {
		return unit != null;
	}

	@Override
	public synchronized void setValueUnit(int newValue, LicensePropertyUnit newUnit) {
		this.value = newValue;
		this.unit = newUnit;
	}

	@Override
	public synchronized void withdraw(int amount) {
		if (unit == null) {
			throw new LicenseException("no allowance for account '" + id + "' of '" + product + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		long now = System.currentTimeMillis();
		while (!withdrawals.isEmpty() && withdrawals.peekFirst() <= now - unit.period) {
			withdrawals.removeFirst();
		}
		if (withdrawals.size() + amount > value) {
			throw new LicenseException("allowance of " + value + " " + unit + " exceeded for account '" + id //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "' of '" + product + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int i = 0; i < amount; i++) {
			withdrawals.addLast(now);
		}
	}

}
