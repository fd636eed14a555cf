package de.obvara.tools.functor;

/**
 * Marks an object that is configured by {@link IArgs}.
 */
public interface IArgsSupport {
}
