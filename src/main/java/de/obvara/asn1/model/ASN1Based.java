package de.obvara.asn1.model;

import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Base of the typed ASN.1 structures: a typed view on an
 * {@link ASN1ValueHolder}.
 * 
 * Each structure has a nested Factory that creates it over a decoded value
 * ({@link Factory#create(ASN1Encodable)}) or as a new value
 * ({@link Factory#createNew()}).
 */
public class ASN1Based extends ASN1Object implements IPrettyPrintable {

	/**
	 * Creates instances of the class it is declared in.
	 */
	public static class Factory<T extends ASN1Based> {

		/**
		 * The holder of a new value; an empty SEQUENCE unless a structure says
		 * otherwise.
		 */
		protected ASN1ValueHolder basicCreateValueHolder() {
			return ASN1ValueHolder.createSequence();
		}

		/**
		 * A view on value; edits through the view change the holder given.
		 * 
		 * @return the view, or null for null
		 */
		public T create(ASN1Encodable value) {
			if (value == null) {
				return null;
			}
			T result = newInstance();
			result.setValueHolder(ASN1ValueHolder.create(value));
			return result;
		}

		public T createNew() {
			T result = newInstance();
			result.setValueHolder(basicCreateValueHolder());
			result.initializeAfterCreateNew();
			return result;
		}

		/**
		 * The tagging mode of a tagged structure.
		 */
		public boolean isExplicit() {
			return true;
		}

		@SuppressWarnings("unchecked")
		protected T newInstance() {
			Class<?> type = getClass().getDeclaringClass();
			try {
				return (T) type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("can't create " + type, e);
			}
		}
	}

	private ASN1ValueHolder valueHolder;

	public ASN1Based() {
		super();
	}

	public ASN1ValueHolder getValueHolder() {
		return valueHolder;
	}

	/**
	 * Called once on a new value, after its holder is set.
	 */
	protected void initializeAfterCreateNew() {
		// nothing to set up here
	}

	protected void setValueHolder(ASN1ValueHolder valueHolder) {
		this.valueHolder = valueHolder;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return getValueHolder().toASN1Primitive();
	}

	@Override
	public String toString() {
		return PrettyPrinter.toString(this);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		ASN1Tools.toStringPrimitive(pp, toASN1Primitive());
	}
}
