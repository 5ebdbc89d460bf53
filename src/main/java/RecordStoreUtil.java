/*
 * Stores one byte array or UTF string as the first record of a named RMS record store, and reads
 * it back. saveString encodes with writeUTF and passes the bytes to saveBytes. readString decodes
 * the bytes returned by loadBytes. saveBytes overwrites record 1, or adds it when it does not
 * exist. loadBytes returns null for an empty store. hasRecordStore lets callers skip loading a
 * store that was never made, since loadBytes would create one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Utility class for recordstores
public final class RecordStoreUtil {
	// Save and load methods
	public static final void saveBytes(byte[] data, String name)
			throws RecordStoreException {
		RecordStore rs = null;

		try {
			// Create or open the database
			rs = RecordStore.openRecordStore(name, true);

			// Set the data to the database
			rs.setRecord(1, data, 0, data.length);

			// Close the database
			rs.closeRecordStore();
		}
		catch (InvalidRecordIDException irie) {
			// Reached when record 1 does not exist yet, as on the first save into a new store;
			// addRecord then creates the store's first record, which gets ID 1.
			try {
				// Create or open the database
				rs = RecordStore.openRecordStore(name, true);

				// Create a record
				rs.addRecord(data, 0, data.length);

				// Close the database
				rs.closeRecordStore();
			}
			catch (RecordStoreFullException rsfe) {
				throw new RecordStoreException("RecordStore full trying to save " + name + "\n\n" + rsfe.toString());
			}
			catch (RecordStoreNotOpenException rsnoe) {
				throw new RecordStoreException("RecordStore not open trying to save " + name + "\n\n" + rsnoe.toString());
			}
			catch (RecordStoreNotFoundException rsnfe) {
				throw new RecordStoreException("RecordStore not found trying to save " + name + "\n\n" + rsnfe.toString());
			}
			finally {
				try {
					rs.closeRecordStore();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch (RecordStoreFullException rsfe) {
			// Failures from the first open or setRecord say "update" in the message, while the add
			// path says "save", so the text shows which step failed.
			throw new RecordStoreException("RecordStore full trying to update " + name + "\n\n" + rsfe.toString());
		}
		catch (RecordStoreNotFoundException rsnfe) {
			throw new RecordStoreException("RecordStore not found trying to update " + name + "\n\n" + rsnfe.toString());
		}
		catch (RecordStoreNotOpenException rsnoe) {
			throw new RecordStoreException("RecordStore not open trying to update " + name + "\n\n" + rsnoe.toString());
		}
	}

	public static final void saveString(String data, String name)
			throws IOException, RecordStoreException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // writeUTF writes a two-byte length prefix, so a string whose encoded form is over
            // 65535 bytes throws UTFDataFormatException, an IOException.
            dos.writeUTF(data);

			// Save to recordstore
			saveBytes(baos.toByteArray(), name);
        }
        catch (IOException e) {
            throw e;
        }
		catch (RecordStoreException rse) {
			throw rse;
		}
    }

	public static final byte[] loadBytes(String name)
			throws RecordStoreException {
		// Read data from the database
		byte[] recData = null;
		RecordStore rs = null;

		try {
			// Create or open the database
			rs = RecordStore.openRecordStore(name, true);

			// With zero records, recData stays null.
			if (rs.getNumRecords() > 0) {
				recData = rs.getRecord(1);
			}

			// Close the database
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse) {
			// Before rethrowing, closes the store if it was opened; an exception from that close
			// is thrown in place of the original one.
			try {
				// Close the database if it was opened
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
			catch (RecordStoreException closeException) {
				throw closeException;
			}
			throw rse;
		}

		// Return the result
		return recData;
	}

	public static final boolean hasRecordStore(String name) {
		// Check for the database
		String[] recordStores = RecordStore.listRecordStores();

		// listRecordStores gives null when this MIDlet suite owns no record stores.
		if (recordStores == null) {
			return false;
		}

		for (int i = 0; i < recordStores.length; i++) {
			// Exact, case-sensitive match on the store name.
			if (recordStores[i].equals(name)) {
				return true;
			}
		}

		return false;
	}

	public static final String readString(byte[] data)
			throws IOException {
		// Null from loadBytes, meaning an empty store, becomes an empty string rather than an
		// error.
		if (data == null) {
			return "";
		}

		// Result "buffer"
		String result = "";

		// "Unpack" the data
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try {
            // readUTF expects the length prefix that writeUTF wrote in saveString.
            result = dis.readUTF();
        }
		catch (IOException e) {
			throw e;
        }

		// Return the result
        return result;
    }
}
