package com.zalrofen.moninter.utils.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zalrofen.moninter.utils.FileHelper;
import com.zalrofen.moninter.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * Base class for memory and disk cache
 * 
 * @param <K> the type of keys
 * @param <V> the type of objects to cache
 */
public abstract class AbstractCache<K, V>
{
	/** Default capacity of memory cache */
	protected static final int DEFAULT_CAPACITY = 30;

	/** Reduced capacity for large screens */
	protected static final int LARGE_SCREEN_CAPACITY = 10;

	/** Default time of life for disk cache entries (in minutes) */
	protected static final int DEFAULT_TIME_TO_LIVE = 24 * 60;

	/** LRU memory cache */
	protected LruCache<K, V> cache;

	/** Disk cache directory */
	protected String diskCacheDirectory;

	/** Availability of disk cache */
	protected boolean diskCacheEnabled;

	/** Use time to live option for disk cache */
	private boolean enableTimeToLive = true;

	/** Time to live for disk cache entries (in minutes) */
	private long expirationInMinutes = DEFAULT_TIME_TO_LIVE;

	/** Constructor */
	public AbstractCache(int capacity)
	{
		// The memory cache is created here and never replaced, so get and put can use it without a
		// null check.
		cache = new LruCache<K, V>(capacity);
	}

	public AbstractCache()
	{
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Get value from cache.
	 * 
	 * @param key the key of the value.
	 */
	public V get(K key)
	{
		// Memory is always checked first. The disk is read only on a miss, and only while the disk
		// cache is enabled.
		V value = cache.get(key);

		// Check if value is available on disk
		if (value == null && diskCacheEnabled)
		{
			File file = getFileForKey(key);
			if (file.exists())
			{
				try
				{
					value = readValueFromDisk(file.getAbsolutePath());
					if (value != null)
					{
						// This goes through put, so a value read from disk is also written back to
						// its own path before it enters memory.
						put(key, value);
					}
				}
				catch (IOException e)
				{
					// A read failure counts as a miss, and get returns null.
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * Put value in memory cache, and on disk if disk cache is enabled.
	 */
	public synchronized V put(K key, V value)
	{
		// Disk errors are caught inside cacheToDisk, so the memory insert below always runs.
		if (diskCacheEnabled)
		{
			cacheToDisk(key, value);
		}
		cache.put(key, value);
		return value;
	}

	/**
	 * Ask to use disk cache.
	 * 
	 * @param context Context to get local cache directory.
	 * @param sdCardRootDir (eg ".phone")
	 * @return true if disk cache is enabled
	 */
	public boolean enableExternalDiskCache(Context context, String sdCardRootDir)
	{
		boolean result = true;
		try
		{
			result = initDiskCache(FileHelper.getExternalStoragePath() + sdCardRootDir);
		}
		catch (Exception e)
		{
			// Any exception while building the path or creating the directory turns the disk cache
			// off instead of reaching the caller.
			result = false;
			diskCacheEnabled = false;
		}
		return result;
	}

	/**
	 * Ask to use disk cache in internal local directory.
	 * 
	 * @param context Context to get local cache directory.
	 * @return true if disk cache is enabled
	 */
	public boolean enableInternalDiskCache(Context context)
	{
		boolean result = true;
		File internalCacheDir = context.getCacheDir();

		// Without a cache directory the disk cache stays off, and this returns false.
		if (internalCacheDir == null)
		{
			result = false;
			diskCacheEnabled = false;
		}
		else
		{
			result = initDiskCache(internalCacheDir.getAbsolutePath());
		}
		return result;
	}

	/**
	 * Initialize disk cache.
	 * 
	 * @return true if disk cache is enabled
	 */
	private boolean initDiskCache(String rootDir)
	{
		boolean result = true;

		// An empty path and a directory that cannot be created both turn the disk cache off. Any
		// earlier diskCacheDirectory is left as it was.
		if (!TextUtils.isEmpty(rootDir) && FileHelper.createDirectory(rootDir))
		{
			// Create no media file in folder so it is ignored by the media scanner
			FileHelper.addNoMediaFile(rootDir);

			diskCacheEnabled = true;
			diskCacheDirectory = rootDir;
		}
		else
		{
			result = false;
			diskCacheEnabled = false;
		}
		return result;
	}

	/**
	 * Cache a value to disk.
	 * 
	 * @param key
	 * @param value
	 */
	private void cacheToDisk(K key, V value)
	{
		try
		{
			writeValueToDisk(getPathForKey(key), value);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Remove expired entries from the disk cache directory.
	 */
	public void removeExpiredCacheEntries()
	{
		// This depends only on diskCacheDirectory, not on diskCacheEnabled.
		if (enableTimeToLive)
		{
			if (!TextUtils.isEmpty(diskCacheDirectory))
			{
				File[] cachedFiles = new File(diskCacheDirectory).listFiles();

				if (cachedFiles != null)
				{
					for (File f : cachedFiles)
					{
						// The marker file added by initDiskCache is never deleted here.
						if (!f.getName().equals(".nomedia"))
						{
							// Delete file if it is expired
							long lastModified = f.lastModified();
							Date now = new Date();
							// Integer division truncates. A file written 119 seconds ago is 1
							// minute old.
							long ageInMinutes = ((now.getTime() - lastModified) / 1000 / 60);

							// With the default of 1440, files a day old or older are deleted. With
							// 0, every file is deleted.
							if (ageInMinutes >= expirationInMinutes)
							{
								Logger.logObject("MFSC", "DISK cache expiration for file " + f.toString());

								f.delete();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Check if the cache contains a value with key
	 * 
	 * @param key
	 * @return true if the value is in memory or on disk
	 */
	public boolean containsKey(K key)
	{
		// The disk half checks only that the file exists. It does not read it or check its age.
		return cache.containsKey(key) || (diskCacheEnabled && getFileForKey(key).exists());
	}

	/**
	 * Remove value from cache
	 * 
	 * @param key of value
	 */
	public void removeFromCache(K key, V value)
	{
		if (diskCacheEnabled)
		{
			try
			{
				// A failed disk removal still lets the memory entry be removed below.
				removeValueFromDisk(getPathForKey(key), value);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		cache.remove(key);
	}

	/**
	 * Clear the memory cache
	 */
	public void clear()
	{
		// Files on disk stay, so get may load them back into memory.
		cache.clearCache();
	}

	/**
	 * Get the size of the memory cache
	 * 
	 * @return number of entries
	 */
	public int size()
	{
		return cache != null ? cache.size() : 0;
	}

	/**
	 * Get disk cache file path
	 * 
	 * @param key
	 * @return path, or null if key is null
	 */
	public String getPathForKey(K key)
	{
		// The file name is placed inside diskCacheDirectory, with a separator added if needed.
		return key != null ? new File(diskCacheDirectory, getFileNameForKey(key)).getPath() : null;
	}

	/**
	 * Get disk cache file name
	 * 
	 * @param key
	 * @return file name
	 */
	public abstract String getFileNameForKey(K key);

	/**
	 * Get disk cache file
	 * 
	 * @param key
	 * @return file, or null if key is null
	 */
	protected File getFileForKey(K key)
	{
		return key != null ? new File(getPathForKey(key)) : null;
	}

	/**
	 * Write data to disk file
	 * 
	 * @param absolutePath Absolute path to write data.
	 * @param data The data to write.
	 * @throws IOException
	 */
	protected abstract void writeValueToDisk(String absolutePath, V data) throws IOException;

	/**
	 * Read data from disk
	 * 
	 * @param absolutePath Absolute path of data.
	 * @return The data contained in disk.
	 * @throws IOException
	 */
	protected abstract V readValueFromDisk(String absolutePath) throws IOException;

	/**
	 * Removes data on disk
	 * 
	 * @param absolutePath Absolute path of data.
	 * @throws IOException
	 */
	protected abstract void removeValueFromDisk(String absolutePath, V data) throws IOException;

	@Override
	public String toString()
	{
		return cache.toString();
	}

	public long getExpirationInMinutes()
	{
		return this.expirationInMinutes;
	}

	public void setExpirationInMinutes(long expirationInMinutes)
	{
		// This is in minutes, is not checked, and takes effect on the next
		// removeExpiredCacheEntries.
		this.expirationInMinutes = expirationInMinutes;
	}

	public boolean isEnableTimeToLive()
	{
		return this.enableTimeToLive;
	}

	public void enableTimeToLive(boolean enableTimeToLive)
	{
		this.enableTimeToLive = enableTimeToLive;
	}
}
