package de.obvara.asn1.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;

/**
 * An editable view on an ASN.1 value.
 * 
 * A holder wraps a decoded value and builds holders for its children on
 * demand. Edits mark the holder as changed; a changed holder builds its
 * primitive anew from its children, an unchanged one hands out the decoded
 * value as it is. {@link #create(ASN1Encodable)} picks the holder kind:
 * {@link ASN1TaggedHolder} for tagged objects, a constructed holder for
 * sequences and sets, a plain holder for everything else.
 */
public class ASN1ValueHolder extends ASN1Object implements Iterable<ASN1ValueHolder> {

	/**
	 * The holder of a SEQUENCE or SET.
	 */
	protected static class Constructed extends ASN1ValueHolder {

		private List<ASN1ValueHolder> children;

		private final boolean set;

		protected Constructed(ASN1Primitive delegate) {
			super(delegate);
			set = delegate instanceof ASN1Set;
		}

		protected Constructed(boolean set) {
			super();
			this.set = set;
			children = new ArrayList<>();
			setChanged(true);
		}

		@Override
		public void addChild(ASN1Encodable obj) {
			insertChild(getChildren().size(), obj);
		}

		@Override
		protected ASN1Primitive createASN1Primitive() {
			ASN1EncodableVector vector = new ASN1EncodableVector();
			for (ASN1ValueHolder child : getChildren()) {
				if (child != null) {
					vector.add(child.toASN1Primitive());
				}
			}
			return set ? new DERSet(vector) : new DERSequence(vector);
		}

		protected List<ASN1ValueHolder> getChildren() {
			if (children == null) {
				children = new ArrayList<>();
				ASN1Encodable[] elements = set ? ((ASN1Set) getValue()).toArray()
						: ((ASN1Sequence) getValue()).toArray();
				for (ASN1Encodable element : elements) {
					ASN1ValueHolder child = create(element);
					child.setContainer(this);
					children.add(child);
				}
			}
			return children;
		}

		@Override
		public ASN1ValueHolder getChild(int index) {
			List<ASN1ValueHolder> list = getChildren();
			return index < list.size() ? list.get(index) : null;
		}

		@Override
		public void insertChild(int index, ASN1Encodable obj) {
			setChanged(true);
			ASN1ValueHolder child = create(obj);
			if (child != null) {
				child.setContainer(this);
			}
			getChildren().add(index, child);
		}

		@Override
		public boolean isChanged() {
			if (super.isChanged()) {
				return true;
			}
			if (children != null) {
				for (ASN1ValueHolder child : children) {
					if (child != null && child.isChanged()) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public Iterator<ASN1ValueHolder> iterator() {
			return Collections.unmodifiableList(getChildren()).iterator();
		}

		@Override
		public void setChild(int index, ASN1Encodable child) {
			List<ASN1ValueHolder> list = getChildren();
			// Setting past the end pads with absent (null) children.
			while (list.size() <= index) {
				list.add(null);
			}
			setChanged(true);
			ASN1ValueHolder holder = create(child);
			if (holder != null) {
				holder.setContainer(this);
			}
			list.set(index, holder);
		}

		@Override
		public int size() {
			return getChildren().size();
		}
	}

	/**
	 * A holder for a sequence or set, of a tagged object or of a plain value.
	 * 
	 * @return the new holder, or null for null
	 */
	public static ASN1ValueHolder create(ASN1Encodable obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof ASN1ValueHolder) {
			return (ASN1ValueHolder) obj;
		}
		if (obj instanceof ASN1Based) {
			return ((ASN1Based) obj).getValueHolder();
		}
		ASN1Primitive primitive = obj.toASN1Primitive();
		if (primitive instanceof ASN1TaggedObject) {
			return new ASN1TaggedHolder((ASN1TaggedObject) primitive);
		}
		if (primitive instanceof ASN1Sequence || primitive instanceof ASN1Set) {
			return new Constructed(primitive);
		}
		return new ASN1ValueHolder(primitive);
	}

	/**
	 * A holder for a new, empty SEQUENCE.
	 */
	public static ASN1ValueHolder createSequence() {
		return new Constructed(false);
	}

	/**
	 * A holder for a new, empty SET.
	 */
	public static ASN1ValueHolder createSet() {
		return new Constructed(true);
	}

	private boolean changed;

	private ASN1ValueHolder container;

	private final ASN1Primitive value;

	protected ASN1ValueHolder() {
		super();
		value = null;
	}

	protected ASN1ValueHolder(ASN1Primitive value) {
		super();
		this.value = value;
	}

	public void addChild(ASN1Encodable obj) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The primitive built from the current state; a plain holder has only its
	 * value.
	 */
	protected ASN1Primitive createASN1Primitive() {
		return value;
	}

	public ASN1ValueHolder getChild() {
		return getChild(0);
	}

	public ASN1ValueHolder getChild(int index) {
		throw new UnsupportedOperationException();
	}

	public ASN1ValueHolder getContainer() {
		return container;
	}

	/**
	 * The first child from index start on that is tagged with tagNo, read
	 * explicit or implicit as asked, and gives its content; null if there is
	 * none.
	 */
	public ASN1ValueHolder getNextTaggedGetChild(int start, int tagNo, boolean explicit) {
		for (int i = start; i < size(); i++) {
			ASN1ValueHolder child = getChild(i);
			if (child != null && child.isTagged() && ((ASN1TaggedHolder) child).getTagNo() == tagNo) {
				child.setExplicit(explicit);
				return child.getChild();
			}
		}
		return null;
	}

	public ASN1Primitive getValue() {
		return value;
	}

	public void insertChild(int index, ASN1Encodable obj) {
		throw new UnsupportedOperationException();
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isExplicit() {
		return true;
	}

	public boolean isTagged() {
		return false;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		return Collections.emptyIterator();
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setChild(ASN1Encodable child) {
		setChild(0, child);
	}

	public void setChild(int index, ASN1Encodable child) {
		throw new UnsupportedOperationException();
	}

	public void setContainer(ASN1ValueHolder container) {
		this.container = container;
	}

	public void setExplicit(boolean isExplicit) {
		// only a tagged holder has a tagging mode
	}

	public int size() {
		return 0;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		if (getValue() != null && !isChanged()) {
			return getValue();
		}
		return createASN1Primitive();
	}

	public ASN1Integer toDERInteger() {
		return ASN1Tools.toASN1Integer(toASN1Primitive());
	}

	public ASN1ObjectIdentifier toDERObjectIdentifier() {
		return ASN1Tools.toASN1ObjectIdentifier(toASN1Primitive());
	}

	public DEROctetString toDEROctetString() {
		ASN1OctetString octets = ASN1Tools.toASN1OctetString(toASN1Primitive());
		if (octets == null || octets instanceof DEROctetString) {
			return (DEROctetString) octets;
		}
		return new DEROctetString(octets.getOctets());
	}
}
