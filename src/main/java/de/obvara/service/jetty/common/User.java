package de.obvara.service.jetty.common;

/**
 * A user that may log in to the services of a container with basic authentication.
 */
public class User {

	private final String name;

	private final String password;

	public User(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	/**
	 * The password in plain text.
	 */
	public String getPassword() {
		return password;
	}

}
