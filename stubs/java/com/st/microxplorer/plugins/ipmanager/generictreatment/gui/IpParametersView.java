/*
 * Stand-in for the host program that loads the plug-in (not the real host): the parameter table
 * of an IP instance, two columns (parameter, value), whose edits go to the view's
 * verifyFieldAction.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class IpParametersView extends JPanel {

	private static final long serialVersionUID = 1L;

	protected ParamManager paramManager;
	/** Each parameter's value in the IP before its first change since the last apply. */
	protected Map<RefParameter, String> savedParametersBeforePropertyChange = new HashMap<>();

	private List<ParameterProperty> properties = new ArrayList<>();

	private final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return properties.size();
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Parameter" : "Value";
		}

		public Object getValueAt(int row, int column) {
			ParameterProperty property = properties.get(row);
			return column == 0 ? property.getName() : property.getCorrespondingParameter().getCurrentValue();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		/** A user's edit: the Parameter takes the value, then the view verifies it. */
		@Override
		public void setValueAt(Object value, int row, int column) {
			ParameterProperty property = properties.get(row);
			if (!String.valueOf(value).equals(property.getCorrespondingParameter().getCurrentValue())) {
				property.getCorrespondingParameter().setCurrentValue(String.valueOf(value));
				verifyFieldAction(property);
			}
		}
	};

	private final JTable table = new JTable(model) {
		private static final long serialVersionUID = 1L;

		/** A list of the parameter's choices where it has some. */
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			List<String> choices = properties.get(row).getCorrespondingParameter().getRefParameter().getChoices();
			return choices.isEmpty() ? super.getCellEditor(row, column)
					: new DefaultCellEditor(new JComboBox<>(choices.toArray(new String[0])));
		}
	};

	public IpParametersView(ParamManager paramManager) {
		super(new BorderLayout());
		this.paramManager = paramManager;
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
					boolean focused, int row, int column) {
				super.getTableCellRendererComponent(table, value, selected, focused, row, column);
				ParameterProperty property = properties.get(row);
				setForeground(column == 1 && !property.getCorrespondingParameter().getValid() ? Color.RED
						: selected ? table.getSelectionForeground() : table.getForeground());
				setFont(getFont().deriveFont(property.isChangedDueToDependency() ? Font.BOLD | Font.ITALIC : Font.PLAIN));
				setToolTipText(property.getShortDescription());
				return this;
			}
		});
		add(new JScrollPane(table));
		rebuild();
	}

	/** Keeps the IP's value from before the first edit, then writes the edit into the IP. */
	public void verifyFieldAction(ParameterProperty property) {
		RefParameter refParameter = property.getCorrespondingParameter().getRefParameter();
		savedParametersBeforePropertyChange.putIfAbsent(refParameter, refParameter.getValue());
		paramManager.setParameter(property.getCorrespondingParameter());
	}

	protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> properties) {
	}

	/** Makes a row for each of the IP's Parameters and fills the table with them. */
	public void rebuild() {
		List<ParameterProperty> rebuilt = new ArrayList<>();
		for (Parameter parameter : paramManager.getIpParameters()) {
			rebuilt.add(new ParameterProperty(parameter));
		}
		doSpecificStaffOnPropertiesBeforePopulating(rebuilt);
		properties = rebuilt;
		model.fireTableDataChanged();
	}

	public Parameter getParameter(String name) {
		for (Parameter parameter : paramManager.getIpParameters()) {
			if (parameter.getName().equals(name)) {
				return parameter;
			}
		}
		return null;
	}

	/** The table's row for the Parameter, null when it has none. */
	public ParameterProperty getProperty(Parameter parameter) {
		for (ParameterProperty property : properties) {
			if (property.getCorrespondingParameter() == parameter) {
				return property;
			}
		}
		return null;
	}

	/** Writes every Parameter into the IP. */
	public void apply() {
		for (Parameter parameter : paramManager.getIpParameters()) {
			paramManager.setParameter(parameter);
		}
		savedParametersBeforePropertyChange.clear();
		rebuild();
	}

	/** Applies only when no value is invalid, and answers whether it did. */
	public boolean save() {
		if (!paramManager.hasOnlyValidValues()) {
			return false;
		}
		apply();
		return true;
	}

	public boolean restoreDefaultValues() {
		paramManager.restoreDefaultValuesParameters();
		paramManager.updateIpParameters();
		rebuild();
		return true;
	}

	/** Puts the values from before the edits back into the IP. */
	void cancel() {
		savedParametersBeforePropertyChange.forEach(RefParameter::setValue);
		savedParametersBeforePropertyChange.clear();
		paramManager.updateIpParameters();
		rebuild();
	}
}
