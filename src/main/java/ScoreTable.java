import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The top score table: five rows plus a sixth slot where a new entry waits to be sorted in. The
 * rows are kept in a RecordStore, so they last between runs.
 */
final class ScoreTable {

	static String[] names = new String[6];
	static int[] scores = new int[6];
	/** The row of the latest entry; sort moves it along with that entry. */
	static int newEntryIndex;

	/** Cleared at every level start. */
	int counter;

	static {
		for (int i = 0; i < names.length; i++) {
			names[i] = "---";
		}
		try {
			RecordStore store = RecordStore.openRecordStore("topscores", true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < 5; i++) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Stable, highest first. */
	static void sort(String[] names, int[] scores) {
		for (int i = 1; i < scores.length; i++) {
			for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
				int score = scores[j];
				scores[j] = scores[j - 1];
				scores[j - 1] = score;
				String name = names[j];
				names[j] = names[j - 1];
				names[j - 1] = name;
				if (newEntryIndex == j) {
					newEntryIndex = j - 1;
				} else if (newEntryIndex == j - 1) {
					newEntryIndex = j;
				}
			}
		}
	}

	/** Writes the five table rows to the RecordStore. */
	static void record(String[] names, int[] scores) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 5; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("topscores", true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
