package de.obvara.service.container;

/**
 * A service container as its binding factory sees it: the container the new bindings publish
 * into.
 */
public interface IServiceContainerContainer {

}
