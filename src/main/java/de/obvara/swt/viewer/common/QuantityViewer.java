/*
 * Edits a javax.measure Quantity as a number field next to a unit drop-down, and stores the
 * Quantity as the viewer value. Model to view, basicUpdateView splits the quantity into its number
 * and its EnumUnit. View to model, one listener shared by both child viewers rebuilds the quantity
 * from the current number and selected unit. The public setters build new quantities from a number
 * and a unit and never convert the number between units.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.enumeration.common.EnumUnit;

import javax.measure.Quantity;
import javax.measure.Unit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import tec.units.ri.AbstractUnit;
import tec.units.ri.quantity.Quantities;

@SuppressWarnings("serial")
public class QuantityViewer extends Viewer {

	private NumberViewer numberViewer;

	private EnumViewer<EnumUnit> enumViewer;

	/**
	 * One listener instance is registered on both child viewers, so editing either the number or
	 * the unit runs onValueChanged.
	 */
	private IValueChangedListener listenValueChange;

	public QuantityViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// The number viewer receives the quantity's raw number, and the unit is mapped to its
		// EnumUnit item for the drop-down.
		numberViewer.setValue(getQuantity().getValue());
		EnumUnit enumUnit = EnumUnit.get(getQuantity().getUnit());
		enumViewer.setValue(enumUnit);
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite control = new Composite(parent, style);
		// Two columns: the number field grabs the spare width and the unit drop-down keeps its
		// natural size.
		control.setLayout(new GridLayout(2, false));
		listenValueChange = new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				onValueChanged();
			}
		};
		numberViewer = new IntegerViewer(control, SWT.BORDER);
		numberViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		numberViewer.addValueChangedListener(listenValueChange);
		enumViewer = new EnumViewer<EnumUnit>(control);
		enumViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		enumViewer.addValueChangedListener(listenValueChange);
		return control;
	}

	@Override
	protected Object defaultValue() {
		// Default value is zero in the dimensionless unit ONE.
		return Quantities.getQuantity(0, AbstractUnit.ONE);
	}

	public EnumMeta getEnumMeta() {
		return enumViewer.getEnumMeta();
	}

	public EnumUnit getEnumUnit() {
		// Derived from the stored quantity each time, not from the drop-down selection.
		return EnumUnit.get(getQuantity().getUnit());
	}

	public Quantity<?> getQuantity() {
		return (Quantity<?>) getValue();
	}

	public double getScalarValue() {
		return getQuantity().getValue().doubleValue();
	}

	public Unit<?> getUnit() {
		return getQuantity().getUnit();
	}

	@Override
	protected void init() {
		super.init();
	}

	protected void onValueChanged() {
		EnumUnit enumItem = enumViewer.getEnumItem();
		// Without a selected unit no quantity can be built, so the model is left unchanged.
		if (enumItem == null) {
			return;
		}
		// Example: number 12 with the item for metres selected stores a new quantity of 12 metres.
		basicSetValue(Quantities.getQuantity(numberViewer.doubleValue(), enumItem.getUnit()));
	}

	public void reject(EnumUnit item) {
		enumViewer.reject(item);
	}

	public void setEnumMeta(EnumMeta enumMeta) {
		enumViewer.setEnumMeta(enumMeta);
	}

	public void setEnumUnit(EnumUnit aUnit) {
		// Keeps the number and replaces only the unit: 5 metres set to kilometres becomes 5
		// kilometres, not 0.005.
		setQuantity(Quantities.getQuantity(getScalarValue(), aUnit.getUnit()));
	}

	public void setQuantity(Quantity<?> quantity) {
		setValue(quantity);
	}

	public void setScalarValue(double value) {
		// Keeps the current unit and replaces only the number.
		setQuantity(Quantities.getQuantity(value, getQuantity().getUnit()));
	}

	public void setUnit(Unit aUnit) {
		setQuantity(Quantities.getQuantity(getScalarValue(), aUnit));
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		// The null checks cover calls made before createControl has created the child viewers.
		if (enumViewer != null) {
			enumViewer.setEnabled(isEnabled());
		}
		if (numberViewer != null) {
			numberViewer.setEnabled(isEnabled());
		}
	}

}
