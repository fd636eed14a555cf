package de.obvara.tools.swt;

import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.enumeration.EnumItem;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the elements of an {@link EnumerationContentProvider}: a {@link DomainItem} by its label,
 * an {@link EnumItem} by its id.
 */
public class EnumerationLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof DomainItem) {
			return ((DomainItem<?>) element).getLabel();
		}
		if (element instanceof EnumItem) {
			return ((EnumItem) element).getId();
		}
		return super.getText(element);
	}

}
