package pelnodex;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** Drives the program as a person does: its menus, buttons, file choosers and option panes. */
final class Gui {

	private Gui() {
	}

	/** Resets the program's static state, closes every window and starts the program as main does. */
	static PelnoDexMain start(File configFile) throws Exception {
		// Disposing earlier windows means find and showing below see only this run's.
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
			return null;
		});
		// StaticFields is shared by every test in the JVM, so each field not reset here would
		// carry data into the next test.
		StaticFields.DataMap.clear();
		StaticFields.DataList.clear();
		StaticFields.DataListUnique.clear();
		StaticFields.DataMapVectors.clear();
		StaticFields.DataType = "Undefined";
		StaticFields.SetGenes = new TreeSet<String>();
		StaticFields.TableData.clear();
		StaticFields.WindowDataOpen = false;
		StaticFields.WindowDBConfigOpen = false;
		StaticFields.LogFile = "";
		StaticFields.ConfigFileName = configFile;
		PelnoDexMain.main(new String[0]);
		// Looked for on the event thread, which builds the frame whole: from another thread, a frame
		// still in its constructor may seem to show.
		return waitFor(() -> onEdt(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof PelnoDexMain && frame.isShowing()) {
					return (PelnoDexMain) frame;
				}
			}
			return null;
		}));
	}

	/** Presses the toolbar button and returns the panel it opens in the selected tab. */
	static <T extends Component> T open(PelnoDexMain main, String button, Class<T> type) throws Exception {
		click(button(main, button));
		// The first tabbed pane in the frame. The panel is its selected tab once it shows.
		JTabbedPane tabs = find(main, JTabbedPane.class, t -> true);
		return waitFor(() -> type.isInstance(tabs.getSelectedComponent()) ? type.cast(tabs.getSelectedComponent()) : null);
	}

	/** Opens Import Data Files, loads the files with the button's chooser and presses Refresh. */
	static PanelImportData load(PelnoDexMain main, String button, File... files) throws Exception {
		PanelImportData panel = open(main, "Import Data Files", PanelImportData.class);
		// Counting from the present size lets load be called more than once.
		int before = StaticFields.DataList.size();
		click(button(panel, button));
		choose(files);
		waitFor(() -> StaticFields.DataList.size() == before + files.length);
		click(button(panel, "Refresh"));
		// Refresh is awaited through its label: "Files: " plus the total count.
		waitFor(() -> find(panel, javax.swing.JLabel.class, l -> l.getText().equals("Files: " + (before + files.length))));
		return panel;
	}

	static void menu(PelnoDexMain main, String menu, String item) throws Exception {
		for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++) {
			JMenu m = main.getJMenuBar().getMenu(i);
			// Only the menu with the matching text is searched, items match by prefix, and null
			// items are skipped.
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
				if (m.getItem(j) != null && m.getItem(j).getText().startsWith(item)) {
					click(m.getItem(j));
					return;
				}
			}
		}
		fail("no menu item " + menu + " > " + item);
	}

	/** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Clicks on the event thread and waits, for a button that opens no modal dialog. */
	static void press(Container root, String text) throws Exception {
		onEdt(() -> {
			button(root, text).doClick();
			return null;
		});
	}

	static AbstractButton button(Container root, String text) {
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		if (button == null) {
			fail("no button " + text);
		}
		return button;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Depth-first, in component order: the first match wins, or null if none.
		List<T> all = findAll(root, type);
		for (T t : all) {
			if (test.test(t)) {
				return t;
			}
		}
		return null;
	}

	static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}

	/** The showing dialog that passes the test, or null. */
	static JDialog showing(Predicate<JDialog> test) {
		for (Window window : Window.getWindows()) {
			// Window.getWindows also lists hidden and disposed windows, hence the isShowing check.
			if (window instanceof JDialog && window.isShowing() && test.test((JDialog) window)) {
				return (JDialog) window;
			}
		}
		return null;
	}

	/** Waits for a showing dialog that holds a component of the type. */
	static JDialog dialog(Class<? extends Component> holding) throws Exception {
		return waitFor(() -> showing(d -> find(d, holding, c -> true) != null));
	}

	static JDialog dialog(String title) throws Exception {
		return waitFor(() -> showing(d -> title.equals(d.getTitle())));
	}

	/** Waits until no dialog with the title shows. */
	static void closed(String title) throws Exception {
		waitFor(() -> showing(d -> title.equals(d.getTitle())) == null);
	}

	/** Answers the showing file chooser with the files and approves it. */
	static void choose(File... files) throws Exception {
		JFileChooser chooser = find(dialog(JFileChooser.class), JFileChooser.class, c -> true);
		onEdt(() -> {
			// With single selection only the first file is used.
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
			return null;
		});
	}

	/** Presses the button of the showing option pane and returns its message. */
	static String answer(String button) throws Exception {
		JDialog dialog = dialog(JOptionPane.class);
		// Read before the button is pressed, while the pane still shows.
		String message = String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
		onEdt(() -> {
			button(dialog, button).doClick();
			return null;
		});
		return message;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the owner's own class. A wrong type fails
		// at the caller's assignment, not here.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Runs the call on the event thread and waits. invokeAndWait throws when called from the event
	 * thread itself. Exceptions come back on the test thread, while Errors such as a failed
	 * assertion arrive wrapped by invokeAndWait.
	 */
	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception ex) {
				error.set(ex);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Polls until the call gives something other than null or false. */
	static <T> T waitFor(Callable<T> call) throws Exception {
		// Twenty seconds, at one poll every 50 ms.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// An exception from the call ends the wait at once, so callers check that a file
			// exists before reading it.
			T value = call.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		// fail always throws; its generic return type lets this compile as a return.
		return fail("timed out");
	}

	static File write(Path dir, String name, String... lines) throws IOException {
		Path file = dir.resolve(name);
		// Creates the folders for names like "in/a.txt".
		Files.createDirectories(file.getParent());
		// Lines are joined with \n plus a final newline, so an empty last argument gives a blank
		// last line.
		Files.write(file, String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
		return file.toFile();
	}

	static List<String> read(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	/** A copy of a stand-in script of stubs/ in the folder, so that its log is written there. */
	static File standIn(Path dir, String name) throws IOException {
		// Files.copy refuses an existing target, so this works only once per folder.
		File copy = Files.copy(Paths.get("stubs", name), dir.resolve(name)).toFile();
		copy.setExecutable(true);
		return copy;
	}
}
