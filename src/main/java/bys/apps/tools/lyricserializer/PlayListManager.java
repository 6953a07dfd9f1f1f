/*
 * Keeps a play list of the .mp3 files in one folder, each with a selected flag, plus the selected
 * paths in play order and a current index that playback moves through. Unselected paths are
 * remembered in playlists/default_playlist.plt under that folder. The file holds a serialized
 * header with the "bys.plt" signature and the body length, followed by the serialized list of
 * paths. Loading reads that file, drops paths no longer on disk, scans the folder so listed files
 * start unselected, and rebuilds the selected list. Callers change flags with setSelectedFlag or
 * SelectAll and then call notifyAudioSelectionChange to rebuild the list and save it.
 */
package bys.apps.tools.lyricserializer;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class PlayListManager
{	
	/**
	 * Every .mp3 entry of the folder with its flag, in sorted file order.
	 */
	private ArrayList<AudioInfo> marrAudioPlayList = new ArrayList<AudioInfo>();
	/**
	 * Selected paths in play order, shuffled or folder order; mintCurrentAudioIndex points into
	 * this list.
	 */
	private ArrayList<String> marrSelectedAudioList = new ArrayList<String>();
	/**
	 * Paths of unselected files, as last read from or written to the playlist file.
	 */
	private ArrayList<String> marrUnSelectedAudioList = new ArrayList<String>();
	/**
	 * May exceed the selected list's size after a rebuild, so the getters wrap it back to 0.
	 */
	private int	mintCurrentAudioIndex = 0;
	private String mstrModuleName = this.getClass().getSimpleName();
	private String mstrPlayListFileName;
	private File mfileDeafultPlayList = null;
	private File mdirAudioFolder;
	private boolean mblnShuffle = false;
	
	public PlayListManager(Context context, File dirAppFolder)
	{
		mdirAudioFolder = dirAppFolder;
		if (mdirAudioFolder != null)
		{
			File filePlayListDir = new File(mdirAudioFolder.getAbsolutePath() + "/playlists");
			// Creating the directory here lets a later save open the file.
			filePlayListDir.mkdirs();
			mfileDeafultPlayList = new File(filePlayListDir, "default_playlist.plt");
			if (mfileDeafultPlayList.exists())
			{
				// The unselected list must be loaded before the scan, because the scan consults it
				// for each file's flag.
				readUnslectedAudioListFromFile(mfileDeafultPlayList.getAbsolutePath());
			}
			marrAudioPlayList = preparePlayListFromAllAvailableAudio();
			prepareSelectedAudioList();
		}
	}
	
	public void prapareFreshPlayList()
	{
		if ((mfileDeafultPlayList != null) && (mfileDeafultPlayList.exists()))
			readUnslectedAudioListFromFile(mfileDeafultPlayList.getAbsolutePath());
		marrAudioPlayList = preparePlayListFromAllAvailableAudio();
		prepareSelectedAudioList();
		// Shuffling comes after the rebuild, because the rebuild restores folder order.
		if (mblnShuffle)
			shuffleetSelectedAudioList();
		Log.v(mstrModuleName, "prapareFreshPlayList: Selected Audio List Size = " + marrSelectedAudioList.size());
	}
	
	/**
	 * Turning shuffle off rebuilds in folder order without moving the current index, so the index
	 * may then name a different file.
	 */
	public void enableShuffleOn(boolean flag)
	{
		mblnShuffle = flag;
		if (mblnShuffle)
			shuffleetSelectedAudioList();
		else
			prepareSelectedAudioList();
	}

	
	/**
	 * Returns how many remembered unselected paths still exist on disk, or 0 when the file is
	 * missing or unreadable.
	 */
	public int readUnslectedAudioListFromFile(String strPlayListFile)
	{
		FileInputStream in = null;
		mstrPlayListFileName = strPlayListFile;
		int intAudioCount = 0;
		try
		{
			in = new FileInputStream(this.mstrPlayListFileName);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		if (in != null)
		{
			try
			{
				marrUnSelectedAudioList = this.readPlayList(in);
				if (marrUnSelectedAudioList != null)
				{
					intAudioCount = marrUnSelectedAudioList.size();
					if (intAudioCount > 0)
					{
						// Walks backwards so remove(i) does not shift entries still to be checked.
						for (int i = intAudioCount - 1; i >= 0; i--)
						{
							File filAudio = new File(marrUnSelectedAudioList.get(i));
							if (!filAudio.exists())
							{
								marrUnSelectedAudioList.remove(i);
							}
						}
						intAudioCount = marrUnSelectedAudioList.size();
					}
				}
				else
				{
					// A null result means a wrong signature or unreadable content; the file is
					// then deleted when the process exits.
					File f = new File(strPlayListFile);
					if (f.exists())
						f.deleteOnExit();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return intAudioCount;
	}
	
	
	public void notifyAudioSelectionChange()
	{
		prepareSelectedAudioList();
		saveUnselectedAudioListToFile();
	}
	
	/**
	 * Writes the header first, then the body whose byte count the header records, since
	 * readPlayList reads them back in that order.
	 */
	public void saveUnselectedAudioListToFile()
	{
		OutputStream outFile;
		try
		{
			outFile = new FileOutputStream(mfileDeafultPlayList.getAbsolutePath());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return;
		}
		
		// Rebuilds the unselected list from the current flags so the saved file matches them.
		this.prepareUnslectedAudioList();
		byte[] bytAudioInfoSerializedBytes = SerializerClass.serializeObject(marrUnSelectedAudioList);
		int intPartOneSize = bytAudioInfoSerializedBytes.length;
		SerializerClass.FileHeader aHeader = new SerializerClass.FileHeader("bys.plt", intPartOneSize);
		byte[] bytHeaderSerializedBytes = SerializerClass.serializeObject(aHeader);
		
		try
		{
			outFile.write(bytHeaderSerializedBytes);
			outFile.write(bytAudioInfoSerializedBytes);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		try
		{
			outFile.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean setSelectedFlag(int intAudioIndex, boolean flag)
	{
		if(marrAudioPlayList.size() > intAudioIndex)
		{
			// The change reaches playback only after notifyAudioSelectionChange rebuilds the
			// selected list.
			marrAudioPlayList.get(intAudioIndex).blnSelected = flag;
			return true;
		}
		return false;
	}
	
	public boolean getSelectedFlag(int intAudioIndex)
	{
		return (marrAudioPlayList.size() > intAudioIndex) ? marrAudioPlayList.get(intAudioIndex).blnSelected : false;
	}
	
	/**
	 * Exact string match by linear search; with no list at all (null) every path counts as
	 * unselected.
	 */
	private boolean isUnselected(String strAudioName)
	{
		if (marrUnSelectedAudioList != null)
		{
			for (int i = 0; i < marrUnSelectedAudioList.size(); i++)
			{
				if (marrUnSelectedAudioList.get(i).compareTo(strAudioName) == 0)
					return true;
			}
			return false;
		}
		return true;
	}
	
	private void prepareUnslectedAudioList()
	{
		marrUnSelectedAudioList = new ArrayList<String>();
		if ((marrAudioPlayList == null)||(marrAudioPlayList.size() <= 0))
			return;
		for (int i = 0; i < marrAudioPlayList.size(); i++)
		{
			if(!marrAudioPlayList.get(i).blnSelected)
			{
				marrUnSelectedAudioList.add(marrAudioPlayList.get(i).strAudioPath);
			}
		}
	}
	
	private ArrayList<AudioInfo> preparePlayListFromAllAvailableAudio()
	{
		ArrayList<AudioInfo> arrAudioPlayList = new ArrayList<AudioInfo>();
		if (mdirAudioFolder != null)
		{
			File[] lFiles = mdirAudioFolder.listFiles();
			if ((lFiles != null) && (lFiles.length > 0))
			{
				try
				{
					Arrays.sort(lFiles);
				}
				catch (Exception e)
				{
					// keep the unsorted order
				}
				for (File f: lFiles)
				{
					if (f.isFile())
					{
						// The name only needs to contain ".mp3", not end with it.
						if (f.getName().contains(".mp3"))
						{
							AudioInfo ai = new AudioInfo(f.getAbsolutePath());
							if (isUnselected(ai.strAudioPath))
								ai.blnSelected = false;
							arrAudioPlayList.add(ai);
						}
					}
				}
			}
		}
		return arrAudioPlayList;
	}
	
	public String getCurrentAudioPath()
	{
		String lstrAudioPath = "";
		if (marrSelectedAudioList.size() <= 0)
		{
			Log.v(mstrModuleName, "getCurrentAudioPath = " + lstrAudioPath);
			// An empty selected list triggers a rescan, which picks up files added since the last
			// scan.
			prapareFreshPlayList();
		}
		if (marrSelectedAudioList.size() <= 0)
		{
			Log.v(mstrModuleName, "getCurrentAudioPath = " + lstrAudioPath);
			return lstrAudioPath;
		}
		// Wraps the index to 0 if the list has shrunk below it.
		if (marrSelectedAudioList.size() <= mintCurrentAudioIndex)
			mintCurrentAudioIndex = 0;
		lstrAudioPath = marrSelectedAudioList.get(mintCurrentAudioIndex);
		Log.v(mstrModuleName, "getCurrentAudioPath = " + lstrAudioPath);
		return lstrAudioPath;
	}
	
	public boolean isLastAudio()
	{
		// With an empty list this compares against -1 and is false.
		return (mintCurrentAudioIndex == (marrSelectedAudioList.size() - 1));
	}
	
	public String getNextAudioPath()
	{
		String lstrAudioPath = "";
		if (marrSelectedAudioList.size() <= 0)
		{
			Log.v(mstrModuleName, "getNextAudioPath = " + lstrAudioPath);
			return lstrAudioPath;
		}
		// Wraps around: with 3 entries, index 2 goes to 3 and then back to 0.
		mintCurrentAudioIndex++;
		if (marrSelectedAudioList.size() <= mintCurrentAudioIndex)
			mintCurrentAudioIndex = 0;
		lstrAudioPath = marrSelectedAudioList.get(mintCurrentAudioIndex);
		Log.v(mstrModuleName, "getNextAudioPath = " + lstrAudioPath);
		return lstrAudioPath;
	}
	
	public String getPrevAudioPath()
	{
		String lstrAudioPath = "";
		if (marrSelectedAudioList.size() <= 0)
		{
			Log.v(mstrModuleName, "getPrevAudioPath = " + lstrAudioPath);
			return lstrAudioPath;
		}
		// Wraps backwards: with 3 entries, index 0 becomes 2.
		if (mintCurrentAudioIndex == 0)
			mintCurrentAudioIndex = marrSelectedAudioList.size() - 1;
		else
			mintCurrentAudioIndex--;
		if (marrSelectedAudioList.size() > mintCurrentAudioIndex)
		{
			lstrAudioPath = marrSelectedAudioList.get(mintCurrentAudioIndex);
		}
		else
		{
			mintCurrentAudioIndex = 0;
		}
		Log.v(mstrModuleName, "getPrevAudioPath = " + lstrAudioPath);
		return lstrAudioPath;
	}
	
	public String getFirstAudioPath()
	{
		String lstrAudioPath = "";
		if (marrSelectedAudioList.size() > 0)
		{
			lstrAudioPath = marrSelectedAudioList.get(0);
		}		
		Log.v(mstrModuleName, "getFirstAudioPath = " + lstrAudioPath);
		return lstrAudioPath;
	}
	
	/**
	 * Repeatedly moves a random remaining entry to a new list until one is left, then appends it,
	 * so each path appears exactly once. E.g. with 3 entries the first draw is nextInt(3), giving
	 * 0 to 2. The current index is not changed.
	 */
	public void shuffleetSelectedAudioList()
	{
		ArrayList<String> arrShuffledAudioList = new ArrayList<String>();
		RandomGenerator  randGen = new RandomGenerator();
		int intRandomIndex;
		if (marrSelectedAudioList.size() == 0)
			return;
		while(marrSelectedAudioList.size() > 1)
		{
			intRandomIndex = randGen.nextInt(0, marrSelectedAudioList.size() - 1);
			arrShuffledAudioList.add(marrSelectedAudioList.get(intRandomIndex));
			marrSelectedAudioList.remove(intRandomIndex);
		}
		arrShuffledAudioList.add(marrSelectedAudioList.get(0));
		marrSelectedAudioList = arrShuffledAudioList;
	}
	
	public String getLastAudioPath()
	{
		String lstrAudioPath = "";
		if (marrSelectedAudioList.size() > 0)
		{
			lstrAudioPath = marrSelectedAudioList.get(marrSelectedAudioList.size() - 1);
		}		
		Log.v(mstrModuleName, "getLastAudioPath = " + lstrAudioPath);
		return lstrAudioPath;
	}
	
	/**
	 * Reads a 150-byte block, deserializes the header from it and checks the signature. It then
	 * reads as many bytes as the header's length field gives and deserializes them as the list of
	 * paths. A wrong signature or any failure while deserializing returns null.
	 */
	private ArrayList<String> readPlayList (FileInputStream in) throws IOException
	{
		ArrayList<String> audioInfoArray = null;
		int byteRead;
		byte[] bytSignature = new byte[150];

		byteRead = in.read(bytSignature, 0, 150);
		Log.v(mstrModuleName, "byteRead = " + byteRead);

		SerializerClass.FileHeader aHeaderAfterDeserialize;
		try
		{
			aHeaderAfterDeserialize = (SerializerClass.FileHeader) SerializerClass.deserializeObject(bytSignature);
			if (aHeaderAfterDeserialize.strSignature.compareTo("bys.plt") != 0)
			{
				Log.v(mstrModuleName, "Invalid Playlist File");
				return null;
			}
			Log.v(mstrModuleName, "aHeaderAfterDeserialize.intPartOneLength = " + aHeaderAfterDeserialize.intPartOneLength);
			byte[] bytInfoList = new byte[aHeaderAfterDeserialize.intPartOneLength];
			byteRead = in.read(bytInfoList);
			Log.v("readHeader", "byteRead = " + byteRead);
			Log.v("readHeader", "bytSignature = " + bytSignature.length);
			Log.v("readHeader", "bytInfoList = " + bytInfoList.length);
			audioInfoArray = (ArrayList<String>)SerializerClass.deserializeObject(bytInfoList);

			Log.v(mstrModuleName, "AudioInfo List Size = " + audioInfoArray.size());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			audioInfoArray = null;
		}
		return audioInfoArray;
	}

	public int getAudioListSize()
	{
		// An empty list triggers a folder rescan before the count is taken.
		if (marrAudioPlayList.size() == 0)
			marrAudioPlayList = preparePlayListFromAllAvailableAudio();
		return marrAudioPlayList.size();
	}

	public String getAudioFilePath(int position)
	{
		return ((marrAudioPlayList != null) && (marrAudioPlayList.size() > position)) ? marrAudioPlayList.get(position).strAudioPath : null;
	}

	public void SelectAll(boolean isChecked)
	{
		if ((marrAudioPlayList == null)||(marrAudioPlayList.size() <= 0))
			return;
		for (int i = 0; i < marrAudioPlayList.size(); i++)
		{
			marrAudioPlayList.get(i).blnSelected = isChecked;
		}
	}
	
	private void prepareSelectedAudioList()
	{
		marrSelectedAudioList.clear();
		if ((marrAudioPlayList == null)||(marrAudioPlayList.size() <= 0))
			return;
		for (int i = 0; i < marrAudioPlayList.size(); i++)
		{
			if(marrAudioPlayList.get(i).blnSelected)
			{
				marrSelectedAudioList.add(marrAudioPlayList.get(i).strAudioPath);
			}
		}		
	}

	/**
	 * Same rebuild as the no-argument version, but it also points the current index at the given
	 * path's position in the rebuilt list. E.g. with A, B and C selected and path C, the index
	 * becomes 2; if the path is not among the selected ones, the index is left as it was.
	 */
	private void prepareSelectedAudioList(String strAudioFullPath)
	{
		marrSelectedAudioList.clear();
		if ((marrAudioPlayList == null)||(marrAudioPlayList.size() <= 0))
			return;
		for (int i = 0; i < marrAudioPlayList.size(); i++)
		{
			if(marrAudioPlayList.get(i).blnSelected)
			{
				String lstrAudioPath = marrAudioPlayList.get(i).strAudioPath;
				if (lstrAudioPath.compareTo(strAudioFullPath) == 0)
				{
					Log.v(mstrModuleName, "prepareSelectedAudioList = " + strAudioFullPath);
					Log.v(mstrModuleName, "mintCurrentAudioIndex = " + mintCurrentAudioIndex);
					mintCurrentAudioIndex = marrSelectedAudioList.size();	
				}
				marrSelectedAudioList.add(lstrAudioPath);
			}
		}		
	}

	/**
	 * Marks the file selected first, so that it is in the rebuilt list and the index can point at
	 * it; an unknown path leaves all flags unchanged.
	 */
	public void setCurrentAudioPath(String strAudioFullPath)
	{
		Log.v(mstrModuleName, "setCurrentAudioPath = " + strAudioFullPath);
		if ((marrAudioPlayList == null)||(marrAudioPlayList.size() <= 0))
			return;
		for (int i = 0; i < marrAudioPlayList.size(); i++)
		{
			if (marrAudioPlayList.get(i).strAudioPath.compareTo(strAudioFullPath) == 0)
			{
				marrAudioPlayList.get(i).blnSelected = true;
				break;
			}
		}
		prepareSelectedAudioList(strAudioFullPath);
	}

	private class RandomGenerator extends Random
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Returns a value from L_limit to U_limit inclusive, e.g. (2, 5) gives nextInt(4) + 2,
		 * which ranges from 2 to 5.
		 */
		public int nextInt(int L_limit, int U_limit)
		{
			return nextInt(U_limit-L_limit+1)+L_limit;
		}
	}
	
	
/**
 * New entries start selected. writeObject and readObject store the path and then the flag, and the
 * two must stay in the same order.
 */
private class AudioInfo implements Serializable
{
	private static final long serialVersionUID = 2L;
	public String strAudioPath;
	public boolean blnSelected;
	
	public AudioInfo(String lstrAudioPath)
	{
		strAudioPath = lstrAudioPath;
		blnSelected = true;
	}
	
	private void writeObject (ObjectOutputStream out) throws IOException
	{
		out.writeObject(strAudioPath);
		out.writeBoolean(blnSelected);
	}
	
	private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		strAudioPath = (String) in.readObject();
		blnSelected = in.readBoolean();
	}
}
}
