package bys.libs.customuiwidgets.downloaderview;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class CustomDownloaderService  {

	//URL Connection object
	private URL mUrl = null;

	Runnable m_taskFileDownloader = null;

	/**
	 * new Handler() binds to the Looper of the thread that builds this service, so the service
	 * must be created on a thread that has one.
	 */
	Handler mHandler = new Handler();

	Runnable m_taskRetryDownloading = null;
	boolean mblnDownloading = false;
	int mintRetryCount = 0;
	int mintTotalFileSize = -1;
	int mintFragmentCompletedCount = 0;
	int mintFragmentFailedCount = 0;
	long mintStartMiliSecond = 0;
	DownloadViewListeners onDownloadViewListener = null;
	private String mstrFileUrl;
	private String mstrLocalFileName;
	File mdirDownloadDir = null;
	/**
	 * Fragment files are numbered 0 to mintThreadCount-1, and files from earlier runs are resumed
	 * by that number. Changing this count makes old fragments line up with the wrong ranges.
	 */
	final static int mintThreadCount = 4;
	FragmentDownloader []fragmentDownloader = new FragmentDownloader[mintThreadCount];


	//sets DownnloadListener object so that activity and use this object to perform actions like show progress etc
	public void setOnDownloadDoneListener(DownloadViewListeners listener) 
	{
		onDownloadViewListener = listener;
	}

	//Stops the ongoing download in the worker threads and removes pending download tasks
	public void stopDownload() 
	{
		//abort fragments downloader
		for(int i=0; i<fragmentDownloader.length ; i++)
		{
			Log.v("File Downloader View", "StopDownload " + fragmentDownloader.length);
			if(fragmentDownloader[i] != null)
			{
				fragmentDownloader[i].AbortDownnload();
			}
		}

		mHandler.removeCallbacks(m_taskFileDownloader);
		mHandler.removeCallbacks(m_taskRetryDownloading);
		mblnDownloading = false;
	}

	public CustomDownloaderService(Context context) 
	{
	}

	//Sets local file name and download directory(Same as file name on server)
	public void setLocalFile(File dirAppDirectory, String strLocalFileName)
	{
		mstrLocalFileName = strLocalFileName;
		Log.i("Local filename:", mstrLocalFileName);
		mdirDownloadDir = dirAppDirectory;
	}

	//Returns true if download is in progress
	public boolean isDownloading()
	{
		return mblnDownloading;
	}

	//Starts a thread to download the file
	public void startDownload(String strFileUrl) 
	{
		mstrFileUrl = strFileUrl;
		mblnDownloading = true;
		mintRetryCount = 0;
		// Kept in a field so that retries can start the same task again and stopDownload can
		// remove it.
		m_taskFileDownloader = new Runnable()
		{
			@Override
			public void run() 
			{
				mintStartMiliSecond = SystemClock.uptimeMillis();

				StartFragmnetsDownload();
			}
		};
		new Thread(m_taskFileDownloader).start();
	}

	private HttpURLConnection EstablishUrlConnection(URL url,long intStartOffset,long intEndOffset)
	{
		HttpURLConnection urlConnection = null;

		//Establish URL Connection
		try 
		{
			urlConnection = (HttpURLConnection) url.openConnection();
		} 
		catch (IOException e2) 
		{
			Log.e("",  "Failed to open Connection StartOffset = " + intStartOffset + "End Offset = " + intEndOffset);
			e2.printStackTrace();
			return null;
		}
		try 
		{
			urlConnection.setRequestMethod("GET");
		} 
		catch (ProtocolException e1) 
		{
			Log.e("",  "Failed to set Get Request StartOffset = " + intStartOffset + "End Offset" + intEndOffset);
			e1.printStackTrace();
			return null;
		}
		urlConnection.setDoOutput(true);

		// With start 0 and end 0 no Range header is sent, so the server returns the whole file.
		// The size probe in startDownloadSetup relies on this. Fragment 0 still gets a closed
		// range because its end offset is above 0.
		if(intStartOffset >= 0 && intEndOffset > 0)
		{
			urlConnection.setRequestProperty("Range","bytes=" + intStartOffset + "-" + intEndOffset);//this one is key
		}
		//if only start offset then make it streaming
		else if(intStartOffset > 0 && intEndOffset == 0)
		{
			urlConnection.setRequestProperty("Range","bytes=" + intStartOffset +"-");//this one is key
		}
		try 
		{
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();

		} 
		catch (IOException e) 
		{
			Log.e("",  "Failed to Connect: StartOffset = " + intStartOffset + ", End Offset" + intEndOffset);
			e.printStackTrace();
			urlConnection = null;
		}
		return urlConnection;
	}

	/**
	 * Logs the size of each fragment to help when the merged size does not match the server size.
	 */
	private long showFragmentsSize()
	{
		int intDownloadedSize = 0;
		for(int i=0; i<mintThreadCount; i++)
		{
			if(fragmentDownloader[i] != null)
			{
				Log.v("", "Fragment ("+ i + ") Size = " + fragmentDownloader[i].getFragmentCurrentSize());
			}
		}
		return intDownloadedSize;
	}

	//If errors are found during the download process then retry the download 10 times with 10 seconds timegap each retry
	private void TryDownloadingAgain()
	{
		mblnDownloading = true;
		m_taskRetryDownloading = new Runnable()
		{
			@Override
			public void run() 
			{
				// the setup connects, so it runs off the main thread as the first try does
				new Thread(m_taskFileDownloader).start();
			}
		};

		// Retries run from the Handler after 10 seconds of uptime. stopDownload removes this
		// runnable if it has not run yet.
		mHandler.postAtTime(m_taskRetryDownloading,
				SystemClock.uptimeMillis() +10000);
	}

	private void ActionAfterFragmentsReady(int intThreadIndex) 
	{
		Log.i("ActionAfterFragmentsReady", "Download Done (" + intThreadIndex + ") :  mintDownloadedSize = " + fragmentDownloader[intThreadIndex].getFragmentCurrentSize() + 
				", mintFragmentCompletedCount = " + mintFragmentCompletedCount + ", mintFragmentfailedCount = " + mintFragmentFailedCount + ", mintTotalFileSize = " + mintTotalFileSize);
		// Nothing is merged or retried until every fragment has reported exactly once, either done
		// or failed. StartFragmnetsDownload resets both counters before each attempt.
		if(mintFragmentCompletedCount + mintFragmentFailedCount == mintThreadCount)
		{
			mblnDownloading = false;

			//check if all the fragments downloaded successfully then consolidate them into single file
			if(mintFragmentFailedCount <= 0)
			{
				String strConcatenatedFileName = mdirDownloadDir.getAbsolutePath() + "/" + mstrLocalFileName;
				String strFragmentededFileName = "";
				ByteBuffer[] buffer = new ByteBuffer[mintThreadCount];

				//Reads the fategments into byte buffer
				for(int i=0; i<mintThreadCount; i++)
				{
					// This name must match the one built in the FragmentDownloader constructor and
					// in getPartiallyDownloaded. If the local name has no ".mp3", ".frag" plus the
					// index is simply appended to it.
					strFragmentededFileName = mdirDownloadDir.getAbsolutePath() + "/" + mstrLocalFileName.replace(".mp3",".frag") + i;

					RandomAccessFile aFile = null;
					try 
					{
						aFile = new RandomAccessFile(strFragmentededFileName, "r");
					} catch (FileNotFoundException e1)
					{
						e1.printStackTrace();
						return;
					}
					try 
					{
						FileChannel inChannel = aFile.getChannel();
						// The mapping stays valid after the channel is closed on the next line, so
						// the buffer can still be written later.
						buffer[i] = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, aFile.length());
						inChannel.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
						return;
					}
				}

				//Writes correctly arranged fragments together into single file
				FileOutputStream outFile;
				try 
				{
					outFile = new FileOutputStream(strConcatenatedFileName);
				} catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
					return;
				}
				FileChannel out = outFile.getChannel();
				Log.i("", "Concatenating... ");
				try 
				{
					// A gathering write puts the buffers out in index order, so fragment 0 lands
					// first and the output matches the byte order of the server file.
					out.write(buffer);
				} catch (IOException e1) 
				{
					e1.printStackTrace();
					try
					{
						out.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					onDownloadViewListener.onError("Error while downloading. Try again...");
					return;
				}
				try 
				{
					out.close();
				} catch (IOException e)
				{
					e.printStackTrace();
					return;
				}

				//Delete the fragments after succesfully consolidating to single file
				for(int i=0; i<mintThreadCount; i++)
				{
					strFragmentededFileName = mdirDownloadDir.getAbsolutePath() + "/" + mstrLocalFileName.replace(".mp3",".frag") + i;
					try
					{
						File file = new File(strFragmentededFileName);
						file.delete();							
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						return;
					}
				}
				// The check uses the byte counts held in memory by each FragmentDownloader, which
				// still hold their values after the fragment files are deleted.
				if(getCurrentDownlaodedSize() == mintTotalFileSize)
				{
					onDownloadViewListener.onDownloadDone(strConcatenatedFileName);
					Log.i("", "Download Done = Downlaod Time : " + (SystemClock.uptimeMillis() - mintStartMiliSecond));
				}
				else
				{
					//error
					Log.i("", "There is error in downloaded file. Deleteing..  " + strConcatenatedFileName);
					Log.i("Failed fragments", "Failed fragment Count =  " + mintFragmentFailedCount + ", Completed  fragment Count  =  " + mintFragmentCompletedCount );
					showFragmentsSize();
					File file = new File(strConcatenatedFileName);
					file.delete();
					onDownloadViewListener.onError("Error while downloading. Try again...");
				}
			}
			else
			{
				//Try again. but try only 10 times
				if(mintRetryCount < 10)
				{
					mintRetryCount++;
					TryDownloadingAgain();
				}
				//If downloading still fails after 10 retries then stop download and notify onError
				else
				{
					onDownloadViewListener.onError("Error while downloading. Try again...");
				}
			}
		}
	}

	//This method is used to perform various operations before actual download starts
	private boolean startDownloadSetup()
	{
		HttpURLConnection urlConnection;
		try 
		{
			//Establish connection with server
			onDownloadViewListener.onUpdateStatus("Connecting...");

			mUrl = new URL(mstrFileUrl);
			urlConnection = EstablishUrlConnection(mUrl,0,0);

		} catch (MalformedURLException e1) 
		{
			e1.printStackTrace();
			if(onDownloadViewListener != null)
				onDownloadViewListener.onError("Invalid URL");
			return false;
		} 


		//get content length from the HTTP headers. It is required to see whether file is downloaded completely or corrupted
		mintTotalFileSize = -1;
		if(urlConnection != null)
		{
			// The connection is used only for its headers and is closed before the fragments open
			// their own.
			mintTotalFileSize = urlConnection.getContentLength();
			urlConnection.disconnect();
			// getContentLength returns -1 when the server gives no length. That length is needed
			// to split the file and to check the result, so the download stops here.
			if(mintTotalFileSize == -1)
			{
				onDownloadViewListener.onError("Server busy... Try Later");
				return false;
			}
			else
			{
				//if file size is very small
				if(mintTotalFileSize < 100000)
				{
					onDownloadViewListener.onError("File not accessible");
					return false;
				}
				else
				{
					if(onDownloadViewListener != null)
					{
						onDownloadViewListener.onDownloadStarted(mintTotalFileSize);
					}
					Log.i("", "Total Download Size = " + mintTotalFileSize);
					return true;
				}
			}
		}
		else
		{

			onDownloadViewListener.onError("Failed to connect. Try Again");
			return false;
		}
	}

	private void StartFragmnetsDownload()
	{
		mintFragmentCompletedCount = 0;
		mintFragmentFailedCount = 0;

		if(startDownloadSetup())
		{
			// Each of the four fragments gets the floor of total/4 bytes, and the last one also
			// takes the remainder. For example, 1,000,003 bytes gives three fragments of 250,000
			// and a last one of 250,003.
			int lngFragmentedFileSize = mintTotalFileSize / mintThreadCount;
			Log.v("", "Fragement Size = " + lngFragmentedFileSize + "*3 and " +  (mintTotalFileSize - lngFragmentedFileSize*(mintThreadCount-1)));
			int lngFragmentedFileCheckSize = lngFragmentedFileSize;
			int lngEndOffset = 0;

			//Divide file into fragments by 4 and create file fragments in parallel
			for(int i=0; i<mintThreadCount; i++)
			{
				lngFragmentedFileCheckSize = lngFragmentedFileSize;
				lngEndOffset = 0;
				if(i == (mintThreadCount-1))
				{
					lngFragmentedFileCheckSize = mintTotalFileSize - lngFragmentedFileSize*(mintThreadCount-1);
				}
				else
				{
					// Inclusive end byte of a fragment, so fragment 1 of the example above ends at
					// 499,999. The last fragment keeps end offset 0, which sends an open
					// "bytes=start-" range and reads to the end of the file.
					lngEndOffset = ((i+1)*lngFragmentedFileSize)-1;
				}
				fragmentDownloader[i] = new  FragmentDownloader(i,i*lngFragmentedFileSize,lngEndOffset);
				fragmentDownloader[i].setCalculatedFragmentSize(lngFragmentedFileCheckSize);
				fragmentDownloader[i].setDownloadListener(new FragmentDownloaderListener()
				{
					// fragments finish on their own threads: one at a time counts and acts
					public void OnDownloadDone(int intThreadIndex)
					{
						// Fragments report from their own threads, so the counters and the merge
						// step must stay under the one lock on the outer service.
						synchronized(CustomDownloaderService.this)
						{
							mintFragmentCompletedCount++;
							ActionAfterFragmentsReady(intThreadIndex);
						}
					}
					public void OnConnectionFailure(int intThreadIndex)
					{
						Log.e("OnConnectionFailure", "Error while downloading. Trying again...");
						synchronized(CustomDownloaderService.this)
						{
							mintFragmentFailedCount++;
							ActionAfterFragmentsReady(intThreadIndex);
						}
					}
					public void OnFatalError(int intThreadIndex) 
					{
						synchronized(CustomDownloaderService.this)
						{
							mintFragmentFailedCount++;
							ActionAfterFragmentsReady(intThreadIndex);
						}
						Log.e("OnFatalError", "Error while downloading. Trying again...");

					}
				});
				Log.i("", "Starting Fragment  " + i + " download");
				fragmentDownloader[i].StartDownnload();
			}
		}
		else
		{
			mblnDownloading = false;
		}
	}

	//Returns partially already downloaded file size so that it can be subtracted from total file size and 
	//Only remaining file content can be downloaded (resume)
	public int getPartiallyDownloaded(File fileAudio, int intTotalFileSize) 
	{
		int intPartiallyDownloadedSize = 0;
		String strAbsoluteFilePath = fileAudio.getAbsolutePath();
		for(int i=0; i<mintThreadCount; i++)
		{
			String strFragmentededFileName = strAbsoluteFilePath.replace(".mp3",".frag") + i;
			File fileFragment = new File(strFragmentededFileName);
			if(fileFragment.exists())
			{
				intPartiallyDownloadedSize += (int)fileFragment.length();
			}
		}
		return intPartiallyDownloadedSize;
	}

	public String getFileName()
	{
		return mstrLocalFileName;
	}
	public int getTotalFileSize()
	{
		return mintTotalFileSize;
	}

	//Gets the curently downloaded file size (current size of all fragments)
	public int getCurrentDownlaodedSize()
	{
		int intDownloadedSize = 0;
		for(int i=0; i<mintThreadCount; i++)
		{
			if(fragmentDownloader[i] != null)
			{
				intDownloadedSize += fragmentDownloader[i].getFragmentCurrentSize();
			}
		}
		return intDownloadedSize;
	}

	/**
	 * Downloads one byte range into its own ".frag" file and reports done, connection failure or
	 * fatal error exactly once per start. Fatal errors delete the fragment file, and connection
	 * failures keep it so the next attempt can resume.
	 */
	private class FragmentDownloader
	{
		//download variables
		HttpURLConnection urlConnection = null;
		int intThreadIndex = 0;
		long intStartOffset = 0;
		long intEndOffset = 0;
		File file = null;
		/**
		 * Volatile, because AbortDownnload is called from another thread than the one running the
		 * read loop.
		 */
		volatile boolean blnStop = false;
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		Runnable m_taskFileFragmentDownloader = null;

		//variables for lister
		FragmentDownloaderListener downloadListener = null;

		//progress variables
		int lngFragmentPredownloadedSize = 0;
		int lngFragmentCurrentSize = 0;
		int lngFragmentTotalSize = 0;
		private boolean blnIsDownloading = false;



		//Constructor
		public FragmentDownloader(int aintThreadIndex, long aintStartOffset, long aintEndOffset) 
		{
			intThreadIndex = aintThreadIndex;
			intStartOffset = aintStartOffset;
			intEndOffset = aintEndOffset;
			lngFragmentCurrentSize = 0;
			lngFragmentPredownloadedSize = 0;
			file = new File(mdirDownloadDir, mstrLocalFileName.replace(".mp3",".frag") + intThreadIndex);
			if(file.exists())
			{
				// The size on disk is read when the fragment is created, so each retry resumes
				// from whatever earlier attempts left behind.
				lngFragmentPredownloadedSize = (int) file.length();
			}
		}

		//Gets the current size of the each fragment
		public int getFragmentCurrentSize()
		{
			synchronized(this)
			{
				// Counts the bytes from earlier attempts plus the bytes written in this one.
				return (lngFragmentCurrentSize + lngFragmentPredownloadedSize);
			}
		}

		//Sets calculated fragment size (Total file size/ no. of threads)
		public void setCalculatedFragmentSize(int lngFragmentedFileCheckSize)
		{
			lngFragmentTotalSize = lngFragmentedFileCheckSize;
		}

		//Adds the downloaded content size by the thread
		private void addToFragmentCurrentSize(int alngFragmentCurrentSize) 
		{
			synchronized(this)
			{
				lngFragmentCurrentSize += alngFragmentCurrentSize;
			}
		}

		//Sets listener to notify the service about the fragment state
		public void setDownloadListener(FragmentDownloaderListener alistener)
		{
			downloadListener = alistener;
		}

		
		//Start actual download task by creating Runnable object and Java thread
		public void StartDownnload()
		{
			// More bytes on disk than the fragment should hold means the file cannot be resumed,
			// so it is deleted and reported as a fatal failure.
			if(lngFragmentTotalSize < lngFragmentPredownloadedSize)
			{
				Log.e("Fatal Error: 1" , " Fragment(" + intThreadIndex +") Something wrong with the download. Deleting this fragment");
				file.delete();
				downloadListener.OnFatalError(intThreadIndex);
				return;
			}
			else if(lngFragmentTotalSize == lngFragmentPredownloadedSize)
			{
				Log.v("Fragment already downloaded" , " Fragment(" + intThreadIndex +") Fragment already downloaded");
				downloadListener.OnDownloadDone(intThreadIndex);
				return;
			}
			else
			{
				urlConnection = EstablishUrlConnection(mUrl, intStartOffset + lngFragmentPredownloadedSize,intEndOffset);
				if(urlConnection == null)
				{
					downloadListener.OnConnectionFailure(intThreadIndex);
					return;
				}
				else
				{
					// The server must send exactly the bytes still missing from this fragment. For
					// example, with a 250,000-byte fragment and 100,000 bytes already on disk, the
					// content length must be 150,000. Any other length makes the fragment file
					// unusable, so it is deleted.
					if(lngFragmentTotalSize != (lngFragmentPredownloadedSize + urlConnection.getContentLength()))
					{
						Log.v("Fatal Error: 2" , " Fragment(" + intThreadIndex +") Something wrong with the download. Deleting this fragment");
						urlConnection.disconnect();
						file.delete();
						downloadListener.OnFatalError(intThreadIndex);
						return;
					}
				}
				try 
				{
					inputStream = urlConnection.getInputStream();

				}
				catch (IOException e) 
				{
					e.printStackTrace();
					urlConnection.disconnect();
					downloadListener.OnConnectionFailure(intThreadIndex);
					return;
				}
				try 
				{
					fileOutput = new FileOutputStream(file, true);
				} 
				catch (FileNotFoundException e1) 
				{
					e1.printStackTrace();
					urlConnection.disconnect();
					downloadListener.OnConnectionFailure(intThreadIndex);
					return;
				}
				m_taskFileFragmentDownloader = new Runnable()
				{
					@Override
					public void run() 
					{
						Log.v("Fragment Downloader ", "Calling.. StartDownloadThread " + intThreadIndex);
						StartDownloadThread();
					}
				};
				new Thread(m_taskFileFragmentDownloader).start();
				

			}
		}

		//Main method which downloads actual contents from HTTP URL and writes to the local cache
		private void StartDownloadThread() 
		{
			blnStop = false;

			byte[] buffer = new byte[1024];
			int bufferLength = 0; // used to store a temporary size of the buffer

			if(downloadListener != null)
			{
				try 
				{
					blnIsDownloading = true;
					// now, read through the input buffer and write the contents to the file  
					while (((bufferLength = inputStream.read(buffer)) > 0) && !blnStop)
					{//add the data in the buffer to the fragment file
						fileOutput.write(buffer, 0, bufferLength);
						addToFragmentCurrentSize(bufferLength);
					}  

					blnIsDownloading = false;
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					blnIsDownloading = false;
					downloadListener.OnConnectionFailure(intThreadIndex);
					return;
				}
				finally
				{
					// Runs on every path out of the read loop, including the failure path that
					// returns early.
					try
					{
						fileOutput.close();
						inputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					urlConnection.disconnect();
				}
				// An aborted fragment reports neither done nor failed, so the counters never reach
				// the thread count and the merge never runs.
				if(!blnStop)
				{
					Log.v("Fragment Download done ", " Thread("+ intThreadIndex +")" + lngFragmentCurrentSize);

					if(lngFragmentTotalSize == (lngFragmentCurrentSize + lngFragmentPredownloadedSize))
					{
						downloadListener.OnDownloadDone(intThreadIndex);
					}
					else if(lngFragmentTotalSize > (lngFragmentCurrentSize + lngFragmentPredownloadedSize))
					{
						Log.v("Incomplete Download " , " Fragment(" + intThreadIndex +") Download Stopped in middle");
						downloadListener.OnConnectionFailure(intThreadIndex);
					}
					else
					{
						Log.v("Fatal Error: 3" , " Fragment(" + intThreadIndex +") Something wrong with the download. Deleting this fragment");
						file.delete();
						downloadListener.OnFatalError(intThreadIndex);

					}}
			}

		}

		//Stops download of any fragment
		public void AbortDownnload() 
		{
			Log.v("Fragment Downloader ", "StopDownload");
			blnStop = true;
		}


	}


	private interface FragmentDownloaderListener 
	{
		public void OnDownloadDone(int intThreadIndex);
		public void OnConnectionFailure(int intThreadIndex);
		public void OnFatalError(int intThreadIndex);
	}

}
