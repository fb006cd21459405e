package pelnodex;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

//Global static variables available to all classes
public class StaticFields {
	
	//Contains log messages to supply developers with descriptions of exceptions
	public static String LogFile = new String();
	
	//Keeps track of last visit to a directory
	public static File LastDir = new File(System.getProperty("user.dir"));
	
	//Configuration file pelnodex.properties
	public static TreeMap<String, String> Config = new TreeMap<String, String>();
	/**
	 * Both the config file and the initial last directory are resolved against the working
	 * directory the program was started in.
	 */
	public static File ConfigFileName = new File(System.getProperty("user.dir")+File.separator+"pelnodex.properties");
	
	//Flags used to make sure that only one window is open at any given time
	public static boolean WindowDataOpen = false;
	/**
	 * Each window checks and sets its flag so that only one copy of it is ever open.
	 */
	public static boolean WindowDBConfigOpen = false;
	
	//Contains the size of the screen
	public static Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
	//Contains a Map and List that manage the data samples loaded by the user
	public static SortedMap<File, TreeMap<String, Float>> DataMap = Collections.synchronizedSortedMap(new TreeMap<File, TreeMap<String, Float>>());
	/**
	 * The list wrappers are synchronized because worker threads and the UI both use these
	 * collections. Iteration still needs a lock on the list.
	 */
	public static List<File> DataList = Collections.synchronizedList(new ArrayList<File>());
	public static List<String> DataListUnique = Collections.synchronizedList(new ArrayList<String>());
	
	//Contains the map of vectors when the user chooses to load data by vectors instead of samples
	public static SortedMap<File, TreeMap<String, float[]>> DataMapVectors = Collections.synchronizedSortedMap(new TreeMap<File, TreeMap<String, float[]>>());
	/**
	 * Stays "Undefined" until data has been loaded as samples or as vectors.
	 */
	public static String DataType = "Undefined";
	
	//Contains the set of all the unique genes used when data is organized by samples
	public static TreeSet<String> SetGenes = new TreeSet<String>();
	
	//Contains the data to be used in the JTables for displaying results and work with those tables
	public static List<ArrayList<Object>> TableData = Collections.synchronizedList( new ArrayList<ArrayList<Object> >() );
	
	/**
	 * Each name is paired by index with a type in TableTypes. Both arrays have 18 entries and must
	 * stay aligned.
	 */
	public static String[] TableColumns = { "Pair ID", "ID Reference 1", "ID Reference 2", "MIC", "Pearson", "Entropy", "Distance", "Permutations", "Permuted MIC", "Permuted Pearson", "Permuted Distance", "Min MIC", "Max MIC", "Min Pearson", "Max Pearson", "Min Distance", "Max Distance", "Time Stamp" };
	public static Class<?>[] TableTypes = { Integer.class, String.class, String.class, Float.class, Float.class, Float.class, Float.class, Integer.class, String.class, String.class, String.class, Float.class, Float.class, Float.class, Float.class, Float.class, Float.class, String.class };
		
	//Returns whether the text can be parsed as an integer
	public static boolean TryParseInteger(String text) {
		// The parsed value is thrown away, and only whether parsing succeeded is returned.
		try {
			@SuppressWarnings("unused")
			int myInt = Integer.parseInt(text);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}
	
	//Returns whether the text can be parsed as a float
	public static boolean TryParseFloat(String text) {
		// Accepts anything Float.parseFloat accepts, including forms like "NaN" and "1e5".
		try {
			@SuppressWarnings("unused")
			float mfloat = Float.parseFloat( text );
			return true;
		} catch ( NumberFormatException ex ) {
			return false;
		}
	}
	
	//Loads the config file using the properties convention
	public static void LoadProperties() {
		// The map is cleared first, so a failed load leaves it empty rather than holding stale
		// values.
		StaticFields.Config.clear();
		try {
			FileInputStream streamLoad = new FileInputStream(ConfigFileName);
			Properties config = new Properties();  
			config.load(streamLoad);  
			streamLoad.close();
			// Keys missing from the file are stored with a null value rather than left out.
			StaticFields.Config.put("look_and_feel", config.getProperty("look_and_feel"));
			StaticFields.Config.put("path_to_yed", config.getProperty("path_to_yed"));
			StaticFields.Config.put("path_to_browser", config.getProperty("path_to_browser"));
			StaticFields.Config.put("sql_driver", config.getProperty("sql_driver"));
			StaticFields.Config.put("sql_server", config.getProperty("sql_server"));
			StaticFields.Config.put("sql_port", config.getProperty("sql_port"));
			StaticFields.Config.put("sql_instance", config.getProperty("sql_instance"));
			StaticFields.Config.put("sql_database", config.getProperty("sql_database"));
			StaticFields.Config.put("sql_user", config.getProperty("sql_user"));
			StaticFields.Config.put("sql_pass", config.getProperty("sql_pass"));
			LogFile += "Loaded properties file "+ConfigFileName+"<br/>";
		} catch (IOException ex) {
			LogFile += "IOException: Failed to load properties file "+ConfigFileName+"<br/>";
		}
		
	}

}
