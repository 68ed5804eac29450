package com.zalrofen.moninter.utils.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalrofen.moninter.utils.FileHelper;
import com.zalrofen.moninter.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ImageCache extends AbstractCache<String, Bitmap>
{
	private static final String PNG_EXTENSION = ".png";

	public ImageCache()
	{
		this(DEFAULT_CAPACITY);
	}

	public ImageCache(boolean largeScreen)
	{
		// Large screens get 10 entries instead of 30.
		this(largeScreen ? LARGE_SCREEN_CAPACITY : DEFAULT_CAPACITY);
	}

	public ImageCache(int capacity)
	{
		super(capacity);
	}

	/**
	 * Get bitmap from disk cache if it is more recent than the date.
	 * 
	 * @param key of image path, bitmap id, url,...
	 * @param syncDate Date to compare file last modication date.
	 * @return the bitmap, or null
	 */
	public Bitmap get(String key, Date syncDate)
	{
		Bitmap bitmap = cache.get(key); 

		// Check if value is available on disk
		if (bitmap == null && diskCacheEnabled)
		{
			File file = getFileForKey(key);
			if (file.exists())
			{
				Date lastModified = new Date(file.lastModified());
				// A file last modified before syncDate is deleted, not returned. An equal time
				// keeps it. syncDate must not be null.
				if (syncDate.after(lastModified))
				{
					try
					{
						// The value argument is not used by removeValueFromDisk here, so null is
						// passed.
						removeValueFromDisk(file.getAbsolutePath(), null);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						bitmap = readValueFromDisk(file.getAbsolutePath());
						if (bitmap != null)
						{
							// Besides filling memory, put calls writeValueToDisk for this path.
							put(key, bitmap);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bitmap get(String key)
	{
		return super.get(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFileNameForKey(String key)
	{
		// The same key must always give the same name so that put, get and remove find the same
		// file.
		return StringUtils.toHex(key) + PNG_EXTENSION;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IOException
	 */
	@Override
	public Bitmap readValueFromDisk(String absolutPath) throws IOException
	{
		try
		{
			// Only paths on external storage are read. Other paths return null, which callers
			// treat as a miss.
			if (FileHelper.isFileOnExternalStorage(absolutPath))
			{
				return FileHelper.getBitmap(absolutPath);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			// When decoding runs out of memory, the memory cache is emptied and null is returned.
			e.printStackTrace();
			// Free the memory cache
			clear();
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void writeValueToDisk(String path, Bitmap value) throws IOException
	{
		// Put bitmap in SD card cache
		if (FileHelper.isExternalStorageAvailable() && !FileHelper.isFileOnExternalStorage(path))
		{
			FileHelper.saveBitmap(value, path);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void removeValueFromDisk(String absolutePath, Bitmap value) throws IOException
	{
		// Remove cached file
		if (FileHelper.isExternalStorageAvailable())
		{
			FileHelper.deleteFile(absolutePath);
		}
	}

	/**
	 * Put image in disk cache if needed and/or put image in memory cache if needed.
	 * 
	 * @param id
	 * @param bitmap
	 * @param addInSd If true add in sd card
	 * @param addInCache If true add in cache
	 */
	public void putImage(String id, Bitmap bitmap, boolean addInSd, boolean addInCache)
	{
		if (addInCache)
		{
			// Unlike put, this fills memory without touching the disk.
			cache.put(id, bitmap);
		}

		// An empty id is kept out of the disk cache but can still enter memory above.
		if (addInSd && !TextUtils.isEmpty(id))
		{
			try
			{
				writeValueToDisk(getPathForKey(id), bitmap);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
