package pelnodex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Panel for import of data in various formats.
 *  
 *  -import 1..n sample files
 *
 */
public class PanelImportData extends JPanel {
	
	/** List of data files. */
	private JList list;
	private DefaultListModel listModel;
	/** Display of current data file. */
	private JScrollPane scrollTable;
	/** Is vector data stored in rows or columns. */
	private JComboBox comboVectors;
	/** Buttons. */
	private JButton btnOpenFiles, btnOpenDirectory, btnImportVectors, btnExportVectors;
	/** Label displaying number of samples. */
	private JLabel labelSamples;
	/** Label displaying number of genes. */
	private JLabel labelGenes;
	/** Label displaying number of rows in current data file. */
	private JLabel labelRows;
	/** Label displaying number of columns in current data file. */
	private JLabel labelColumns;
	/** Map for storage of on-the-fly generated data tables of current data file. */
	private SortedMap<File, Object[][]> _tableData = Collections.synchronizedSortedMap(new TreeMap<File, Object[][]>());
	/** Map for storage of on-the-fly generated data columns of current data file. */
	private SortedMap<File, String[]> _tableColumns = Collections.synchronizedSortedMap(new TreeMap<File, String[]>());
	/** Map for storage of on-the-fly generated data column types of current data file. */
	private SortedMap<File, Class<?>[]> _tableTypes = Collections.synchronizedSortedMap(new TreeMap<File, Class<?>[]>());
	
	
	/** Constructor. Creates the GUI.
	 * 
	 */
	public PanelImportData(){
		//initialize
		Dimension labelSize180x20 = new Dimension(180, 20);
		Dimension btnSize180x25 = new Dimension(180, 25);
		Dimension btnSize260x25 = new Dimension(260, 25);
		Dimension listSize600x200 = new Dimension(600, 200);
		Dimension panelSize200x200 = new Dimension(200, 200);
		
		//buttons
		//open sample files
		this.btnOpenFiles = new JButton("Open Files");
		this.btnOpenFiles.setPreferredSize(btnSize260x25);
		this.btnOpenFiles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				btnOpenFilesListener(event);
			}
		});
		//open sample directories
		this.btnOpenDirectory = new JButton("Open Directory");
		this.btnOpenDirectory.setPreferredSize(btnSize260x25);
		this.btnOpenDirectory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				btnOpenDirectoryListener(event);
			}
		});
		//remove sample files
		JButton btnRemoveFiles = new JButton("Remove Selected Files");
		btnRemoveFiles.setPreferredSize(btnSize260x25);
		btnRemoveFiles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				btnRemoveFilesListener(event);
			}
		});
		//open vector files
		this.btnImportVectors = new JButton("Import Vectors");
		this.btnImportVectors.setPreferredSize(btnSize260x25);
		this.btnImportVectors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				btnOpenVectorFilesListener(event);
			}
		});
		//export vector files
		this.btnExportVectors = new JButton("Export Vectors");
		this.btnExportVectors.setPreferredSize(btnSize260x25);
		this.btnExportVectors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				btnExportVectorsListener(event);
			}
		});
		
		//vectors combo
		this.comboVectors = new JComboBox(new Object[] {
				"Vector coordinates are in rows",
				"Vector coordinates are in columns"
		});
		this.comboVectors.setPreferredSize(new Dimension(260, 20));
		
		//instructions
		JLabel labelInfo = new JLabel("Multiple files can be selected with Ctrl or Shift.");
		labelInfo.setToolTipText("Multiple files can be selected with Ctrl or Shift.");
		labelInfo.setPreferredSize(btnSize260x25);
		JLabel labelInfo2 = new JLabel("Vectors or samples can be imported, not both.");
		labelInfo2.setToolTipText("Vectors or samples can be imported, not both.");
		labelInfo2.setPreferredSize(btnSize260x25);
		JLabel labelInfo3 = new JLabel("Vectors must have the same length.");
		labelInfo3.setToolTipText("Vectors must have the same length.");
		labelInfo3.setPreferredSize(btnSize260x25);
		
		//labels
		//number of samples
		this.labelSamples = new JLabel("Files: Refresh");
		this.labelSamples.setPreferredSize(labelSize180x20);
		//number of genes
		this.labelGenes = new JLabel("Genes: Refresh");
		this.labelGenes.setPreferredSize(labelSize180x20);
		//refresh the gene counter
		JButton btnRefreshGenes = new JButton("Refresh");
		btnRefreshGenes.setPreferredSize(btnSize180x25);
		btnRefreshGenes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				btnRefreshGenesListener(event);
			}
		});
		//panel for labels
		JPanel panelLabels = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
		panelLabels.setPreferredSize(panelSize200x200);
		panelLabels.add(this.labelSamples);
		panelLabels.add(this.labelGenes);
		panelLabels.add(btnRefreshGenes);
		
		//data labels
		//number of rows in data table
		this.labelRows = new JLabel("Data rows: Click on file");
		this.labelRows.setPreferredSize(labelSize180x20);
		//number of columns in data table
		this.labelColumns = new JLabel("Data columns: Click on file");
		this.labelColumns.setPreferredSize(labelSize180x20);
		//panel for labels
		JPanel panelLabels2 = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
		panelLabels2.setPreferredSize(panelSize200x200);
		panelLabels2.add(this.labelRows);
		panelLabels2.add(this.labelColumns);
		
		//list
		this.listModel = new DefaultListModel();
		this.list = new JList(this.listModel);
		this.list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				listMouseClicked(event);
			}
		});
		JScrollPane scrollList = new JScrollPane(this.list);
		scrollList.setPreferredSize(listSize600x200);
		
		//scrollpane
		this.scrollTable = new JScrollPane();
		this.scrollTable.setPreferredSize(listSize600x200);
		
		//panel
		JPanel panelImport = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
		panelImport.setBorder(BorderFactory.createTitledBorder("Import Data Files"));
		panelImport.setPreferredSize(new Dimension(840, 570));
		panelImport.add(this.btnOpenFiles);
		panelImport.add(this.comboVectors);
		panelImport.add(labelInfo);
		panelImport.add(this.btnOpenDirectory);
		panelImport.add(this.btnImportVectors);
		panelImport.add(labelInfo2);
		panelImport.add(btnRemoveFiles);
		panelImport.add(this.btnExportVectors);
		panelImport.add(labelInfo3);
		panelImport.add(scrollList);
		panelImport.add(panelLabels);
		panelImport.add(this.scrollTable);
		panelImport.add(panelLabels2);
		
		this.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
		this.add(panelImport);
	} //end of constructor
	
	
	/** Button click for open samples files gui.
	 * 
	 * @param event
	 */
	private void btnOpenFilesListener(ActionEvent event) {
		if(StaticFields.DataType.equals("Vectors")){
			this.btnOpenFiles.setEnabled(false);
			this.btnOpenDirectory.setEnabled(false);
			this.btnExportVectors.setEnabled(false);
		}
		else{
			JFileChooser openFiles = new JFileChooser();
			openFiles.setMultiSelectionEnabled(true);
			openFiles.setCurrentDirectory(StaticFields.LastDir);
			int result = openFiles.showOpenDialog(this);
			if(result == JFileChooser.APPROVE_OPTION){
				File[] fileList = openFiles.getSelectedFiles();
				if(fileList.length > 0){
					StaticFields.LastDir = fileList[0];
					StaticFields.DataType = "Samples";
					ProcessDataThread th;
					for(int i = 0; i < fileList.length; i++){
						th = new ProcessDataThread(fileList[i]);
						new Thread(th, fileList[i].getName()).start();
					}
				}
			}
		}
	}
	
	
	/** Button click for open samples directory gui.
	 * 
	 * @param event
	 */
	private void btnOpenDirectoryListener(ActionEvent event){
		if(StaticFields.DataType.equals("Vectors")){
			this.btnOpenFiles.setEnabled(false);
			this.btnOpenDirectory.setEnabled(false);
			this.btnExportVectors.setEnabled(false);
		}
		else{
			JFileChooser openDirectory = new JFileChooser();
			openDirectory.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			openDirectory.setCurrentDirectory(StaticFields.LastDir);
			int result = openDirectory.showOpenDialog(this);
			if(result == JFileChooser.APPROVE_OPTION){
				if(openDirectory.getSelectedFile().exists()){
					File[] fileList = openDirectory.getSelectedFile().listFiles();
					if(fileList.length > 0){
						//get real files
						ArrayList<File> realFiles = new ArrayList<File>();
						for(int i = 0; i < fileList.length; i++){
							if(fileList[i].isFile()){
								realFiles.add(fileList[i]);
							}
						}
						//only if there are real files
						if(realFiles.size() > 0){
							StaticFields.LastDir = openDirectory.getSelectedFile();
							StaticFields.DataType = "Samples";
							ProcessDataThread th;
							for(int i = 0; i < realFiles.size(); i++){
								th = new ProcessDataThread(realFiles.get(i));
								new Thread(th, realFiles.get(i).getName()).start();
							}
						}
					}
				}
			}
		}
	}
	
	
	/** Thread for import of individual sample file and visualization of data.
	 * 
	 */
	private class ProcessDataThread implements Runnable {
		private File fileName;
		
		private ProcessDataThread(File fileName){
			this.fileName = fileName;
		}

		public void run() {
			try {
				//open file
				BufferedReader reader = new BufferedReader(new FileReader(this.fileName));
				// Comment lines start with "#", "!" or "^" and are skipped; a file holding only
				// such lines makes readLine return null, so startsWith throws a
				// NullPointerException, which is logged.
				String fileLine = reader.readLine();
				//skip comments
				while(fileLine.startsWith("#") || fileLine.startsWith("!") || fileLine.startsWith("^")){
					fileLine = reader.readLine();
				}
				// Tab is the default; a line with neither tab nor comma keeps tab, so split
				// returns the whole line as one field and the [1] lookups below throw
				// ArrayIndexOutOfBoundsException, which is logged.
				String separator = "\t";
				if(fileLine.contains("\t")){
					separator = "\t";
				}
				else if(fileLine.contains(",")){
					separator = ",";
				}
				//check if header in line
				String[] firstLine = fileLine.split(separator, -1);
				String[] columnNames = new String[firstLine.length];
				ArrayList<String[]> dataLines = new ArrayList<String[]>();
				TreeMap<String, Float> dataReal = new TreeMap<String, Float>();
				boolean namesFirst = true;
				// A first line containing "ID" or "id" anywhere is always taken as a header, even
				// when it also holds numbers; otherwise it is a header only when none of its
				// fields parse as a float.
				if(fileLine.contains("ID") || fileLine.contains("id")){
					namesFirst = true;
				}
				else{
					for(int i = 0; i < firstLine.length; i++){
						if(StaticFields.TryParseFloat(firstLine[i])){
							namesFirst = false;
							break;
						}
					}
				}
				if(namesFirst){
					//header line
					for(int i = 0; i < firstLine.length; i++){
						columnNames[i] = firstLine[i];
					}
				}
				else{
					//no header line; use autogenerated headers
					for(int i = 0; i < firstLine.length; i++){
						columnNames[i] = new StringBuilder("Column").append(i).toString();
					}
					dataLines.add(firstLine);
					// A headerless first line is data too, so its name/value pair goes into
					// dataReal here; only column 1 is read as the sample value and extra columns
					// are shown in the table but not stored.
					if(StaticFields.TryParseFloat(firstLine[1])){
						dataReal.put(firstLine[0], Float.parseFloat(firstLine[1]));
					}
				}
				//read data
				fileLine = reader.readLine();
				while(fileLine != null){
					//skip blank lines
					if(fileLine.trim().isEmpty()){
						fileLine = reader.readLine();
						continue;
					}
					// The limit -1 keeps empty last cells, so the row keeps the width of its line.
					String[] line = fileLine.split(separator, -1);
					dataLines.add(line);
					// A line whose second field is not a float stays in the table but is left out
					// of dataReal; a repeated name in column 0 overwrites the earlier value in the
					// TreeMap.
					if(StaticFields.TryParseFloat(line[1])){
						dataReal.put(line[0], Float.parseFloat(line[1]));
					}
					fileLine = reader.readLine();
				}
				reader.close();
				//add data to global data map
				if(!StaticFields.DataList.contains(this.fileName) && !StaticFields.DataListUnique.contains(this.fileName.getName())){
					StaticFields.DataMap.put(this.fileName, dataReal);
					StaticFields.DataList.add(this.fileName);
					StaticFields.DataListUnique.add(this.fileName.getName());
					//add data to gui list
					listModel.addElement(this.fileName);
				}

				//generate data table
				//get object types from all lines; a column widens from Integer to Float to String
				Class<?>[] columnTypes = new Class[firstLine.length];
				for(int i = 0; i < firstLine.length; i++){
					columnTypes[i] = getObjectType(dataLines.get(0)[i]);
					for(int k = 1; k < dataLines.size(); k++){
						Class<?> type = getObjectType(dataLines.get(k)[i]);
						if(columnTypes[i] != String.class && type != Integer.class){
							columnTypes[i] = type;
						}
					}
				}
				//get data objects
				Object[][] dataTable = new Object[dataLines.size()][firstLine.length];
				for(int i = 0; i < dataLines.size(); i++){
					// Every row is read up to the width of the first line, so a shorter row throws
					// ArrayIndexOutOfBoundsException and the file gets no table, although it may
					// already be in the global lists.
					for(int j = 0; j < firstLine.length; j++){
						if(columnTypes[j] == Integer.class){
							dataTable[i][j] = Integer.parseInt(dataLines.get(i)[j]);
						}
						else if(columnTypes[j] == Float.class){
							dataTable[i][j] = Float.parseFloat(dataLines.get(i)[j]);
						}
						else{
							dataTable[i][j] = dataLines.get(i)[j];
						}
					}
				}
				//save on-the-fly visualization tables
				_tableData.put(fileName, dataTable);
				_tableColumns.put(fileName, columnNames);
				_tableTypes.put(fileName, columnTypes);
			}
			catch(IOException ex) {
				StaticFields.LogFile += "ImportData: IOException: Could not read file " + this.fileName + "<br/>";
			}
			catch(ArrayIndexOutOfBoundsException ex){
				StaticFields.LogFile += "ImportData: ArrayIndexOutOfBoundsException: Could not read file " + this.fileName + "<br/>";
			}
			catch(NullPointerException ex){
				StaticFields.LogFile += "ImportData: NullPointerException: Could not read file " + this.fileName + "<br/>";
			}
		} //end of run
		
		
		/** Check object type of given string.
		 * 
		 * @param str
		 * @return
		 */
		private Class<?> getObjectType(String str){
			// Integer is tested before Float because an integer string such as "3" would also
			// parse as a float; "3.5" fails the integer test and gives Float.
			if(StaticFields.TryParseInteger(str)){
				return Integer.class;
			}
			if(StaticFields.TryParseFloat(str)){
				return Float.class;
			}
			return String.class;
		}
		

	} //end of Thread class
	
	
	/** Button click for removal of selected data file from file list.
	 * 
	 * @param event
	 */
	private void btnRemoveFilesListener(ActionEvent event) {
		int[] indices = this.list.getSelectedIndices();
		// Indices are removed from highest to lowest so each removal does not shift the positions
		// of the indices still to be removed.
		for(int i = indices.length - 1; i >= 0; i--){
			//remove from global data map
			File fileName = (File)this.listModel.get(indices[i]);
			StaticFields.DataMap.remove(fileName);
			StaticFields.DataList.remove(fileName);
			StaticFields.DataListUnique.remove(fileName.getName());
			//remove from gui list
			this.listModel.remove(indices[i]);
		}
		//if no data, clear all maps, change datatype, reset buttons
		if(StaticFields.DataList.size() == 0){
			//clear global data maps
			StaticFields.DataMap.clear();
			StaticFields.DataList.clear();
			StaticFields.DataListUnique.clear();
			StaticFields.DataMapVectors.clear();
			StaticFields.SetGenes = new TreeSet<String>();
			StaticFields.DataType = "Undefined";
			//clear gui tables
			this._tableData.clear();
			this._tableColumns.clear();
			this._tableTypes.clear();
			//reset buttons
			this.btnOpenFiles.setEnabled(true);
			this.btnOpenDirectory.setEnabled(true);
			this.btnImportVectors.setEnabled(true);
			this.btnExportVectors.setEnabled(true);
			this.comboVectors.setEnabled(true);
		}
	}
	
	
	/** Click on file list item; displays current data file in a table.
	 * 
	 * @param event
	 */
	private void listMouseClicked(MouseEvent event) {
		int[] indices = this.list.getSelectedIndices();
		if(indices.length > 0){
			// Only the first selected file is shown; row and column labels are updated only if its
			// worker thread has already stored a table.
			File fileName = (File)this.listModel.get(indices[0]);
			this.refreshTable(fileName);
			//update rows/columns labels
			if(this._tableData.containsKey(fileName)){
				this.labelRows.setText(new StringBuilder("Data rows: ").append(this._tableData.get(fileName).length).toString());
				this.labelColumns.setText(new StringBuilder("Data columns: ").append(this._tableColumns.get(fileName).length).toString());
			}
		}
	}
	
	
	/** Creates a table using given file.
	 * 
	 * @param fileName
	 */
	private void refreshTable(File fileName){
		//only if table data exists for this file
		if(this._tableData.containsKey(fileName) && this._tableColumns.containsKey(fileName) && this._tableTypes.containsKey(fileName)){
			boolean customSize = false;
			// More than ten columns switches the table to its custom size mode.
			if(this._tableColumns.get(fileName).length > 10){customSize = true;}
			PelnoDexTable table = new PelnoDexTable(this._tableData.get(fileName), this._tableColumns.get(fileName), this._tableTypes.get(fileName), customSize);
			this.scrollTable.setViewportView(table);
		}
	}
	
	
	/** Refresh button for updating gene counter.
	 *  Also disable certain buttons, depending on what data is loaded.
	 *  Samples or vector data can be loaded, not both types at once.
	 * 
	 * @param event
	 */
	private void btnRefreshGenesListener(ActionEvent event){
		// With no files loaded nothing happens, so the labels and StaticFields.SetGenes keep their
		// old values.
		if(StaticFields.DataList.size() > 0){
			TreeSet<String> setGenes = new TreeSet<String>();
			// The button states set here enforce the rule that samples and vectors are never
			// mixed: loaded samples disable vector import, loaded vectors disable sample import
			// and export.
			if(StaticFields.DataType.equals("Samples")){
				for(int i = 0; i < StaticFields.DataList.size(); i++){
					// Every file in DataList must have an entry in the map for the current
					// DataType, otherwise get returns null and keySet throws.
					Set<String> set = StaticFields.DataMap.get(StaticFields.DataList.get(i)).keySet();
					Iterator<String> iterator = set.iterator();
					while(iterator.hasNext()){
						String key = iterator.next();
						if(!setGenes.contains(key)){
							setGenes.add(key);
						}
					}
				}
				this.btnImportVectors.setEnabled(false);
				this.comboVectors.setEnabled(false);
			}
			else if(StaticFields.DataType.equals("Vectors")){
				for(int i = 0; i < StaticFields.DataList.size(); i++){
					Set<String> set = StaticFields.DataMapVectors.get(StaticFields.DataList.get(i)).keySet();
					Iterator<String> iterator = set.iterator();
					while(iterator.hasNext()){
						String key = iterator.next();
						if(!setGenes.contains(key)){
							setGenes.add(key);
						}
					}
				}
				this.btnOpenFiles.setEnabled(false);
				this.btnOpenDirectory.setEnabled(false);
				this.btnExportVectors.setEnabled(false);
			}
			// SetGenes is the union of names from all files and is what the export uses; it only
			// changes when this button is pressed or every file is removed.
			StaticFields.SetGenes = setGenes;
			this.list.updateUI();
			//update labels
			this.labelSamples.setText(new StringBuilder("Files: ").append(StaticFields.DataList.size()).toString());
			this.labelGenes.setText(new StringBuilder("Genes: ").append(setGenes.size()).toString());
		}
	}
	
	
	/** Button click for open vectors files gui.
	 * 
	 * @param event
	 */
	private void btnOpenVectorFilesListener(ActionEvent event){
		if(StaticFields.DataType.equals("Samples")){
			this.btnImportVectors.setEnabled(false);
			this.comboVectors.setEnabled(false);
		}
		else{
			JFileChooser openFiles = new JFileChooser();
			openFiles.setMultiSelectionEnabled(true);
			openFiles.setCurrentDirectory(StaticFields.LastDir);
			int result = openFiles.showOpenDialog(this);
			if(result == JFileChooser.APPROVE_OPTION){
				File[] fileList = openFiles.getSelectedFiles();
				if(fileList.length > 0){
					StaticFields.LastDir = fileList[0];
					StaticFields.DataType = "Vectors";
					for(int i = 0; i < fileList.length; i++){
						// Index 0 means one vector per row and is read directly; index 1 means
						// vectors are in columns, so the file is first written out transposed and
						// then read as rows.
						if(this.comboVectors.getSelectedIndex() == 0){
							ProcessVectorDataThread th = new ProcessVectorDataThread(fileList[i]);
							new Thread(th, fileList[i].getName()).start();
						}
						else{
							//reversed vectors
							ProcessDataTransposeVectorsThread th = new ProcessDataTransposeVectorsThread(fileList[i]);
							new Thread(th, fileList[i].getName()).start();
						}
					}
				}
			}
		}
	}
	
	
	/** Thread for import of individual vector file and visualization of data.
	 * 
	 */
	private class ProcessVectorDataThread implements Runnable {
		private File fileName;
		
		private ProcessVectorDataThread(File fileName){
			this.fileName = fileName;
		}

		public void run() {
			try{
				//open file
				BufferedReader reader = new BufferedReader(new FileReader(this.fileName));
				String fileLine = reader.readLine();
				//skip comments
				while(fileLine.startsWith("#") || fileLine.startsWith("!") || fileLine.startsWith("^")){
					fileLine = reader.readLine();
				}
				String separator = "\t";
				if(fileLine.contains("\t")){
					separator = "\t";
				}
				else if(fileLine.contains(",")){
					separator = ",";
				}
				//check if header in line
				String[] firstLine = fileLine.split(separator);
				String[] columnNames = new String[firstLine.length];
				ArrayList<String[]> dataLines = new ArrayList<String[]>();
				boolean namesFirst = true;
				// A header is recognised by "sample" or "gene" in any letter case, or else by no
				// field parsing as a float.
				if(fileLine.toLowerCase().contains("sample") || fileLine.toLowerCase().contains("gene")){
					namesFirst = true;
				}
				else{
					for(int i = 0; i < firstLine.length; i++){
						if(StaticFields.TryParseFloat(firstLine[i])){
							namesFirst = false;
							break;
						}
					}
				}
				if(namesFirst){
					//header line
					for(int i = 0; i < firstLine.length; i++){
						columnNames[i] = firstLine[i];
					}
				}
				else{
					//no header line; use autogenerated headers
					for(int i = 0; i < firstLine.length; i++){
						columnNames[i] = new StringBuilder("Column").append(i).toString();
					}
					dataLines.add(firstLine);
				}
				//read data
				fileLine = reader.readLine();
				while(fileLine != null){
					//skip blank lines
					if(!fileLine.trim().isEmpty()){
						dataLines.add(fileLine.split(separator));
					}
					fileLine = reader.readLine();
				}
				reader.close();

				//generate data map
				TreeMap<String, float[]> dataReal = new TreeMap<String, float[]>();
				for(int i = 0; i < dataLines.size(); i++){
					// Column 0 is the vector name and the remaining columns are its coordinates,
					// so a line "g1\t1\t2\t3" gives g1 -> {1, 2, 3}; every row must have at least
					// as many fields as the first line.
					float[] data = new float[firstLine.length - 1];
					for(int j = 1; j < firstLine.length; j++){
						// A non-numeric coordinate throws NumberFormatException, which is not
						// caught, so the file is not added at all.
						data[j-1] = Float.parseFloat(dataLines.get(i)[j]);
					}
					dataReal.put(dataLines.get(i)[0], data);
				}
				//add data to global data map
				if(!StaticFields.DataList.contains(this.fileName) && !StaticFields.DataListUnique.contains(this.fileName.getName())){
					StaticFields.DataMapVectors.put(this.fileName, dataReal);
					StaticFields.DataList.add(this.fileName);
					StaticFields.DataListUnique.add(this.fileName.getName());
					//add data to gui list
					listModel.addElement(this.fileName);
				}

				//generate data table
				//first column holds names, the rest are floats
				Class<?>[] columnTypes = new Class[firstLine.length];
				columnTypes[0] = String.class;
				for(int i = 1; i < firstLine.length; i++){
					columnTypes[i] = Float.class;
				}
				//get data objects
				Object[][] dataTable = new Object[dataLines.size()][firstLine.length];
				for(int i = 0; i < dataLines.size(); i++){
					for(int j = 0; j < firstLine.length; j++){
						if(j != 0){
							dataTable[i][j] = Float.parseFloat(dataLines.get(i)[j]);
						}
						else{
							dataTable[i][j] = dataLines.get(i)[j];
						}
					}
				}
				//save on-the-fly visualization tables
				_tableData.put(fileName, dataTable);
				_tableColumns.put(fileName, columnNames);
				_tableTypes.put(fileName, columnTypes);
			}
			catch(IOException ex) {
				StaticFields.LogFile += "ImportVectorData: IOException: Could not read file " + this.fileName + "<br/>";
			}
			catch(ArrayIndexOutOfBoundsException ex){
				StaticFields.LogFile += "ImportVectorData: ArrayIndexOutOfBoundsException: Could not read file " + this.fileName + "<br/>";
			}
			catch(NullPointerException ex){
				StaticFields.LogFile += "ImportVectorData: NullPointerException: Could not read file " + this.fileName + "<br/>";
			}
		} //end of run
		

	} //end of Thread class
	
	
	/** Thread that transposes a vector file into a new file and imports the result.
	 * 
	 */
	private class ProcessDataTransposeVectorsThread implements Runnable {
		private File fileName;
		
		private ProcessDataTransposeVectorsThread(File fileName){
			this.fileName = fileName;
		}

		public void run() {
			try {
				//create new file where vectors are in rows
				String path = this.fileName.getPath();
				// "data.txt" becomes "data_transpose.txt" and "data.csv" becomes
				// "data.csv_transpose.txt"; an existing file with that name is overwritten.
				if(path.endsWith(".txt")){
					path = new StringBuilder(path.substring(0, path.length() - 4)).append("_transpose").append(".txt").toString();
				}
				else{
					path = new StringBuilder(path).append("_transpose").append(".txt").toString();
				}
				File resultName = new File(path);
				//open original file
				BufferedReader reader = new BufferedReader(new FileReader(this.fileName));
				String fileLine = reader.readLine();
				//skip comments
				while(fileLine.startsWith("#") || fileLine.startsWith("!") || fileLine.startsWith("^")){
					fileLine = reader.readLine();
				}
				String separator = "\t";
				if(fileLine.contains("\t")){
					separator = "\t";
				}
				else if(fileLine.contains(",")){
					separator = ",";
				}
				String[] firstLine = fileLine.split(separator);
				ArrayList<String[]> dataLines = new ArrayList<String[]>();
				// The first line is kept as data whether or not it is a header, so a header row
				// becomes the first column of the output and is detected again as a header when
				// the result is read.
				dataLines.add(firstLine);
				//read data
				fileLine = reader.readLine();
				while(fileLine != null){
					//skip blank lines
					if(!fileLine.trim().isEmpty()){
						dataLines.add(fileLine.split(separator));
					}
					fileLine = reader.readLine();
				}
				reader.close();

				//generate new empty file
				BufferedWriter writer = new BufferedWriter(new FileWriter(resultName, false));
				//transpose and save original data in new file
				for(int j = 0; j < firstLine.length; j++){
					for(int i = 0; i < dataLines.size(); i++){
						writer.write(dataLines.get(i)[j]);
						if(i != dataLines.size() - 1){
							writer.write(separator);
						}
					}
					writer.newLine();
				}
				writer.flush();
				writer.close();
				
				//generate data table
				ProcessVectorDataThread th = new ProcessVectorDataThread(resultName);
				new Thread(th, resultName.getName()).start();
			}
			catch(IOException ex) {
				StaticFields.LogFile += "ImportTransposeVectorData: IOException: Could not read/write file " + this.fileName + "<br/>";
			}
			catch(NullPointerException ex) {
				StaticFields.LogFile += "ImportTransposeVectorData: NullPointerException: Could not read/write file " + this.fileName + "<br/>";
			}
		} //end of run
		

	} //end of Thread class
	
	
	private void btnExportVectorsListener(ActionEvent event){
		// Export needs both loaded files and a gene set from a Refresh; without a Refresh the set
		// may be empty or out of date.
		if(StaticFields.DataList.size() == 0 || StaticFields.SetGenes.size() == 0){return;}
		//save filemanager
		JFileChooser saveFile = new JFileChooser();
		saveFile.setMultiSelectionEnabled(false);
		//set the directory to the last fileopener path
		saveFile.setCurrentDirectory(StaticFields.LastDir);
		int result = saveFile.showSaveDialog(this);
		if(result == JFileChooser.APPROVE_OPTION) {
			//file name
			File saveFileName = saveFile.getSelectedFile();
			String path = saveFile.getSelectedFile().getPath();
			// ".txt" is appended when missing, but LastDir still comes from the name as chosen.
			if(!path.endsWith(".txt")){
				path = new StringBuilder(path).append(".txt").toString();
				saveFileName = new File(path);
			}
			//set the last file path to the current file path
			StaticFields.LastDir = saveFile.getSelectedFile().getParentFile();
			try {
				//open file, overwriting existing content
				BufferedWriter writer = new BufferedWriter(new FileWriter(saveFileName, false));
				
				//write line by line by gene name
				TreeSet<String> genes = StaticFields.SetGenes;
				//get iterator
				Iterator<String> iterator = genes.iterator();
				//write header
				writer.write("Gene");
				for(int i = 0; i < StaticFields.DataList.size(); i++){
					// Columns are numbered Sample0, Sample1 and so on in DataList order rather
					// than by file name.
					writer.write(new StringBuilder("\t").append("Sample").append(i).toString());
				}
				writer.newLine();
				//write all data lines
				while(iterator.hasNext()){
					String key = iterator.next();
					//write gene name
					writer.write(key);
					for(int i = 0; i < StaticFields.DataList.size(); i++){
						//get value for current gene in current file
						Float value = StaticFields.DataMap.get(StaticFields.DataList.get(i)).get(key);
						//get default value
						if(value == null){
							// A gene missing from a file is written as 0, so every row has one
							// value per file.
							value = 0f;
						}
						writer.write(new StringBuilder("\t").append(value).toString());
					}
					writer.newLine();
				}
				writer.flush();
				writer.close();
			} catch (IOException ex) {
				StaticFields.LogFile += "ImportData: IOException: File creation failed " + saveFileName + "<br/>";
			}
		}
	} //end of btnExportVectorsListener
	

} //end of PanelImportData
