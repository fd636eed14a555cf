package com.cabaret.security.device.common.signing;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Base of the factories of the signers the program offers for signing (one per kind of signing
 * device), registered by id; the signing wizards and preference pages work with them.
 *
 * @param <T>
 *            The signer type
 */
public abstract class CommonStageSignerFactory<T extends ISigner> implements IFactory<T>, IPreferencesSupport {

	private IPreferences preferences;

	protected abstract T basicCreateInstance(IArgs args) throws ObjectCreationException;

	/**
	 * Create a signer configured by <code>args</code>; the factory's preferences (e.g.
	 * "preferredHashAlgorithm") supply the arguments <code>args</code> doesn't give.
	 */
	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		IArgs merged = args == null ? Args.create() : args.copy();
		IArgs defaults = Args.create();
		PreferencesTools.mergeArgs(getPreferences(), defaults);
		ArgTools.putAllIfAbsentDeep(merged, defaults);
		return basicCreateInstance(merged);
	}

	/**
	 * The settings of the signers, kept per factory class.
	 */
	@Override
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot()
					.node("de.obvara.prefs.security.signer/" + getClass().getName()); //$NON-NLS-1$
		}
		return preferences;
	}

	/**
	 * The signer class the factory's class binds &lt;T&gt; to, else the signer interface.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class<? extends T> getResultType() {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type signerType = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (signerType instanceof Class) {
				return (Class<? extends T>) signerType;
			}
		}
		return (Class) ISigner.class;
	}

	/**
	 * The names of the digest algorithms the signers can sign, like "SHA256".
	 */
	public abstract Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * True if the signers create PKCS#1 signatures.
	 */
	public abstract boolean supportsPkcs1();

}
