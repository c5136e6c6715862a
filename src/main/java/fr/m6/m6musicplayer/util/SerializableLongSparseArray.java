/*
 * Makes a LongSparseArray serializable by wrapping it and writing it by hand. writeObject emits a
 * version number, the entry count, and then each key followed by its value. readObject reads the
 * same sequence back into a new array sized to that count.
 */
package fr.m6.m6musicplayer.util;

import android.support.v4.util.LongSparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableLongSparseArray<E> implements Serializable {
	
	private static final long serialVersionUID = 9009461525728790470L;
	
	private LongSparseArray<E> sparseArray;
	
	public SerializableLongSparseArray(LongSparseArray<E> sparseArray) {
		this.sparseArray = sparseArray;
	}
	
	public LongSparseArray<E> getLongSparseArray() {
		return sparseArray;
	}
	
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.writeLong(serialVersionUID);
		int size = sparseArray.size();
		out.writeInt(size);
		for (int i=0; i<size; i++) {
			long key = sparseArray.keyAt(i);
			out.writeLong(key);
            // Keys in a LongSparseArray are unique, so looking up by key returns the value stored
            // at index i.
            E value = sparseArray.get(key);
			out.writeObject(value);
		}
	}
	
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		long versionUID = in.readLong();
		// A stream that starts with any other number is rejected with an IOException before
		// entries are read.
		if (versionUID != serialVersionUID) {
			throw new IOException("serial version mismatch");
		}
		int size = in.readInt();
		sparseArray = new LongSparseArray<E>(size);
		for (int i=0; i<size; i++) {
			long key = in.readLong();
            @SuppressWarnings("unchecked")
			E value = (E) in.readObject();
			sparseArray.put(key, value);
		}
	}
}
