/*
 * Dialog that lists the slots of one PKCS#11 module and lets the user store or clear a user PIN
 * for each slot in the SecurityEnvironment secret store. Every refresh rescans the module, using
 * the descriptor's module if it has one and otherwise creating, initialising and afterwards
 * finalising a temporary one from the module path. Each slot becomes a SlotObject holding its id
 * and a storage key, and the table's second column asks the secret store live whether a secret
 * exists under that key. The Set and Remove buttons act on the first selected row, write to the
 * store at once and then rescan; they are enabled only while a row is selected.
 */
package de.obvara.stage.security.device.pkcs11.common;

import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11Tools;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Module;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.swt.control.table.TableColumnsSizeAdapter;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ModuleScanDialog extends Dialog {

  private static final ILogger Log = PACKAGE.Log;

  protected static final IMessageBundle Msg = PACKAGE.Messages;

  /**
   * Result of the latest scan, replaced on every updateTable call and used as the viewer input.
   */
  private List<SlotObject> slotElements;

  private Button removeUserPinButton;

  private Button setUserPinButton;

  private TableViewer slotsTableViewer;

  /**
   * Module whose slots are shown; its name also goes into the window title.
   */
  private ModuleDescriptor descriptor;

  /**
   * One table row; it keeps only the slot id and PIN storage key, not the slot or module, so rows
   * stay usable after a temporary module is finalised.
   */
  private static class SlotObject {

    private long id;

    private String pinStorageId;

    public SlotObject(long id, String pinStorageId) {
      super();
      this.id = id;
      this.pinStorageId = pinStorageId;
    }

    public long getId() {
      return id;
    }

    public String getPinStorageId() {
      return pinStorageId;
    }

    public boolean isUserPasswordSet() {
      // Queries the secret store on every call, so the label reflects the current stored state; a
      // secret that CryptoTools.isEmpty reports as empty counts as not set.
      return !CryptoTools.isEmpty(SecurityEnvironment.get().getSecret(getPinStorageId()));
    }

    public void setPinStorageId(String pinStorageId) {
      this.pinStorageId = pinStorageId;
    }

  }

  /**
   * One instance serves each column; the cell's column index picks the text: 0 gives the slot id
   * in decimal, 1 gives "+" when a PIN is stored and "-" otherwise. Any other index leaves the
   * cell untouched.
   */
  static class SlotLabelProvider extends CellLabelProvider {

    @Override
    public void update(ViewerCell cell) {
      switch (cell.getColumnIndex()) {
      case 0:
        cell.setText(String.valueOf(((SlotObject) cell.getElement()).getId()));
        break;
      case 1:
        cell.setText(((SlotObject) cell.getElement()).isUserPasswordSet() ? "+" : "-");
        break;
      }
    }

  }

  /**
   * Only stores the descriptor; the first scan happens when createDialogArea calls updateTable.
   */
  protected ModuleScanDialog(Shell parentShell, ModuleDescriptor descriptor) {
    super(parentShell);
    this.descriptor = descriptor;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Msg.getString("ModuleScanDialog.Title", getDescriptor().getName()));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The single button is a Close label carrying OK_ID; nothing is committed on close, since PIN
    // changes are written by the row buttons as they happen.
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite result = new Composite(parent, SWT.NONE);
    {
      GridLayout layout = new GridLayout();
      GridLayoutTools.configureLayout(layout, true);
      result.setLayout(layout);
    }
    {
      // Two-column grid: the table on the left, the two buttons stacked on the right.
      Composite buttonComposite = new Composite(result, SWT.NONE);
      {
        GridLayout layout = new GridLayout(2, false);
        GridLayoutTools.configureLayout(layout, false);
        buttonComposite.setLayout(layout);
      }
      buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      {
        Table table = new Table(buttonComposite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        {
          table.setHeaderVisible(true);
          table.setLinesVisible(true);
        }
        // Vertical span of 2 lets the table run beside both stacked buttons.
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        slotsTableViewer = new TableViewer(table);
        slotsTableViewer.setContentProvider(new ArrayContentProvider());
        new TableColumnsSizeAdapter(table);
        {
          TableColumn column = new TableColumn(table, SWT.CENTER);
          column.setResizable(true);
          column.setText(Msg.getString("ModuleScanDialog.LabelSlotId"));
          column.setWidth(100);
          {
            TableViewerColumn viewerColumn = new TableViewerColumn(slotsTableViewer, column);
            // Both columns get the same provider class; the column index inside update decides
            // what each shows.
            viewerColumn.setLabelProvider(new SlotLabelProvider());
          }
        }
        {
          TableColumn column = new TableColumn(table, SWT.CENTER);
          column.setResizable(true);
          column.setText(Msg.getString("ModuleScanDialog.LabelUserPinSet"));
          column.setWidth(150);
          {
            TableViewerColumn viewerColumn = new TableViewerColumn(slotsTableViewer, column);
            viewerColumn.setLabelProvider(new SlotLabelProvider());
          }
        }
        // Keeps the Set and Remove buttons in step with the table selection.
        slotsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

          @Override
          public void selectionChanged(SelectionChangedEvent e) {
            updateButtons();
          }
        });
      }
      setUserPinButton = new Button(buttonComposite, SWT.NONE);
      setUserPinButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
      setUserPinButton.setText(Msg.getString("ModuleScanDialog.LabelSetUserPin"));
      setUserPinButton.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          // Takes the first selected row; updateButtons keeps this button disabled while nothing
          // is selected.
          SlotObject slot = (SlotObject) ((IStructuredSelection) slotsTableViewer.getSelection())
              .getFirstElement();
          setUserPin(slot);
          // Rescans so the "+"/"-" column shows the new PIN state; this reopens the module when
          // the descriptor holds none.
          updateTable();
        }
      });
      removeUserPinButton = new Button(buttonComposite, SWT.NONE);
      removeUserPinButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
      removeUserPinButton.setText(Msg.getString("ModuleScanDialog.LabelRemoveUserPin"));
      removeUserPinButton.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          SlotObject slot = (SlotObject) ((IStructuredSelection) slotsTableViewer.getSelection())
              .getFirstElement();
          // Same flow as setting: clear the stored secret for the first selected row, then rescan.
          removeUserPin(slot);
          updateTable();
        }
      });
    }
    {
      Label label = new Label(result, SWT.SEPARATOR | SWT.HORIZONTAL);
      label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    }
    // Runs only after both buttons exist, because updateButtons touches them and reads the viewer
    // selection filled by updateTable.
    updateTable();
    updateButtons();
    return result;
  }

  public ModuleDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * Clears whatever secret is stored under the slot's storage key.
   */
  protected void removeUserPin(SlotObject slot) {
    SecurityEnvironment.get().clearSecret(slot.getPinStorageId());
  }

  /**
   * Returns one SlotObject per slot reported by the module. On IOException or PKCS11Exception the
   * error is logged and the slots collected so far are returned, possibly none, so the dialog
   * opens with a partial or empty table instead of failing.
   */
  protected List<SlotObject> scanModule() {
    List<SlotObject> result = new ArrayList<>();
    PKCS11Module module = descriptor.getModule();
    // a module created here only for the scan must be finalised again
    boolean release = false;
    try {
      if (module == null) {
        module = PKCS11Module.create(descriptor.getModulePath());
        module.initialize();
        // Set only after initialize succeeds; if create or initialize throws, release stays false
        // and finalise is skipped.
        release = true;
      }
      for (Object element : module.getSlotList()) {
        // Slot list elements are cast to PKCS11Slot before conversion.
        PKCS11Slot slot = (PKCS11Slot) element;
        result.add(toSlotObject(slot));
      }
    } catch (IOException | PKCS11Exception e) {
      Log.warn(e.getMessage(), e);
    } finally {
      if (release) {
        try {
          // A failing finalise is only logged, so the list built above is still returned.
          module.finalise();
        } catch (PKCS11Exception e) {
          Log.warn(e.getMessage(), e);
        }
      }
    }
    return result;
  }

  protected void setUserPin(SlotObject slot) {
    // Asks the environment's password provider for a value and stores it under the slot's storage
    // key.
    Secret value = SecurityEnvironment.get().getPasswordProvider().getPassword();
    SecurityEnvironment.get().setSecret(slot.getPinStorageId(), value, true);
  }

  protected SlotObject toSlotObject(PKCS11Slot slot) {
    // The storage key is computed by PKCS11Tools from the slot; the row keeps this key and the
    // slot id.
    String pinStorageId = PKCS11Tools.createUserPinStorageId(slot);
    return new SlotObject(slot.getId(), pinStorageId);
  }

  /**
   * Both buttons are enabled exactly when the selection is non-null and non-empty.
   */
  protected void updateButtons() {
    IStructuredSelection selection = (IStructuredSelection) slotsTableViewer.getSelection();
    setUserPinButton.setEnabled(selection != null && !selection.isEmpty());
    removeUserPinButton.setEnabled(selection != null && !selection.isEmpty());
  }

  protected void updateTable() {
    // Each call rescans the module and passes a new list as viewer input.
    slotElements = scanModule();
    slotsTableViewer.setInput(slotElements);
  }
}
