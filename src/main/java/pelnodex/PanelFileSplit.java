/*
 * Splits data files into one text file per sample from a Swing panel. The user picks files or a
 * whole directory, and for each file the mode chosen in the combo box starts its own thread.
 * ProcessDataThread cuts a file at each sample header line, while ProcessVectorDataThread turns
 * each value column of a delimited table into its own sample file. Each worker writes into a
 * directory named after the input plus "_output". It adds input files to the first list and
 * written output paths to the second, and it appends failures to the shared log string in
 * StaticFields.
 */
package pelnodex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PanelFileSplit extends JPanel {
		
	/**
	 * Input files a worker has finished reading, added from the worker threads through listModel.
	 */
	private JList list;
	/**
	 * Output file paths, one entry added as each sample file is created.
	 */
	private JList list2;
	private DefaultListModel listModel;
	private DefaultListModel listModel2;
	/**
	 * Index 0 selects splitting at sample headers and index 1 selects vector splitting; the index
	 * is read when the files are chosen, before any thread starts.
	 */
	private JComboBox comboDataType;
	
	public PanelFileSplit() {	
		
		//Input controls on the top
		Dimension btnSize260x25 = new Dimension( 260, 25 );		
		Dimension listSize600x200 = new Dimension( 600, 200 );
		
		JButton btnOpenFiles = new JButton("Open Files");
		btnOpenFiles.setPreferredSize( btnSize260x25 );
		btnOpenFiles.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent event ) { btnOpenFilesListener( event ); } } );
			
		JButton btnOpenDirectory = new JButton("Open Directory");
		btnOpenDirectory.setPreferredSize( btnSize260x25 );
		btnOpenDirectory.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent event ) { btnOpenDirectoryListener( event ); } } );
		
		JButton btnRefreshList = new JButton("Refresh");
		btnRefreshList.setPreferredSize( btnSize260x25 );
		// Repaints both lists so that entries added by the worker threads show up.
		btnRefreshList.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent event ) { list.updateUI(); list2.updateUI(); } } );
			
		comboDataType = new JComboBox( new Object[] { "Split large samples", "Split vectors into samples" } );
		comboDataType.setPreferredSize( new Dimension( 260, 20 ) );
	
		JLabel labelInfo = new JLabel("<html><body><p>This panel can split files which contain multiple samples or split vectors into samples. Multiple files can be selected with Ctrl or Shift. All files in a directory can be opened with the second button. Output directory is created for each file.</p></body></html>");
		labelInfo.setToolTipText("<html><body><p>This panel can split files which contain multiple samples or split vectors into samples. <br/>Multiple files can be selected with Ctrl or Shift. <br/>All files in a directory can be opened with the second button. <br/>Output directory is created for each file.</p></body></html>");
		labelInfo.setPreferredSize(new Dimension( 530, 50 ));
		labelInfo.setVerticalAlignment(JLabel.TOP);
		
		//Main content of the program
		listModel = new DefaultListModel();
		list = new JList(listModel);
		JScrollPane scrollList = new JScrollPane(list);
		scrollList.setPreferredSize( listSize600x200 );
		
		listModel2 = new DefaultListModel();
		list2 = new JList(listModel2);
		JScrollPane scrollList2 = new JScrollPane(list2);
		scrollList2.setPreferredSize( listSize600x200 );

		//Main panel
		JPanel panelSplit = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 10 ) );
		panelSplit.setBorder( javax.swing.BorderFactory.createTitledBorder( "Split Large Data Files" ));
		panelSplit.setPreferredSize(new Dimension( 640, 590 ));
		panelSplit.add( btnOpenFiles );
		panelSplit.add( comboDataType );
		panelSplit.add( btnOpenDirectory );
		panelSplit.add( btnRefreshList );
		panelSplit.add( labelInfo );	
		panelSplit.add( scrollList );
		panelSplit.add( scrollList2 );
		
		//Main container
		this.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 10 ) );
		this.add(panelSplit);
	
	}
	
	//Open files button
		private void btnOpenFilesListener( ActionEvent event ) {
			
			JFileChooser openFiles = new JFileChooser();
			openFiles.setMultiSelectionEnabled(true);
			openFiles.setCurrentDirectory( StaticFields.LastDir );
			if (openFiles.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION) {
				
				File[] fileList = openFiles.getSelectedFiles();
				
				if (fileList.length > 0) {
					// The first selected file becomes LastDir; JFileChooser opens the parent
					// directory when it is given a file rather than a directory.
					StaticFields.LastDir = fileList[0];
					
					for (int i=0; i<fileList.length; i++) {
						
						// One thread per file, named after the file, so several files are
						// processed at the same time; the mode is the same for the whole
						// selection.
						if (comboDataType.getSelectedIndex() == 0) {
							ProcessDataThread th = new ProcessDataThread( fileList[i] );
							new Thread(th, fileList[i].getName()).start();
						} else {
							ProcessVectorDataThread th = new ProcessVectorDataThread( fileList[i] );
							new Thread(th, fileList[i].getName()).start();
						}
						
					}

				}

			}
		
		}
		
		//Open directory button
		private void btnOpenDirectoryListener( ActionEvent event ) {
			
			JFileChooser openDirectory = new JFileChooser();
			openDirectory.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			openDirectory.setCurrentDirectory( StaticFields.LastDir );
			if (openDirectory.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION) {
				
				if (openDirectory.getSelectedFile().exists()) {
					
					// Only plain files directly inside the chosen directory are processed;
					// subdirectories are skipped, not searched.
					File[] fileList = openDirectory.getSelectedFile().listFiles();
					ArrayList<File> realFiles = new ArrayList<File>();
					
					if (fileList.length > 0) {
						
						for (int i=0; i<fileList.length; i++) {
							
							if (fileList[i].isFile()) {
								realFiles.add(fileList[i]);
							}
							
						}
						
						if (realFiles.size() > 0) {
							// LastDir changes only when at least one file was found.
							StaticFields.LastDir = openDirectory.getSelectedFile();
							
							for (int i=0; i<realFiles.size(); i++) {
								
								if (comboDataType.getSelectedIndex() == 0) {
									ProcessDataThread th = new ProcessDataThread( realFiles.get(i) );
									new Thread(th, realFiles.get(i).getName()).start();
								} else {
									ProcessVectorDataThread th = new ProcessVectorDataThread( realFiles.get(i) );
									new Thread(th, realFiles.get(i).getName()).start();
								}
								
							}							

						}
						
					}

				}

			}
			
		}
		
		//Builds the path of an output file and makes sure it stays inside the output directory
		private static String outputFileName( File dirName, String name ) throws IOException {
			// For example, dirName data_output and name GSM1 give data_output/GSM1.txt. Both paths
			// are made canonical, so a name such as ../other that resolves outside dirName, or one
			// that resolves to dirName itself, throws an IOException and nothing is written. The
			// path that is returned is the uncanonical string.
			String resultName = dirName+File.separator+name+".txt";
			File base = dirName.getCanonicalFile();
			File target = new File(resultName).getCanonicalFile();
			if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
				throw new IOException("Output file outside of output directory: " + name);
			}
			return resultName;
		}
		
		//Thread to split data for large samples
		private class ProcessDataThread implements Runnable {
			
			private File fileName;
			
			private ProcessDataThread( File fileName ) {
				this.fileName = fileName;
			}
			
			public void run() {
				
				try {
					String path = fileName.getPath();
					if (path.endsWith(".txt")) {
						path = path.substring(0, path.length()-4);
					}
					// A trailing .txt is dropped before _output is added, so a/b.txt gets the
					// directory a/b_output; if mkdir fails because the directory exists, that
					// directory is reused.
					File dirName = new File(path+"_output");
					dirName.mkdir();
					
					BufferedReader reader = new BufferedReader( new FileReader( fileName ) );
					String fileLine = reader.readLine();

					//Main loop
					String sampleName = "";
					String resultName = "";
					BufferedWriter writer = null;
					while (fileLine != null) {
							
						// A line starting with ^sample or ^SAMPLE closes the previous output file
						// and opens a new one; the header line itself then becomes the first line
						// of the new file.
						if (fileLine.startsWith("^sample") || fileLine.startsWith("^SAMPLE")) {
																				
							//Close previous sample file
							if (writer != null) {
								writer.flush();
								writer.close();
							}
							
							//Start new sample file
							sampleName = fileLine.split(" ")[2];	
							resultName = outputFileName(dirName, sampleName);
							// Passing false truncates any file of the same name left from an
							// earlier run.
							writer = new BufferedWriter( new FileWriter ( resultName , false ) );
							listModel2.addElement( resultName );

						} 
						
						//write current line; lines before the first sample header belong to no sample
						if (writer != null) {
							writer.write(fileLine);
							writer.newLine();
						}
		
						//read next line
						fileLine = reader.readLine();
						
					}
					
					//Close last sample
					if (writer != null) {
						writer.flush();
						writer.close();
					}

					reader.close();
					// The input file is listed only after all its samples are written and closed.
					listModel.addElement( fileName );				
				
				} catch ( IOException ex ) {
					// An error ends this file's thread and leaves only a log entry; output files
					// already written stay on disk.
					StaticFields.LogFile += "FileSplit: IOException: Could not read/write file " + fileName + "<br/>";
				} catch ( NullPointerException ex ) {
					StaticFields.LogFile += "FileSplit: NullPointerException: Could not read/write file " + fileName + "<br/>";
				}
				
			}
			
		}
		
		//Thread to split vectors into samples
		private class ProcessVectorDataThread implements Runnable {
			
			private File fileName;
			
			private ProcessVectorDataThread( File fileName ) {
				this.fileName = fileName;
			}
			
			public void run() {
				
				try {
					String path = fileName.getPath();
					if (path.endsWith(".txt")) {
						path = path.substring(0, path.length()-4);
					}
					// The output directory is named as in ProcessDataThread.
					File dirName = new File(path+"_output");
					dirName.mkdir();
					
					BufferedReader reader = new BufferedReader( new FileReader( fileName ) );
					
					String fileLine = reader.readLine();
					// Skips leading lines that start with #, ! or ^; the first other line decides
					// the separator and the number of columns.
					while (fileLine.startsWith("#") || fileLine.startsWith("!") || fileLine.startsWith("^")) {
						fileLine = reader.readLine();
					}
					
					// Tab is used unless the line has no tab but does have a comma.
					String separator = "\t";
					if (fileLine.contains("\t")) {
						separator = "\t";
					} else if (fileLine.contains(",")) {
						separator = ",";
					}
					// The limit -1 keeps trailing empty cells, so the cell count matches the real
					// column count.
					String[] firstLine = fileLine.split(separator, -1);
					
					// The first row is treated as names if it contains sample or gene in any case.
					// Otherwise any cell that parses as a float marks it as data, and a row with
					// no numeric cell counts as names. For example, gene,s1,s2 gives names, while
					// A1,0.5,0.7 gives data.
					boolean namesFirst = true;
					if (fileLine.toLowerCase().contains("sample") || fileLine.toLowerCase().contains("gene")) {
						namesFirst = true;
					} else {
						for (int i=0; i<firstLine.length; i++) {
							if (StaticFields.TryParseFloat(firstLine[i]) == true) {
								namesFirst = false;
								break;
							}
						}
					}
					
					// The first column holds the row IDs, so there is one name per remaining
					// column. A data first row gets the names sample0, sample1 and so on, and it
					// is kept as the first data row.
					String[] columnNames = new String[firstLine.length-1];
					ArrayList<String[]> dataLines = new ArrayList<String[]>();
					if (namesFirst == true) {
						for (int i=1; i<firstLine.length; i++) {
							columnNames[i-1] = firstLine[i];
						}
					} else {
						for (int i=0; i<firstLine.length-1; i++) {
							columnNames[i] = "sample"+i;
						}
						dataLines.add( firstLine );
					}
					
					fileLine = reader.readLine();
					while (fileLine != null) {
						// Blank lines are skipped. The limit -1 keeps empty last cells, so every row
						// keeps its columns.
						if (!fileLine.trim().isEmpty()) {
							dataLines.add( fileLine.split(separator, -1) );
						}
						fileLine = reader.readLine();
					}
					
					reader.close();
					// The input file is listed once it has been read, before any output is
					// written.
					listModel.addElement( fileName );				
					
					// Writes one output file per value column j, named after that column. Each
					// file holds a ^sample header, two # lines and an ID_REF/VALUE header line.
					// Then comes each row's ID and its cell in column j, joined by the input
					// separator.
					for (int j=1; j<firstLine.length; j++) {
						String resultName = outputFileName(dirName, columnNames[j-1]);
						BufferedWriter writer = new BufferedWriter( new FileWriter ( resultName , false ) );
						writer.write("^sample = "+columnNames[j-1]);
						writer.newLine();
						writer.write("#ID_REF = ");
						writer.newLine();
						writer.write("#VALUE = ");
						writer.newLine();
						writer.write("ID_REF"+separator+"VALUE");
						writer.newLine();
						for (int i=0; i<dataLines.size(); i++) {
							writer.write(dataLines.get(i)[0]+separator+dataLines.get(i)[j]);
							writer.newLine();
						}
						writer.flush();
						writer.close();
						listModel2.addElement( resultName );
					}
					
				} catch ( IOException ex ) {
					// An error ends this file's thread with a log entry; files already written for
					// earlier columns remain.
					StaticFields.LogFile += "FileSplit: IOException: Could not read/write file " + fileName + "<br/>";
				} catch ( NullPointerException ex ) {
					StaticFields.LogFile += "FileSplit: NullPointerException: Could not read/write file " + fileName + "<br/>";
				}
				
			}
			
		}

}
