package de.obvara.tools.swt;

import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.EnumMeta;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives a viewer the items of its input, a {@link Domain} (its {@link de.obvara.tools.enumeration.DomainItem}s)
 * or an {@link EnumMeta} (its {@link de.obvara.tools.enumeration.EnumItem}s). Any other input has no
 * elements.
 */
public class EnumerationContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Domain) {
			return ((Domain<?>) inputElement).getItems().toArray();
		}
		if (inputElement instanceof EnumMeta) {
			return ((EnumMeta) inputElement).getItems().toArray();
		}
		return new Object[0];
	}

}
