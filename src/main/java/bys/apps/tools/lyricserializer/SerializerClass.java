/*
 * Converts objects to and from byte arrays using Java object serialization, logging and returning
 * null on failure instead of throwing. The two nested types write their own stream layout through
 * private writeObject/readObject hooks, so each field must be read back in the order it was
 * written.
 */
package bys.apps.tools.lyricserializer;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializerClass
{

	/**
	 * Serializes the whole object graph into an in-memory buffer; closing the stream before
	 * toByteArray flushes buffered data so the array is complete. Returns null if o or anything it
	 * references is not serializable.
	 */
	public static byte[] serializeObject(Object o)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bs;
		try
		{
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			out.close();
			bs = bos.toByteArray();
		}
		catch (IOException ioe)
		{
			Log.e("serializeObject", "error", ioe);
			bs = null;
		}
		return bs;
	}

	/**
	 * Returns null when the bytes are not a valid serialization stream or name a class that cannot
	 * be loaded, so callers must null-check and cast the result.
	 */
	public static Object deserializeObject(byte[] b)
	{
		Object o;
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			o = in.readObject();
			in.close();
		}
		catch (ClassNotFoundException cnfe)
		{
			Log.e("deserializeObject", "class not found error", cnfe);
			o = null;
		}
		catch (IOException ioe)
		{
			Log.e("deserializeObject", "io error", ioe);
			o = null;
		}
		return o;
	}
	public static class PartOneItem implements Serializable
	{
		private static final long serialVersionUID = 12L;
		public int intDuration;
		public String strTextLocal;
		public String strTextEnglish;

		public PartOneItem(int aintDuration, String astrTextEnglish, String astrTextLocal)
		{
			intDuration = aintDuration;
			strTextLocal = astrTextLocal;
			strTextEnglish = astrTextEnglish;
		}

		/**
		 * Writes duration, then English text, then local text; readObject reads them in the same
		 * order, and changing one without the other corrupts stored items.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException
		{
			out.writeInt(intDuration);
			out.writeObject(strTextEnglish);
			out.writeObject(strTextLocal);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			intDuration = in.readInt();
			strTextEnglish = (String) in.readObject();
			strTextLocal = (String) in.readObject();
		}
	}
	public static class FileHeader implements Serializable
	{
		private static final long serialVersionUID = 11L;
		public String strSignature;
		public int intPartOneLength;

		public FileHeader(String astrSignature, int aintPartOneLength)
		{
			strSignature = astrSignature;
			intPartOneLength = aintPartOneLength;
		}

		/**
		 * Writes the signature, then the part-one length, in the same order readObject below reads
		 * them back.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException
		{
			out.writeObject(strSignature);
			out.writeInt(intPartOneLength);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			strSignature = (String) in.readObject();
			intPartOneLength = in.readInt();
		}
	}


}
