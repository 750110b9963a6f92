/*
 * Keeps two strings, the password and the last folder, in a persistent MIDP record store; every
 * getter or setter opens the store, reads or writes one record by its fixed ID, then closes it.
 * Record IDs begin at 1, so writing adds empty records until the wanted ID exists, and reading
 * falls back to a default when the record was never added, holds no data, or the store fails.
 */
import javax.microedition.rms.RecordStore;

// Java Class Mem untuk menyimpan password dan direktori terakhir

public class Mem {
  
  /* Konstanta */
  private final static String STORE = "FileLock";
  // Record 1 holds the password and record 2 the last folder.
  private final static int PASSWORD = 1;
  private final static int LAST_URL = 2;
  
  public static String getPassword() { return read(PASSWORD, ""); }
  
  public static void setPassword(String password) { write(PASSWORD, password); }
  
  // "/" is FileLock's root list.
  public static String getLastURL() { return read(LAST_URL, "/"); }
  
  public static void setLastURL(String url) { write(LAST_URL, url); }
  
  // Membaca satu record, atau nilai awal bila belum disimpan
  private static String read(int id, String empty) {
    try {
      RecordStore rs = RecordStore.openRecordStore(STORE, true);
      try {
        // The record was never added. For example, in a fresh store the next ID is 1, so reading
        // either record gives the default.
        if (rs.getNextRecordID() <= id) return empty;
        byte[] data = rs.getRecord(id);
        // A padding record added by write with zero bytes reads back as null here and so gives the
        // default.
        return data == null ? empty : new String(data, "UTF-8");
      } finally {
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return empty;
    }
  }
  
  // Menulis satu record, membuat record kosong sebelumnya bila perlu
  private static void write(int id, String value) {
    try {
      RecordStore rs = RecordStore.openRecordStore(STORE, true);
      try {
        while (rs.getNextRecordID() <= id) rs.addRecord(null, 0, 0);
        byte[] data = value.getBytes("UTF-8");
        rs.setRecord(id, data, 0, data.length);
      } finally {
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
