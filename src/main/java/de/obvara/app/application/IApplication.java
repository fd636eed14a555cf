package de.obvara.app.application;

/**
 * The running program as a whole. The active application is found with {@link Application#get()}.
 */
public interface IApplication {
}
