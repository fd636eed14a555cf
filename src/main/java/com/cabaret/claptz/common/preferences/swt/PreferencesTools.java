package com.cabaret.claptz.common.preferences.swt;

import com.cabaret.claptz.common.preferences.IPreferencesPageFactory;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows {@link CommonPreferencesPage}s in a preferences dialog.
 */
public class PreferencesTools {

	/**
	 * Shows a {@link CommonPreferencesPage} as a page of a JFace {@link PreferenceDialog}.
	 */
	private static class PageAdapter extends PreferencePage {

		private final CommonPreferencesPage page;

		PageAdapter(CommonPreferencesPage page) {
			// a null label can't be shown in the page tree
			super(page.getLabel() == null ? "" : page.getLabel()); //$NON-NLS-1$
			this.page = page;
			noDefaultAndApplyButton();
		}

		@Override
		protected Control createContents(Composite parent) {
			page.createControl(parent);
			page.updateView();
			return page.getControl();
		}

		@Override
		public boolean performOk() {
			// a page never shown has nothing to commit
			if (page.getControl() == null) {
				return true;
			}
			return page.pageCommit();
		}
	}

	private static final ILogger Log = LogTools.getLogger(PreferencesTools.class);

	/**
	 * Open a modal dialog titled <code>title</code> with the pages of <code>factories</code> (null
	 * entries are skipped). When the user presses OK, each page that was shown is committed.
	 */
	public static void openPreferences(Shell shell, String title, IPreferencesPageFactory[] factories) {
		PreferenceManager manager = new PreferenceManager();
		int index = 0;
		for (IPreferencesPageFactory factory : factories) {
			if (factory == null) {
				Log.log(Level.WARN, "preferences page factory missing"); //$NON-NLS-1$
				continue;
			}
			for (Object page : factory.createPages()) {
				manager.addToRoot(new PreferenceNode(String.valueOf(index++),
						new PageAdapter((CommonPreferencesPage) page)));
			}
		}
		PreferenceDialog dialog = new PreferenceDialog(shell, manager);
		dialog.create();
		dialog.getShell().setText(title);
		dialog.open();
	}

}
