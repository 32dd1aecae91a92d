package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A bought song, kept in RMS so that it can be downloaded again for free. Records are keyed by the
 * order id alone: one id names one song, whichever way it was bought.
 */
final class DownloadRecord {
    private static final String STORE = "downloads";
    String id, name, url, fileName, path;
    /** The record load found. */
    DownloadRecord resolved;

    DownloadRecord() {
    }

    DownloadRecord(String id, String name, String url, String fileName, String path) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.fileName = fileName;
        this.path = path;
    }

    /** Stores the record, replacing one with the same id. */
    void store(DownloadRecord rec) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(rec.id);
        out.writeUTF(rec.name);
        out.writeUTF(rec.url);
        // Only fileName may be null, and it is then stored as the text "null". writeUTF throws on
        // a null in the other fields.
        out.writeUTF("" + rec.fileName);
        out.writeUTF(rec.path);
        byte[] data = bytes.toByteArray();
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            int found = find(rs, rec.id);
            // RMS record ids start at 1, so 0 means not found.
            if (found > 0)
                rs.setRecord(found, data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            // Callers see RMS failures as IOException.
            throw new IOException(e.toString());
        }
    }

    /** Finds the record of an order id; type is the asking order's kind, which the key leaves out. */
    boolean load(String id, String type) throws IOException, RecordStoreException {
        // Opening with create set makes the store on first use, so a lookup on an empty phone
        // returns false.
        RecordStore rs = RecordStore.openRecordStore(STORE, true);
        // When found, resolved holds the stored fields.
        int found = find(rs, id);
        rs.closeRecordStore();
        return found > 0;
    }

    /** The record id holding the order id, or 0; sets resolved. */
    private int find(RecordStore rs, String id) throws IOException, RecordStoreException {
        // Every record is decoded in turn; with duplicate ids, the first the enumeration yields
        // wins.
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        while (e.hasNextElement()) {
            int recordId = e.nextRecordId();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(recordId)));
            // Fields are read in the order store writes them.
            DownloadRecord rec = new DownloadRecord(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF());
            if (rec.id.equals(id)) {
                resolved = rec;
                return recordId;
            }
        }
        return 0;
    }
}
