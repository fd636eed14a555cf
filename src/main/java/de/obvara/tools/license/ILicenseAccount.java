package de.obvara.tools.license;

/**
 * An allowance of operations (e.g. signatures) that each use of the operation draws from.
 */
public interface ILicenseAccount {

	/**
	 * True if an allowance is set for this account.
	 */
	public boolean isDefined();

	/**
	 * Set the allowance to <code>value</code> operations per <code>unit</code>.
	 */
	public void setValueUnit(int value, LicensePropertyUnit unit);

	/**
	 * Draw <code>amount</code> operations from the allowance.
	 *
	 * @throws LicenseException
	 *             if the account has no allowance, or the operations drawn within the current
	 *             unit would exceed it
	 */
	public void withdraw(int amount);

}
