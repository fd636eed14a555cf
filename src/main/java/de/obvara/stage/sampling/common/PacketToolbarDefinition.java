/*
 * Builds a composite tool-item widget definition from configuration. configure walks every group
 * element and creates a composite child definition for it. Under that group it instantiates one
 * Action per action element, looked up by its class attribute. A failed instantiation stops
 * configuration with a ConfigurationException that names the class.
 */
package de.obvara.stage.sampling.common;

import com.cabaret.claptz.common.widget.IWidgetDefinition;
import com.cabaret.claptz.common.widget.WidgetDefinition;

import de.obvara.tools.action.Action;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.util.Iterator;

/**
 * A tool bar of packet actions, configured by its groups:
 * <code>&lt;group&gt;&lt;action class="..."/&gt;...&lt;/group&gt;...</code>; the groups are
 * parted by separators.
 */
public class PacketToolbarDefinition extends WidgetDefinition implements IElementConfigurable {

	public PacketToolbarDefinition() {
		// Null parent, whereas each group below passes this as its parent.
		super(null);
		setType(IWidgetDefinition.TYPE_TOOLITEM);
		setComposite(true);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		for (Iterator<IElement> groups = element.elementIterator("group"); groups.hasNext();) { //$NON-NLS-1$
			// Each group gets its own composite child, so its actions are nested one level below
			// the tool bar.
			WidgetDefinition group = new WidgetDefinition(this);
			group.setComposite(true);
			for (Iterator<IElement> actions = groups.next().elementIterator("action"); actions.hasNext();) { //$NON-NLS-1$
				String className = actions.next().attributeValue("class", null); //$NON-NLS-1$
				try {
					WidgetDefinition.create(group, ObjectTools.createObject(className, Action.class, null));
				} catch (ObjectCreationException e) {
					// The cause is passed on, so the creation failure stays visible inside the
					// configuration error.
					throw new ConfigurationException("can't create action '" + className + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

}
