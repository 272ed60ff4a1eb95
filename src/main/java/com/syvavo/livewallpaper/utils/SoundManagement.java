/*
 * Copies a raw audio resource into a public sound folder and makes it the device default ringtone,
 * notification or alarm sound. applyRawResourceAsSound picks the folder and MediaStore flag from
 * the type and saves the file with FileUtils.saveRingtoneFile. It then finds or creates the
 * MediaStore row whose DATA path equals the file and passes that row's URI to RingtoneManager.
 */
package com.syvavo.livewallpaper.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

public class SoundManagement
{

	public static void setAsRingtone (final Context context, final int resourceId)
	{
		applyRawResourceAsSound(context, RingtoneManager.TYPE_RINGTONE,resourceId);
	}

	public static void setAsNotification (final Context context, final int resourceId)
	{
		applyRawResourceAsSound(context,RingtoneManager.TYPE_NOTIFICATION,resourceId);
	}

	public static void applyRawResourceAsSound (Context context, int ruleType, int resourceId)
	{
		Cursor cursor = null;
		Uri newUri = null;
		boolean entryFound = false; 
		boolean duplicateFound = false;
		int id = -1;
		Uri ringtoneUri = null;
		File theFile = null;

		InputStream inputStream = context.getResources().openRawResource(resourceId);
		// The entry name has no extension, so the saved file and its title have none either.
		String filename = context.getResources().getResourceEntryName(resourceId);
		ContentValues values = new ContentValues();
		if (ruleType == RingtoneManager.TYPE_RINGTONE)
		{
			theFile = FileUtils.saveRingtoneFile(context,inputStream,filename,android.os.Environment.DIRECTORY_RINGTONES);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		}
		else if (ruleType == RingtoneManager.TYPE_NOTIFICATION)
		{
			theFile = FileUtils.saveRingtoneFile(context,inputStream,filename,android.os.Environment.DIRECTORY_NOTIFICATIONS);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);		
		}
		else if (ruleType == RingtoneManager.TYPE_ALARM)
		{
			theFile = FileUtils.saveRingtoneFile(context,inputStream,filename,android.os.Environment.DIRECTORY_ALARMS);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
		} 
		else
		{
			// Any other type returns before a file is written or the default is changed.
			return;
		}
		values.put(MediaStore.MediaColumns.DATA, theFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, theFile.getName());
		values.put(MediaStore.MediaColumns.SIZE, theFile.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		// The content URI is chosen from the file's path, so the query, delete and insert below
		// all use the same table.
		ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(theFile.getAbsolutePath());
		try {
			cursor = context.getContentResolver().query(ringtoneUri,
					null,
					MediaStore.MediaColumns.DATA + "=?",
					new String[] { theFile.getAbsolutePath() },
					null);
			// 0 rows leads to inserting a new row, 1 row reuses that row's _ID, and more than 1,
			// for example 3, deletes all rows with this path and then inserts one.
			int entries = cursor.getCount();
			if (entries <= 0) { 
				entryFound = false; 				
			} else if (entries > 1)
			{ 
				duplicateFound = true;				
				entryFound = false; 
			} else if (entries == 1)
			{
				int idx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
				entryFound = true;
				if (cursor.moveToFirst())
				{
					id = cursor.getInt(idx);
				}
			} 
		} catch (Exception e) 
		{
			e.printStackTrace();
			// A failed lookup is treated as no entry, so a new one is inserted
			entryFound = false;
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
		if (duplicateFound) 
		{ 
			deleteMediaByPath(context,theFile.getAbsolutePath(), ringtoneUri);
		}
		if (entryFound == false)
		{
			newUri = context.getContentResolver().insert(ringtoneUri, values);
		} else {
			Uri.Builder builder = ringtoneUri.buildUpon();
			builder.appendPath(String.valueOf(id));
			newUri = builder.build();
		}

		// newUri is either the inserted row's URI or the table URI with the found _ID appended,
		// such as the table URI followed by /42.
		RingtoneManager.setActualDefaultRingtoneUri(context, ruleType, newUri);
	}

	/**
	 * Deletes every row in ringtoneUri whose DATA column equals filePath and returns the number of
	 * rows deleted.
	 */
	public static int deleteMediaByPath (Context context, String filePath, Uri ringtoneUri)
	{
		return context.getContentResolver().delete(ringtoneUri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { filePath });
	}


}
