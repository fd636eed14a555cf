package de.obvara.aaa.user;

/**
 * Tells who uses the program: the user the program runs as.
 */
public class UserProvider {

	/**
	 * A user of the program.
	 */
	public static class User {

		private final String label;

		public User(String label) {
			super();
			this.label = label;
		}

		/**
		 * The name the user is shown with.
		 */
		public String getLabel() {
			return label;
		}

	}

	private static final UserProvider ACTIVE = new UserProvider();

	public static UserProvider get() {
		return ACTIVE;
	}

	protected UserProvider() {
		super();
	}

	/**
	 * The current user: the account of the operating system the program runs in.
	 */
	public User getUser() {
		return new User(System.getProperty("user.name")); //$NON-NLS-1$
	}

}
