/*
 * Runs FileLock in MicroEmulator's headless mode, with record stores and the phone file system
 * kept as files under HOME, and lets tests act on it as the keys would. press and open call the
 * current screen's command listener directly, reaching the commands through reflection on
 * Displayable and List. next polls the display until a screen other than the last one seen
 * appears, and tests rely on it to keep in step with the MIDlet's own threads. The field before is
 * the shared state: press sets it to the screen the command was fired on, and next moves it to the
 * screen that follows.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;

// Test helper: starts FileLock in MicroEmulator's Headless phone and works it as the keys do.
public class Phone {
  // The emulator keeps the first user.home it sees for its record stores, so every test shares
  // this one and starts from an empty phone.
  static final File HOME = new File("target/phone").getAbsoluteFile();
  MIDlet midlet;
  private Displayable before;

  Phone() {
    // Removes the emulator folder, which holds both the record stores and the phone's files.
    delete(new File(HOME, ".microemulator"));
  }

  private static void delete(File f) {
    File[] inside = f.listFiles();
    // Children are removed first because a directory must be empty before File.delete removes it;
    // listFiles gives null for a plain or missing file, which ends the recursion.
    for (int i = 0; inside != null && i < inside.length; i++) delete(inside[i]);
    f.delete();
  }

  // A file of the emulated phone, under <home>/.microemulator/filesystem/.
  File file(String path) {
    return new File(HOME, ".microemulator/filesystem/" + path);
  }

  void put(String path) throws Exception {
    File f = file(path);
    f.getParentFile().mkdirs();
    // Creates an empty file; its parent folders are made first.
    new FileOutputStream(f).close();
  }

  // Starts FileLock as the host does, and returns its first screen.
  Displayable start() throws Exception {
    System.setProperty("java.awt.headless", "true");
    System.setProperty("user.home", HOME.getPath());
    // Clearing before lets next() accept the first screen of this run.
    before = null;
    // The arguments keep record stores in files, load FileLock through the test class loader and
    // register the file connection implementation.
    Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
        "--impl", "org.microemu.cldc.file.FileSystem", "FileLock"});
    midlet = MIDletBridge.getCurrentMIDlet();
    // The wait form "Kunci file" shows first, until the password form replaces it.
    Displayable d = next();
    return "Kunci file".equals(d.getTitle()) ? next() : d;
  }

  // First start: sets the password and returns the listing that follows.
  Displayable firstLogin(String password) throws Exception {
    start();
    type(password, password);
    press("Oke");
    return next();
  }

  // The file connections that the MIDlet opened and has not closed.
  int openFiles() throws Exception {
    // Reads the private openConnection list of the implementation registered for file URLs, so it
    // depends on that field's name.
    Object files = ImplFactory.getCGFImplementation("file://localhost/");
    Field open = files.getClass().getDeclaredField("openConnection");
    open.setAccessible(true);
    return ((java.util.List) open.get(files)).size();
  }

  boolean running() {
    // After the MIDlet exits, the bridge no longer reports this instance as the current one.
    return MIDletBridge.getCurrentMIDlet() == midlet;
  }

  Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  // Waits for the screen that follows the last command, as the MIDlet works on its own threads.
  Displayable next() throws InterruptedException {
    // Screens are compared by identity. With 400 tries of 25 ms, the wait gives up after about 10
    // seconds.
    for (int i = 0; i < 400; i++) {
      Displayable d = current();
      if (d != null && d != before) return before = d;
      Thread.sleep(25);
    }
    throw new AssertionError("the screen did not change from " + before.getTitle());
  }

  String alert() throws InterruptedException {
    // The cast fails the test if the next screen is not an Alert.
    return ((Alert) next()).getString();
  }

  void type(String... texts) {
    Form form = (Form) current();
    // Text i goes into form item i, so texts must follow the order of the form's fields.
    for (int i = 0; i < texts.length; i++) ((TextField) form.get(i)).setString(texts[i]);
  }

  String[] entries() {
    List list = (List) current();
    String[] out = new String[list.size()];
    for (int i = 0; i < out.length; i++) out[i] = list.getString(i);
    return out;
  }

  // Picks an entry of the current List, then fires the command with this label.
  void press(String label, String entry) throws Exception {
    List list = (List) current();
    for (int i = 0; i < list.size(); i++) {
      // If no entry matches, the selection stays where it was and the check below throws with the
      // entry's name.
      if (list.getString(i).equals(entry)) list.setSelectedIndex(i, true);
    }
    if (!list.getString(list.getSelectedIndex()).equals(entry)) throw new AssertionError(entry);
    press(label);
  }

  // Opens a List entry with its select command (Lìhåt).
  Displayable open(String entry) throws Exception {
    press("L\u00ech\u00e5t", entry);
    return next();
  }

  // Fires the current screen's command with this label on the screen's listener.
  void press(String label) throws Exception {
    // Recording the screen here makes the next call to next() wait for a different screen.
    Displayable d = before = current();
    Vector all = (Vector) call(d, "getCommands");
    if (d instanceof List) {
      // A List keeps its select command apart from the others.
      Field select = List.class.getDeclaredField("selCommand");
      select.setAccessible(true);
      all.addElement(select.get(d));
    }
    for (int i = 0; i < all.size(); i++) {
      Command c = (Command) all.elementAt(i);
      if (c.getLabel().equals(label)) {
        ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d.getTitle());
  }

  private static Object call(Displayable d, String name) throws Exception {
    // Looked up on Displayable, where these non-public methods are declared, so it works for every
    // kind of screen.
    Method m = Displayable.class.getDeclaredMethod(name);
    m.setAccessible(true);
    return m.invoke(d);
  }
}
