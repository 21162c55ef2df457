/*
 * Saves and loads one Java-serialized object per file in the app's private storage. saveObject
 * writes the object, syncs it to disk and only logs failures. loadObject returns the deserialized
 * object, or null when the file is missing, unreadable or holds a class that cannot be found.
 * Callers must cast the result.
 */
package msa.apps.podcastplayer.settings;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage
{
	public static void saveObject(Context context, Object obj, String filename)
	{
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try
		{
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(obj);
			// Syncs the descriptor after writeObject so the bytes reach storage before the stream
			// is closed.
			fos.getFD().sync();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != out)
			{
				try
				{
					// Closing the object stream also closes the file stream beneath it.
					out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	@SuppressWarnings("resource")
	public static Object loadObject(Context context, String filename)
	{
		Object obj = null;
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try
		{
			// A missing file throws FileNotFoundException, which is swallowed quietly, so
			// loadObject returns null as if nothing were saved.
			fis = context.getApplicationContext().openFileInput(filename);
			in = new ObjectInputStream(fis);
			obj = in.readObject();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != in)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return obj;
	}
}
