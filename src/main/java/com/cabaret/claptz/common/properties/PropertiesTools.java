package com.cabaret.claptz.common.properties;

import com.cabaret.claptz.common.properties.swt.CommonPropertiesPage;
import com.cabaret.claptz.common.properties.swt.PropertiesDialog;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the properties of objects.
 */
public class PropertiesTools {

	private static final ILogger Log = LogTools.getLogger(PropertiesTools.class);

	/**
	 * Open a modal dialog titled <code>title</code> with the properties pages of
	 * <code>object</code> (from all {@link IPropertiesPageFactory} beans). OK commits the pages.
	 *
	 * @param component
	 *            The component the dialog belongs to, or null
	 * @return {@link Window#OK} (0) or {@link Window#CANCEL} (1), also if there are no pages
	 */
	public static int showProperties(IComponent component, Object object, String title) {
		List<CommonPropertiesPage<?>> pages = new ArrayList<>();
		for (IPropertiesPageFactory factory : BeanContainer.get().lookupBeans(null,
				IPropertiesPageFactory.class)) {
			for (Object page : factory.createPages(object)) {
				pages.add((CommonPropertiesPage<?>) page);
			}
		}
		if (pages.isEmpty()) {
			Log.log(Level.WARN, "no properties pages for {}", object); //$NON-NLS-1$
			return Window.CANCEL;
		}
		Control parent = component == null ? null : (Control) component.getImpl();
		return new PropertiesDialog(parent == null ? null : parent.getShell(), title, object, pages)
				.open();
	}

}
