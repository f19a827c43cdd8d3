package com.telvator.bfglib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/** Utils - utility functions for bfglib */
public class bfgUtils
{
	private static Handler m_eventHandler = null;
	static int m_nQuestionResult = -1;
	
	/** Extracts a file from assets to local storage */
	public static boolean extractAsset(String sSrcAssetFilename, String sDstFilename)
	{
		boolean bSuccess = false;
		try
		{
			InputStream is = bfgLib.getAssetManager().open(sSrcAssetFilename);
			File of = new File(sDstFilename);
			FileOutputStream os = new FileOutputStream(of);
			byte [] cbArray = new byte[64*1024];
			try
			{
				while (true)
				{
					// A read of zero or fewer bytes ends the copy. A failure to open either
					// stream, or to read or write, makes this return false.
					int nReadBytes = is.read(cbArray);
					if (nReadBytes <= 0)
						break;
					os.write(cbArray, 0, nReadBytes);
				}
				bSuccess = true;
			}
			catch (IOException e) {}
			os.close();
			is.close();
		}
		catch (Exception e) {}
		return bSuccess;
	}

	/** Reads Json from an internal asset */
	public static JSONObject readJsonFromAsset(String sSrcAssetFilename)
	{
		AssetManager assetManager = bfgLib.getAssetManager();
		JSONObject jsonObject = null;
		String sConfig = "";
		try (InputStream is = assetManager.open(sSrcAssetFilename))
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte [] cbArray = new byte[64*1024];
			while (true)
			{
				// The asset is read 64 KB at a time and decoded to UTF-8 once it is whole, so no
				// character is split between two reads.
				int nReadBytes = is.read(cbArray);
				if (nReadBytes <= 0)
					break;
				bytes.write(cbArray, 0, nReadBytes);
			}
			try { sConfig = bytes.toString("UTF-8"); }
			catch (UnsupportedEncodingException e) {}
		} 
		catch (IOException e)
		{
			Log.v("bfgUtils", "Error reading json asset " + sSrcAssetFilename + ": " + e.toString());
			// After a read error the parse below still runs on an empty string, so the caller gets
			// null rather than a partial object.
			sConfig = "";
		}
		try
		{
			jsonObject = new JSONObject(sConfig);
		}
		catch (Exception e)
		{
			Log.v("bfgUtils", "Error parsing json asset " + sSrcAssetFilename + ": " + e.toString());
		}
		
		return jsonObject;
	}

	/** Read Json file from a zip file */
	public static JSONObject readJsonFromZip(String sZipFilename, String sJsonFilename)
	{
		String sConfig = "";
		try (ZipFile zipFile = new ZipFile(sZipFilename))
		{
			ZipEntry zipEntry = zipFile.getEntry(sJsonFilename);
			// The buffer is sized from the entry's recorded uncompressed size. Any read or parse
			// failure, including a missing entry, leaves sConfig empty and the method returns null.
			int nTotalBytes = (int)zipEntry.getSize();
			InputStream is = zipFile.getInputStream(zipEntry);
			byte [] cBytes = new byte[nTotalBytes];
			new DataInputStream(is).readFully(cBytes);
			try { sConfig = new String(cBytes, "UTF-8"); }
			catch (UnsupportedEncodingException e) {}
		}
		catch (Exception e)
		{
			Log.v("bfgUtils", "error reading json from zip: " + e.toString());
		}

		JSONObject config = null;
		try
		{
			config = new JSONObject(sConfig);
		}
		catch (Exception e)
		{
			Log.v("bfgUtils", "error creating json object: " + e.toString());
		}
		return config;
	}
	
	public static Bitmap readBitmapFromZip(String sZipFilename, String sBitmapFilename)
	{
		Bitmap retBMap = null;
		try (ZipFile zipFile = new ZipFile(sZipFilename))
		{
			ZipEntry zipEntry = zipFile.getEntry(sBitmapFilename);
			InputStream is = zipFile.getInputStream(zipEntry);
			// Any exception, including a missing entry, is logged and null is returned.
			retBMap = BitmapFactory.decodeStream(new BufferedInputStream(is));			
		}
		catch (Exception e)
		{
			Log.v("bfgUtils", "error reading bitmap " + sBitmapFilename + " from " + sZipFilename + ": " + e.toString());
		}
		
		return retBMap;
	}

	/** Gets language of the device */
	public static String getDeviceLanguage()
	{
		// This always returns "en" and ignores the device locale.
		return "en";
	}

	 /**
	  * This blocks the caller until the user presses Ok. It must not be called on the thread that
	  * called start(), since the dialog is posted to that thread and the acquire would never
	  * return. If start() has not run, it returns at once.
	  */
	 public static void showAlertPopup(String sCaption, String sBody)
	{
		if (m_eventHandler != null)
		{
			// The semaphore starts with no permits, so the acquire below waits for the button's
			// release.
			final Semaphore semBlock = new Semaphore(0, true);
			
			m_eventHandler.post(new Runnable()
			{
				public void run()
				{
// ANDDEV FIXME - add support for the cancel listener on buttons					
					AlertDialog.Builder alertbox = new AlertDialog.Builder(bfgLib.getActivity());
					alertbox.setTitle(sCaption);
					alertbox.setMessage(sBody);
					alertbox.setNeutralButton("Ok", 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								semBlock.release();
							}
						});
					alertbox.show();
				}  
			});
			
			try { semBlock.acquire(); } 
			catch (InterruptedException e){};
		}
	}
	  
	/**
	 * This returns the index of the chosen item, or -1 if no handler exists or the wait is
	 * interrupted. The same threading rule as showAlertPopup applies.
	 */
	public static int showQuestionPopup(String sCaption, String[] asChoices)
	{
		m_nQuestionResult = -1;
		if (m_eventHandler != null)
		{
			final Semaphore semBlock = new Semaphore(0, true);
			m_eventHandler.post(new Runnable()
			{
				public void run()
				{
					AlertDialog.Builder alertbox = new AlertDialog.Builder(bfgLib.getActivity());
					// The dialog is not cancelable, so the only way to release the caller is to
					// choose an item.
					alertbox.setCancelable(false);
					alertbox.setTitle(sCaption);

					alertbox.setItems(asChoices, new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int item)
					    {
					    	// The result is passed back through a static field, so concurrent
					    	// questions would overwrite each other.
					    	m_nQuestionResult = item;
							semBlock.release();
					    }
					});
	
					AlertDialog alert = alertbox.create();
					alert.show();
				}  
			});
			
			try { semBlock.acquire(); } 
			catch (InterruptedException e){};
		}
		return m_nQuestionResult;
	}
	
	public static void postRunnable(Runnable r)
	{
		if (m_eventHandler != null)
		{
			m_eventHandler.post(r);
		}
	}

	protected static void start()
	{
		// The Handler binds to the looper of the thread calling start(). All posted dialogs run on
		// that thread.
		m_eventHandler = new Handler();
	}

	protected static void stop()
	{
		m_eventHandler = null;
	}

	protected static void pause() {}
	protected static void resume() {}
}
