/*
 * Persists parts of the game's state as keyed records in one MIDP record store and restores them
 * into the shared game instance. The parts are the connection target, login fields, icons,
 * settings, chosen games, an offer flag, cached images and pointer mode. Every record begins with
 * its encoded key, so each read or write scans all records and matches on the decoded key. Callers
 * choose sections by bit flags: saveMask and loadMask open the store once, run each chosen section
 * against that handle, then close it. The keyed helpers use the rs handle directly, so openStore
 * must have run first.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The store name is not kept here; openStore is given game.recordStoreName on each bulk or
 * self-opening call.
 */
public final class GameRecordStore {

    /** Handle for an open RMS record store. Null when closed. */
    private RecordStore rs = null;

    /** Shared game instance whose state is saved and restored. */
    private final Main.GameCanvas game;

    // ── Section masks ────────────────────────────────────────────────────
    public final static int SECTION_CONNECT  = 0x01;
    /**
     * Each section is its own bit so several can be ORed into one mask; for example
     * SECTION_CONNECT | SECTION_SETTINGS is 0x05 and selects just those two sections.
     */
    public final static int SECTION_LOGIN    = 0x02;
    public final static int SECTION_SETTINGS = 0x04;
    public final static int SECTION_ICONS    = 0x08;
    public final static int SECTION_OFFER    = 0x10;
    public final static int SECTION_SELECTED_GAMES  = 0x20;
    public final static int SECTION_IMAGES     = 0x40;
    public final static int SECTION_SENSOR   = 0x80;

    // ── Construction / lifecycle ─────────────────────────────────────────

    public GameRecordStore() {
        // Taken once, so every save and load reads and writes the same object returned by
        // getInstance.
        game = Main.GameCanvas.getInstance();
    }

    // ── Single-section save ──────────────────────────────────────────────

    /**
     * Persist a single named section of game state to RMS.
     *
     * @param flag  One of the SECTION_* constants.
     * @param open  When true, opens the record store itself and closes it
     *              on exit. When false, reuses an already-open store
     *              (called from {@link #saveMask(int)}).
     * @return true on success, false on error.
     */
    public final boolean save(int flag, boolean open) {
        // The keyed helpers catch and print their own errors, so a failed store write still
        // returns true here; only exceptions raised directly in this method, such as a failed
        // widget cast, give false.
        try {
            if (open) {
                openStore(game.recordStoreName);
            }

            // Only the ICONS, SETTINGS and CONNECT sections fill this writer, and each takes
            // toByteArray(true) as its payload.
            ByteWriter writer = new ByteWriter();

            switch (flag) {
                case SECTION_LOGIN:
                    // Both fields are stored as encodeUTF output, which load reads back with
                    // readPrefixedUTF from payload offset 0.
                    putBytesWhole("login", PackReader.encodeUTF(
                            ((TextFieldItem) game.widgets.getItem(7)).getText()));
                    putBytesWhole("pass", PackReader.encodeUTF(
                            ((TextFieldItem) game.widgets.getItem(8)).getText()));
                    break;

                case SECTION_SELECTED_GAMES:
                    // A null array from getSelectedGames fails in putBytesWhole before putBytes is
                    // reached, which sends this call to the catch and returns false.
                    putBytesWhole("invitable", game.getSelectedGames());
                    break;

                case SECTION_OFFER:
                    // The first record under the older key "oferta" is removed before the flag is
                    // written under the current key.
                    deleteRecord("oferta");
                    // Stored as the text "true" or "false"; load reacts only to "true".
                    putString("oferta_samsung",
                            ((CheckItem) game.widgets.getItem(1)).checked ? "true" : "false");
                    break;

                case SECTION_ICONS:
                    // Interface bytes come first, then sound bytes, in one payload; load puts the
                    // whole payload back into interfaceBytes and walks it as icon entries.
                    writer.writeBytes(Main.Resources.interfaceBytes);
                    writer.writeBytes(Main.Resources.soundBytes);
                    putBytesWhole("game_icons", writer.toByteArray(true));
                    break;

                case SECTION_SENSOR:
                    putString("sensor",
                            Main.GameCanvas.pointerActive ? "true" : "false");
                    break;

                case SECTION_SETTINGS:
                    writer.writeBytes(game.getNotificationSettings());
                    putBytesWhole("settings", writer.toByteArray(true));
                    break;

                case SECTION_IMAGES:
                    // Cached image data, keyed by its image id.
                    if (ImageManager.getLastId() >= 0) {
                        putBytesWhole("img_" + ImageManager.getLastId(), ImageManager.getLastImageData());
                        ImageManager.reset();
                    }
                    break;

                case SECTION_CONNECT:
                    // Payload is the encoded host followed by a two-byte port; load finds the port
                    // by skipping the host's length prefix and bytes.
                    writer.writeBytes(PackReader.encodeUTF(game.tcpHost));
                    writer.writeShort(game.tcpPort);
                    putBytesWhole("host", writer.toByteArray(true));
                    break;

                default:
                    break;
            }

            // Only a call that opened the store closes it, so a saveMask batch keeps one handle
            // across all its sections.
            if (open) {
                closeStore();
            }
            return true;
        } catch (Exception ex) {
            new StringBuffer().append("=>\t rmsSave(recordId): ").append(ex).toString();
            // On failure the store is still closed when this call opened it; a second failure
            // there is only printed and false is still returned.
            try {
                if (open) {
                    closeStore();
                }
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
            return false;
        }
    }

    // ── Single-section load ──────────────────────────────────────────────

    private boolean load(int flag, boolean open) {
        // Reads one section from a store that is already open, as loadMask arranges, and never
        // opens or closes it itself. A missing key leaves that game state as it was, except for
        // SELECTED_GAMES and ICONS.
        try {
            switch (flag) {
                case SECTION_SELECTED_GAMES: {
                    // A missing record sets myGames to null.
                    game.myGames = getBytes("invitable");
                    break;
                }

                case SECTION_OFFER: {
                    String v = getString("oferta_samsung");
                    // Only a stored "true" sets the check item; "false" or no record leaves it as
                    // it was.
                    if (v != null && v.equals("true")) {
                        ((CheckItem) game.widgets.getItem(1)).checked = true;
                    }
                    break;
                }

                case SECTION_ICONS: {
                    byte[] b = getBytes("game_icons");
                    // A missing record gives an empty array, so the parse loop below runs zero
                    // times.
                    if (b == null) {
                        Main.Resources.interfaceBytes = new byte[0];
                    } else {
                        Main.Resources.interfaceBytes = b;
                    }

                    // The payload is a run of entries: one type byte, a two-byte size, then that
                    // many image bytes. An entry of type 3 and size 40 takes 43 bytes: the type is
                    // read, off steps past the size field, the image spans the next 40 bytes, then
                    // off moves on by 40.
                    int off = 0;
                    while (off < Main.Resources.interfaceBytes.length) {
                        // The byte is signed, so a stored value above 127 becomes negative and
                        // only matches a negative type.
                        int typeId = Main.Resources.interfaceBytes[off++];
                        boolean matched = false;
                        // Linear search of list 0 for the first GameType with this type; only that
                        // item's icon is replaced.
                        for (int i = 0; i < game.lists.getList(0).count(); i++) {
                            if (((Main.GameType) game.lists.getList(0).getItem(i)).type != typeId) {
                                continue;
                            }
                            int sz = PackReader.readShort(Main.Resources.interfaceBytes, off);
                            off += 2;
                            // A bad image is printed and skipped, and off still advances by sz, so
                            // later entries are still parsed.
                            try {
                                ((Main.GameType) game.lists.getList(0).getItem(i)).icon =
                                        Image.createImage(Main.Resources.interfaceBytes, off, sz);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                new StringBuffer().append("=>\t load old icon from rms, ")
                                        .append(((Main.GameType) game.lists.getList(0).getItem(i)).name)
                                        .append(": ").append(ex).toString();
                            }
                            off += sz;
                            matched = true;
                            break;
                        }
                        // Entries whose type is not in the list are skipped by their size field,
                        // which keeps the walk aligned on entry boundaries.
                        if (!matched) {
                            int sz = PackReader.readShort(Main.Resources.interfaceBytes, off);
                            off += 2;
                            off += sz;
                        }
                    }
                    break;
                }

                case SECTION_SENSOR: {
                    String v = getString("sensor");
                    if (v != null) {
                        // Any stored value other than "true" turns pointer mode off; the layout
                        // refresh runs only when a record exists.
                        Main.GameCanvas.pointerActive = v.equals("true");
                        game.refreshLayout();
                    }
                    break;
                }

                case SECTION_SETTINGS: {
                    byte[] b = getBytes("settings");
                    if (b != null) {
                        game.setNotificationSettings(b);
                    }
                    break;
                }

                case SECTION_IMAGES: {
                    // Every record keyed "img_" plus a number goes into a fresh table of Integer
                    // id to bytes, handed to ImageManager in one call.
                    Hashtable cache = new Hashtable();
                    loadPrefixed(cache, "img_");
                    ImageManager.loadAll(cache);
                    break;
                }

                case SECTION_CONNECT: {
                    byte[] b = getBytes("host");
                    if (b != null) {
                        // The port sits right after the host, at the host's length prefix plus 2;
                        // a 9-byte host gives off 11, and the port is the two bytes at 11.
                        game.tcpHost = PackReader.readPrefixedUTF(b, 0);
                        int off = PackReader.readShort(b, 0) + 2;
                        game.tcpPort = PackReader.readShort(b, off);
                    }
                    break;
                }

                case SECTION_LOGIN: {
                    byte[] b = getBytes("login");
                    // Login and password are restored independently, each only when its record
                    // exists.
                    if (b != null) {
                        ((TextFieldItem) game.widgets.getItem(7)).setText(PackReader.readPrefixedUTF(b, 0));
                    }
                    byte[] p = getBytes("pass");
                    if (p != null) {
                        ((TextFieldItem) game.widgets.getItem(8)).setText(PackReader.readPrefixedUTF(p, 0));
                        // With a saved password, form 1 selects item 10; without one it selects
                        // item 7, the login field.
                        game.forms.getForm(1).setSelectedItem(game.widgets.getItem(10));
                    } else {
                        game.forms.getForm(1).setSelectedItem(game.widgets.getItem(7));
                    }
                    break;
                }
            }
            // Errors anywhere in a section are caught and reported only as false; loadMask ignores
            // the result.
            return true;
        } catch (Exception ex) {
            new StringBuffer().append("=>\t rmsLoad(int): ").append(ex).toString();
            return false;
        }
    }

    // ── Bulk operations ──────────────────────────────────────────────────

    /** Save every section whose bit is set in {@code mask}; opens and closes the store. */
    public final void saveMask(int mask) {
        // Opens once and passes open=false, so every section writes through this handle;
        // closeStore still runs because save catches its own errors.
        openStore(game.recordStoreName);
        // The bit test with > 0 works because every mask is a single positive bit.
        if ((mask & SECTION_CONNECT) > 0) {
            save(SECTION_CONNECT, false);
        }
        if ((mask & SECTION_ICONS) > 0) {
            save(SECTION_ICONS, false);
        }
        if ((mask & SECTION_LOGIN) > 0) {
            save(SECTION_LOGIN, false);
        }
        if ((mask & SECTION_SETTINGS) > 0) {
            save(SECTION_SETTINGS, false);
        }
        if ((mask & SECTION_SELECTED_GAMES) > 0) {
            save(SECTION_SELECTED_GAMES, false);
        }
        if ((mask & SECTION_OFFER) > 0) {
            save(SECTION_OFFER, false);
        }
        if ((mask & SECTION_IMAGES) > 0) {
            save(SECTION_IMAGES, false);
        }
        if ((mask & SECTION_SENSOR) > 0) {
            save(SECTION_SENSOR, false);
        }
        closeStore();
    }

    /** Load every section whose bit is set in {@code mask}. */
    public final void loadMask(int mask) {
        // Same open-once pattern as saveMask; each section's failure is contained in load, so the
        // rest still run.
        openStore(game.recordStoreName);
        if ((mask & SECTION_CONNECT) > 0) {
            load(SECTION_CONNECT, false);
        }
        if ((mask & SECTION_ICONS) > 0) {
            load(SECTION_ICONS, false);
        }
        if ((mask & SECTION_LOGIN) > 0) {
            load(SECTION_LOGIN, false);
        }
        if ((mask & SECTION_SETTINGS) > 0) {
            load(SECTION_SETTINGS, false);
        }
        if ((mask & SECTION_OFFER) > 0) {
            load(SECTION_OFFER, false);
        }
        if ((mask & SECTION_SELECTED_GAMES) > 0) {
            load(SECTION_SELECTED_GAMES, false);
        }
        if ((mask & SECTION_IMAGES) > 0) {
            load(SECTION_IMAGES, false);
        }
        if ((mask & SECTION_SENSOR) > 0) {
            load(SECTION_SENSOR, false);
        }
        closeStore();
    }

    /** Delete the entire named record store if it exists. */
    public static void deleteStore(String name) {
        try {
            // Failure, such as no store by that name or a store still open, is printed and
            // ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Store lifecycle ──────────────────────────────────────────────────

    public final void openStore(String name) {
        try {
            // The true flag creates the store when missing; if opening fails, rs keeps its
            // previous value, null after a closeStore.
            rs = RecordStore.openRecordStore(name, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void closeStore() {
        // With rs null the size calls throw, the error is printed, and rs is still cleared below.
        try {
            new StringBuffer().append("s=").append(rs.getSize())
                    .append(" nRec=").append(rs.getNumRecords())
                    .append(" avail=").append(rs.getSizeAvailable()).toString();
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared even when closing failed, so helpers fail until the next openStore.
        rs = null;
    }

    // ── Keyed read/write ────────────────────────────────────────────────
    // Every record is laid out as: [uint16 key length][key bytes][payload bytes].

    /**
     * Upsert a string record under {@code key}. Updates in place when the
     * key already exists, appends a new record otherwise.
     */
    public final void putString(String key, String value) {
        try {
            // Every record is scanned; RMS enumeration order is not defined, so with duplicate
            // keys whichever match is met first is updated.
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                int id = en.nextRecordId();
                byte[] rec = rs.getRecord(id);
                String name = PackReader.readPrefixedUTF(rec, 0);
                // Key length read at offset 0 plus its 2 length bytes gives the start of the
                // payload.
                int off = PackReader.readShort(rec, 0) + 2;
                if (!name.equals(key)) {
                    continue;
                }
                // The key header is copied unchanged and only the payload is replaced, so the
                // record keeps its id.
                byte[] valBytes = PackReader.encodeUTF(value);
                byte[] newRec = new byte[off + valBytes.length];
                System.arraycopy(rec, 0, newRec, 0, off);
                PackReader.writeShort(newRec, off, valBytes.length);
                System.arraycopy(valBytes, 0, newRec, off, valBytes.length);
                rs.setRecord(id, newRec, 0, newRec.length);
                return;
            }
            // A new record is the encoded key followed directly by the encoded value, which
            // getString reads with readPrefixedUTF at the payload offset.
            byte[] keyBytes = PackReader.encodeUTF(key);
            byte[] valBytes = PackReader.encodeUTF(value);
            byte[] combined = new byte[keyBytes.length + valBytes.length];
            System.arraycopy(keyBytes, 0, combined, 0, keyBytes.length);
            System.arraycopy(valBytes, 0, combined, keyBytes.length, valBytes.length);
            rs.addRecord(combined, 0, combined.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Upsert a byte record under {@code key}. Updates in place when the
     * key already exists, appends a new record otherwise.
     */
    public final void putBytes(String key, byte[] value, int valOff, int valLen) {
        try {
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                int id = en.nextRecordId();
                byte[] rec = rs.getRecord(id);
                String name = PackReader.readPrefixedUTF(rec, 0);
                int off = 0 + (PackReader.readShort(rec, 0) + 2);
                if (!name.equals(key)) {
                    continue;
                }
                // Only the valLen bytes starting at valOff become the payload; the rest of value
                // is ignored.
                byte[] newRec = new byte[off + valLen];
                System.arraycopy(rec, 0, newRec, 0, off);
                System.arraycopy(value, valOff, newRec, off, valLen);
                rs.setRecord(id, newRec, 0, newRec.length);
                return;
            }
            byte[] keyBytes = PackReader.encodeUTF(key);
            // No length goes before a byte payload; getBytes takes everything after the key
            // header.
            byte[] combined = new byte[keyBytes.length + valLen];
            System.arraycopy(keyBytes, 0, combined, 0, keyBytes.length);
            System.arraycopy(value, valOff, combined, keyBytes.length, valLen);
            rs.addRecord(combined, 0, combined.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Convenience overload: take the whole array as the payload. */
    private void putBytesWhole(String key, byte[] value) {
        // A null value throws here, outside putBytes's own catch.
        putBytes(key, value, 0, value.length);
    }

    /** Delete the record with the given key if present. */
    public final void deleteRecord(String key) {
        try {
            // Only the first record whose key matches is deleted.
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                int id = en.nextRecordId();
                byte[] rec = rs.getRecord(id);
                String name = PackReader.readPrefixedUTF(rec, 0);
                if (name.equals(key)) {
                    rs.deleteRecord(id);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Returns the string value previously stored under {@code key}, or null. */
    public final String getString(String key) {
        try {
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                // The payload is read as a length-prefixed string, which matches records written
                // by putString.
                byte[] rec = en.nextRecord();
                String name = PackReader.readPrefixedUTF(rec, 0);
                int off = 0 + (PackReader.readShort(rec, 0) + 2);
                if (name.equals(key)) {
                    return PackReader.readPrefixedUTF(rec, off);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /** Returns the byte payload stored under {@code key}, or null. */
    public final byte[] getBytes(String key) {
        try {
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                byte[] rec = en.nextRecord();
                String name = PackReader.readPrefixedUTF(rec, 0);
                int off = PackReader.readShort(rec, 0) + 2;
                if (name.equals(key)) {
                    // Copies everything after the key header; an empty payload gives a zero-length
                    // array, while null means no match or an error.
                    byte[] out = new byte[rec.length - off];
                    System.arraycopy(rec, off, out, 0, out.length);
                    return out;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /** True when a record with the given key exists. */
    public final boolean hasRecord(String key) {
        try {
            // Stops at the first match; an error during the scan counts as not found.
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                int id = en.nextRecordId();
                byte[] rec = rs.getRecord(id);
                String name = PackReader.readPrefixedUTF(rec, 0);
                if (name.equals(key)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // ── Internal helpers ─────────────────────────────────────────────────

    /**
     * Enumerate every record whose key starts with {@code prefix}, strip the
     * prefix, parse the remainder as an Integer, and store the payload in
     * {@code result} keyed by that Integer. Returns the count loaded.
     */
    private int loadPrefixed(Hashtable result, String prefix) {
        int count = 0;
        try {
            // Each record is parsed in its own try, so a key like "img_x" whose suffix is not a
            // number throws NumberFormatException and is skipped while the scan goes on.
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                try {
                    byte[] rec = en.nextRecord();
                    String name = PackReader.readPrefixedUTF(rec, 0);
                    int off = PackReader.readShort(rec, 0) + 2;
                    if (name.startsWith(prefix)) {
                        // With prefix "img_", the key "img_12" leaves "12" and is stored under
                        // Integer 12; a later record with the same id replaces the earlier table
                        // entry.
                        String idStr = name.substring(prefix.length());
                        byte[] val = new byte[rec.length - off];
                        System.arraycopy(rec, off, val, 0, val.length);
                        result.put(new Integer(Integer.parseInt(idStr)), val);
                        count++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Counts every record put into the table, including any that replaced an entry with the
        // same id.
        return count;
    }
}
