/*
 * Lets a user hide and restore files on the device by renaming them with or without a .lck suffix,
 * behind a password gate. startApp shows either a set-password form or a login form, depending on
 * the stored password. After a successful password step, commandAction calls showCurrDir to list
 * the current folder. Selecting entries moves through folders via traverseDirectory or toggles a
 * file via f_hide, and both end by redrawing the listing. These methods share currDirName, and
 * p_login records which password form is on screen so the OK and cancel commands know which fields
 * to read.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// Java Class FileLock untuk hide/unhide file

public class FileLock extends MIDlet implements CommandListener {
  
  /* Variabel global */
  private String currDirName; // Direktori saat ini
  
  // Daftar perintah untuk list Display
  private Command view = new Command("L\u00ech\u00e5t", Command.ITEM, 1);
  private Command hide = new Command("Kunci", Command.ITEM, 2);
  private Command unhide = new Command("Buka kunci", Command.ITEM, 3);
  private Command ch_pass = new Command("Mengubah Password", Command.ITEM, 4);
  // Daftar perintah untuk Display setting password
  private Command ch_passok = new Command("Oke", Command.OK, 1);
  private Command ch_passca = new Command("Keluar", Command.CANCEL, 2);
  // Perintah lain
  private Command about = new Command("Tentang", Command.ITEM, 5);
  private Command exit = new Command("Keluar", Command.EXIT, 3);
  
  // TextField menentukan password
  private TextField t_pass, t_npass, t_cpass;
  // Gambar
  private Image dirIcon, fileIcon;
  private Image[] iconList;
  
  /* Konstanta */
  private final static String UP_DIRECTORY = "..";
  /**
   * When currDirName equals this, it marks the virtual top level, where file-system roots are
   * listed instead of a folder. Paths built by traverseDirectory have no leading slash and end in
   * a separator, e.g. E:/music/.
   */
  private final static String MEGA_ROOT = "/";
  private final static String SEP_STR = "/";
  private final static char SEP = '/';
  private static String copyright =
          "KODEXMIDLET\n\n"
          + "XY studio";
  private boolean p_login;
  
  public FileLock() {
    // Resumes in the folder that the exit command saved with Mem.setLastURL.
    currDirName = Mem.getLastURL();
    try{
      // A missing icon leaves the field null, and List.append accepts a null image, so entries
      // then show as text only.
      dirIcon = Image.createImage("/icons/dir.png");
    }catch(IOException e){
      dirIcon = null;
    }
    try{
      fileIcon = Image.createImage("/icons/file.png");
    }catch(IOException e){
      fileIcon = null;
    }
    iconList = new Image [] {fileIcon, dirIcon};
  }
  
  public void startApp() {
    Form form = new Form("Kunci file");
    try{
      form.append("T\u00fcnggu bentar yah...");
      Display.getDisplay(this).setCurrent(form);
      // An empty stored password means none has been set yet, so the user must create one before
      // browsing; otherwise the login form asks for it.
      if(Mem.getPassword().equals("")) setPass();
      else getPass();
      // Pengenalan akses API Input sekuriti
    }catch(SecurityException ex) {
      Alert a = new Alert ("Xesalahan",
          "You are not authorized to access the restricted API",
          null, AlertType.ERROR);
      a.setTimeout(Alert.FOREVER);
      Form f = new Form ("Tidak dapat mengakses koneksi file");
      f.append (new StringItem (null,
          "You cannot run this MIDlet with the current permissions. "
          + "Sign the MIDlet suite, or run it in a different security domain"));
      f.addCommand (exit);
      f.setCommandListener (this);
      // setCurrent with an alert and a form shows the alert first and moves to the form once it is
      // dismissed, leaving only the exit command.
      Display.getDisplay (this).setCurrent (a, f);
    }catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void pauseApp() { }
  
  public void destroyApp(boolean unconditional) { notifyDestroyed(); }
  
  public void commandAction (Command c, Displayable s) {
    // Selecting an entry opens a folder or the up entry, and toggles the lock state of a plain
    // file with mode 3. File work runs on its own thread so the listener returns while connections
    // are opened.
    if ( c == view) {
      List list = (List)s;
      final String currFile = list.getString(list.getSelectedIndex());
      new Thread(new Runnable(){
        public void run(){
          if ( currFile.endsWith (SEP_STR) || currFile.equals (UP_DIRECTORY))
            traverseDirectory (currFile);
          else f_hide(currFile, 3);
        }
      }).start();
    }
    else if ( c == hide) {
      // Lock only: mode 1 adds the suffix and leaves already-locked files alone.
      List list = (List)s;
      final String currFile = list.getString(list.getSelectedIndex());
      new Thread(new Runnable(){
        public void run(){
          f_hide(currFile, 1);
        }
      }).start();
    }
    else if ( c == unhide) {
      // Unlock only: mode 2 strips the suffix from locked files and skips plain ones.
      List list = (List)s;
      final String currFile = list.getString(list.getSelectedIndex());
      new Thread(new Runnable(){
        public void run(){
          f_hide(currFile, 2);
        }
      }).start();
    }
    else if ( c == exit) {
      // Saving the folder before quitting lets the constructor reopen it on the next launch.
      Mem.setLastURL(currDirName);
      destroyApp(false);
    }
    else if ( c == ch_pass ) {
      setPass();
    }
    else if ( c == ch_passok ) {
      // p_login is true on the login form and false on the set-password form, and each branch reads
      // only that form's fields.
      if(p_login){
        if(t_pass.getString().equals(Mem.getPassword())){
          new Thread(new Runnable(){
            public void run(){
              showCurrDir();
            }
          }).start();
        }
        else{
          Alert a = new Alert ("Xesalahan",
              "Password nya salah bos makannya ingetin!",
              null, AlertType.ERROR);
          a.setTimeout(Alert.FOREVER);
          Display.getDisplay(this).setCurrent(a);
        }
      }
      else{
        // Both new-password fields must match; two empty fields also match, so an empty password
        // is stored and the next start asks to set one again.
        if (t_npass.getString().equals(t_cpass.getString())){
          new Thread(new Runnable(){
            public void run(){
              Mem.setPassword(t_npass.getString());
              showCurrDir();
            }
          }).start();
        }
        else{
          Alert a = new Alert ("Xesalahan",
              "Password confirmation isn't same as entered password.",
              null, AlertType.ERROR);
          a.setTimeout(Alert.FOREVER);
          Display.getDisplay(this).setCurrent(a);
        }
      }
    }
    else if ( c == ch_passca ) {
      // Cancelling the login quits the app; cancelling a password change returns to the listing.
      if(p_login) this.destroyApp(false);
      else{
        new Thread(new Runnable(){
          public void run(){
            showCurrDir();
          }
        }).start();
      }
    }
    else if ( c == about) {
      Alert a = new Alert ("Tentang FileLock: Pengunci file");
      a.setString(copyright);
      a.setTimeout(Alert.FOREVER);
      Display.getDisplay(this).setCurrent(a);
    }
  }
  
  // Menampilkan daftar di direktori saat ini
  void showCurrDir(){
    Enumeration e;
    FileConnection currDir = null;
    List curr = null;
    
    try {
      // At the top level the roots from FileSystemRegistry are listed with no up entry, since
      // there is nothing above them.
      if(MEGA_ROOT.equals(currDirName)){
        e = FileSystemRegistry.listRoots();
        curr = new List(currDirName, List.IMPLICIT);
      }else{
        currDir = (FileConnection)
        Connector.open("file://localhost/"+currDirName);
        e = currDir.list();
        curr = new List(currDirName, List.IMPLICIT);
        curr.append(UP_DIRECTORY, dirIcon);
      }
      while (e.hasMoreElements()) {
        String fileName = (String)e.nextElement();
        // FileConnection.list marks folders with a trailing slash, which is how folders get the
        // folder icon and how the select command later tells them apart.
        if (fileName.charAt(fileName.length() - 1) == SEP){
          curr.append(fileName, dirIcon);
        }else{
          curr.append(fileName, fileIcon);
        }
      }
      curr.setSelectCommand(view);
      curr.addCommand(hide);
      curr.addCommand(unhide);
      curr.addCommand(ch_pass);
      curr.addCommand(about);
      curr.addCommand(exit);
      curr.setCommandListener(this);
      // The root listing opens no connection, so currDir is null there.
      if(currDir!=null) currDir.close();
      Display.getDisplay(this).setCurrent(curr);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      // A folder that can't be listed, such as a saved one that was removed, is reported over the
      // root list.
      try{ if(currDir!=null) currDir.close(); }catch(IOException e2){ }
      Alert a = new Alert ("Error!", "Can not access directory " + currDirName
          + "\nException: " + ioe.getMessage(), null, AlertType.ERROR);
      a.setTimeout(Alert.FOREVER);
      currDirName = MEGA_ROOT;
      // At the top level the recursive call lists roots and opens no folder connection.
      showCurrDir();
      Display.getDisplay(this).setCurrent(a);
    }
  }
  
  // Pindah ke direktori lain
  void traverseDirectory(String file) {
    // At the top, the up entry is ignored and a root name such as E:/ becomes the whole path.
    if (currDirName.equals(MEGA_ROOT)) {
      if(file.equals(UP_DIRECTORY)) return;
      else currDirName = file;
    } else if (file.equals(UP_DIRECTORY)) {
      // Searching from length-2 skips the trailing slash: for E:/music/rock/ the slash after music
      // is found and the path becomes E:/music/, while E:/ has no earlier slash and falls back to
      // the top.
      int i = currDirName.lastIndexOf(SEP, currDirName.length()-2);
      if (i != -1) {
        currDirName = currDirName.substring(0, i+1);
      } else {
        currDirName = MEGA_ROOT;
      }
    } else currDirName = currDirName + file;
    showCurrDir();
  }
  
  // Memilih fungsi hide berdasarkan nilai mode yang diterima
  void f_hide(String filename, int mode){
    // Mode 1 only locks, mode 2 only unlocks and mode 3 does both, so each file is toggled: a.txt
    // becomes a.txt.lck unless mode is 2, and a.txt.lck becomes a.txt unless mode is 1.
    FileConnection target=null, temp=null;
    Enumeration e;
    try {
      // The up entry is never renamed.
      if(UP_DIRECTORY.equals(filename)) return;
      target =
          (FileConnection)Connector.open("file://localhost/"+
          currDirName+filename);
      // For a folder, only the files directly inside it change; subfolders are skipped, not
      // entered.
      if(filename.endsWith(SEP_STR)){ // Direktori
        e = target.list();
        while(e.hasMoreElements()){
          String fileName = (String) e.nextElement();
          if (fileName.charAt(fileName.length() -1) == SEP) continue;
          else{ // ! direktori
            if(fileName.endsWith(".lck")){ // Hidden
              if(mode != 1){
                temp =
                    (FileConnection)Connector.open("file://localhost/"+
                    currDirName+filename+fileName);
                // The name ends with .lck, so cutting at the last dot removes exactly that suffix;
                // rename takes a bare name and keeps the file in the same folder.
                temp.rename(fileName.substring(0,fileName.lastIndexOf('.')));
                temp.close();
              }
            }
            else{ // normal
              if(mode != 2){
                temp =
                    (FileConnection)Connector.open("file://localhost/"+
                    currDirName+filename+fileName);
                temp.rename(fileName+".lck");
                temp.close();
              }
            }
          }
        }
      }
      else{ // File
        if(filename.endsWith(".lck")){ // Hidden
          if(mode != 1) target.rename(filename.substring(0,filename.lastIndexOf('.')));
        }
        else{ // Normal
          if(mode != 2) target.rename(filename+".lck");
        }
      }
      target.close();
      // The listing is rebuilt so renamed entries show their new names.
      showCurrDir();
    }catch(Exception e2){
      Alert a = new Alert ("Error!", "Can not access file " +
          filename + " in directory " + currDirName + "\nException: " + e2.getMessage(),
          null, AlertType.ERROR);
      a.setTimeout(Alert.FOREVER);
      Display.getDisplay(this).setCurrent(a);
      // A failed rename skips the closes above, so both connections are released here.
      try{
        if(temp!=null) temp.close();
        if(target!=null) target.close();
      }catch(IOException e3){ }
    }
  }
  
  // Memulai dan atur form password
  void setPass() {
    Form pass = new Form("Setting Password:");
    // New fields are made on each call, so earlier input is not kept; each allows at most 10
    // characters.
    t_npass = new TextField("Password Baru:kodexmidlet", null, 10, TextField.PASSWORD);
    t_cpass = new TextField("Komfirmasi Password:", null, 10, TextField.PASSWORD);
    pass.append(t_npass);pass.append(t_cpass);
    pass.addCommand(ch_passok);pass.addCommand(ch_passca);
    pass.setCommandListener(this);
    // false routes OK to the new-password check in commandAction and makes cancel return to the
    // listing.
    p_login = false;
    Display.getDisplay(this).setCurrent(pass);
  }
  
  // Form masukan password
  void getPass() {
    Form pass = new Form("Password:");
    t_pass = new TextField("Password Masuk:", null, 10, TextField.PASSWORD);
    pass.append(t_pass);
    pass.addCommand(ch_passok);pass.addCommand(ch_passca);
    pass.setCommandListener(this);
    // true routes OK to the login check and makes cancel quit.
    p_login = true;
    Display.getDisplay(this).setCurrent(pass);
  }
}
