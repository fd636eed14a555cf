package de.obvara.tools.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Helpers for creating, inspecting and converting exceptions.
 * <p>
 * The "chain" of an exception is the exception itself followed by its causes.
 */
public class ExceptionTools {

	/**
	 * Create the exception for an argument with an invalid value.
	 * 
	 * @param name
	 *            The argument name.
	 * @param message
	 *            An optional explanation, may be null.
	 * @param cause
	 *            An optional cause, may be null.
	 * @return The new exception, to be thrown by the caller.
	 */
	public static IllegalArgumentException argumentInvalid(String name, String message, Throwable cause) {
		String text = "argument '" + name + "' invalid"; //$NON-NLS-1$ //$NON-NLS-2$
		if (message != null) {
			text = text + " (" + message + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (cause != null) {
			text = text + " (" + getMessage(cause) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new IllegalArgumentException(text, cause);
	}

	/**
	 * Create the exception for a missing argument.
	 * 
	 * @param name
	 *            The argument name.
	 * @return The new exception, to be thrown by the caller.
	 */
	public static IllegalArgumentException argumentRequired(String name) {
		return new IllegalArgumentException("argument '" + name + "' required"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Return <code>t</code> itself if it is unchecked, otherwise a
	 * {@link TunnelingException} wrapping it.
	 */
	public static RuntimeException asRuntime(Throwable t) {
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		return new TunnelingException(t);
	}

	/**
	 * Return the first exception of type <code>type</code> in the chain of
	 * <code>t</code> or, if there is none, a new exception of this type with
	 * <code>t</code> as its cause.
	 * <p>
	 * The new exception is created with the first of the constructors (String,
	 * Throwable), (Throwable), (String), () that <code>type</code> offers.
	 */
	public static <T extends Throwable> T createTypedFromChain(Throwable t, Class<T> type) {
		T result = getFromChain(t, type);
		if (result != null) {
			return result;
		}
		String message = getMessage(t);
		try {
			Constructor<T> constructor = findConstructor(type, String.class, Throwable.class);
			if (constructor != null) {
				return constructor.newInstance(message, t);
			}
			constructor = findConstructor(type, Throwable.class);
			if (constructor != null) {
				return constructor.newInstance(t);
			}
			constructor = findConstructor(type, String.class);
			if (constructor != null) {
				result = constructor.newInstance(message);
			} else {
				result = type.getConstructor().newInstance();
			}
			if (result.getCause() == null) {
				result.initCause(t);
			}
			return result;
		} catch (ReflectiveOperationException | IllegalStateException e) {
			throw new IllegalArgumentException("can't create " + type.getName() //$NON-NLS-1$
					+ " for " + t, e); //$NON-NLS-1$
		}
	}

	private static <T> Constructor<T> findConstructor(Class<T> type, Class<?>... parameterTypes) {
		try {
			return type.getConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * The first exception of type <code>type</code> in the chain of
	 * <code>t</code> or null.
	 */
	public static <T extends Throwable> T getFromChain(Throwable t, Class<T> type) {
		Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Throwable current = t; current != null && visited.add(current); current = current.getCause()) {
			if (type.isInstance(current)) {
				return type.cast(current);
			}
		}
		return null;
	}

	/**
	 * A message for <code>t</code> that is never empty: the localized message or,
	 * if there is none, the simple class name.
	 */
	public static String getMessage(Throwable t) {
		if (t == null) {
			return ""; //$NON-NLS-1$
		}
		String message = t.getLocalizedMessage();
		if (message == null || message.isEmpty()) {
			return t.getClass().getSimpleName();
		}
		return message;
	}

	/**
	 * The stack trace of <code>t</code> (including its causes) as printed by
	 * {@link Throwable#printStackTrace()}.
	 */
	public static String getStackTraceString(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * <code>true</code> if the chain of <code>t</code> tells of a cancellation:
	 * an {@link InterruptedException} or an exception with "Cancel" in the
	 * simple name of its class or of one of its super classes (like
	 * {@link CancellationException} or the application's "...Canceled"
	 * exceptions).
	 */
	public static boolean isCancellation(Throwable t) {
		Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Throwable current = t; current != null && visited.add(current); current = current.getCause()) {
			if (current instanceof InterruptedException) {
				return true;
			}
			for (Class<?> type = current.getClass(); type != null; type = type.getSuperclass()) {
				if (type.getSimpleName().contains("Cancel")) { //$NON-NLS-1$
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * <code>true</code> if the chain of <code>t</code> contains an exception of
	 * type <code>type</code>.
	 */
	public static boolean isInChain(Throwable t, Class<? extends Throwable> type) {
		return getFromChain(t, type) != null;
	}

	/**
	 * <code>true</code> if the chain of <code>t</code> contains a
	 * {@link KnownReason}.
	 */
	public static boolean isKnownReason(Throwable t) {
		return isInChain(t, KnownReason.class);
	}

	/**
	 * Remove the wrappers that only transport another exception
	 * ({@link ExecutionException}, {@link CompletionException},
	 * {@link InvocationTargetException}, {@link UndeclaredThrowableException},
	 * {@link TunnelingException}) and return the first real exception.
	 */
	public static Throwable unwrap(Throwable t) {
		Throwable current = t;
		while ((current instanceof ExecutionException || current instanceof CompletionException
				|| current instanceof InvocationTargetException
				|| current instanceof UndeclaredThrowableException
				|| current instanceof TunnelingException) && current.getCause() != null
				&& current.getCause() != current) {
			current = current.getCause();
		}
		return current;
	}

	private ExceptionTools() {
	}

}
