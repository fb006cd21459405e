/*
 * Shows a fixed Object[][] array as a read-only table, with column names and per-column classes
 * supplied by the caller. The inner model reads straight from these arrays, and a TableRowSorter
 * built on that model adds sorting. One shared renderer colours and aligns every cell by its value
 * type. The getters at the end hand out the model and the sorter.
 */
package pelnodex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

public class PelnoDexTable extends JTable {		

	/**
	 * Stored without copying; rows are indexed [row][col], and each row needs a cell for every
	 * entry of tableColumns.
	 */
	private Object[][]     tableData;
	private String[]       tableColumns;
	/**
	 * Needs one class per column; the model reports these classes, which decide the sort
	 * comparison and the renderer lookup.
	 */
	private Class<?>[]     tableTypes;
	private PelnoDexTableModel tableModel;
	private TableRowSorter<PelnoDexTableModel> tableSorter;
	
	public PelnoDexTable(Object[][] tableData, String[] tableColumns, Class<?>[] tableTypes, boolean resizeColumnsManually) {
		this.tableData     = tableData;
		this.tableColumns  = tableColumns;
		this.tableTypes    = tableTypes;
		this.tableModel    = new PelnoDexTableModel();
		this.tableSorter   = new TableRowSorter<PelnoDexTableModel>(this.tableModel);
		this.setModel( this.tableModel );
		this.setRowSorter( this.tableSorter );
		if (resizeColumnsManually) {
			this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		// The header width comes from the column widths as they stand before the loop below sets
		// preferred widths.
		this.getTableHeader().setPreferredSize( new Dimension( this.getColumnModel().getTotalColumnWidth() , 25 ) );
        this.setRowHeight( 22 );
        DefaultTableCellRenderer renderer = new PelnoDexTableCellRenderer();
        for (int i=0; i<this.getColumnCount(); i++) {
        	// The same renderer is registered for every column class, so all cells go through
        	// PelnoDexTableCellRenderer. Integer columns get a preferred width of 50 pixels and
        	// all others 80.
        	this.setDefaultRenderer(this.getColumnClass(i), renderer);
        	if (this.getColumnClass(i) == java.lang.Integer.class) {
        		this.getColumnModel().getColumn( i ).setPreferredWidth(50);
        	} else {
        		this.getColumnModel().getColumn( i ).setPreferredWidth(80);
        	}
        }
	}

	public class PelnoDexTableModel extends AbstractTableModel {
	
		public int getColumnCount() { return tableColumns.length; }
		public int getRowCount()    { return tableData.length; }
		public Object getValueAt(int row, int col) { return tableData[row][col]; }
		public String getColumnName(int col) { return tableColumns[col]; }
		public Class<?> getColumnClass(int col) { return tableTypes[col]; }
		public boolean isCellEditable(int row, int col) { return false; } 
		
		@Override
		 public int findColumn(String columnName) {
	        for (int col=0; col<getColumnCount(); col++) {
                if (getColumnName(col).equals(columnName)) {
                	return col; 
                }
            }
	        return -1;
		 }

	}
	
	public class PelnoDexTableCellRenderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
	      
	    	JLabel cell = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	    	// Negative Float values are drawn in red; Float and Integer values are right-aligned
	    	// and all other values left-aligned.
	    	if (value instanceof Float) {
	    		Float amount = (Float) value;
	            if (amount < 0) {
	            	cell.setForeground(Color.RED);
	            } else {
	            	cell.setForeground(Color.BLACK);
	            }
	            cell.setHorizontalAlignment(RIGHT);
	    	} else if (value instanceof Integer) {
	    		cell.setForeground(Color.BLACK);
	            cell.setHorizontalAlignment(RIGHT);
	    	} else {
	    		cell.setForeground(Color.BLACK);
	            cell.setHorizontalAlignment(LEFT);

	    	}
	        // The background is set on every call because the renderer component is reused for
	        // each cell.
	        if (isSelected) {
	            cell.setBackground(Color.LIGHT_GRAY);
	         } else {
	            cell.setBackground(Color.WHITE);
	         }
	        return cell;
		  
	    }
		
	}
	
	public PelnoDexTableModel getPelnoDexTableModel() { return this.tableModel; }
	public TableRowSorter<PelnoDexTableModel> getPelnoDexTableSorter() { return this.tableSorter; }
	
}
