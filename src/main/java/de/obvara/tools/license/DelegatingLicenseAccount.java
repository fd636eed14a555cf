package de.obvara.tools.license;

/**
 * An {@link ILicenseAccount} that forwards to the account {@link #getBaseAccount()} chooses at each
 * call.
 */
public abstract class DelegatingLicenseAccount implements ILicenseAccount {

	protected abstract ILicenseAccount getBaseAccount();

	@Override
	public boolean isDefined() {
		return getBaseAccount().isDefined();
	}

	@Override
	public void setValueUnit(int value, LicensePropertyUnit unit) {
		getBaseAccount().setValueUnit(value, unit);
	}

	@Override
	public void withdraw(int amount) {
		getBaseAccount().withdraw(amount);
	}

}
