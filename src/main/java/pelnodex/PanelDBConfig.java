/*
 * Builds a three-part Swing settings panel for application options, a SQL Server connection, and
 * the import and export of rows in the pelnodex2 table. The constructor lays out the controls,
 * loads the saved settings into them, and keeps the query panel disabled. Connecting opens a JDBC
 * connection and one shared Statement, enables the query panel and fills the label list. The query
 * and update handlers then move rows grouped by their DBID label between the table, tab-separated
 * text files and the shared StaticFields.TableData list. The two config buttons write a Properties
 * file at StaticFields.ConfigFileName, and every failure is appended to StaticFields.LogFile as an
 * HTML line instead of being shown.
 */
package pelnodex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Owns its connection state, and enables or disables buttons so that handlers needing a live
 * connection can only be clicked after connecting.
 */
public class PanelDBConfig extends JPanel {

    /**
     * The look-and-feel and driver combos are read by position, not by text, so the order of their
     * items must stay matched with loadConfig and btnSaveConfigListener.
     */
    private JComboBox comboLookAndFeel;
    private JComboBox comboDriver;
    /**
     * Lists the distinct DBID labels in the table; refreshQuery fills it, and its selection picks
     * the label exported by both query buttons.
     */
    private JComboBox comboQuery;

    /**
     * Settings fields loaded by loadConfig and written back by btnSaveConfigListener; the server,
     * port, instance, database and credential fields also build the connection URL.
     */
    private JTextField textPathYed;
    private JTextField textPathBrowser;
    private JTextField textServer;
    private JTextField textPort;
    private JTextField textDatabase;
    private JTextField textInstance;
    private JTextField textUser;
    private JTextField textPass;
    /**
     * Label stored as DBID for every row that either update handler inserts; it must be non-empty
     * and not already present in the table.
     */
    private JTextField textUpdate;

    /**
     * Exactly one of these is enabled at a time, so connect and disconnect alternate.
     */
    private JButton btnConnect;
    private JButton btnDisconnect;

    /**
     * Holds every query and update control so enablePanel can switch them all at once together
     * with the connection state.
     */
    private JPanel panelSQL;

    /**
     * Null until the first successful connect; closing it on disconnect does not reset it to null.
     */
    private Connection sqlConn = null;
    /**
     * Created once per connection and reused by refreshQuery and the table reset, so it depends on
     * sqlConn still being open.
     */
    private Statement sqlState = null;

    /**
     * Builds the three titled sub-panels in order, then loads the saved settings before adding
     * them to this panel.
     */
    public PanelDBConfig() {

        // DIMENSIONS
        Dimension labelSize100x20 = new Dimension(100, 20);
        // The same Dimension objects are shared by many components, so each size is defined once:
        // labels 100 or 260 wide, inputs 150 wide, buttons 25 high, each sub-panel 300 by 320.
        Dimension comboSize150x20 = new Dimension(150, 20);
        Dimension labelSize260x20 = new Dimension(260, 20);
        Dimension btnSize260x25 = new Dimension(260, 25);
        Dimension panelSize300x320 = new Dimension(300, 320);

        // PANEL CONFIGURATION
        JLabel labelLookFeel = new JLabel("Look And Feel*");
        labelLookFeel.setPreferredSize(labelSize260x20);

        JLabel labelPathYed = new JLabel("Path to yEd Graph Editor*");
        labelPathYed.setPreferredSize(labelSize260x20);

        JLabel labelPathBrowser = new JLabel("Path to Internet Browser*");
        labelPathBrowser.setPreferredSize(labelSize260x20);

        JLabel labelInfo = new JLabel("*Restart of the application is required");
        labelInfo.setPreferredSize(labelSize260x20);

        // Item positions 0 to 4 map to the stored names system, metal, windows, windowsclassic and
        // gtk in loadConfig and btnSaveConfigListener.
        this.comboLookAndFeel = new JComboBox(new Object[]{"System", "Metal", "Windows", "Windows Classic", "GTK (Linux)"});
        this.comboLookAndFeel.setPreferredSize(labelSize260x20);

        this.textPathYed = new JTextField();
        this.textPathYed.setPreferredSize(labelSize260x20);

        this.textPathBrowser = new JTextField();
        this.textPathBrowser.setPreferredSize(labelSize260x20);

        JButton btnSaveConfig = new JButton("Save Configuration");
        btnSaveConfig.setPreferredSize(btnSize260x25);
        btnSaveConfig.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnSaveConfigListener(event);
            }
        });

        JButton btnResetConfig = new JButton("Reset Configuration");
        btnResetConfig.setPreferredSize(btnSize260x25);
        btnResetConfig.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnResetConfigListener(event);
            }
        });

        // FlowLayout wraps at the 300-pixel preferred width, so the 260-wide labels and fields
        // stack one per row.
        JPanel panelConfig = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        panelConfig.setBorder(BorderFactory.createTitledBorder("Configuration"));
        panelConfig.setPreferredSize(panelSize300x320);
        panelConfig.add(labelLookFeel);
        panelConfig.add(this.comboLookAndFeel);
        panelConfig.add(labelPathYed);
        panelConfig.add(this.textPathYed);
        panelConfig.add(labelPathBrowser);
        panelConfig.add(this.textPathBrowser);
        panelConfig.add(labelInfo);
        panelConfig.add(btnSaveConfig);
        panelConfig.add(btnResetConfig);

        // PANEL DATABASE CONFIGURATION
        JLabel labelDriver = new JLabel("SQL Driver");
        labelDriver.setPreferredSize(labelSize100x20);

        JLabel labelServer = new JLabel("SQL Server");
        labelServer.setPreferredSize(labelSize100x20);

        JLabel labelPort = new JLabel("Server Port");
        labelPort.setPreferredSize(labelSize100x20);

        JLabel labelInstance = new JLabel("Instance");
        labelInstance.setPreferredSize(labelSize100x20);

        JLabel labelDatabase = new JLabel("Database");
        labelDatabase.setPreferredSize(labelSize100x20);

        JLabel labelUser = new JLabel("Username");
        labelUser.setPreferredSize(labelSize100x20);

        JLabel labelPass = new JLabel("Password");
        labelPass.setPreferredSize(labelSize100x20);

        // Index 0 selects the SQL Server driver URL form and index 1 the jTDS form in
        // btnConnectListener; saved as sqljdbc or jtdsjdbc.
        this.comboDriver = new JComboBox(new Object[]{"SQL Server JDBC 3.0", "jTDS JDBC 1.2.5"});
        this.comboDriver.setPreferredSize(comboSize150x20);

        this.textServer = new JTextField();
        this.textServer.setPreferredSize(comboSize150x20);

        this.textPort = new JTextField();
        this.textPort.setPreferredSize(comboSize150x20);

        this.textInstance = new JTextField();
        this.textInstance.setPreferredSize(comboSize150x20);

        this.textDatabase = new JTextField();
        this.textDatabase.setPreferredSize(comboSize150x20);

        this.textUser = new JTextField();
        this.textUser.setPreferredSize(comboSize150x20);

        this.textPass = new JTextField();
        this.textPass.setPreferredSize(comboSize150x20);

        btnConnect = new JButton("Connect");
        btnConnect.setPreferredSize(btnSize260x25);
        btnConnect.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnConnectListener(event);
            }
        });

        btnDisconnect = new JButton("Disconnect");
        btnDisconnect.setPreferredSize(btnSize260x25);
        // Starts disabled because sqlConn is still null and close would fail before a connection
        // exists.
        btnDisconnect.setEnabled(false);
        btnDisconnect.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnDisconnectListener(event);
            }
        });

        // The 100-wide label plus 150-wide field plus gaps fit one pair per row inside the
        // 300-wide panel.
        JPanel panelDB = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        panelDB.setBorder(BorderFactory.createTitledBorder("Database Connectivity"));
        panelDB.setPreferredSize(panelSize300x320);
        panelDB.add(labelDriver);
        panelDB.add(this.comboDriver);
        panelDB.add(labelServer);
        panelDB.add(this.textServer);
        panelDB.add(labelPort);
        panelDB.add(this.textPort);
        panelDB.add(labelInstance);
        panelDB.add(this.textInstance);
        panelDB.add(labelDatabase);
        panelDB.add(this.textDatabase);
        panelDB.add(labelUser);
        panelDB.add(this.textUser);
        panelDB.add(labelPass);
        panelDB.add(this.textPass);
        panelDB.add(btnConnect);
        panelDB.add(btnDisconnect);

        // PANEL QUERY & UPDATE
        JLabel labelQuery = new JLabel("Database entries");
        labelQuery.setPreferredSize(labelSize100x20);

        JLabel labelUpdate = new JLabel("Label update");
        labelUpdate.setPreferredSize(labelSize100x20);

        // Starts empty; it stays empty until a connection succeeds and refreshQuery reads the
        // labels.
        this.comboQuery = new JComboBox();
        this.comboQuery.setPreferredSize(comboSize150x20);

        this.textUpdate = new JTextField();
        this.textUpdate.setPreferredSize(comboSize150x20);

        JButton btnQuery = new JButton("Query Database and Save as File");
        btnQuery.setPreferredSize(btnSize260x25);
        btnQuery.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnQueryListener(event);
            }
        });

        JButton btnQueryMemory = new JButton("Query Database and Save to Memory");
        btnQueryMemory.setPreferredSize(btnSize260x25);
        btnQueryMemory.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnQueryMemoryListener(event);
            }
        });

        JButton btnUpdate = new JButton("Update Database from File");
        btnUpdate.setPreferredSize(btnSize260x25);
        btnUpdate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnUpdateListener(event);
            }
        });

        JButton btnUpdateMemory = new JButton("Update Database from Memory");
        btnUpdateMemory.setPreferredSize(btnSize260x25);
        btnUpdateMemory.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnUpdateMemoryListener(event);
            }
        });

        JButton btnResetTable = new JButton("Reset SQL Table");
        btnResetTable.setPreferredSize(btnSize260x25);
        btnResetTable.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                btnResetTableListener(event);
            }
        });

        this.panelSQL = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        this.panelSQL.setBorder(BorderFactory.createTitledBorder("Query & Update"));
        this.panelSQL.setPreferredSize(panelSize300x320);
        this.panelSQL.add(labelQuery);
        this.panelSQL.add(this.comboQuery);
        this.panelSQL.add(btnQuery);
        this.panelSQL.add(btnQueryMemory);
        this.panelSQL.add(labelUpdate);
        this.panelSQL.add(this.textUpdate);
        this.panelSQL.add(btnUpdate);
        this.panelSQL.add(btnUpdateMemory);
        // Empty spacer that pushes the destructive reset button away from the update buttons.
        this.panelSQL.add(Box.createRigidArea(new Dimension(260, 35)));
        this.panelSQL.add(btnResetTable);

        // Disabled until a connection succeeds, because every handler in this panel uses sqlConn
        // or sqlState without checking for null.
        enablePanel(this.panelSQL, false);

        // ASSEMBLY PANEL
        loadConfig();

        // loadConfig has already run above, so the combos and fields show the saved values before
        // the sub-panels are added.
        setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        add(panelConfig);
        add(panelDB);
        add(this.panelSQL);
    }

    /**
     * Only the panel's direct children are switched; a nested container would be disabled itself
     * but its own children would not.
     */
    private void enablePanel(JPanel panel, boolean state) {
        Component[] compArray = panel.getComponents();

        for (int i = 0; i < compArray.length; i++) {
            compArray[i].setEnabled(state);
        }
    }

    /**
     * Builds a driver-specific URL from the text fields, opens the connection and shared
     * Statement, then switches the UI to the connected state.
     */
    private void btnConnectListener(ActionEvent event) {

        try {

            // Class.forName loads the driver class; if the library is not on the classpath the
            // ClassNotFoundException branch below logs it and nothing changes.
            if (this.comboDriver.getSelectedIndex() == 0) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                String connString = new StringBuilder("jdbc:sqlserver://")
                        .append(this.textServer.getText()).append(":")
                        .append(this.textPort.getText()).append(";")
                        .append("instanceName=").append(this.textInstance.getText()).append(";")
                        .append("databaseName=").append(this.textDatabase.getText()).toString();

                this.sqlConn = DriverManager.getConnection(connString, this.textUser.getText(), this.textPass.getText());
            } else { // jTDS JDBC 1.2.5
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                String connString = new StringBuilder("jdbc:jtds:sqlserver://")
                        .append(this.textServer.getText()).append(":")
                        .append(this.textPort.getText()).append("/")
                        .append(this.textDatabase.getText()).append(";")
                        .append("instance=").append(this.textInstance.getText()).toString();

                this.sqlConn = DriverManager.getConnection(connString, this.textUser.getText(), this.textPass.getText());
            }


            // The single Statement reused later by refreshQuery and btnResetTableListener.
            this.sqlState = this.sqlConn.createStatement();

            // The button text becomes Connection: true, and the SQL panel is enabled only on this
            // path.
            if (!this.sqlConn.isClosed()) {
                String connected = new StringBuilder("Connection: ").append(!this.sqlConn.isClosed()).toString();
                this.btnConnect.setText(connected);
                this.btnConnect.setEnabled(false);
                this.btnDisconnect.setEnabled(true);
                enablePanel(this.panelSQL, true);

                // Fills the label combo right away so an export can be chosen without another
                // step.
                refreshQuery();
            }

        } catch (SQLException ex) {
            // Errors only go to the log; the buttons stay in the disconnected state, so the user
            // can edit the fields and try again.
            StaticFields.LogFile += "DBConfig: SQLException: Failed to connect to SQL Server " + ex.getMessage() + "<br/>";
        } catch (ClassNotFoundException ex) {
            StaticFields.LogFile += "DBConfig: ClassNotFoundException: Libraries not found " + ex.getMessage() + "<br/>";
        }
    }

    /**
     * Closes the connection and returns the UI to the disconnected state; sqlState becomes
     * unusable along with it.
     */
    private void btnDisconnectListener(ActionEvent event) {

        try {

            this.sqlConn.close();

            // Button text becomes Connection: false and the SQL panel is disabled again, so no
            // handler runs against the closed connection.
            if (this.sqlConn.isClosed()) {
                String disconnected = new StringBuilder("Connection: ").append(!this.sqlConn.isClosed()).toString();
                this.btnConnect.setText(disconnected);
                this.btnConnect.setEnabled(true);
                this.btnDisconnect.setEnabled(false);
                enablePanel(this.panelSQL, false);
            }

        } catch (SQLException ex) {
            StaticFields.LogFile += "DBConfig: SQLException: Failed to disconnect from the server " + ex.getMessage() + "<br/>";
        }
    }

    /**
     * Rebuilds the label combo from the table; called after connecting, after each successful
     * update and after the table reset.
     */
    private void refreshQuery() {

        try {

            // Clearing first keeps repeated refreshes from duplicating entries, and a failed query
            // leaves the combo empty.
            this.comboQuery.removeAllItems();
            // DISTINCT yields one combo item per stored label, however many rows carry it.
            ResultSet sqlResult = this.sqlState.executeQuery("SELECT DISTINCT [DBID] FROM [pelnodex2]");

            while (sqlResult.next()) {
                this.comboQuery.addItem(sqlResult.getString("DBID"));
            }

        } catch (SQLException ex) {
            StaticFields.LogFile += "DBConfig: SQLException: Failed to refresh queries " + ex.getMessage() + "<br/>";
        }

    }

    /**
     * Exports every row with the selected label to a tab-separated text file whose header and
     * column order match what btnUpdateListener reads back.
     */
    private void btnQueryListener(ActionEvent event) {

        try {

            JFileChooser saveFile = new JFileChooser();
            File saveFileName;
            String path;

            saveFile.setMultiSelectionEnabled(false);
            saveFile.setCurrentDirectory(StaticFields.LastDir);

            // Cancelling the dialog skips the whole export without any message.
            if (saveFile.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                saveFileName = saveFile.getSelectedFile();
                path = saveFile.getSelectedFile().getPath();

                // Appends the extension when missing: a chosen name results becomes results.txt,
                // while out.txt is kept as is.
                if (!path.endsWith(".txt")) {
                    path += ".txt";
                    saveFileName = new File(path);
                }

                // Remembers the folder of the chosen file so the next dialog opens there.
                StaticFields.LastDir = saveFile.getSelectedFile().getParentFile();

                // If the combo is empty the selected item is null and the query is run with a null
                // parameter.
                String queryName = (String) this.comboQuery.getSelectedItem();
                // The label is bound as a parameter rather than concatenated into the SQL text.
                PreparedStatement queryStatement = this.sqlConn.prepareStatement("SELECT * FROM [pelnodex2] WHERE [DBID] = ? ");
                queryStatement.setString(1, queryName);
                ResultSet sqlResult = queryStatement.executeQuery();
                // The false flag overwrites an existing file instead of appending to it.
                BufferedWriter writer = new BufferedWriter(new FileWriter(saveFileName, false));
                // Eighteen tab-separated column names; btnUpdateListener reads fields 1 to 17 by
                // position, so this order must not change.
                writer.write("Pair ID\tID Reference 1\tID Reference 2\tMIC\tPearson\tEntropy\tDistance\tPermutations\tPermuted MIC\tPermuted Pearson\tPermuted Distance\tMin MIC\tMax MIC\tMin Pearson\tMax Pearson\tMin Distance\tMax Distance\tTime Stamp");
                writer.newLine();

                // Each row is written in the same 18-column order as the header, with float and
                // int columns turned to text through StringBuilder.
                while (sqlResult.next()) {
                    writer.write(new StringBuilder().append(sqlResult.getInt("Pair ID")).append("\t")
                            .append(sqlResult.getString("ID Reference 1")).append("\t")
                            .append(sqlResult.getString("ID Reference 2")).append("\t")
                            .append(sqlResult.getFloat("MIC")).append("\t")
                            .append(sqlResult.getFloat("Pearson")).append("\t")
                            .append(sqlResult.getFloat("Entropy")).append("\t")
                            .append(sqlResult.getFloat("Distance")).append("\t")
                            .append(sqlResult.getInt("Permutations")).append("\t")
                            .append(sqlResult.getString("Permuted MIC")).append("\t")
                            .append(sqlResult.getString("Permuted Pearson")).append("\t")
                            .append(sqlResult.getString("Permuted Distance")).append("\t")
                            .append(sqlResult.getFloat("Min MIC")).append("\t")
                            .append(sqlResult.getFloat("Max MIC")).append("\t")
                            .append(sqlResult.getFloat("Min Pearson")).append("\t")
                            .append(sqlResult.getFloat("Max Pearson")).append("\t")
                            .append(sqlResult.getFloat("Min Distance")).append("\t")
                            .append(sqlResult.getFloat("Max Distance")).append("\t")
                            .append(sqlResult.getString("Time Stamp")).toString());

                    writer.newLine();
                }

                // Flushing and closing before the confirmation ensures the file is complete when
                // the message appears.
                writer.flush();
                writer.close();

                JOptionPane.showMessageDialog(null, "Query saved as file.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (IOException ex) {
            StaticFields.LogFile += "DBConfig: IOException: Failed to save query as file " + ex.getMessage() + "<br/>";
        } catch (SQLException ex) {
            StaticFields.LogFile += "DBConfig: SQLException: Failed to save query as file " + ex.getMessage() + "<br/>";
        }
    }

    /**
     * Reads the rows with the selected label into a list of 18-element rows and publishes it as
     * StaticFields.TableData.
     */
    private void btnQueryMemoryListener(ActionEvent event) {

        try {

            // Built fully before being published, so the shared field never holds a partly filled
            // list.
            ArrayList<ArrayList<Object>> tableData = new ArrayList<ArrayList<Object>>();
            String queryName = (String) this.comboQuery.getSelectedItem();
            PreparedStatement queryStatement = this.sqlConn.prepareStatement("SELECT * FROM [pelnodex2] WHERE [DBID] = ? ");
            queryStatement.setString(1, queryName);
            ResultSet sqlResult = queryStatement.executeQuery();
            ArrayList<Object> row;

            // Each row keeps the column types from the driver getters: Integer for the id and
            // permutation count, Float for the measures and String for the rest.
            while (sqlResult.next()) {
                row = new ArrayList<Object>();

                // Element 0 is the stored Pair ID; btnUpdateMemoryListener skips it and numbers
                // the rows anew.
                row.add(sqlResult.getInt("Pair ID"));
                row.add(sqlResult.getString("ID Reference 1"));
                row.add(sqlResult.getString("ID Reference 2"));
                row.add(sqlResult.getFloat("MIC"));
                row.add(sqlResult.getFloat("Pearson"));
                row.add(sqlResult.getFloat("Entropy"));
                row.add(sqlResult.getFloat("Distance"));
                row.add(sqlResult.getInt("Permutations"));
                row.add(sqlResult.getString("Permuted MIC"));
                row.add(sqlResult.getString("Permuted Pearson"));
                row.add(sqlResult.getString("Permuted Distance"));
                row.add(sqlResult.getFloat("Min MIC"));
                row.add(sqlResult.getFloat("Max MIC"));
                row.add(sqlResult.getFloat("Min Pearson"));
                row.add(sqlResult.getFloat("Max Pearson"));
                row.add(sqlResult.getFloat("Min Distance"));
                row.add(sqlResult.getFloat("Max Distance"));
                row.add(sqlResult.getString("Time Stamp"));

                tableData.add(row);
            }

            // The new list replaces the previous contents of StaticFields.TableData; the
            // synchronized wrapper makes each single list method lock on the list.
            StaticFields.TableData = Collections.synchronizedList(tableData);
            JOptionPane.showMessageDialog(null, "Query saved to memory.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);

        } catch (SQLException ex) {
            StaticFields.LogFile += "DBConfig: SQLException: Failed to save query to memory " + ex.getMessage() + "<br/>";
        }
    }

    /**
     * Inserts the rows of a chosen tab-separated file into the table under the label typed in
     * textUpdate.
     */
    private void btnUpdateListener(ActionEvent event) {

        try {

            // An empty label is rejected before any database or file work.
            if (this.textUpdate.getText().equals("")) {
                JOptionPane.showMessageDialog(null, "Label the update.", "PelnoDex Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // check if the update name exists in the database
            PreparedStatement checkStatement = this.sqlConn.prepareStatement("SELECT DISTINCT [DBID] FROM [pelnodex2] WHERE [DBID]=?");
            // Any existing row with the label ends the import, since the primary key (DBID, Pair
            // ID) would clash with the renumbered rows.
            checkStatement.setString(1, this.textUpdate.getText());
            ResultSet sqlResult = checkStatement.executeQuery();

            if (sqlResult.next()) {
                JOptionPane.showMessageDialog(null, "Entry with this name already exists.", "PelnoDex Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            JFileChooser openFile = new JFileChooser();
            File openFileName;
            BufferedReader reader;
            String fileLine;
            String[] line;
            String updateTable;

            openFile.setMultiSelectionEnabled(false);
            openFile.setCurrentDirectory(StaticFields.LastDir);

            if (openFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // A chosen file that does not exist makes the handler finish silently.
                if (openFile.getSelectedFile().exists()) {
                    openFileName = openFile.getSelectedFile();
                    // Unlike the export, which stores the parent folder, this stores the chosen
                    // file itself as the last directory.
                    StaticFields.LastDir = openFile.getSelectedFile();
                    reader = new BufferedReader(new FileReader(openFileName));
                    // The reader starts at the first line; comment and header lines are consumed
                    // before any insert.
                    fileLine = reader.readLine();

                    // skip comment lines
                    while (fileLine != null && (fileLine.startsWith("#") || fileLine.startsWith("!") || fileLine.startsWith("^"))) {
                        // Lines starting with #, ! or ^ are skipped only at the top of the file;
                        // later such lines are parsed as data.
                        fileLine = reader.readLine();
                    }
                    
                    // skip the header line
                    if (fileLine != null && (fileLine.contains("ID") || fileLine.contains("id"))) {
                        // Only one line is dropped here, and only if it contains ID or id, so a
                        // file exported by btnQueryListener loses its header while a file without
                        // a header keeps its first row.
                        fileLine = reader.readLine();
                    }

                    // Nineteen placeholders: the new Pair ID, the 17 file columns and the DBID
                    // label.
                    updateTable = "INSERT INTO [pelnodex2] ( [Pair ID], [ID Reference 1], [ID Reference 2], MIC, Pearson, Entropy, Distance, Permutations, [Permuted MIC], [Permuted Pearson], [Permuted Distance], [Min MIC], [Max MIC], [Min Pearson], [Max Pearson], [Min Distance], [Max Distance], [Time Stamp], DBID ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                    PreparedStatement insertStatement = this.sqlConn.prepareStatement(updateTable);

                    // Counts inserted rows only, so with a header, a blank line and two data lines
                    // the rows get Pair IDs 1 and 2.
                    int i = 1;

                    // Each non-blank line becomes one row, inserted right away with executeUpdate.
                    while (fileLine != null) {
                        // blank lines carry no row
                        if (fileLine.trim().isEmpty()) {
                            // The counter is not advanced here, so blank lines leave no gaps in
                            // the Pair IDs.
                            fileLine = reader.readLine();
                            continue;
                        }
                        // String.split drops trailing empty strings, so a line whose last fields
                        // are empty yields fewer than 18 elements and raises the
                        // ArrayIndexOutOfBoundsException caught below.
                        line = fileLine.split("\t");

                        // The file's own column 0 is ignored and replaced by the running counter.
                        insertStatement.setInt(1, i);
                        // Fields 1 to 17 fill parameters 2 to 18 as text, leaving the driver to
                        // convert them to the float and int column types.
                        for (int k = 1; k <= 17; k++) {
                            insertStatement.setString(k + 1, line[k]);
                        }
                        // Every row from this file gets the same label, which forms the key
                        // together with the Pair ID.
                        insertStatement.setString(19, this.textUpdate.getText());

                        // Runs each insert at once, so rows inserted before a failing line remain
                        // in the table under the default auto-commit.
                        insertStatement.executeUpdate();
                        fileLine = reader.readLine();

                        i++;
                    }

                    reader.close();

                    // Runs only after the whole file is read, so the new label appears in the
                    // combo.
                    refreshQuery();
                    JOptionPane.showMessageDialog(null, "Database updated from file.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);
                }
            }

        } catch (IOException ex) {
            StaticFields.LogFile += "DBConfig: IOException: Failed to update from file " + ex.getMessage() + "<br/>";
        } catch (SQLException ex) {
            StaticFields.LogFile += "DBConfig: SQLException: Failed to update from file " + ex.getMessage() + "<br/>";
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Raised when a data line has fewer than 18 tab-separated fields; only a log entry
            // records it.
            StaticFields.LogFile += "DBConfig: ArrayIndexOutOfBoundsException: Failed to update from file " + ex.getMessage() + "<br/>";
        }
    }

    /**
     * Inserts the rows held in StaticFields.TableData under the label in textUpdate, numbering
     * them from 1 as the file import does.
     */
    private void btnUpdateMemoryListener(ActionEvent event) {

        try {

            // Nothing in memory means the handler returns without any message.
            if (StaticFields.TableData.size() <= 0) {
                return;
            }

            // An empty label is rejected before the database is queried.
            if (this.textUpdate.getText().equals("")) {
                JOptionPane.showMessageDialog(null, "Label the update.", "PelnoDex Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // check if the update name exists in the database
            PreparedStatement checkStatement = this.sqlConn.prepareStatement("SELECT DISTINCT [DBID] FROM [pelnodex2] WHERE [DBID]=?");
            checkStatement.setString(1, this.textUpdate.getText());
            ResultSet sqlResult = checkStatement.executeQuery();

            // Inserts only when no row carries the label yet, which keeps the (DBID, Pair ID)
            // primary key free of clashes.
            if (!sqlResult.next()) {
                String updateTable = "INSERT INTO [pelnodex2] ( [Pair ID], [ID Reference 1], [ID Reference 2], MIC, Pearson, Entropy, Distance, Permutations, [Permuted MIC], [Permuted Pearson], [Permuted Distance], [Min MIC], [Max MIC], [Min Pearson], [Max Pearson], [Min Distance], [Max Distance], [Time Stamp], DBID ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                PreparedStatement insertStatement = this.sqlConn.prepareStatement(updateTable);
                // The new Pair ID counts from 1 per insert, ignoring element 0 of each stored row.
                int i = 1;

                ArrayList<Object> row;

                // Reads StaticFields.TableData by index without locking, so the list must not
                // change while this loop runs.
                for (int j = 0; j < StaticFields.TableData.size(); j++) {
                    row = StaticFields.TableData.get(j);
                    insertStatement.setInt(1, i);
                    for (int k = 1; k <= 17; k++) {
                        // String.valueOf turns the stored Integer and Float values back to text,
                        // for example a Float of 0.5 becomes 0.5, and the driver converts it for
                        // the column.
                        insertStatement.setString(k + 1, String.valueOf(row.get(k)));
                    }
                    insertStatement.setString(19, this.textUpdate.getText());

                    insertStatement.executeUpdate();
                    i++;
                }

                // Shows the new label in the combo after every row has been inserted.
                refreshQuery();
                JOptionPane.showMessageDialog(null, "Database updated from memory.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The else branch reports an existing label without inserting anything.
                JOptionPane.showMessageDialog(null, "Entry with this name already exists.", "PelnoDex Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

        } catch (SQLException ex) {
            StaticFields.LogFile += "DBConfig: SQLException: Failed to update from memory " + ex.getMessage() + "<br/>";
        }
    }

    /**
     * Drops and recreates pelnodex2 after a yes/no confirmation, which removes every stored row
     * under every label.
     */
    private void btnResetTableListener(ActionEvent event) {

        // Any answer other than yes, including closing the dialog, leaves the table untouched.
        if (JOptionPane.showConfirmDialog(null, "This will delete the table pelnodex2 and create it again. Proceed?", "PelnoDex Information", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        try {

            String dropTable = "DROP TABLE [pelnodex2] ";
            // Kept in its own try so that a failed drop, for example when the table does not
            // exist, still lets the create step run.
            this.sqlState.executeUpdate(dropTable);

        } catch (SQLException ex) {
            StaticFields.LogFile += "DBConfig: SQLException: Failed to drop table " + ex.getMessage() + "<br/>";
        }

        try {

            // The primary key on (DBID, Pair ID) is what makes a label plus running counter
            // unique; the three permuted columns are unbounded text, and the other text columns
            // are 50 characters long.
            String createTable = "CREATE TABLE [pelnodex2] ( [Pair ID] [int] NOT NULL, [ID Reference 1] [varchar](50) NULL, [ID Reference 2] [varchar](50) NULL, [MIC] [float] NULL, [Pearson] [float] NULL, [Entropy] [float] NULL, [Distance] [float] NULL, [Permutations] [int] NULL, [Permuted MIC] [varchar](max) NULL, [Permuted Pearson] [varchar](max) NULL, [Permuted Distance] [varchar](max) NULL, [Min Mic] [float] NULL, [Max Mic] [float] NULL, [Min Pearson] [float] NULL, [Max Pearson] [float] NULL, [Min Distance] [float] NULL, [Max Distance] [float] NULL, [Time Stamp] [varchar](50) NULL, [DBID] [varchar](50) NOT NULL, CONSTRAINT [PK_pelnodex2] PRIMARY KEY ([DBID] ASC, [Pair ID]) ) ";
            this.sqlState.executeUpdate(createTable);

        } catch (SQLException ex) {
            StaticFields.LogFile += "DBConfig: SQLException: Failed to create table " + ex.getMessage() + "<br/>";
        }

        // The combo ends empty after a successful reset, because the new table has no labels.
        refreshQuery();
    }

    /**
     * Copies saved settings from StaticFields.Config into the controls; names not matched below
     * leave the combos at their first item.
     */
    private void loadConfig() {

        try {

            // Any other value, including system, leaves index 0 selected.
            if (StaticFields.Config.get("look_and_feel").equals("metal")) {
                this.comboLookAndFeel.setSelectedIndex(1);
            } else if (StaticFields.Config.get("look_and_feel").equals("windows")) {
                this.comboLookAndFeel.setSelectedIndex(2);
            } else if (StaticFields.Config.get("look_and_feel").equals("windowsclassic")) {
                this.comboLookAndFeel.setSelectedIndex(3);
            } else if (StaticFields.Config.get("look_and_feel").equals("gtk")) {
                this.comboLookAndFeel.setSelectedIndex(4);
            }

            // Only jtdsjdbc changes the driver; every other value keeps the first driver selected.
            if (StaticFields.Config.get("sql_driver").equals("jtdsjdbc")) {
                this.comboDriver.setSelectedIndex(1);
            }

            // Runs after the combo lookups, so if any lookup yields null the exception ends the
            // method and these fields stay empty.
            this.textServer.setText(StaticFields.Config.get("sql_server"));
            this.textPort.setText(StaticFields.Config.get("sql_port"));
            this.textInstance.setText(StaticFields.Config.get("sql_instance"));
            this.textDatabase.setText(StaticFields.Config.get("sql_database"));
            this.textUser.setText(StaticFields.Config.get("sql_user"));
            this.textPass.setText(StaticFields.Config.get("sql_pass"));
            this.textPathYed.setText(StaticFields.Config.get("path_to_yed"));
            this.textPathBrowser.setText(StaticFields.Config.get("path_to_browser"));

        } catch (NullPointerException ex) {
            // Logs the failure instead of stopping the panel from being built.
            StaticFields.LogFile += "DBConfig: NullPointerException: Failed to get properties from config <br/>";
        }

    }

    /**
     * Turns combo positions back into setting names and writes all ten settings to
     * StaticFields.ConfigFileName.
     */
    private void btnSaveConfigListener(ActionEvent event) {

        // Index 0 and any unmatched index store system; positions follow the combo items built in
        // the constructor.
        String lookAndFeel = "system";

        if (this.comboLookAndFeel.getSelectedIndex() == 1) {
            lookAndFeel = "metal";
        } else if (this.comboLookAndFeel.getSelectedIndex() == 2) {
            lookAndFeel = "windows";
        } else if (this.comboLookAndFeel.getSelectedIndex() == 3) {
            lookAndFeel = "windowsclassic";
        } else if (this.comboLookAndFeel.getSelectedIndex() == 4) {
            lookAndFeel = "gtk";
        }

        // Index 0 stores sqljdbc, the value loadConfig treats as the first driver.
        String driver = "sqljdbc";
        if (this.comboDriver.getSelectedIndex() == 1) {
            driver = "jtdsjdbc";
        }

        try {

            // The false flag replaces the existing file instead of appending to it.
            FileOutputStream streamSave = new FileOutputStream(StaticFields.ConfigFileName, false);
            Properties config = new Properties();

            // Keys here must match those read by loadConfig, or saved values would not be shown
            // again.
            config.setProperty("look_and_feel", lookAndFeel);
            config.setProperty("path_to_yed", this.textPathYed.getText());
            config.setProperty("path_to_browser", this.textPathBrowser.getText());
            config.setProperty("sql_driver", driver);
            config.setProperty("sql_server", this.textServer.getText());
            config.setProperty("sql_port", this.textPort.getText());
            config.setProperty("sql_instance", this.textInstance.getText());
            config.setProperty("sql_database", this.textDatabase.getText());
            config.setProperty("sql_user", this.textUser.getText());
            config.setProperty("sql_pass", this.textPass.getText());

            String comment = "PelnoDex 2.0 configuration file.\r\nDo not modify this file with text editors.\r\nUse the Database & Configuration panel.";
            // Properties.store writes each comment line prefixed with # ahead of the key=value
            // lines.
            config.store(streamSave, comment);

            streamSave.flush();
            streamSave.close();

            JOptionPane.showMessageDialog(null, "Configuration saved.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);

        } catch (IOException ex) {
            StaticFields.LogFile += "DBConfig: IOException: Failed to save config " + ex.getMessage() + "<br/>";
        }
    }

    /**
     * After a yes/no confirmation, overwrites StaticFields.ConfigFileName with fixed default
     * values.
     */
    private void btnResetConfigListener(ActionEvent event) {

        // Any answer other than yes leaves the file unchanged.
        if (JOptionPane.showConfirmDialog(null, "This will write the default configuration file. Proceed?", "PelnoDex Information", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        try {

            // Only the file is written; the controls on screen and StaticFields.Config keep their
            // current values, and no confirmation message is shown.
            FileOutputStream streamSave = new FileOutputStream(StaticFields.ConfigFileName, false);
            Properties config = new Properties();

            // The default values use the same keys and value names as btnSaveConfigListener, so
            // loadConfig can map them onto the controls.
            config.setProperty("look_and_feel", "system");
            config.setProperty("path_to_yed", "C:\\Program Files\\yWorks\\yEd\\yEd.exe");
            config.setProperty("path_to_browser", "C:\\Program Files\\Internet Explorer\\IEXPLORE.EXE");
            config.setProperty("sql_driver", "sqljdbc");
            config.setProperty("sql_server", "localhost");
            config.setProperty("sql_port", "1433");
            config.setProperty("sql_instance", "SQLEXPRESS");
            config.setProperty("sql_database", "relnetcalc");
            config.setProperty("sql_user", "sa");
            config.setProperty("sql_pass", "pass");

            String comment = "PelnoDex 2.0 configuration file.\r\nDo not modify this file with text editors.\r\nUse the Database & Configuration panel.";
            config.store(streamSave, comment);

            streamSave.flush();
            streamSave.close();

        } catch (IOException ex) {
            StaticFields.LogFile += "DBConfig: IOException: Failed to reset config " + ex.getMessage() + "<br/>";
        }
    }
}
