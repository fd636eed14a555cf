package de.obvara.tools.infoset;

/**
 * An object that writes its state into an element, in the form its
 * {@link IElementConfigurable#configure(IElement)} reads.
 */
public interface IElementSerializable {

	public void serialize(IElement element) throws ElementSerializationException;

}
