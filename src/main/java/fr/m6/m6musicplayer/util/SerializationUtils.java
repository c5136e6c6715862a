/*
 * Stores and restores single Java-serialized objects in the app's private files directory, and can
 * delete those files. Save and load print and swallow their errors: a failed save gives the caller
 * no signal, and a failed or missing load returns null.
 */
package fr.m6.m6musicplayer.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationUtils {
	public static void saveObject(Context context, String fileName, Object objectToSave) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file with the same name.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(objectToSave);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}
    
	public static Object loadObject(Context context, String fileName) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object loadedObject = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			loadedObject = ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return loadedObject;
	}
    
    public static boolean deleteFile(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        // Returns false when the file does not exist or cannot be removed.
        return file.delete();
    }
}
