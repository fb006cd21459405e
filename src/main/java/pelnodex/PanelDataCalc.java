/*
 * Builds a Swing panel that takes a bin count and a permutation count, then computes the
 * statistics returned by MIC.CalcMICandPearsonSimple for every unordered pair of genes in
 * StaticFields.SetGenes. Results go either to a tab-separated text file or to
 * StaticFields.TableData. Each button handler checks the loaded data and the two integer fields,
 * builds a table mapping gene ID to value vector, shows a modal progress dialog and starts a
 * monitor thread. The monitor hands one worker per gene to a fixed pool sized to the processor
 * count, and each worker pairs its gene with every later gene in set order. Workers poll the
 * volatile stopThread flag, set by the dialog's Stop button, between pairs, and the monitor hides
 * the dialog once the pool has ended.
 */
package pelnodex;

import java.awt.BorderLayout;
import java.awt.Dialog;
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
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// panel for calculating pairwise data correlations
public class PanelDataCalc extends JPanel {
	/**
	 * Shown file and gene counts; these static fields are reassigned by every new panel, so they
	 * refer to the labels of the most recently built instance.
	 */
	public static JLabel staticLabelFiles;
	public static JLabel staticLabelGenes;
	/**
	 * Raw text of the bin and permutation counts; they are parsed and required to be at least 1
	 * only when a calculation is started.
	 */
	private JTextField textBins;
	private JTextField textPerms;
	/**
	 * Progress dialog and its label, rebuilt on each start and then reached by the monitor and
	 * worker threads of that run.
	 */
	private JDialog dialog;
	private JLabel labelProgress;
	/**
	 * Cancellation flag read by every worker between pairs. It is volatile so that a write from
	 * the Stop button on the event thread is seen by pool threads, and it is reset to false at
	 * each start.
	 */
	private volatile boolean stopThread;
	/**
	 * One time stamp format shared by all rows of all workers; SimpleDateFormat is not
	 * thread-safe, hence the synchronized blocks around format below.
	 */
	private final DateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public PanelDataCalc() {
		// panel elements
		Dimension labelSize125x20 = new Dimension(125, 20);
		Dimension btnSize260x25 = new Dimension(260, 25);

		JLabel labelSamples = new JLabel("Number of Files");
		labelSamples.setPreferredSize(labelSize125x20);

		JLabel labelGenes = new JLabel("Number of Genes");
		labelGenes.setPreferredSize(labelSize125x20);

		JLabel labelBins = new JLabel("Number of Bins");
		labelBins.setPreferredSize(labelSize125x20);

		JLabel labelPerms = new JLabel("Permutations");
		labelPerms.setPreferredSize(labelSize125x20);

		staticLabelFiles = new JLabel("0");
		staticLabelFiles.setPreferredSize(labelSize125x20);

		staticLabelGenes = new JLabel("0");
		staticLabelGenes.setPreferredSize(labelSize125x20);

		// Default parameters: 30 bins, 40 permutations.
		textBins = new JTextField("30");
		textBins.setPreferredSize(labelSize125x20);

		textPerms = new JTextField("40");
		textPerms.setPreferredSize(labelSize125x20);

		JButton btnCalc = new JButton("Start Calculation");
		btnCalc.setPreferredSize(btnSize260x25);
		// Both handlers run on the event thread, and each one stays blocked there inside its modal
		// dialog until its run finishes.
		btnCalc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				btnCalculateListener(arg0);
			}
		});

		JButton btnCalcMemory = new JButton("Start Calculation (save to memory)");
		btnCalcMemory.setPreferredSize(btnSize260x25);
		btnCalcMemory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				btnCalculateMemoryListener(arg0);
			}
		});

		// A width of 300 with 10-pixel gaps fits two 125-pixel components per row, so each caption
		// sits beside its value, while each 260-pixel button takes a row of its own.
		JPanel panelCalc = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
		panelCalc.setBorder(BorderFactory.createTitledBorder("Calculation Parameters"));
		panelCalc.setPreferredSize(new Dimension(300, 230));
		panelCalc.add(labelSamples);
		panelCalc.add(staticLabelFiles);
		panelCalc.add(labelGenes);
		panelCalc.add(staticLabelGenes);
		panelCalc.add(labelBins);
		panelCalc.add(textBins);
		panelCalc.add(labelPerms);
		panelCalc.add(textPerms);
		panelCalc.add(btnCalc);
		panelCalc.add(btnCalcMemory);

		JLabel labelInfo = new JLabel(
				"<html><body><p>Genes with the same ID Reference are compiled in a vector and then every vector correlated with each other.</p><br/><p>The length of the calculated vectors depends on the number of samples. If N samples and M genes in each -> M vectors with length of N, M(M-1)/2 calculations.</p><br/><p>Each vector is binned with 'Number of Bins' and correlated with the other vector, which is randomized (permuted) 'Permutations' times.</p><br/></body></html>");
		labelInfo.setPreferredSize(new Dimension(400, 180));
		labelInfo.setVerticalAlignment(SwingConstants.TOP);
		JPanel panelCalcInfo = new JPanel();
		panelCalcInfo.setBorder(BorderFactory.createTitledBorder("Calculation Information"));
		panelCalcInfo.setPreferredSize(new Dimension(430, 230));
		panelCalcInfo.add(labelInfo);

		// panel layout
		this.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
		this.add(panelCalc);
		this.add(panelCalcInfo);
	}

	// calculate MIC and Pearson for all pairs and save to file
	private void btnCalculateListener(ActionEvent arg0) {
		// check that there is something to calculate
		if (StaticFields.DataType.equals("Samples")) {
			// In Samples mode each file supplies one element of every gene vector, so at least two
			// files are needed, along with two genes to form a pair.
			if (StaticFields.DataList.size() < 2 || StaticFields.SetGenes.size() < 2) {
				JOptionPane.showMessageDialog(null, "Import two or more data files with at least two genes.",
						"PelnoDex Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else if (StaticFields.DataType.equals("Vectors")) {
			if (StaticFields.SetGenes.size() < 2) {
				JOptionPane.showMessageDialog(null, "Need at least two genes.", "PelnoDex Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				// check that vector length match
				TreeMap<String, float[]> vectors = StaticFields.DataMapVectors.get(StaticFields.DataList.get(0));
				// Only the first vector, by lowest key, of each file is measured against the first
				// file's. Each file must hold at least one vector, since next() on an empty key
				// set throws.
				String key = vectors.keySet().iterator().next();
				int numberSamples = vectors.get(key).length;
				if (StaticFields.DataList.size() > 1) {
					for (int i = 1; i < StaticFields.DataList.size(); i++) {
						vectors = StaticFields.DataMapVectors.get(StaticFields.DataList.get(i));
						String key2 = vectors.keySet().iterator().next();
						int numberSamples2 = vectors.get(key2).length;
						if (numberSamples != numberSamples2) {
							JOptionPane.showMessageDialog(null, "Vector lengths do not match.",
									"PelnoDex Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
			}
		} else {
			// Any other DataType returns without a message.
			return;
		}

		File saveFileName = null;
		int numberBins = 0;
		int numberPerms = 0;

		// parse calculation parameters
		if (StaticFields.TryParseInteger(textBins.getText()) && StaticFields.TryParseInteger(textPerms.getText())) {
			// TryParseInteger has accepted both fields, so parseInt is not expected to throw here;
			// values below 1 are rejected next.
			numberBins = Integer.parseInt(textBins.getText());
			numberPerms = Integer.parseInt(textPerms.getText());
			if (numberBins < 1 || numberPerms < 1) {
				JOptionPane.showMessageDialog(null, "Input positive integers.", "PelnoDex Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else {
			JOptionPane.showMessageDialog(null, "Text fields accept only integers.", "PelnoDex Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// save file
		JFileChooser saveFile = new JFileChooser();
		saveFile.setMultiSelectionEnabled(false);
		saveFile.setCurrentDirectory(StaticFields.LastDir);
		int returnVal = saveFile.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			saveFileName = saveFile.getSelectedFile();
			String path = saveFile.getSelectedFile().getPath();
			// The suffix is added when missing, so a chosen name of results becomes results.txt.
			// The temp directory name used later is derived from this adjusted path.
			if (!path.endsWith(".txt")) {
				path += ".txt";
				saveFileName = new File(path);
			}
			// The directory is remembered for the next chooser; the selected and the adjusted file
			// share the same parent.
			StaticFields.LastDir = saveFile.getSelectedFile().getParentFile();
		} else {
			return;
		}

		BufferedWriter writer = null;

		try {
			// Append is false, so an existing file is overwritten. The writer stays open after
			// this block and passes to the monitor, which appends the data rows and closes it.
			writer = new BufferedWriter(new FileWriter(saveFileName, false));

			// write gene reference list
			Iterator<String> iterator = StaticFields.SetGenes.iterator();
			int index = 1;
			while (iterator.hasNext()) {
				// Gene legend with one line per gene in set order, for example #1, a tab, then the
				// first gene ID.
				writer.write("#" + index + "\t" + iterator.next());
				writer.newLine();
				index++;
			}

			// write column headers
			writer.write(
					"Pair ID" + "\t" + "ID Reference 1" + "\t" + "ID Reference 2" + "\t" + "MIC" + "\t" + "Pearson"
							+ "\t" + "Entropy" + "\t" + "Distance" + "\t" + "Permutations" + "\t" + "Permuted MIC"
							+ "\t" + "Permuted Pearson" + "\t" + "Permuted Distance" + "\t" + "Min MIC" + "\t"
							+ "Max MIC" + "\t" + "Min Pearson" + "\t" + "Max Pearson" + "\t" + "Min Distance" + "\t"
							+ "Max Distance" + "\t" + "Time Stamp");
			writer.newLine();
			// Flushing puts the legend and header on disk before the long calculation starts.
			writer.flush();
		} catch (IOException ex1) {
			// Failures are appended to the shared HTML-style log string with a <br/> separator, as
			// everywhere in this class.
			StaticFields.LogFile = StaticFields.LogFile
					+ "DataCalc: IOException: File creation failed " + saveFileName + "<br/>";
			JOptionPane.showMessageDialog(null, "File location is not writable.", "PelnoDex Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// create a table of reference gene expression profiles for fast
		// computation
		TreeMap<String, float[]> dataTable = new TreeMap<String, float[]>();
		Iterator<String> iterator = StaticFields.SetGenes.iterator();

		if (StaticFields.DataType.equals("Samples")) {
			while (iterator.hasNext()) {
				String key = iterator.next();
				// One slot per data file, in DataList order. A gene absent from a file gets 0.0,
				// so every vector has the file count as its length; with three files and the gene
				// missing from the second, the vector is v1, 0.0, v3.
				float[] data = new float[StaticFields.DataList.size()];
				for (int i = 0; i < StaticFields.DataList.size(); i++) {
					Float value = StaticFields.DataMap.get(StaticFields.DataList.get(i)).get(key);
					if (value != null) {
						data[i] = value.floatValue();
					} else {
						data[i] = 0.0f;
					}
				}
				dataTable.put(key, data);
			}
		} else if (StaticFields.DataType.equals("Vectors")) {
			// Vectors are stored by reference, not copied. When two files hold the same gene ID,
			// the later file in DataList wins, because put replaces the entry.
			for (int i = 0; i < StaticFields.DataList.size(); i++) {
				TreeMap<String, float[]> vectors = StaticFields.DataMapVectors.get(StaticFields.DataList.get(i));
				Iterator<String> itVectors = vectors.keySet().iterator();
				while (itVectors.hasNext()) {
					String key = itVectors.next();
					float[] data = vectors.get(key);
					dataTable.put(key, data);
				}
			}
		}

		// Cleared before the new workers start, so a Stop pressed during an earlier run does not
		// cancel this one.
		stopThread = false;

		// progress window
		// create dialog object
		final int width = 300;
		final int height = 200;
		dialog = new JDialog();
		JLabel labelInfo = new JLabel("Gene 1 | Gene 2");
		labelInfo.setHorizontalAlignment(SwingConstants.CENTER);
		labelProgress = new JLabel("Processing genes...");
		labelProgress.setVerticalAlignment(SwingConstants.CENTER);
		labelProgress.setHorizontalAlignment(SwingConstants.CENTER);
		JButton btnStop = new JButton("Stop");
		btnStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				stopThread = true;
			}
		});
		dialog.add(labelInfo, BorderLayout.NORTH);
		dialog.add(labelProgress, BorderLayout.CENTER);
		dialog.add(btnStop, BorderLayout.SOUTH);
		dialog.setTitle("Working...");
		dialog.setResizable(false);
		// Centres the 300 by 200 dialog; on a 1920 by 1080 screen its origin is 960 - 150 = 810
		// and 540 - 100 = 440.
		dialog.setBounds(StaticFields.ScreenSize.width / 2 - width / 2, StaticFields.ScreenSize.height / 2 - height / 2,
				width, height);
		// Application-modal, so setVisible(true) below blocks this handler until the monitor hides
		// the dialog, while the event thread keeps dispatching events such as the Stop click.
		dialog.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
		// Closing the window does nothing; only the monitor ends the dialog, and Stop merely makes
		// the workers finish sooner.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// start monitoring thread for calculation threads
		MonitorThread monitor = new MonitorThread(numberBins, numberPerms, saveFileName, writer, dataTable);
		// The monitor has to be started first, because setVisible(true) does not return until the
		// dialog is hidden again.
		new Thread(monitor, "monitor").start();

		dialog.setVisible(true);
	}

	// monitoring thread for data threads
	private class MonitorThread implements Runnable {
		/**
		 * Run parameters and the open output writer, owned by this monitor from here on; dataTable
		 * is only read, by the workers.
		 */
		private int numberBins;
		private int numberPerms;
		private File saveFileName;
		private BufferedWriter writer;
		private TreeMap<String, float[]> dataTable;

		private MonitorThread(int numberBins, int numberPerms, File saveFileName, BufferedWriter writer,
				TreeMap<String, float[]> dataTable) {
			this.numberBins = numberBins;
			this.numberPerms = numberPerms;
			this.saveFileName = saveFileName;
			this.writer = writer;
			this.dataTable = dataTable;
		}

		@Override
		public void run() {
			// create temp directory for data thread files
			File dirName = new File(saveFileName.getPath() + "_temp");
			// The result of mkdir is ignored. If the directory cannot be made, each worker's file
			// creation fails and that worker logs an IOException.
			dirName.mkdir();
			// Registered before any temp file; deleteOnExit removes entries in reverse order of
			// registration, so at exit the files go first and the emptied directory after them.
			dirName.deleteOnExit();

			// Genes outnumber threads as a rule, so workers queue and run as threads become free.
			ExecutorService threads = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
			Iterator<String> iterator = StaticFields.SetGenes.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// The tail set excludes key itself, so each unordered pair is computed once, by
				// the worker of its earlier gene. The last gene gets an empty set and writes an
				// empty file.
				NavigableSet<String> set = StaticFields.SetGenes.tailSet(key, false);
				DataCalculateThread th = new DataCalculateThread(numberBins, numberPerms, dirName, dataTable, key, set);
				threads.execute(th);
			}

			// The workers, one for each gene, share a thread for each processor. The merge below
			// must not start until every worker has finished writing its temp file.
			threads.shutdown();
			try {
				// A limit of Long.MAX_VALUE days has no practical end. If the wait is interrupted,
				// the error is logged and the merge still goes ahead.
				threads.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			} catch (InterruptedException ex) {
				StaticFields.LogFile = StaticFields.LogFile
						+ "DataCalc: InterruptedException: MonitorThread: Could not join threads "
						+ ex.getMessage() + " <br/>";
			}

			// loop through files and write to file
			labelProgress.setText("Processing temporary files...");

			BufferedReader reader = null;
			try {
				// write results
				// for every gene starting from first
				Iterator<String> iterator2 = StaticFields.SetGenes.iterator();
				// Pair IDs run on across genes; with genes A, B, C the rows are 1 A-B, 2 A-C, 3
				// B-C, because files are merged in the same set order in which the workers were
				// given their genes.
				int index = 1;
				// A gene whose temp file does not exist makes FileReader throw, which ends the
				// merge in the catch below with rows up to that gene kept.
				while (iterator2.hasNext()) {
					String key = iterator2.next();
					// open related gene file, named by the encoded gene ID as the worker named it
					reader = new BufferedReader(new FileReader(dirName.getPath() + File.separator + URLEncoder.encode(key, "UTF-8")));
					// read line by line and write to output file
					String line = reader.readLine();
					while (line != null) {
						// The prefix fills the Pair ID column, giving 18 tab-separated fields per
						// row to match the header.
						writer.write(index + "\t" + line);
						writer.newLine();
						index++;
						line = reader.readLine();
					}
					reader.close();
				}

				// Data rows reach the file only here, after every temp file has been read.
				writer.flush();
				writer.close();
			} catch (IOException ex) {
				StaticFields.LogFile = StaticFields.LogFile
						+ "DataCalc: IOException: MonitorThread: Could not write file " + ex.getMessage()
						+ "<br/>";
				// The open temp file and the output file are closed after the error as well.
				try {
					if (reader != null)
						reader.close();
					writer.close();
				} catch (IOException ex2) {
				}
			}

			// The dialog is hidden even after an error, so the modal dialog always closes. It is
			// hidden on the event thread, after it has shown, however soon the run ends.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dialog.setVisible(false);
				}
			});
		}
	}

	// individual data calculation thread for every gene
	private class DataCalculateThread implements Runnable {
		/**
		 * key is this worker's gene; set holds every gene after it, and each element yields one
		 * row.
		 */
		private int numberBins;
		private int numberPerms;
		private File dirName;
		private TreeMap<String, float[]> dataTable;
		private String key;
		private NavigableSet<String> set;

		private DataCalculateThread(int numberBins, int numberPerms, File dirName,
				TreeMap<String, float[]> dataTable, String key, NavigableSet<String> set) {
			this.numberBins = numberBins;
			this.numberPerms = numberPerms;
			this.dirName = dirName;
			this.dataTable = dataTable;
			this.key = key;
			this.set = set;
		}

		@Override
		public void run() {
			try {
				BufferedWriter writer = null;

				// create related gene file that will be stored in temp
				// directory; the gene ID is encoded, so a "/" in it stays in the file name
				File tempFile = new File(dirName.getPath() + File.separator + URLEncoder.encode(key, "UTF-8"));
				// Registered after the directory, so at exit this file is removed before it.
				tempFile.deleteOnExit();
				// Every worker owns its own file and writer, so workers never write to a shared
				// stream; the merge reads the files once the pool has ended.
				writer = new BufferedWriter(new FileWriter(tempFile, false));

				// calculate related genes starting from "next" gene
				Iterator<String> iterator = set.iterator();

				while (iterator.hasNext()) {
					// check if instructed to cancel process
					if (stopThread) {
						// Rows written so far were flushed after each pair.
						writer.close();
						return;
					}

					String key2 = iterator.next();

					// update progress
					labelProgress.setText(key + " | " + key2);

					// calculate statistics for gene pair
					float[] arrayOne = dataTable.get(key);
					float[] arrayTwo = dataTable.get(key2);

					// Returns 13 strings in the order unpacked below, matching the header from MIC
					// through Max Distance except that the row inserts the permutation count after
					// Distance.
					ArrayList<String> result = MIC.CalcMICandPearsonSimple(arrayOne, arrayTwo, numberBins,
							numberPerms);

					String rMIC = result.get(0);
					String rPearson = result.get(1);
					String rEntropy = result.get(2);
					String rDistance = result.get(3);
					String permMIC = result.get(4);
					String permPearson = result.get(5);
					String permDistance = result.get(6);
					String minMIC = result.get(7);
					String maxMIC = result.get(8);
					String minPearson = result.get(9);
					String maxPearson = result.get(10);
					String minDistance = result.get(11);
					String maxDistance = result.get(12);

					// A single SimpleDateFormat is shared across all worker threads, so one formats at a
					// time.
					String now;
					synchronized (simpleFormat) {
						now = simpleFormat.format(new Date());
					}

					// store gene calculations to temp file
					writer.write(key + "\t" + key2 + "\t" + rMIC + "\t" + rPearson + "\t" + rEntropy + "\t"
							+ rDistance + "\t" + numberPerms + "\t" + permMIC + "\t" + permPearson + "\t"
							+ permDistance + "\t" + minMIC + "\t" + maxMIC + "\t" + minPearson + "\t"
							+ maxPearson + "\t" + minDistance + "\t" + maxDistance + "\t" + now);
					writer.newLine();
					// Each row goes to disk at once, so the merge sees every pair this worker
					// completed, even if it later stops or fails.
					writer.flush();
				}

				writer.close();
			} catch (IOException ex) {
				// A failure ends only this worker; the pool goes on with the other genes, and the
				// merge reads whatever this worker's file holds, if it was created.
				StaticFields.LogFile = StaticFields.LogFile
						+ "DataCalc: IOException: DataCalculateThread: Could not write file "
						+ ex.getMessage() + " <br/>";
			}
		}
	}

	// keep calculations in memory
	private void btnCalculateMemoryListener(ActionEvent arg0) {
		// check that there is something to calculate
		if (StaticFields.DataType.equals("Samples")) {
			// Same data and parameter checks as the file handler, with a confirmation in place of
			// the file chooser.
			if (StaticFields.DataList.size() < 2 || StaticFields.SetGenes.size() < 2) {
				JOptionPane.showMessageDialog(null, "Import two or more data files with at least two genes.",
						"PelnoDex Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else if (StaticFields.DataType.equals("Vectors")) {
			if (StaticFields.SetGenes.size() < 2) {
				JOptionPane.showMessageDialog(null, "Need at least two genes.", "PelnoDex Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				// check that vector length match
				TreeMap<String, float[]> vectors = StaticFields.DataMapVectors.get(StaticFields.DataList.get(0));
				String key = vectors.keySet().iterator().next();
				int numberSamples = vectors.get(key).length;
				if (StaticFields.DataList.size() > 1) {
					for (int i = 1; i < StaticFields.DataList.size(); i++) {
						vectors = StaticFields.DataMapVectors.get(StaticFields.DataList.get(i));
						String key2 = vectors.keySet().iterator().next();
						int numberSamples2 = vectors.get(key2).length;
						if (numberSamples != numberSamples2) {
							JOptionPane.showMessageDialog(null, "Vector lengths do not match.",
									"PelnoDex Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
			}
		} else {
			return;
		}

		int numberBins = 0;
		int numberPerms = 0;

		// parse calculation parameters
		if (StaticFields.TryParseInteger(textBins.getText()) && StaticFields.TryParseInteger(textPerms.getText())) {
			numberBins = Integer.parseInt(textBins.getText());
			numberPerms = Integer.parseInt(textPerms.getText());
			if (numberBins < 1 || numberPerms < 1) {
				JOptionPane.showMessageDialog(null, "Input positive integers.", "PelnoDex Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else {
			JOptionPane.showMessageDialog(this, "Text fields accept only integers.", "PelnoDex Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		int returnVal = JOptionPane.showConfirmDialog(null,
				"Calculations will be saved to memory. Proceed?", "PelnoDex Information",
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		// Declining leaves TableData as it was, since it is cleared only after this point.
		if (returnVal != JOptionPane.YES_OPTION) {
			return;
		}

		// create a table of reference gene expression profiles for fast
		// computation
		TreeMap<String, float[]> dataTable = new TreeMap<String, float[]>();
		Iterator<String> iterator = StaticFields.SetGenes.iterator();

		// Table built as in the file handler: zero-filled per-file vectors for Samples, and
		// vectors stored by reference for Vectors, with later files winning on duplicate IDs.
		if (StaticFields.DataType.equals("Samples")) {
			while (iterator.hasNext()) {
				String key = iterator.next();
				float[] data = new float[StaticFields.DataList.size()];
				for (int i = 0; i < StaticFields.DataList.size(); i++) {
					Float value = StaticFields.DataMap.get(StaticFields.DataList.get(i)).get(key);
					if (value != null) {
						data[i] = value.floatValue();
					} else {
						data[i] = 0.0f;
					}
				}
				dataTable.put(key, data);
			}
		} else if (StaticFields.DataType.equals("Vectors")) {
			for (int i = 0; i < StaticFields.DataList.size(); i++) {

				TreeMap<String, float[]> vectors = StaticFields.DataMapVectors.get(StaticFields.DataList.get(i));
				Iterator<String> itVectors = vectors.keySet().iterator();
				while (itVectors.hasNext()) {
					String key = itVectors.next();
					float[] data = vectors.get(key);
					dataTable.put(key, data);
				}
			}
		}

		// clear memory first
		StaticFields.TableData.clear();

		// Reset after the old results are cleared and before the workers start, so an earlier Stop
		// does not carry over.
		stopThread = false;

		// progress window
		// create dialog object
		final int width = 300;
		final int height = 200;
		dialog = new JDialog();

		JLabel labelInfo = new JLabel("Gene 1 | Gene 2");
		labelInfo.setHorizontalAlignment(SwingConstants.CENTER);

		labelProgress = new JLabel("Processing genes...");
		labelProgress.setVerticalAlignment(SwingConstants.CENTER);
		labelProgress.setHorizontalAlignment(SwingConstants.CENTER);

		JButton btnStop = new JButton("Stop");
		btnStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				stopThread = true;
			}
		});

		dialog.add(labelInfo, BorderLayout.NORTH);
		dialog.add(labelProgress, BorderLayout.CENTER);
		dialog.add(btnStop, BorderLayout.SOUTH);

		dialog.setTitle("Working...");
		dialog.setResizable(false);
		dialog.setBounds(StaticFields.ScreenSize.width / 2 - width / 2, StaticFields.ScreenSize.height / 2 - height / 2,
				width, height);
		// Modal as in the file handler; the monitor started below is what releases it.
		dialog.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// start monitoring thread for calculation threads
		MonitorMemoryThread monitorMemory = new MonitorMemoryThread(numberBins, numberPerms, dataTable);
		// Started before the dialog is shown, because showing blocks this handler.
		new Thread(monitorMemory, "monitorMemory").start();

		dialog.setVisible(true);
	}

	// monitoring thread for data threads
	private class MonitorMemoryThread implements Runnable {
		private int numberBins;
		private int numberPerms;
		/**
		 * Read-only lookup from gene ID to vector, shared by all workers of this run.
		 */
		private TreeMap<String, float[]> dataTable;

		private MonitorMemoryThread(int numberBins, int numberPerms, TreeMap<String, float[]> dataTable) {
			this.numberBins = numberBins;
			this.numberPerms = numberPerms;
			this.dataTable = dataTable;
		}

		@Override
		public void run() {
			ExecutorService threads = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
			Iterator<String> iterator = StaticFields.SetGenes.iterator();
			// index to be used when saving data to RAM
			int pairIndex = 0;
			while (iterator.hasNext()) {
				String key = iterator.next();
				NavigableSet<String> set = StaticFields.SetGenes.tailSet(key, false);
				// Each worker receives the number of pairs handed out before it. With genes A, B,
				// C, D: A starts at 0 and gets pairs 1 to 3, B starts at 3 (4, 5), C at 5 (6), and
				// D at 6 with none, for 6 = 4*3/2 in all.
				DataCalculateMemoryThread th = new DataCalculateMemoryThread(numberBins, numberPerms, dataTable,
						key, set, pairIndex);
				// Advanced after the worker is built, so the worker gets the count before its own
				// pairs are added.
				pairIndex += set.size();
				threads.execute(th);
			}

			threads.shutdown();
			try {
				// The wait has no practical limit; an interrupt is logged and the dialog is hidden
				// anyway.
				threads.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			} catch (InterruptedException ex) {
				StaticFields.LogFile = StaticFields.LogFile
						+ "DataCalc: InterruptedException: MonitorMemoryThread: Could not join threads "
						+ ex.getMessage() + " <br/>";
			}

			// Hiding the dialog releases the modal wait in btnCalculateMemoryListener. It is hidden
			// on the event thread, after it has shown, however soon the run ends.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dialog.setVisible(false);
				}
			});
		}
	}

	// individual data calculation thread for every gene
	private class DataCalculateMemoryThread implements Runnable {
		private int numberBins;
		private int numberPerms;
		private TreeMap<String, float[]> dataTable;
		private String key;
		private NavigableSet<String> set;
		/**
		 * Count of pairs that belong to earlier genes. It is incremented before each row, so this
		 * worker's IDs run from pairIndex+1 to pairIndex+set.size() and never overlap another
		 * worker's.
		 */
		private int pairIndex;

		private DataCalculateMemoryThread(int numberBins, int numberPerms,
				TreeMap<String, float[]> dataTable, String key, NavigableSet<String> set, int pairIndex) {
			this.numberBins = numberBins;
			this.numberPerms = numberPerms;
			this.dataTable = dataTable;
			this.key = key;
			this.set = set;
			this.pairIndex = pairIndex;
		}

		@Override
		public void run() {
			// calculate related genes starting from "next" gene
			Iterator<String> iterator = set.iterator();

			while (iterator.hasNext()) {
				// check if instructed to cancel process
				if (stopThread) {
					// Rows already added stay in TableData; the pair not yet started adds nothing.
					return;
				}

				String key2 = iterator.next();

				// pairIndex is used as the pair ID of the row
				pairIndex++;

				// update progress
				labelProgress.setText(key + " | " + key2);

				// calculate statistics for gene pair
				float[] arrayOne = dataTable.get(key);
				float[] arrayTwo = dataTable.get(key2);

				ArrayList<String> result = MIC.CalcMICandPearsonSimple(arrayOne, arrayTwo, numberBins, numberPerms);

				String rMIC = result.get(0);
				String rPearson = result.get(1);
				String rEntropy = result.get(2);
				String rDistance = result.get(3);
				String permMIC = result.get(4);
				String permPearson = result.get(5);
				String permDistance = result.get(6);
				String minMIC = result.get(7);
				String maxMIC = result.get(8);
				String minPearson = result.get(9);
				String maxPearson = result.get(10);
				String minDistance = result.get(11);
				String maxDistance = result.get(12);

				String now;
				synchronized (simpleFormat) {
					now = simpleFormat.format(new Date());
				}

				// store row
				ArrayList<Object> row = new ArrayList<Object>();
				// Row layout follows the file columns, with the pair ID first and the time stamp
				// last. Numbers are parsed into Float, apart from the three permuted values, which
				// stay as the strings returned.
				row.add(Integer.valueOf(pairIndex));
				row.add(key);
				row.add(key2);
				row.add(Float.parseFloat(rMIC));
				row.add(Float.parseFloat(rPearson));
				row.add(Float.parseFloat(rEntropy));
				row.add(Float.parseFloat(rDistance));
				row.add(Integer.valueOf(numberPerms));
				row.add(permMIC);
				row.add(permPearson);
				row.add(permDistance);
				row.add(Float.parseFloat(minMIC));
				row.add(Float.parseFloat(maxMIC));
				row.add(Float.parseFloat(minPearson));
				row.add(Float.parseFloat(maxPearson));
				row.add(Float.parseFloat(minDistance));
				row.add(Float.parseFloat(maxDistance));
				row.add(now);

				// Rows are added as workers complete pairs, so across threads the list order
				// follows completion rather than pair ID; the ID in the first field still
				// identifies each pair.
				StaticFields.TableData.add(row);
			}
		}
	}
}
