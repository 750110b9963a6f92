/*
 * Drives the FileLock MIDlet through Phone, which is a real emulated phone. Each test can place
 * files in the phone's file system, start the MIDlet, fill in forms and fire commands by their
 * labels. It then checks screen titles, list entries, alert texts, the files left on disk and what
 * Mem stored. Locking is seen only through the ".lck" suffix on file names, and folder entries in
 * a listing end in "/".
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class FileLockTest {
  /**
   * A new Phone for each test clears the record stores and files left by earlier tests.
   */
  Phone p = new Phone();

  private void assertEntries(String... expected) {
    String[] got = p.entries();
    // The listing order is ignored, so expected entries must be given already sorted; ".." sorts
    // before letters.
    Arrays.sort(got);
    assertEquals(Arrays.asList(expected), Arrays.asList(got));
  }

  @Test
  public void firstStartSetsPassword() throws Exception {
    assertEquals("Setting Password:", p.start().getTitle());
    p.type("abc", "abd");
    p.press("Oke");
    assertEquals("Password confirmation isn't same as entered password.", p.alert());
    // A mismatched confirmation stores nothing, so the default "" is still read.
    assertEquals("", Mem.getPassword());
    p.press("OK");
    // Waits for the setting form to come back before typing into its two fields again.
    p.next();
    p.type("abc", "abc");
    p.press("Oke");
    assertEquals("/", p.next().getTitle());
    assertEntries("c/", "e/");
    assertEquals("abc", Mem.getPassword());
  }

  @Test
  public void laterStartAsksPassword() throws Exception {
    // With a password now stored, this start shows the one-field login form instead of the setting
    // form.
    p.firstLogin("abc");
    assertEquals("Password:", p.start().getTitle());
    p.type("abd");
    p.press("Oke");
    assertEquals("Password nya salah bos makannya ingetin!", p.alert());
    p.press("OK");
    p.next();
    p.type("abc");
    p.press("Oke");
    assertEquals("/", p.next().getTitle());

    p.start();
    p.press("Keluar");
    assertFalse(p.running());
  }

  @Test
  public void browsesFolders() throws Exception {
    p.put("c/docs/a.txt");
    p.firstLogin("abc");
    assertEquals("c/", p.open("c/").getTitle());
    // Checked before assertEntries sorts, so ".." must be the first entry of the list.
    assertEquals("..", p.entries()[0]);
    assertEntries("..", "docs/");
    assertEquals("c/docs/", p.open("docs/").getTitle());
    assertEntries("..", "a.txt");
    assertEquals("c/", p.open("..").getTitle());
    assertEquals("/", p.open("..").getTitle());
  }

  @Test
  public void locksFileAndFolder() throws Exception {
    p.put("c/a.txt");
    p.put("c/docs/b.txt");
    p.put("c/docs/c.txt.lck");
    p.put("c/docs/e.txt");
    p.put("c/docs/sub/d.txt");
    p.firstLogin("abc");
    p.open("c/");
    p.press("Kunci", "a.txt");
    p.next();
    assertTrue(p.file("c/a.txt.lck").exists());
    assertEntries("..", "a.txt.lck", "docs/");
    // Kunci on a locked file leaves it as it is.
    p.press("Kunci", "a.txt.lck");
    p.next();
    assertEntries("..", "a.txt.lck", "docs/");
    p.press("Kunci", "docs/");
    p.next();
    assertEntries("..", "a.txt.lck", "docs/");
    // Locking a folder locks only its direct files; "sub" and its file d.txt are not changed, and
    // c.txt.lck gets no second suffix.
    assertEquals(Arrays.asList("b.txt.lck", "c.txt.lck", "e.txt.lck", "sub"), names("c/docs"));
    assertEquals(Arrays.asList("d.txt"), names("c/docs/sub"));
    // Each file's connection was closed.
    assertEquals(0, p.openFiles());
    // Kunci on ".." changes nothing.
    Displayable list = p.current();
    p.press("Kunci", "..");
    // No new screen is expected, so next() would fail; the sleep lets the MIDlet's threads run
    // before the screen is checked to be the same object.
    Thread.sleep(300);
    assertSame(list, p.current());
    assertEquals(Arrays.asList("a.txt.lck", "docs"), names("c"));
  }

  @Test
  public void unlocksFileAndFolder() throws Exception {
    p.put("c/a.txt.lck");
    p.put("c/docs/b.txt.lck");
    p.put("c/docs/c.txt");
    p.put("c/docs/sub/d.txt.lck");
    p.firstLogin("abc");
    p.open("c/");
    p.press("Buka kunci", "a.txt.lck");
    p.next();
    assertTrue(p.file("c/a.txt").exists());
    assertEntries("..", "a.txt", "docs/");
    p.press("Buka kunci", "docs/");
    p.next();
    assertEntries("..", "a.txt", "docs/");
    // Unlocking is not recursive either: d.txt.lck inside "sub" keeps its suffix.
    assertEquals(Arrays.asList("b.txt", "c.txt", "sub"), names("c/docs"));
    assertEquals(Arrays.asList("d.txt.lck"), names("c/docs/sub"));
  }

  @Test
  public void selectFlipsLock() throws Exception {
    p.put("c/a.txt");
    p.firstLogin("abc");
    p.open("c/");
    // Selecting a file toggles its lock instead of opening it, and the list is refreshed in place.
    p.open("a.txt");
    assertEntries("..", "a.txt.lck");
    p.open("a.txt.lck");
    assertEntries("..", "a.txt");
    assertTrue(p.file("c/a.txt").exists());
  }

  @Test
  public void changesPassword() throws Exception {
    p.firstLogin("abc");
    p.press("Mengubah Password");
    assertEquals("Setting Password:", p.next().getTitle());
    // Keluar on the change form goes back to the listing rather than ending the MIDlet.
    p.press("Keluar");
    assertEquals("/", p.next().getTitle());
    p.press("Mengubah Password");
    p.next();
    p.type("xyz", "xyz");
    p.press("Oke");
    assertEquals("/", p.next().getTitle());

    p.start();
    // Only the new password is accepted after the restart.
    p.type("xyz");
    p.press("Oke");
    assertEquals("/", p.next().getTitle());
  }

  @Test
  public void showsAbout() throws Exception {
    p.firstLogin("abc");
    p.press("Tentang");
    Alert about = (Alert) p.next();
    assertEquals("Tentang FileLock: Pengunci file", about.getTitle());
    assertEquals("KODEXMIDLET\n\nXY studio", about.getString());
  }

  @Test
  public void exitSavesFolder() throws Exception {
    p.put("c/docs/a.txt");
    p.firstLogin("abc");
    p.open("c/");
    p.open("docs/");
    p.press("Keluar");
    assertFalse(p.running());

    p.start();
    p.type("abc");
    p.press("Oke");
    // The title shows that the folder saved at exit was reopened.
    assertEquals("c/docs/", p.next().getTitle());
    assertEntries("..", "a.txt");

    // A saved folder that was removed is reported over the root list.
    p.press("Keluar");
    p.file("c/docs/a.txt").delete();
    p.file("c/docs").delete();
    p.start();
    p.type("abc");
    p.press("Oke");
    Displayable d = p.next();
    // Another screen can appear before the alert, so one more screen is allowed.
    if (!(d instanceof Alert)) d = p.next();
    assertTrue(((Alert) d).getString().startsWith("Can not access directory c/docs/"));
    p.press("OK");
    assertEquals("/", p.next().getTitle());
  }

  @Test
  public void lockingGoneFileShowsError() throws Exception {
    p.put("c/a.txt");
    p.firstLogin("abc");
    p.open("c/");
    // The file is removed after the listing was built, so the list still offers a.txt.
    p.file("c/a.txt").delete();
    p.press("Kunci", "a.txt");
    assertTrue(p.alert().startsWith("Can not access file a.txt in directory c/"));
  }

  private java.util.List<String> names(String folder) {
    // java.io.File lists bare names, so folders appear here without "/".
    String[] names = p.file(folder).list();
    Arrays.sort(names);
    return Arrays.asList(names);
  }
}
