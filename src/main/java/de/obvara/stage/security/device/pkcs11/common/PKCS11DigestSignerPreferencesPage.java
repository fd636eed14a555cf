/*
 * Preference page that edits the list of PKCS#11 module descriptors held by PKCS11Environment. The
 * page keeps the list returned by getModuleDescriptors when the page object is created and changes
 * it in place. Adding appends, editing replaces a descriptor with a newly built one, and deleting
 * removes the selection; each change re-sorts the list by name and resets the viewer input.
 * Committing hands the list back to the environment and asks it to store its preferences. Scan
 * opens ModuleScanDialog for the selected descriptor, where slot PINs are managed.
 */
package de.obvara.stage.security.device.pkcs11.common;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.swt.control.table.TableColumnsSizeAdapter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The preferences page with the PKCS#11 module settings.
 */
public class PKCS11DigestSignerPreferencesPage extends CommonPreferencesPage {

	/**
	 * Orders descriptors by name with a Collator for the default locale, obtained on each
	 * comparison, so ordering follows locale rules rather than raw char codes.
	 */
	private static Comparator<? super ModuleDescriptor> ModuleElementComparator = new Comparator<ModuleDescriptor>() {
		@Override
		public int compare(ModuleDescriptor o1, ModuleDescriptor o2) {
			return Collator.getInstance().compare(o1.getName(), o2.getName());
		}
	};

	/**
	 * Column 0 shows the name, 1 the module path, and 2 shows "+" when auto refresh is on and "-"
	 * when off; other indices leave the cell alone.
	 */
	static class ModuleLabelProvider extends CellLabelProvider {
		@Override
		public void update(ViewerCell cell) {
			switch (cell.getColumnIndex()) {
			case 0:
				cell.setText(((ModuleDescriptor) cell.getElement()).getName());
				break;
			case 1:
				cell.setText(
						((ModuleDescriptor) cell.getElement()).getModulePath());
				break;
			case 2:
				cell.setText(((ModuleDescriptor) cell.getElement()).isAutoRefresh()
						? "+"
						: "-");
				break;
			}
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Read once when the page object is built; add, delete, edit and sort all change this list in
	 * place, so it must be mutable.
	 */
	private final List<ModuleDescriptor> moduleElements = PKCS11Environment
			.get().getModuleDescriptors();

	private Button deleteButton;

	private Button editButton;

	private Button scanButton;

	private Button addButton;

	protected TableViewer modulesTableViewer;

	@Override
	public void createControl(Composite parent) {
		Composite result = new Composite(parent, SWT.NULL);
		{
			// Registers the root composite as the page control before its children are built.
			setControl(result);
		}
		{
			GridLayout layout = new GridLayout();
			SWTTools.configureLayout(layout, false);
			result.setLayout(layout);
		}
		{
			{
				Composite buttonComposite = new Composite(result, SWT.NONE);
				{
					GridLayout layout = new GridLayout(2, false);
					SWTTools.configureLayout(layout, false);
					buttonComposite.setLayout(layout);
				}
				buttonComposite.setLayoutData(
						new GridData(SWT.FILL, SWT.FILL, true, true));
				{
					Table table = new Table(buttonComposite,
							SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
					{
						table.setHeaderVisible(true);
						table.setLinesVisible(true);
					}
					// Vertical span of 4 lets the table run beside the four stacked buttons.
					table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
							true, 1, 4));
					modulesTableViewer = new TableViewer(table);
					modulesTableViewer
							.setContentProvider(new ArrayContentProvider());
					new TableColumnsSizeAdapter(table);
					{
						TableColumn column = new TableColumn(table, SWT.NONE);
						column.setResizable(true);
						column.setText(Msg.getString(
								"PKCS11DigestSignerPreferencesPage.LabelName"));
						column.setWidth(100);
						{
							TableViewerColumn viewerColumn = new TableViewerColumn(
									modulesTableViewer, column);
							viewerColumn
									.setLabelProvider(new ModuleLabelProvider());
						}
					}
					{
						TableColumn column = new TableColumn(table, SWT.NONE);
						column.setResizable(true);
						column.setText(Msg.getString(
								"PKCS11DigestSignerPreferencesPage.LabelModule"));
						column.setWidth(200);
						{
							TableViewerColumn viewerColumn = new TableViewerColumn(
									modulesTableViewer, column);
							viewerColumn
									.setLabelProvider(new ModuleLabelProvider());
						}
					}
					{
						TableColumn column = new TableColumn(table, SWT.NONE);
						column.setResizable(true);
						column.setText(Msg.getString(
								"PKCS11DigestSignerPreferencesPage.LabelRefresh"));
						// Narrow column, since it only holds "+" or "-".
						column.setWidth(20);
						{
							TableViewerColumn viewerColumn = new TableViewerColumn(
									modulesTableViewer, column);
							viewerColumn
									.setLabelProvider(new ModuleLabelProvider());
						}
					}
					// Keeps edit, scan and delete enabled only while a row is selected.
					modulesTableViewer.addSelectionChangedListener(
							new ISelectionChangedListener() {
								@Override
								public void selectionChanged(
										SelectionChangedEvent e) {
									updateButtons();
								}
							});
					// An open event on a row goes to editElement with the first selected
					// descriptor.
					modulesTableViewer.addOpenListener((e) -> editElement(
							(ModuleDescriptor) ((IStructuredSelection) e
									.getSelection()).getFirstElement()));
				}
				{
					addButton = new Button(buttonComposite, SWT.NONE);
					addButton
							.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
					addButton.setText(Msg.getString(
							"PKCS11DigestSignerPreferencesPage.LabelAdd"));
					addButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Add starts from an empty name and path with auto refresh off; only
							// an OK return appends a descriptor, with no check against existing
							// names or paths.
							ModuleElementDialog dialog = new ModuleElementDialog(
									getShell(), "", "", false);
							dialog.open();
							if (dialog.getReturnCode() == Window.OK) {
								ModuleDescriptor el = new ModuleDescriptor(
										dialog.getName(), dialog.getModule());
								el.setAutoRefresh(dialog.isAutoRefresh());
								moduleElements.add(el);
							}
							// Runs on cancel too; it then only re-sorts and resets the unchanged
							// list.
							updateTable();
						}
					});
				}
				{
					editButton = new Button(buttonComposite, SWT.NONE);
					editButton
							.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
					editButton.setText(Msg.getString(
							"PKCS11DigestSignerPreferencesPage.LabelEdit"));
					editButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Edits the first selected descriptor; the button is disabled while
							// nothing is selected.
							ModuleDescriptor moduleElement = (ModuleDescriptor) ((IStructuredSelection) modulesTableViewer
									.getSelection()).getFirstElement();
							editElement(moduleElement);
						}
					});
				}
				{
					scanButton = new Button(buttonComposite, SWT.NONE);
					scanButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
					scanButton.setText(Msg.getString(
							"PKCS11DigestSignerPreferencesPage.LabelScan"));
					scanButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Opens the slot dialog for the first selected descriptor.
							ModuleDescriptor moduleElement = (ModuleDescriptor) ((IStructuredSelection) modulesTableViewer
									.getSelection()).getFirstElement();
							scanElement(moduleElement);
						}
					});
				}
				{
					deleteButton = new Button(buttonComposite, SWT.NONE);
					deleteButton
							.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
					deleteButton.setText(Msg.getString(
							"PKCS11DigestSignerPreferencesPage.LabelDelete"));
					deleteButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							ModuleDescriptor moduleElement = (ModuleDescriptor) ((IStructuredSelection) modulesTableViewer
									.getSelection()).getFirstElement();
							// List.remove(Object) removes the first element equal to the
							// selection, then the table is refreshed.
							moduleElements.remove(moduleElement);
							updateTable();
						}
					});
				}
			}
		}
		{
			Label label = new Label(result, SWT.SEPARATOR | SWT.HORIZONTAL);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		updateTable();
		updateButtons();
	}

	/**
	 * Prefills the dialog from the descriptor. On OK the old descriptor is removed and a new one
	 * added, built from the dialog's name and module path plus its auto-refresh flag. Anything
	 * else the old object held is not carried over, and the re-sort in updateTable puts the new
	 * one in place. On cancel the list is left unchanged and the table is not refreshed.
	 */
	protected void editElement(ModuleDescriptor moduleElement) {
		ModuleElementDialog dialog = new ModuleElementDialog(getShell(),
				moduleElement.getName(), moduleElement.getModulePath(),
				moduleElement.isAutoRefresh());
		dialog.open();
		if (dialog.getReturnCode() == Window.OK) {
			moduleElements.remove(moduleElement);
			ModuleDescriptor el = new ModuleDescriptor(dialog.getName(),
					dialog.getModule());
			el.setAutoRefresh(dialog.isAutoRefresh());
			moduleElements.add(el);
			updateTable();
		}
	}

	@Override
	public String getLabel() {
		return Msg.getString("PKCS11DigestSignerPreferencesPage.Label");
	}

	@Override
	protected boolean pageCommit() {
		// The edited list goes back to the environment first, so preferencesStore persists the
		// page's state; the superclass result decides the commit outcome.
		PKCS11Environment.get().setModuleDescriptors(moduleElements);
		PKCS11Environment.get().preferencesStore();
		return super.pageCommit();
	}

	protected void scanElement(ModuleDescriptor moduleElement) {
		// The dialog gets the descriptor itself, so a scan uses its module if it holds one, or
		// else a temporary one built from its path.
		ModuleScanDialog dialog = new ModuleScanDialog(getShell(),
				moduleElement);
		dialog.open();
	}

	/**
	 * Add stays enabled throughout; the other three are enabled exactly when the selection is
	 * non-null and non-empty.
	 */
	protected void updateButtons() {
		IStructuredSelection selection = (IStructuredSelection) modulesTableViewer
				.getSelection();
		editButton.setEnabled(selection != null && !selection.isEmpty());
		scanButton.setEnabled(selection != null && !selection.isEmpty());
		deleteButton.setEnabled(selection != null && !selection.isEmpty());
	}

	protected void updateTable() {
		// Sorts the shared list in place before handing it to the viewer, so the table and the
		// committed list share the same name order.
		Collections.sort(moduleElements, ModuleElementComparator);
		modulesTableViewer.setInput(moduleElements);
	}

}
