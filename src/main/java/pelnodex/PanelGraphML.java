/*
 * Builds a Swing panel that loads a delimited text table, lets the user filter it and pick
 * columns, and writes the chosen rows as a GraphML graph for an external viewer. A file is read on
 * a background thread by ProcessDataThread, or rows are copied from StaticFields. Either way the
 * results land in _tableData, _tableColumns and _tableTypes, and then refreshTable builds the
 * table and fills the column combos. View Selection sets a row filter on the table's sorter.
 * Generate Graph then sorts by the metric, takes rows from that same sorter, makes nodes from the
 * two reference columns and an edge from each row, and writes them through graphAddNode and
 * graphAddEdge. The selection and generate panels stay disabled until refreshTable runs, which
 * keeps these steps in order.
 */
package pelnodex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

/**
 * Generates the graphml file that can be opened in yEd program. 
 * @see         PelnoDexTable
 */

public class PanelGraphML extends JPanel 
{
    /**
     * Cells of the loaded table, one Object[] per row, indexed by model row. Set by the loader's
     * event-thread callback or by the memory load, and read by refreshTable and graph generation.
     */
    private Object[][] _tableData;
    /**
     * Column names that findColumn matches against the combo selections, so the combos must hold
     * exactly these strings.
     */
    private String[] _tableColumns;
    /**
     * Per-column cell classes. refreshTable sends Float columns to the metric and rank combos and
     * String columns to the reference and display combos; Integer columns appear in none of them.
     */
    private Class<?> _tableTypes[];
    /**
     * Rebuilt by each refreshTable. Its model turns column names into indices, and its sorter
     * carries both the View Selection filter and the metric sort used to pick graph rows.
     */
    private PelnoDexTable table;
    private JScrollPane scrollTable;
    private JPanel panelImport;
    private JPanel panelSelect;
    private JPanel panelGenerate;
    private JComboBox comboSeparator;
    private JComboBox comboColumnNames;
    private JComboBox comboColumnTypes;
    private JComboBox comboMetric;
    private JComboBox comboRef1;
    private JComboBox comboRef2;
    private JComboBox comboRank;
    private JComboBox comboDisp1;
    private JComboBox comboDisp2;
    private JCheckBox checkShowRankColumn;
    private JCheckBox checkShowDisplayColumns;
    private JCheckBox checkShowEdgeLabel;
    private JCheckBox checkShowEdgeWidth;
    private JTextField textThreshold;
    private JTextField textReference;
    private JTextField textRowsInSelection;
    /**
     * Row limit for the graph. Empty or non-integer text means no limit.
     */
    private JTextField textMostPairs;
    private JButton btnLoadDataFromMemory;
    private JButton btnEdgeLineNegativeColor;
    /**
     * Set by Generate Graph after the extension is added, and reused by Open the Last Graph; null
     * until a graph has been written.
     */
    private File fileNameSave = null; //graphml file
    /**
     * Stays null until an existing file is picked. Once set, Generate Graph reads node labels from
     * this file instead of from the display columns while the display option is ticked.
     */
    private File fileNameGenes = null; //annotations
    /**
     * Kept as text with a leading # because it is written unchanged into the edge color attribute.
     * It starts equal to the color button's label and red background.
     */
    private String edgeLineNegativeColor = "#FF0000"; //edge line color for negative values
    
    /**
     * Constructor. Generates all GUI components and sets their properties. 
     */
    public PanelGraphML()
    {
        //Set dimensions for several widely used controls
        Dimension labelSize100x20 = new Dimension(100, 20);
        Dimension labelSize200x20 = new Dimension(200, 20);
        Dimension labelSize290x20 = new Dimension(290, 20);
        Dimension btnSize150x25 = new Dimension(150, 25);
        Dimension btnSize260x25 = new Dimension(260, 25);
        Dimension btnSize310x25 = new Dimension(310, 25);
        Dimension comboSize150x20 = new Dimension(150, 20);
        
        //The parameter panel for loading the data file
        //Column Separator label
        JLabel labelSeparator = new JLabel("Column separator is");
        labelSeparator.setToolTipText("Column separator is");
        labelSeparator.setPreferredSize(labelSize100x20);
        
        //Column Names label
        JLabel labelColumnNames = new JLabel("Column names are");
        labelColumnNames.setToolTipText("Column names are");
        labelColumnNames.setPreferredSize(labelSize100x20);
        
        //Column Types label
        JLabel labelColumnTypes = new JLabel("Column types are");
        labelColumnTypes.setToolTipText("Column types are");
        labelColumnTypes.setPreferredSize(labelSize100x20);
 
        // The loader reads the selected index, not the text: 0 detects the separator, 1 keeps tab
        // and 2 forces comma. The item order must therefore stay as built.
        comboSeparator = new JComboBox(new Object[]{"automatically detected", "tab \\t", "comma ,"});
        comboSeparator.setPreferredSize(comboSize150x20);
        
        // By index: 0 guesses whether the first line holds names, 1 always takes it as names, 2
        // takes it as data and generates names.
        comboColumnNames = new JComboBox(new Object[]{"automatically detected", "at first row", "not present"});
        comboColumnNames.setPreferredSize(comboSize150x20);
        
        // By index: 0 scans all rows, 1 uses only the first data row, 2 makes every column a
        // String.
        comboColumnTypes = new JComboBox(new Object[]{"automatically detected", "detected from first line", "not detected"});
        comboColumnTypes.setPreferredSize(comboSize150x20);
        
        //Navigate to the data file
        JButton btnOpenFile = new JButton("Open File");
        btnOpenFile.setPreferredSize(btnSize260x25);
        btnOpenFile.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnOpenFileListener(actionEvent);
            }
        });
        
        //Panel with data file options
        panelImport = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        panelImport.setBorder(BorderFactory.createTitledBorder("Import Options"));
        panelImport.setPreferredSize(new Dimension(290, 160));
        panelImport.add(labelSeparator);
        panelImport.add(comboSeparator);
        panelImport.add(labelColumnNames);
        panelImport.add(comboColumnNames);
        panelImport.add(labelColumnTypes);
        panelImport.add(comboColumnTypes);
        panelImport.add(btnOpenFile);
        
        JLabel labelMetric = new JLabel("Metric");
        labelMetric.setToolTipText("Metric (Float)");
        labelMetric.setPreferredSize(labelSize100x20);
        
        JLabel labelRef1 = new JLabel("ID Reference 1");
        labelRef1.setToolTipText("ID Reference 1 (String)");
        labelRef1.setPreferredSize(labelSize100x20);
        
        JLabel labelRef2 = new JLabel("ID Reference 2");
        labelRef2.setToolTipText("ID Reference 2 (String)");
        labelRef2.setPreferredSize(labelSize100x20);
        
        comboMetric = new JComboBox();
        comboMetric.setPreferredSize(comboSize150x20);
        
        comboRef1 = new JComboBox();
        comboRef1.setPreferredSize(comboSize150x20);
        
        comboRef2 = new JComboBox();
        comboRef2.setPreferredSize(comboSize150x20);
        
        JLabel labelThreshold = new JLabel("Set threshold value on selected metric");
        labelThreshold.setToolTipText("Set threshold value on selected metric");
        labelThreshold.setPreferredSize(labelSize200x20);
        
        JLabel labelReference = new JLabel("Show only pairs with this ID Reference");
        labelReference.setToolTipText("Show only pairs with this ID Reference");
        labelReference.setPreferredSize(labelSize200x20);
        
        JLabel labelRowsInSelection = new JLabel("Rows in selection");
        labelRowsInSelection.setToolTipText("Rows in selection");
        labelRowsInSelection.setPreferredSize(labelSize200x20);
        
        textThreshold = new JTextField();
        textThreshold.setPreferredSize(labelSize100x20);
        
        textReference = new JTextField();
        textReference.setPreferredSize(labelSize100x20);
                
        textRowsInSelection = new JTextField();
        textRowsInSelection.setPreferredSize(labelSize100x20);
        // Read-only. It shows the total row count after a load and the filtered count after View
        // Selection.
        textRowsInSelection.setEditable(false);
        
        //Load data held in memory to be used
        btnLoadDataFromMemory = new JButton("Load Data from Memory");
        btnLoadDataFromMemory.setPreferredSize(btnSize260x25);
        btnLoadDataFromMemory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                btnLoadDataFromMemoryListener(actionEvent);
            }
        });
        
        //View data in the table
        JButton btnViewSelection = new JButton("View Selection");
        btnViewSelection.setPreferredSize(btnSize310x25);
        btnViewSelection.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnViewSelectionListener(actionEvent);
            }
        });
        
        //Select panel with options for choosing specific rows of the data
        panelSelect = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        panelSelect.setBorder(BorderFactory.createTitledBorder("Selection Options"));
        panelSelect.setPreferredSize(new Dimension(620, 160));
        panelSelect.add(labelMetric);
        panelSelect.add(comboMetric);
        panelSelect.add(labelThreshold);
        panelSelect.add(textThreshold);
        panelSelect.add(labelRef1);
        panelSelect.add(comboRef1);
        panelSelect.add(labelReference);
        panelSelect.add(textReference);
        panelSelect.add(labelRef2);
        panelSelect.add(comboRef2);
        panelSelect.add(labelRowsInSelection);
        panelSelect.add(textRowsInSelection);
        panelSelect.add(btnLoadDataFromMemory);
        panelSelect.add(btnViewSelection);
        
        JLabel labelRank = new JLabel("Rank Column");
        labelRank.setToolTipText("Rank Column (Float)");
        labelRank.setPreferredSize(labelSize100x20);
        
        JLabel labelDisp1 = new JLabel("Display Column 1");
        labelDisp1.setToolTipText("Display Column 1 (String)");
        labelDisp1.setPreferredSize(labelSize100x20);
        
        JLabel labelDisp2 = new JLabel("Display Column 2");
        labelDisp2.setToolTipText("Display Column 2 (String)");
        labelDisp2.setPreferredSize(labelSize100x20);
        
        comboRank = new JComboBox();
        comboRank.setPreferredSize(comboSize150x20);
        
        comboDisp1 = new JComboBox();
        comboDisp1.setPreferredSize(comboSize150x20);
        
        comboDisp2 = new JComboBox();
        comboDisp2.setPreferredSize(comboSize150x20);
        
        checkShowRankColumn = new JCheckBox("Add the Rank Column next to Metric in the graph");
        checkShowRankColumn.setToolTipText("Add the Rank Column next to Metric in the graph");
        checkShowRankColumn.setPreferredSize(labelSize290x20);
        
        checkShowDisplayColumns = new JCheckBox("Add the Display Columns next to ID References");
        checkShowDisplayColumns.setToolTipText("Add the Display Columns next to ID References");
        checkShowDisplayColumns.setPreferredSize(labelSize290x20);
        
        checkShowEdgeLabel = new JCheckBox("Add the selected Metric values as edge labels");
        checkShowEdgeLabel.setToolTipText("Add the selected Metric values as edge labels");
        checkShowEdgeLabel.setPreferredSize(labelSize290x20);
        // Edge labels and width scaling start on. Rank text is added to an edge only while edge
        // labels are also on.
        checkShowEdgeLabel.setSelected(true);
        
        checkShowEdgeWidth = new JCheckBox("Add different thickness of edges based on Metric");
        checkShowEdgeWidth.setToolTipText("Add different thickness of edges based on Metric values");
        checkShowEdgeWidth.setPreferredSize(labelSize290x20);
        checkShowEdgeWidth.setSelected(true);
        
        JLabel labelMostPairs = new JLabel("Take only this most correlated pairs");
        labelMostPairs.setToolTipText("Take only this most correlated pairs on selected metric");
        labelMostPairs.setPreferredSize(labelSize200x20);
        
        JLabel labelEdgeLineNegativeColor = new JLabel("Edge color for negative metric values");
        labelEdgeLineNegativeColor.setToolTipText("Edge color for negative metric values");
        labelEdgeLineNegativeColor.setPreferredSize(labelSize200x20);
        
        textMostPairs = new JTextField();
        textMostPairs.setPreferredSize(labelSize100x20);
        
        // The text and red background match the initial edgeLineNegativeColor, so the button shows
        // the color in use until another is picked.
        btnEdgeLineNegativeColor = new JButton("#FF0000");
        btnEdgeLineNegativeColor.setPreferredSize(labelSize100x20);
        btnEdgeLineNegativeColor.setBackground(Color.RED);
        btnEdgeLineNegativeColor.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnEdgeNegativeColorListener(actionEvent);
            }
        });
                        
        //Load file with gene symbols for each annotation
        JButton btnLoadGeneSymbols = new JButton("Load Affy GeneChip Annotations");
        btnLoadGeneSymbols.setPreferredSize(btnSize260x25);
        btnLoadGeneSymbols.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnLoadGeneSymbolsListener(actionEvent);
            }
        });
             
        //Generate graphML file
        JButton btnGenerateGraph = new JButton("Generate Graph");
        btnGenerateGraph.setPreferredSize(btnSize310x25);
        btnGenerateGraph.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnGenerateGraphListener(actionEvent);
            }
        });
        
        //Generate panel with options for choosing the graph elements
        panelGenerate = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        panelGenerate.setBorder(BorderFactory.createTitledBorder("Generate Options"));
        panelGenerate.setPreferredSize(new Dimension(920, 160));
        panelGenerate.add(labelRank);
        panelGenerate.add(comboRank);
        panelGenerate.add(checkShowRankColumn);        
        panelGenerate.add(labelMostPairs);
        panelGenerate.add(textMostPairs);        
        panelGenerate.add(labelDisp1);
        panelGenerate.add(comboDisp1);
        panelGenerate.add(checkShowDisplayColumns);        
        panelGenerate.add(labelEdgeLineNegativeColor);
        panelGenerate.add(btnEdgeLineNegativeColor);        
        panelGenerate.add(labelDisp2);
        panelGenerate.add(comboDisp2);
        panelGenerate.add(checkShowEdgeLabel);
        //empty row
        panelGenerate.add(Box.createRigidArea(labelSize290x20));   
        panelGenerate.add(btnLoadGeneSymbols);
        panelGenerate.add(checkShowEdgeWidth);        
        panelGenerate.add(btnGenerateGraph);
                
        //future options
        JButton btnNodeSizeOptions = new JButton("Node Size Options");
        btnNodeSizeOptions.setPreferredSize(btnSize150x25);
        btnNodeSizeOptions.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnNextVersionListener(actionEvent);
            }
        });
        
        //future options
        JButton btnVisualStyles = new JButton("Visual Styles");
        btnVisualStyles.setPreferredSize(btnSize150x25);
        btnVisualStyles.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnNextVersionListener(actionEvent);
            }
        });
        
        //future options
        JButton btnVisualStylesFile = new JButton("Visual Styles from File");
        btnVisualStylesFile.setPreferredSize(btnSize150x25);
        btnVisualStylesFile.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnNextVersionListener(actionEvent);
            }
        });
        
        //future options
        JButton btnViewStatistics = new JButton("View Statistics");
        btnViewStatistics.setPreferredSize(btnSize150x25);
        btnViewStatistics.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnNextVersionListener(actionEvent);
            }
        });
        
        //open the last generated graph in yEd
        JButton btnOpenLastGraph = new JButton("Open the Last Graph");
        btnOpenLastGraph.setPreferredSize(btnSize150x25);
        btnOpenLastGraph.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                btnOpenLastGraphListener(actionEvent);
            }
        });
        
        //Panel with additional options
        JPanel panelAdditionalOptions = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panelAdditionalOptions.setBorder(BorderFactory.createTitledBorder("Additional Options"));
        panelAdditionalOptions.setPreferredSize(new Dimension(180, 180));
        panelAdditionalOptions.add(btnNodeSizeOptions);
        panelAdditionalOptions.add(btnVisualStyles);
        panelAdditionalOptions.add(btnVisualStylesFile);
        panelAdditionalOptions.add(btnViewStatistics);
        panelAdditionalOptions.add(btnOpenLastGraph);
        
        //The main panel enclosing the elements together and set the layout manager
        JPanel panelGraphML = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        panelGraphML.setMinimumSize(new Dimension(900, 345));
        panelGraphML.setPreferredSize(new Dimension(900, 345));
        panelGraphML.add(panelImport);
        panelGraphML.add(panelSelect);
        panelGraphML.add(panelGenerate);
        
        //set listeners for showing the main panels
        JButton btnMainOptions = new JButton("Main Options");
        btnMainOptions.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                // Hiding the option panels lets the table in the center take the freed height,
                // since BorderLayout gives no space to an invisible component.
                if (panelGraphML.isVisible())
                    panelGraphML.setVisible(false);
                else
                    panelGraphML.setVisible(true);
            }
        });
        
        JButton btnAdditionalOptions = new JButton("Additional Options");
        btnAdditionalOptions.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {
                // Same toggle for the east panel; while it is hidden the table also gets its
                // width.
                if (panelAdditionalOptions.isVisible())
                    panelAdditionalOptions.setVisible(false);
                else
                    panelAdditionalOptions.setVisible(true);
            }
        });
               
        //south panel with buttons to switch between main panels
        JPanel panelWindows = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panelWindows.add(btnMainOptions);
        panelWindows.add(btnAdditionalOptions);
        
        //initialize the scroll pane for the data table
        scrollTable = new JScrollPane();
        
        //disable panels
        enablePanel(panelSelect, false);
        enablePanel(panelGenerate, false);
        btnLoadDataFromMemory.setEnabled(true);
        // The additional options panel and the button that toggles it both start hidden.
        panelAdditionalOptions.setVisible(false);
        btnAdditionalOptions.setVisible(false);
        
        // Option panels go north, the table fills the center, the extra buttons go east and the
        // panel toggles go south.
        setLayout(new BorderLayout(5, 5));
        add(panelGraphML, BorderLayout.NORTH);
        add(scrollTable, BorderLayout.CENTER);
        add(panelAdditionalOptions, BorderLayout.EAST);
        add(panelWindows, BorderLayout.SOUTH);
    }
    
    /**
     * Enables or disables all direct components of the chosen panel
     * @param   panel  panel to be enabled or disabled
     * @param   state  enable(true) or disable(false)
     */
    private void enablePanel(JPanel panel, boolean state)
    {
        // Only direct children change, labels included. Components inside nested containers keep
        // their own state.
        Component[] compArray = panel.getComponents();
        
        for (int i=0; i < compArray.length; i++)
            compArray[i].setEnabled(state);
    }
           
    /**
     * Button action listener it displays FileChooser to select the text file
     * @param   aeButton  ActionEvent Object pointer
     */
    private void btnOpenFileListener(ActionEvent aeButton) 
    {
        //select the file
        JFileChooser openFile = new JFileChooser();
        openFile.setMultiSelectionEnabled(false);
        // JFileChooser opens the parent directory when it is given a file rather than a directory,
        // so the last chosen file works as the start point.
        openFile.setCurrentDirectory(StaticFields.LastDir);
        if (openFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // The chosen file also becomes LastDir for the next chooser anywhere that reads
            // StaticFields.LastDir.
            if (openFile.getSelectedFile().exists())
            {
                StaticFields.LastDir = openFile.getSelectedFile();
                // Parsing runs on a separate thread named after the file so a large file doesn't
                // block the window. Results come back through invokeLater in run.
                ProcessDataThread worker = new ProcessDataThread(openFile.getSelectedFile());
                new Thread(worker, openFile.getSelectedFile().getName()).start();
            }
        }
    }
    
    /**
     * Load the text file in thread and display it in table
     */
    private class ProcessDataThread implements Runnable
    {
        /**
         * Text file parsed by run; set once by the constructor.
         */
        private File fileName;
    
        private ProcessDataThread(File fileName) 
        {
            this.fileName = fileName;
        }
        
        /**
         * Reads the file into string rows, decides the column names and types, converts the cells,
         * and hands the finished arrays to the event thread. Each expected failure is logged to
         * StaticFields.LogFile instead of shown.
         */
        public void run()
        {
            try
            {            
                BufferedReader reader = new BufferedReader(new FileReader(fileName));
                // readLine returns null for an empty file. The comment-skip loop then throws
                // NullPointerException, which is logged as no data; the same happens when every
                // line starts with #, ! or ^.
                String fileLine = reader.readLine();

                //annotations bypass
                while (fileLine.startsWith("#") || fileLine.startsWith("!") || fileLine.startsWith("^"))
                    fileLine = reader.readLine();
                
                //choose separator type
                String separator = "\t";
                // Auto mode checks the first non-comment line: tab if it contains one, otherwise
                // comma, otherwise the tab default. Index 1 keeps the tab default.
                if (comboSeparator.getSelectedIndex() == 0)
                {
                    if (fileLine.contains("\t"))
                        separator = "\t";
                    else if (fileLine.contains(","))
                        separator = ",";
                }
                else if (comboSeparator.getSelectedIndex() == 2)
                {                    
                    separator = ",";
                }
                
                // split takes a regex. Both separators are literal here, and the limit -1 keeps
                // trailing empty fields, so a row ending with empty cells keeps its columns.
                String[] firstLine = fileLine.split(separator, -1);
                // Sized from the first line, so every naming mode gives one name per field of that
                // line.
                String[] columnNames = new String[firstLine.length];
                ArrayList<String[]> dataLines = new ArrayList<String[]>();
                
                // In auto mode, ID or id anywhere in the line marks it as a header, even inside a
                // longer word. Otherwise a single field that parses as a float makes it data.
                // Example: a,b,0.5 has no ID and 0.5 parses, so the names become Column0 to
                // Column2 and the line is kept as the first data row. A line of text fields only
                // is taken as names.
                if (comboColumnNames.getSelectedIndex() == 0)
                {
                    //detect if first row contains names
                    boolean namesFirst = true;
                    if (fileLine.contains("ID") || fileLine.contains("id"))
                    {
                        namesFirst = true;
                    }
                    else
                    {
                        for (int i=0; i<firstLine.length; i++)
                        {
                            if (StaticFields.TryParseFloat(firstLine[i]))
                            {
                                namesFirst = false;
                                break;
                            }
                        }
                    }

                    if (namesFirst)
                    {
                        for (int i=0; i<firstLine.length; i++)
                        {
                            columnNames[i] = firstLine[i];
                        }
                    }
                    else
                    {
                        for (int i=0; i<firstLine.length; i++)
                        {
                            columnNames[i] = "Column" + i;
                        }
                        
                        // The line is data, so it is added before the rest of the lines to keep
                        // file order.
                        dataLines.add(firstLine);
                    }
                }
                else if (comboColumnNames.getSelectedIndex() == 1)
                {
                    // Forced header. The line is never added as data, even if it holds numbers.
                    for (int i=0; i<firstLine.length; i++)
                    {
                        columnNames[i] = firstLine[i];
                    }
                }
                else if (comboColumnNames.getSelectedIndex() == 2)
                {
                    // Forced data. The names are generated as Column0, Column1 and so on.
                    for (int i=0; i<firstLine.length; i++)
                    {
                        columnNames[i] = "Column" + i;
                    }
                    
                    dataLines.add(firstLine);
                }
                
                // Moves past the first line in every mode, since that line was already stored as
                // names or added as data.
                fileLine = reader.readLine();

                while (fileLine != null)
                {
                    //blank lines are skipped
                    if (!fileLine.trim().isEmpty())
                        dataLines.add(fileLine.split(separator, -1));
                    fileLine = reader.readLine();
                }

                reader.close();

                // Throws IndexOutOfBoundsException if the file has no data lines after the header,
                // which is logged. The first data row sets the column count for the whole table.
                String[] dataLine = dataLines.get(0);
                // Sized from the first data row, which sets the column count for the whole table.
                Class<?>[] columnTypes = new Class<?>[dataLine.length];
                
                // The mode decides the types; the conversion loop below then relies on every cell
                // of a typed column parsing as that type.
                if (comboColumnTypes.getSelectedIndex() == 0)
                {
                    columnTypes = tableGetColumnTypes(dataLines);
                }
                else if (comboColumnTypes.getSelectedIndex() == 1)
                {
                    //detection for column types
                    for (int i=0; i<dataLine.length; i++)
                    {
                        // Types come from the first data row only. A later cell that doesn't parse
                        // as its column's type throws NumberFormatException, which is logged.
                        columnTypes[i] = getObjectType(dataLine[i]);
                    }
                }
                else if (comboColumnTypes.getSelectedIndex() == 2)
                {
                    for (int i=0; i<dataLine.length; i++)
                    {
                        columnTypes[i] = String.class;
                    }
                }
  
                // The width comes from the first data row. A shorter later row throws on the
                // missing index and is logged as inconsistent columns; fields beyond this width
                // are dropped.
                Object[][] dataTable = new Object[dataLines.size()][dataLine.length];

                //load the table data
                for (int i=0; i<dataLines.size(); i++)
                {
                    for (int j=0; j<dataLine.length; j++)
                    {
                        if (columnTypes[j] == Integer.class)
                        {
                            dataTable[i][j] = Integer.parseInt(dataLines.get(i)[j]);
                        }
                        else if (columnTypes[j] == Float.class)
                        {
                            dataTable[i][j] = Float.parseFloat(dataLines.get(i)[j]);
                        }
                        else
                        {
                            dataTable[i][j] = dataLines.get(i)[j];
                        }
                    }
                }
                
                // The anonymous Runnable below can capture only effectively final locals, and
                // columnTypes is reassigned above, so a final copy is needed.
                final Class<?>[] tableTypes = columnTypes;
                
                // The table and its controls are set on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The fields are written only on the event thread, the same thread that
                        // reads them in refreshTable and the button handlers.
                        _tableData = dataTable;
                        _tableColumns = columnNames;
                        _tableTypes = tableTypes;
                        refreshTable();
                    }
                });
            }
            catch (IndexOutOfBoundsException ex)
            {
                // ArrayIndexOutOfBoundsException from a short row lands here, and so does a file
                // with no data lines, through dataLines.get(0).
                StaticFields.LogFile += "GraphML: IndexOutOfBoundsException: Columns are not consistent in the file " + fileName + "<br/>";
            }
            catch (NumberFormatException ex)
            {
                StaticFields.LogFile += "GraphML: NumberFormatException: There are illegal characters in the file " + fileName + "<br/>";
            }
            catch (IOException ex)
            {
                StaticFields.LogFile += "GraphML: IOException: Could not read file " + fileName + "<br/>";
            }
            catch (NullPointerException ex)
            {
                // Reached when the file ends during the comment skip, for example an empty file.
                StaticFields.LogFile += "GraphML: NullPointerException: No data in the file " + fileName + "<br/>";
            }
            catch (OutOfMemoryError err)
            {
                // After the dialog the process ends with exit status 64.
                err.printStackTrace();
                JOptionPane.showMessageDialog(null, "<html><body><p>Out of memory. <br/>Start from the command line like this: <br/>java -Xms512m -Xmx1g -jar PelnoDex.jar <br/>Program terminated.</p></body></html>", "Critical error", JOptionPane.ERROR_MESSAGE);
                System.exit(64); 
            }
        }
        
        /**
        * Determines the column types for the data table depending on the its contents
        * @param    dataLines ArrayList<String[]> with splitted pieces of data lines
        * @return   Class<?>[] of column types
        */
        private Class<?>[] tableGetColumnTypes(ArrayList<String[]> dataLines)
        {
            // dataLines holds at least one row here, because run has already read dataLines.get(0)
            // before calling.
            String[] line = dataLines.get(0);
            //init column types
            Class<?>[] columnTypes = new Class<?>[line.length];

            //init column types
            for (int i=0; i<line.length; i++)
            {
                // First guess per column, taken from the first data row.
                columnTypes[i] = getObjectType(line[i]);
            }

            for (int i=0; i<line.length; i++) //cycle through columns
            {
                // A column the first row already typed as String is not scanned further.
                if (columnTypes[i] != String.class)
                {
                    // Every row is checked, the first one included. A row shorter than this column
                    // index throws ArrayIndexOutOfBoundsException, which run logs.
                    for (int j=0; j<dataLines.size(); j++) //cycle through rows
                    {
                        Class<?> cellClass = getObjectType(dataLines.get(j)[i]);

                        // A String or Float cell that differs from the current type replaces it,
                        // while an Integer cell never changes it. Example: cells 3, 4.5 and 7 go
                        // from Integer to Float and stay Float; cells 3 and n/a give String.
                        if (columnTypes[i] != cellClass)
                        {
                            if (cellClass == String.class)
                                columnTypes[i] = String.class;
                            else if (cellClass == Float.class)
                                columnTypes[i] = Float.class;
                        }
                    }
                }
            }

            return columnTypes;
        }
        
        /**
        * Determines the object class for the data table cell
        * @param    str  String data cell
        * @return   Class<?> of the Object
        */
        private Class<?> getObjectType(String str)
        {           
            // Integer is tried first, so a whole number such as 42 becomes Integer and 42.5
            // becomes Float. What each check accepts is decided by StaticFields.
            if (StaticFields.TryParseInteger(str))
            {
                return Integer.class;
            }
            else if (StaticFields.TryParseFloat(str))
            {
                return Float.class;
            }
            else
            {
                return String.class;
            }
        }
    }
    
    /**
    * Builds the custom table class from internal data
    * and updates all dependent controls
    */
    private void refreshTable()
    {        
        //build custom table
        table = new PelnoDexTable(_tableData, _tableColumns, _tableTypes, true);
        // Replacing the viewport view drops any earlier table, along with its filter and sort.
        scrollTable.setViewportView(table);
        // Starts as the full row count; View Selection later replaces it with the filtered count.
        textRowsInSelection.setText(String.valueOf(_tableData.length));
        
        // Disabling the import controls and the memory button stops further loads through them, so
        // the combo items appended below aren't added a second time.
        enablePanel(panelImport, false);
        enablePanel(panelSelect, true);
        enablePanel(panelGenerate, true);
        btnLoadDataFromMemory.setEnabled(false);
                   
        //populating controls
        for (int i=0; i<_tableColumns.length; i++)
        {
            // Float columns can serve as metric or rank and String columns as references or
            // display text. Generate Graph casts cells to these classes, so the combos must offer
            // only matching columns.
            if (_tableTypes[i] == Float.class)
            {
                comboMetric.addItem(_tableColumns[i]);
                comboRank.addItem(_tableColumns[i]);
            }
            else if (_tableTypes[i] == String.class)
            {
                comboRef1.addItem(_tableColumns[i]);
                comboRef2.addItem(_tableColumns[i]);
                comboDisp1.addItem(_tableColumns[i]);
                comboDisp2.addItem(_tableColumns[i]);
            }
        }
    }
        
    /**
    * Transfer the data file from the main memory
    * @param    aeButton ActionEvent Object pointer
    */
    private void btnLoadDataFromMemoryListener(ActionEvent aeButton)
    {
        // Does nothing when StaticFields holds no rows, so the panels stay as they were.
        if (StaticFields.TableData.size() > 0)
        {
            // The names and types arrays are the same objects StaticFields holds; only the cell
            // rows are copied below.
            _tableColumns = StaticFields.TableColumns;
            _tableTypes = StaticFields.TableTypes;
            // Each row is copied into an array 18 cells wide. A row with fewer values leaves its
            // trailing cells null, and a row may hold at most 18 values or the copy throws
            // ArrayIndexOutOfBoundsException.
            _tableData = new Object[StaticFields.TableData.size()][18]; //fixed number of 18 columns

            for (int i=0; i<StaticFields.TableData.size(); i++)
            {
                ArrayList<Object> row = StaticFields.TableData.get(i);

                for (int j=0; j<row.size(); j++)
                    _tableData[i][j] = row.get(j);
            }
        }
        else
        {
            return;
        }
        
        refreshTable();        
    }
    
    /**
    * View the selection data table
    * @param    aeButton ActionEvent Object pointer
    */
    private void btnViewSelectionListener(ActionEvent aeButton)
    {
        // Collects zero or one metric filter plus the reference filter, which are combined with
        // AND.
        ArrayList< RowFilter<Object, Object> > filters = new ArrayList< RowFilter<Object, Object> >();
        
        //Get column index for metric and references
        int metric = table.getPelnoDexTableModel().findColumn((String)comboMetric.getSelectedItem());
        int ref1 = table.getPelnoDexTableModel().findColumn((String)comboRef1.getSelectedItem());
        int ref2 = table.getPelnoDexTableModel().findColumn((String)comboRef2.getSelectedItem());
        
        // The reference text is a regular expression matched by find against both reference
        // columns, so a row passes when either column contains a match, case-sensitive. Empty text
        // matches every row.
        try 
        {
            // An empty or non-numeric threshold adds no metric filter. AFTER keeps values strictly
            // greater, so with threshold 0.8 a row at exactly 0.8 is hidden.
            if (StaticFields.TryParseFloat(textThreshold.getText()))
                //keep only rows whose metric is above the threshold
                filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.AFTER, Float.parseFloat(textThreshold.getText()), metric));
            //filter with regular expression - select rows matching an expression
            filters.add(RowFilter.regexFilter(textReference.getText(), ref1, ref2)); //case sensitive
        } 
        catch (PatternSyntaxException ex) 
        {
            // An invalid pattern leaves the previous filter and the row count unchanged.
            return;
        }

        // A row shows only when every collected filter accepts it.
        RowFilter<Object, Object> tableFilter = RowFilter.andFilter(filters);
        //set the filter to the sorter
        table.getPelnoDexTableSorter().setRowFilter(tableFilter);
        
        // The count of rows the sorter now shows. Generate Graph later draws its rows from this
        // same filtered sorter.
        textRowsInSelection.setText(String.valueOf(table.getPelnoDexTableSorter().getViewRowCount()));
    }
    
    /**
    * Loads file with the data annotation
    * @param    aeButton ActionEvent Object pointer
    */
    private void btnLoadGeneSymbolsListener(ActionEvent aeButton) 
    {
        JFileChooser openFile = new JFileChooser();
        openFile.setMultiSelectionEnabled(false);
        openFile.setCurrentDirectory(StaticFields.LastDir);
        if (openFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            if (openFile.getSelectedFile().exists())
            {
                // The labels file is only remembered here; it is read when the graph is generated.
                fileNameGenes = openFile.getSelectedFile();
                StaticFields.LastDir = openFile.getSelectedFile();
            }
            
            // These steps run for any approved choice. For a path that doesn't exist,
            // fileNameGenes keeps its earlier value.
            comboDisp1.setEnabled(false);
            comboDisp2.setEnabled(false);
            // Ticking the display option is what makes Generate Graph read the labels file and put
            // the labels on the nodes.
            checkShowDisplayColumns.setSelected(true);
            JOptionPane.showMessageDialog(null, "Affymetrix annotations will be loaded on Generate Graph.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
    * Displays color chooser to select the edge line color for the negative metric values
    * @param    aeButton ActionEvent Object pointer
    */
    private void btnEdgeNegativeColorListener(ActionEvent aeButton)
    {
        // Cancel returns null, which leaves the current color unchanged.
        Color colorRGB = JColorChooser.showDialog(null, "Select color", btnEdgeLineNegativeColor.getBackground());
        
        if (colorRGB != null)
        {
            // getRGB packs alpha into the top byte, so with full alpha the hex text has eight
            // digits, and dropping the first two keeps RRGGBB. Example: pure red gives ffff0000,
            // upper-cased to FFFF0000, then #FF0000.
            String result = "#" + (Integer.toHexString(colorRGB.getRGB()).toUpperCase()).substring(2);
            edgeLineNegativeColor = result;
            btnEdgeLineNegativeColor.setText(result);
            btnEdgeLineNegativeColor.setBackground(colorRGB);
        }
    }
    
    /**
    * For the next version announcement message
    * @param    aeButton ActionEvent Object pointer
    */
    private void btnNextVersionListener(ActionEvent aeButton)
    {
        // Shared by the four placeholder buttons in the additional options panel.
        JOptionPane.showMessageDialog(null, "This will be available in the next version.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
    * Open the last saved graphml file in yEd
    * @param    aeButton ActionEvent Object pointer
    */
    private void btnOpenLastGraphListener(ActionEvent aeButton)
    {
        try 
        {
            // Nothing happens until Generate Graph has set fileNameSave in this panel.
            if (fileNameSave != null)
            {
                // The viewer program comes from the path_to_yed configuration entry, with the
                // graph path as its only argument. The process is started but not waited for.
                ProcessBuilder builder = new ProcessBuilder(StaticFields.Config.get("path_to_yed"), fileNameSave.getPath());
                builder.start();
            }
        } 
        catch (IOException ex) 
        {
            StaticFields.LogFile += "GraphML: IOException: " + ex.getMessage() + "<br/>";
        }
        catch (NullPointerException ex)
        {
            // A missing configuration entry leaves a null program name, which ProcessBuilder.start
            // rejects with NullPointerException.
            StaticFields.LogFile += "GraphML: NullPointerException: Failed to get property 'path_to_yed' <br/>";
        }
    }
    
    /**
    * Button action listener to builds the graph from selected data and save it
    * @param    aeButton ActionEvent Object pointer
    */
    private void btnGenerateGraphListener(ActionEvent aeButton)
    {
        //select file to save
        JFileChooser saveFile = new JFileChooser();
        saveFile.setMultiSelectionEnabled(false);
        saveFile.setCurrentDirectory(StaticFields.LastDir);
        // Cancelling the save dialog stops before anything is generated.
        if (saveFile.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return; 
        
        fileNameSave = saveFile.getSelectedFile();
        String fileNameSaveStr = saveFile.getSelectedFile().getPath();
        // The extension is appended when missing, so choosing out.xml writes out.xml.graphml, and
        // fileNameSave is replaced to match.
        if (!fileNameSaveStr.endsWith(".graphml"))
        {
            fileNameSaveStr += ".graphml";
            fileNameSave = new File(fileNameSaveStr);
        }
        // The directory of the saved file becomes the start directory for later choosers.
        StaticFields.LastDir = saveFile.getSelectedFile().getParentFile();
        
        //START GRAPH GENERATION
        //Random number generator
        Random random = new Random(325354);
        // Node positions come from the generator above, whose fixed seed gives the same layout for
        // the same node list on every run. These style values are used for every node and edge.
        String nodeShapeType = "ellipse"; //ellipse, diamond, ellipse ...
        String nodeFillColor = "#FFCC00";
        String edgeLineStyle = "line";
        String edgeLineWidth = "1.0";
        String edgeLineColor = "#000000";
        
        // Zero, also used when the text isn't an integer, means every shown row is taken.
        int mostPairs = 0;
        if (StaticFields.TryParseInteger(textMostPairs.getText()))
            mostPairs = Integer.parseInt(textMostPairs.getText());
        
        //Get the column index of metric and references
        int metric = table.getPelnoDexTableModel().findColumn((String)comboMetric.getSelectedItem());
        // The rank and display indices are looked up even when their options are off; they are
        // used only when the matching checkbox is ticked.
        int ref1 = table.getPelnoDexTableModel().findColumn((String)comboRef1.getSelectedItem());
        int ref2 = table.getPelnoDexTableModel().findColumn((String)comboRef2.getSelectedItem());
        int rank = table.getPelnoDexTableModel().findColumn((String)comboRank.getSelectedItem());
        int disp1 = table.getPelnoDexTableModel().findColumn((String)comboDisp1.getSelectedItem());
        int disp2 = table.getPelnoDexTableModel().findColumn((String)comboDisp2.getSelectedItem());
        
        //sort metric in descending order
        ArrayList<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
        // Sorting the sorter that also holds the View Selection filter means the rows taken below
        // are the filtered rows in descending metric order.
        sortList.add(new RowSorter.SortKey(metric, SortOrder.DESCENDING));
        table.getPelnoDexTableSorter().setSortKeys(sortList);
        table.getPelnoDexTableSorter().sort();
        
        //choose the most correlated pairs
        TreeSet<Integer> rowList = new TreeSet<Integer>();
        // The loop goes through view rows in sorted order. When a filter shows fewer rows than
        // _tableData holds, it stops once i passes the last shown row, keeping the rows collected
        // so far.
        try
        {
            for (int i=0; i<_tableData.length; i++)
            {
		// i is a view index, and the model index is stored because _tableData is indexed by model
		// row.
		rowList.add(table.getPelnoDexTableSorter().convertRowIndexToModel(i));
                // Example: mostPairs 3 takes view rows 0, 1 and 2, then breaks; with 0 the break
                // never fires.
                if (i == mostPairs-1 && mostPairs != 0)
                    break;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            
        }

        //find min and max for the metric values of the selected rows
        float[] arrMinMax = new float[rowList.size()];
        // rowList is a TreeSet, so rows come out in model order. The order doesn't matter here
        // because the array is sorted next.
        int n = 0;
        for (Integer row : rowList)
            arrMinMax[n++] = (Float) _tableData[row][metric];
        
        // After sorting, the first and last entries are the smallest and largest metric values
        // among the taken rows, which the width scaling uses.
        Arrays.sort(arrMinMax);
        
        //no selected rows give a graph without nodes and edges
        float minValue = arrMinMax.length > 0 ? arrMinMax[0] : 0;
        float maxValue = arrMinMax.length > 0 ? arrMinMax[arrMinMax.length-1] : 0;
        
        //build nodeList and nodeGenes
        TreeSet<String> nodeList = new TreeSet<String>();
        // Nodes are the distinct reference ids of the taken rows. The TreeSet keeps them sorted,
        // which sets the order nodes are written in.
        for (int i=0; i<_tableData.length; i++)
        {
            if (rowList.contains(i) == false)
                continue;
            
            if (nodeList.contains(_tableData[i][ref1]) == false)
                nodeList.add((String) _tableData[i][ref1]);
            
            if (nodeList.contains(_tableData[i][ref2]) == false)
                nodeList.add((String) _tableData[i][ref2]);
        }
        
        // Maps a node id to its extra label text; it stays empty when the display option is off.
        TreeMap<String,String> nodeGenes = new TreeMap<String,String>();
        
        //Load gene symbols from the annotation file
        if (fileNameGenes != null && checkShowDisplayColumns.isSelected() == true)
        {
            try
            {            
                BufferedReader reader = new BufferedReader(new FileReader(fileNameGenes));
                // As in the data loader, an empty file or one with only comment lines reaches null
                // in the skip loop, and that NullPointerException is logged.
                String fileLine = reader.readLine();

                //annotations bypass
                while (fileLine.startsWith("#") || fileLine.startsWith("!") || fileLine.startsWith("^"))
                    fileLine = reader.readLine();

                //choose separator type
                String separator = "\t";
                // Tab if the first line has one, otherwise comma, otherwise the tab default.
                if (fileLine.contains("\t"))
                    separator = "\t";
                else if (fileLine.contains(","))
                    separator = ",";

                // A line containing ID or id is skipped as a header; any other first line is read
                // as data.
                if (fileLine.contains("ID") || fileLine.contains("id"))
                {
                    fileLine = reader.readLine();
                }

                nodeGenes = new TreeMap<String,String>();
                
                while (fileLine != null)
                {
                    // Field 0 is the node id and field 1 the label, and a later line with the same
                    // id overwrites an earlier one. A matching line with one field throws
                    // ArrayIndexOutOfBoundsException, which ends reading and keeps the labels
                    // found so far.
                    String[] line = fileLine.split(separator);
                        
                    // Only ids that are nodes in this graph are kept, so the map never grows
                    // beyond the node count.
                    if (nodeList.contains(line[0]))
                        nodeGenes.put(line[0], line[1]);
                     
                    fileLine = reader.readLine();
                }

                reader.close();
            }
            catch (IOException ex)
            {
                // On any logged failure the graph is still written, with the labels read so far.
                StaticFields.LogFile += "GraphML: IOException: Failed to load affymetrix annotations from " + fileNameGenes + "<br/>";
            }
            catch (ArrayIndexOutOfBoundsException ex)
            {
                StaticFields.LogFile += "GraphML: ArrayIndexOutOfBoundsException: Failed to load affymetrix annotations from " + fileNameGenes + "<br/>";
            }
            catch (NullPointerException ex)
            {
                StaticFields.LogFile += "GraphML: NullPointerException: Failed to load affymetrix annotations from " + fileNameGenes + "<br/>";
            }
        }
        else //Load gene symbols from the Display Columns
        {
            // This branch also runs when no labels file is set; labels then come from the table,
            // but only while the display option is ticked.
            if (checkShowDisplayColumns.isSelected() == true)
            {
                Iterator<String> itGenes = nodeList.iterator();

                while (itGenes.hasNext()) 
                {
                    String key = itGenes.next();

                    // All rows are searched, not only the taken ones. The first row where the id
                    // appears wins, using Display Column 1 when it matches as reference 1 and
                    // Display Column 2 when it matches as reference 2.
                    for (int i=0; i<_tableData.length; i++)
                    {
                        if (((String)_tableData[i][ref1]).equals(key))
                        {
                            nodeGenes.put(key, (String)_tableData[i][disp1]);
                            break;
                        }
                        else if (((String)_tableData[i][ref2]).equals(key))
                        {
                            nodeGenes.put(key, (String)_tableData[i][disp2]);
                            break;
                        }
                    }
                }
            }
        }
     
        BufferedWriter writer = null;
        
        try
        {
            // false truncates any existing file at this path.
            writer = new BufferedWriter(new FileWriter(fileNameSave, false));
            
            //write header for graphml
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.newLine();
            writer.write("<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:y=\"http://www.yworks.com/xml/graphml\" xsi:schemaLocation=\"http://graphml.graphdrawing.org/xmlns http://www.yworks.com/xml/schema/graphml/1.1/ygraphml.xsd\">");
            writer.newLine();
            // Declares the data keys d0 and d1 that every node and edge block written below refers
            // to.
            writer.write("  <key for=\"node\" id=\"d0\" yfiles.type=\"nodegraphics\" />");
            writer.newLine();
            writer.write("  <key for=\"edge\" id=\"d1\" yfiles.type=\"edgegraphics\" />");
            writer.newLine();
            // edgedefault is directed, so each edge points from the reference 1 id to the
            // reference 2 id.
            writer.write("  <graph edgedefault=\"directed\" id=\"G\">");
            writer.newLine();
            
            //create nodes
            Iterator<String> iterator = nodeList.iterator();
            while (iterator.hasNext()) 
            {
                String key = iterator.next();
                String label = key;

                // A node with no label entry shows (null), because concatenating a null String
                // gives the text null. The label text is escaped later in graphAddNode.
                if (checkShowDisplayColumns.isSelected() == true)
                    label += "\n(" + nodeGenes.get(key) + ")";
                    
                // Each node is 135 by 45, with x and y each drawn from 100 to 999.
                graphAddNode(key, label, nodeFillColor, nodeShapeType, 135, 45, random.nextInt(900) + 100, random.nextInt(900) + 100, writer);
            }
            
            //create edges
            for (int i=0; i<_tableData.length; i++)
            {
                // Edges use the same taken rows as the nodes, so both ends of every edge have a
                // node.
                if (rowList.contains(i) == false)
                    continue;
                
                // The metric combo offers only Float columns, so this cast matches a successful
                // load.
                float value = (Float) _tableData[i][metric];
                String source = (String) _tableData[i][ref1];
                String target = (String) _tableData[i][ref2];
                
                String label = "";
                String lineColor = edgeLineColor;
                
                // The label is the metric as Float text, for example 0.85, plus " / " and the rank
                // cell when rank display is on, for example 0.85 / 12.0.
                if (checkShowEdgeLabel.isSelected())
                    label += value;
                
                if (checkShowEdgeLabel.isSelected() == true && checkShowRankColumn.isSelected() == true)
                    label += " / " + _tableData[i][rank];
                
                // When width scaling is off, edgeLineWidth keeps its 1.0 start value for every
                // edge.
                if (checkShowEdgeWidth.isSelected() == true)
                    edgeLineWidth = calculateSize(value, minValue, maxValue, 1, 5);
                
                // Only the color changes for negative values. Width scaling still uses the signed
                // value, so the most negative edge gets the thinnest line.
                if (value < 0) //edge color for negative values in metric
                {
                    lineColor = edgeLineNegativeColor;
                }
                
                graphAddEdge(source, target, label, edgeLineStyle, edgeLineWidth, lineColor, writer);
            }
            
            writer.write("  </graph>");
            writer.newLine();
            writer.write("</graphml>");
            writer.newLine();
            // The file is complete and closed before the prompt, so the viewer opens the whole
            // graph.
            writer.flush();
            writer.close();
              
            if (JOptionPane.showConfirmDialog(null, "File created. Do you want to view the graph?", "PelnoDex Information", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION)
            {
                // Same launch as Open the Last Graph; a missing path_to_yed entry is logged
                // through the NullPointerException catch.
                ProcessBuilder builder = new ProcessBuilder(StaticFields.Config.get("path_to_yed"), fileNameSave.getPath());
                builder.start();
            }
        }
        catch (IOException ex) 
        {
            // graphAddNode and graphAddEdge log their own message and rethrow, so a write failure
            // is logged twice and the writer stops at that element.
            StaticFields.LogFile += "GraphML: IOException: " + ex.getMessage() + "<br/>";
        }
        catch (NullPointerException ex)
        {
            // Logged as a missing path_to_yed entry.
            StaticFields.LogFile += "GraphML: NullPointerException: Failed to get property 'path_to_yed' <br/>";
        }
    }
    
    /**
     * Escapes XML special characters of a text written into the graph file
     * @param   text  text to escape
     * @return  escaped text
     */
    private String escapeXml(String text)
    {
        // A null comes back as null, which string concatenation in the callers writes as the text
        // null.
        if (text == null)
            return null;
        
        // & is replaced first so the & in the entities added after it isn't escaped again.
        // Example: a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Node structure creation function for the yED graph 
     */
    private void graphAddNode(String name, String label, String fillColor, String shape, int width, int height, int posX, int posY, BufferedWriter writer) throws IOException
    {
        // Writes one node block; name and label are escaped, while color and shape are written as
        // given.
        try
        {
            writer.write("\t<node id=\"" + escapeXml(name) + "\">");
            writer.newLine();
            writer.write("\t  <data key=\"d0\">");
            writer.newLine();
            writer.write("\t\t<y:ShapeNode>");
            writer.newLine();
            // Height, width and position go into a single Geometry element; the viewer lays the
            // nodes out from these values.
            writer.write("\t\t  <y:Geometry height=\"" + height + "\" width=\"" + width + "\" x=\"" + posX + "\" y=\"" + posY + "\" />");
            writer.newLine();
            writer.write("\t\t  <y:Fill color=\"" + fillColor + "\" transparent=\"false\" />");
            writer.newLine();
            writer.write("\t\t  <y:BorderStyle type=\"line\" width=\"1.0\" color=\"#000000\" />");
            writer.newLine();
            // An empty label writes no label element. A newline in the label stays inside the
            // element text.
            if (! label.equals(""))
            {
                writer.write("\t\t  <y:NodeLabel x=\"0.0\" y=\"0.0\" width=\"11.0\" height=\"20.0\" visible=\"true\" alignment=\"center\" fontFamily=\"Dialog\" fontSize=\"8\" fontStyle=\"plain\" textColor=\"#000000\" modelName=\"internal\" modelPosition=\"c\" autoSizePolicy=\"content\">" + escapeXml(label) + "</y:NodeLabel>");
                writer.newLine();
            }
            writer.write("\t\t  <y:Shape type=\"" + shape + "\" />");
            writer.newLine();
            writer.write("\t\t</y:ShapeNode>");
            writer.newLine();
            writer.write("\t  </data>");
            writer.newLine();
            writer.write("\t</node>");
            writer.newLine();
        }
        catch (IOException ex) 
        {
            // Logs which node failed, then rethrows so the caller stops writing the graph.
            StaticFields.LogFile += "GraphML: IOException: Failed to create node " + name + "<br/>";
            throw ex;
        }
    }
    
    /**
     * Edge structure creation function for the yED graph 
     */
    private void graphAddEdge(String source, String target, String label, String lineStyle, String lineWidth, String lineColor, BufferedWriter writer) throws IOException
    {
        try
        {                
            // The edge id is source-target, for example A-B. Source and target are escaped the
            // same way as node ids in graphAddNode, so they match the nodes written earlier.
            writer.write("\t<edge id=\"" + escapeXml(source) + "-" + escapeXml(target) + "\" source=\"" + escapeXml(source) + "\" target=\"" + escapeXml(target) + "\">");
            writer.newLine();
            writer.write("\t  <data key=\"d1\">");
            writer.newLine();
            writer.write("\t\t<y:PolyLineEdge>");
            writer.newLine();
            writer.write("\t\t  <y:Path sx=\"0.0\" sy=\"0.0\" tx=\"0.0\" ty=\"0.0\" />");
            writer.newLine();
            // lineWidth comes as text, either the 1.0 default or a whole number from
            // calculateSize.
            writer.write("\t\t  <y:LineStyle type=\"" + lineStyle + "\" width=\"" + lineWidth + "\" color=\"" + lineColor + "\" />");
            writer.newLine();
            // An empty label, when edge labels are off, writes no label element.
            if (! label.equals(""))
            {
                writer.write("\t\t  <y:EdgeLabel x=\"0.0\" y=\"0.0\" width=\"21.0\" height=\"19.0\" visible=\"true\" alignment=\"center\" fontFamily=\"Dialog\" fontSize=\"10\" fontStyle=\"plain\" modelName=\"six_pos\" modelPosition=\"tail\" preferredPlacement=\"anywhere\" distance=\"2.0\" ratio=\"0.5\">" + escapeXml(label) + "</y:EdgeLabel>");
                writer.newLine();
            }
            writer.write("\t\t  <y:BendStyle smoothed=\"false\" />");
            writer.newLine();
            writer.write("\t\t</y:PolyLineEdge>");
            writer.newLine();
            writer.write("\t  </data>");
            writer.newLine();
            writer.write("\t</edge>");
            writer.newLine();
        }
        catch (IOException ex) 
        {
            // Logs which edge failed, then rethrows so the caller stops writing the graph.
            StaticFields.LogFile += "GraphML: IOException: Failed to create edge " + source + "-" + target + "<br/>";
            throw ex;
        }
    }
    
    /**
     * Scales metric value from the range [aMin, aMax] to the range [bMin, bMax]
     * @param   value  metric value
     * @param   aMin   minimum of the metric values
     * @param   aMax   maximum of the metric values
     * @param   bMin   minimum of the target size
     * @param   bMax   maximum of the target size
     * @return  scaled value as String
     */
    private String calculateSize(float value, float aMin, float aMax, float bMin, float bMax)
    {
        // Linear map from [aMin, aMax] to [bMin, bMax]. Example: min 0.2, max 1.0 and range 1 to 5
        // give delta 0.8 / 4 = 0.2, so value 0.6 maps to 1 + 0.4 / 0.2 = 3.
        float delta = (aMax - aMin) / (bMax - bMin);
        float result = bMin + ((value-aMin) / delta);

        // Equal min and max, for example a single row, make delta zero; the value then equals min,
        // 0 / 0 gives NaN, and the width falls back to 1.0.
        if (Float.isNaN(result) || Float.isInfinite(result))
            return "1.0";
        
        // Math.round of a float gives an int, so widths are written as whole numbers such as 3,
        // not 3.0.
        return String.valueOf(Math.round(result));
    }
}
