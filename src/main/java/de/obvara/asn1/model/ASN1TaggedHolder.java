/*
 * Wraps one ASN.1 tagged object as a holder with exactly one child. A decoded instance keeps the
 * library object, takes the tag class and number from it, and builds the child holder lazily on
 * the first getChild. A built instance sets the child, tag and explicit flag up front and starts
 * out marked changed. Encoding creates a new DERTaggedObject from the current mode, tag and child,
 * and every indexed child operation throws UnsupportedOperationException.
 */
package de.obvara.asn1.model;

import de.obvara.tools.collection.SingleObjectIterator;

import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERTaggedObject;

public class ASN1TaggedHolder extends ASN1ValueHolder {

	private ASN1ValueHolder nested;

	private final int tagClass;

	private final int tagNo;

	/**
	 * Null means no override, and isExplicit then reports the mode of the decoded object.
	 */
	private Boolean explicit;

	protected ASN1TaggedHolder(ASN1TaggedObject delegate) {
		super(delegate);
		tagClass = delegate.getTagClass();
		tagNo = delegate.getTagNo();
	}

	public ASN1TaggedHolder(boolean explicit, int tagNo, ASN1Encodable child) {
		this(explicit, BERTags.CONTEXT_SPECIFIC, tagNo, child);
	}

	public ASN1TaggedHolder(boolean explicit, int tagClass, int tagNo, ASN1Encodable child) {
		setChanged(true);
		setChild(child);
		this.tagClass = tagClass;
		this.tagNo = tagNo;
		this.explicit = explicit;
	}

	@Override
	public void addChild(ASN1Encodable obj) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		return new DERTaggedObject(isExplicit(), tagClass, getTagNo(), getChild().toASN1Primitive());
	}

	protected ASN1ValueHolder createNested() {
		ASN1ValueHolder newChild;
		// When the source was explicitly tagged but the holder is now implicit, the content is
		// reread as a universal object with tag number 16 instead of being taken as the base
		// object.
		if (getValue().isExplicit() && !isExplicit()) {
			ASN1Primitive nested = getValue().getBaseUniversal(isExplicit(), 16);
			newChild = ASN1ValueHolder.create(nested);
		} else {
			ASN1Encodable nested = getValue().getBaseObject();
			newChild = ASN1ValueHolder.create(nested);
		}
		return newChild;
	}

	@Override
	public ASN1ValueHolder getChild() {
		if (nested == null) {
			nested = createNested();
			nested.setContainer(this);
		}
		return nested;
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		throw new UnsupportedOperationException();
	}

	public int getTagNo() {
		return tagNo;
	}

	@Override
	public ASN1TaggedObject getValue() {
		return (ASN1TaggedObject) super.getValue();
	}

	@Override
	public void insertChild(int index, ASN1Encodable obj) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isChanged() {
		// A child that has not been built yet cannot have been edited, so only the holder's own
		// flag counts in that case.
		return nested == null ? super.isChanged() : super.isChanged() || nested.isChanged();
	}

	@Override
	public boolean isExplicit() {
		if (explicit == null) {
			return getValue().isExplicit();
		} else {
			return explicit;
		}
	}

	@Override
	public boolean isTagged() {
		return true;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		return new SingleObjectIterator<ASN1ValueHolder>(getChild());
	}

	@Override
	public void setChild(ASN1Encodable child) {
		setChanged(true);
		nested = ASN1ValueHolder.create(child);
		if (nested != null) {
			nested.setContainer(this);
		}
	}

	@Override
	public void setChild(int index, ASN1Encodable child) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setExplicit(boolean isExplicit) {
		setChanged(true);
		explicit = isExplicit;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public ASN1TaggedObject toASN1Primitive() {
		return (ASN1TaggedObject) super.toASN1Primitive();
	}
}
