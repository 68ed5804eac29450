package com.zalrofen.moninter.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.zalrofen.moninter.DataManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * This Class can be used to assist file
 * I/O on external (SDCARD) and internal storage of an android device
 * 
 */

public class FileHelper {
	/**
	 * 100 is the top of compress's 0 to 100 scale. PNG is lossless and ignores the value.
	 */
	private static final int BITMAP_QUALITY = 100;
	
	/**============================= Folders Creation =====================*/
    /**
     * Create the application directory for the app on the SDCARD if they don't exist yet
     */

	public static void createDirectories() {
		// If the card is not mounted, getExternalStoragePath throws, nothing is created, and the
		// error is only printed.
		try {
			String sdcardPath = getExternalStoragePath();
			createDirectory(sdcardPath+DataManager.directory_path+"email/");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Get the default internal packagename folder on the device (data/data/<your package>/my-folder
     *
     * @param context
     * @param folderName
     * @param mode
     * @return
     */
    public static File getInternalDir(Context context, String folderName, int mode){
    	return context.getDir(folderName, mode);
    }

    /**
     * Get the default internal packagename folder on the device (data/data/<your package>/my-folder
     * Using mode private
     * @param context
     * @param folderName
     * @return
     */
    public static File getInternalDir(Context context, String folderName){
        return context.getDir(folderName, Context.MODE_PRIVATE);
    }

    /**
     * Return if the file exists on the internal default directory
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean fileInternalExists(Context context, String path){
    	// getFileStreamPath resolves in the app's files directory and throws
    	// IllegalArgumentException for a name that contains a separator.
    	File f = context.getFileStreamPath(path);
        return f.exists();
    }

    /**
     * Return if the file exists on the internal directory
     *
     * @param context
     * @param directory
     * @param path - file name
     * @return
     */
    public static boolean fileInternalExists(Context context, String directory, String path){
        // getDir creates the folder when it is missing, so this existence check has that side
        // effect.
        final File dir = getInternalDir(context, directory);
        final File file = new File(dir,path);
        final File newFile = new File(file.getAbsolutePath());
        return newFile.exists();
    }

	/**============================= Saving File =====================*/
	
    /**
     * Returns if a file of the given size can be written on the SDCARD of the device
     *
     * @param fileSize
     * @return
     * @throws IOException
     */
	public static boolean canIWriteThisOnExternalStorage(int fileSize)throws IOException{
		long availableSpace = -1L;
		availableSpace = getExternalStorageAvailableSpace();
		// The comparison is strict, so a file exactly the size of the free space is refused.
		// Throws IOException when storage is not mounted.
		if(fileSize < availableSpace){
			return true;
		}else{
			return false;
		}
	}

    /**
     * Write a file on the internal/external storage of the device in write mode.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @throws IOException
     * @throws IllegalArgumentException
     */
	public static void writeFile(Context context, File fileName, String fileContents) throws IOException, IllegalArgumentException {
		// getBytes uses the platform default charset.
		writeFile(context,fileName, fileContents.getBytes(), false);		
	}

    /**
     * Write a file on the internal/external storage of the device in write mode.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @throws IOException
     * @throws IllegalArgumentException
     */
	public static void writeFile(Context context, File fileName, byte[] fileContents) throws IOException, IllegalArgumentException {
		writeFile(context,fileName, fileContents, false);
	}

    /**
     * Write a serialized object in a file on the internal/external storage of the device.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, File fileName, Object fileContents) throws IOException, IllegalArgumentException {
        // A null object is silently skipped. A non-Serializable object throws
        // NotSerializableException after the file has already been truncated.
        if(fileContents != null){
			FileOutputStream fos = new FileOutputStream(fileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(fileContents);
			oos.flush();
			oos.close();
		}
    }


    /**
     * Write a file on the internal/external storage of the device in write/append mode.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @param append
     * @throws IOException
     * @throws IllegalArgumentException
     */
	public static void writeFile(Context context, File fileName, byte[] fileContents, boolean append) throws IOException, IllegalArgumentException {
		// An empty array returns before the stream opens, so an existing file is neither truncated
		// nor created.
		if(fileContents.length <= 0){
			return;			
		}else{			
			OutputStream os;
			os = new FileOutputStream(fileName, append);
			// The buffer is sized to the whole content so the write goes through in one pass.
			os = new BufferedOutputStream(os, fileContents.length); 
			os.write(fileContents);
			os.flush();
			os.close();
		}		
	}

    /**
     * Insert the content at the given position of an existing file, or write a new file.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @param pos
     * @throws IOException
     * @throws IllegalArgumentException
     */
	public static void writeFile(Context context, String fileName, String fileContents, int pos) throws IOException, IllegalArgumentException {
		if(fileContents.length() <= 0){
			return;			
		}else{
			writeFile(context, fileName, fileContents.getBytes(), pos);		
		}
	}

    /**
     * Insert the content at the given position of an existing file, or write a new file.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @param pos
     * @throws IOException
     * @throws IllegalArgumentException
     */
	public static void writeFile(Context context, String fileName, byte[] fileContents, int pos) throws IOException, IllegalArgumentException {
		if(fileContents.length <= 0){
			return;			
		}else{			
			// For a missing file, readFile throws FileNotFoundException, which propagates to the
			// caller.
			Object res = readFile(context, fileName);
			if(res!=null){
				// With file "abcdef", pos 2 and content "XY", the tail "cdef" is rewritten after
				// the insert, giving "abXYcdef". pos counts bytes
				// and must lie between 0 and the file length, otherwise substring throws.
				byte[] reres = ((String) res).substring(pos, ((String) res).length()).getBytes("ISO-8859-1");
				RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
				raf.seek(pos);
				raf.write(fileContents);
				raf.write(reres);
				raf.close();
			}else{
				writeFile(context, fileName, fileContents);
			}						
		}		
	}

    /**
     * Write a file on the internal/external storage of the device in write mode.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @throws IOException
     * @throws IllegalArgumentException
     */
	public static void writeFile(Context context, String fileName, String fileContents) throws IOException, IllegalArgumentException {
		writeFile(context, fileName, fileContents.getBytes(), false);		
	}

    /**
     * Write a file on the internal/external storage of the device in write mode.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @throws IOException
     * @throws IllegalArgumentException
     */
	public static void writeFile(Context context, String fileName, byte[] fileContents) throws IOException, IllegalArgumentException {
		writeFile(context,fileName, fileContents, false);		
	}

    /**
     * Write a serialized object in a file on the internal/external storage of the device.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, String fileName, Object fileContents) throws IOException, IllegalArgumentException, FileNotFoundException {
        // Same rules as the File overload: null is skipped and the object must be Serializable.
        if(fileContents != null){
            FileOutputStream fs = new FileOutputStream(fileName);
            ObjectOutputStream oos = new ObjectOutputStream(fs);
            oos.writeObject(fileContents);
            oos.flush();
            oos.close();
        }
    }
	
    /**
     * Write a file on the internal/external storage of the device in write/append mode.
     *
     * @param context
     * @param fileName
     * @param fileContents
     * @param append
     * @throws IOException
     * @throws IllegalArgumentException
     */
	public static void writeFile(Context context, String fileName, byte[] fileContents, boolean append) throws IOException, IllegalArgumentException, FileNotFoundException {
		// Same rule as the File overload: empty content leaves any existing file untouched.
		if(fileContents.length <= 0){
			return;			
		}else{			
			OutputStream os;
			os = new FileOutputStream(fileName, append);
			os = new BufferedOutputStream(os, fileContents.length); 
			os.write(fileContents);
			os.flush();
			os.close();
		}
	}

    /**
     * Write in an existing file or create one if it does not exists on the direct path provided, the given bytes array
     *
     * @param filename
     * @param isAppend
     * @param buffer
     * @param bufferNumberOfBytes
     * @throws IOException
     * @throws FileNotFoundException
     */
	public static void writeBytesToFile(String filename, boolean isAppend, byte[] buffer, int bufferNumberOfBytes)
			throws IOException, FileNotFoundException {
		// Unlike writeFile, zero bytes still creates the file, and truncates it when isAppend is
		// false. A bufferNumberOfBytes beyond buffer.length throws IndexOutOfBoundsException.
		FileOutputStream out = new FileOutputStream(filename,isAppend);
		out.write(buffer, 0, bufferNumberOfBytes);
		out.close();
	}


	/**============================= Reading File =====================*/
	
    /**
     * Read a file at the given path
     *
     * @param context
     * @param path
     * @return
     * @throws IOException
     * @throws FileNotFoundException
     */
	public static String readFile(Context context, String path) throws IOException, FileNotFoundException{
		File file = new File(path);		
		StringBuilder sb = new StringBuilder();
		int ch;
		InputStream bis;		
		bis = new BufferedInputStream(new FileInputStream(file));
		// Each byte becomes one char, mapping 0 to 255 onto U+0000 to U+00FF. Multi-byte text does
		// not come back as its original characters.
		while ((ch = bis.read()) != -1) {
			sb.append((char) ch);
		}		
		bis.close();
		return sb.toString();
	}
	
    /**
     * Open a buffered stream on the file at the given path
     *
     * @param context
     * @param path
     * @return
     * @throws IOException
     * @throws FileNotFoundException
     */
	public static InputStream readFileInput(Context context, String path) throws IOException, FileNotFoundException{
		File file = new File(path);		
		InputStream bis;		
		// The caller owns the returned stream and must close it.
		bis = new BufferedInputStream(new FileInputStream(file));
		return bis;
	}

    /**
     * Read a serialized object from the file at the given path
     *
     * @param context
     * @param path
     * @return
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static Object readFileObject(Context context, String path) throws IOException, ClassNotFoundException, FileNotFoundException {
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Throws ClassNotFoundException when the stored class cannot be loaded.
            return ois.readObject();
        } finally {
            fis.close();
        }
    }


    /**
     * Return an array containing files name under the given internal directory
     *
     * @param context
     * @param directoryName
     * @return
     */
    public static String[] getInternalFileList(Context context, String directoryName){
        final File dir = context.getDir(directoryName, Context.MODE_PRIVATE);
        // getDir creates the folder, and list() returns null on an I/O error.
        return dir.list();
    }

    /**
     * @return Whether the SDCard is mounted or not
     */
    public static boolean isExternalStorageAvailable(){
    	
    	boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		
		// Only MEDIA_MOUNTED allows writing, so MEDIA_MOUNTED_READ_ONLY counts as unavailable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = true;
		} else {
		    // Not mounted for reading and writing
		    mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
    }

    /**
    * @return the absolute path to the sdcard
    * @throws IOException if not mounted
    */
	public static final String getExternalStoragePath() throws IOException{
	if(!isExternalStorageAvailable()) throw new IOException("External storage not mounted");	 
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

    /**
     * @return available space in bytes
     * @throws IOException
     */
    public static long getExternalStorageAvailableSpace()throws IOException{
		if(!isExternalStorageAvailable()) throw new IOException("External storage not mounted");
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());  
		// Both factors are cast to long before multiplying. For example, 3,000,000 blocks of 4096
		// bytes is 12,288,000,000, which is past the int range.
		long available = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		return available;
	}

    /**
     * @return available space in MB
     * @throws IOException
     */
	public static int getExternalStorageAvailableSpaceinMo()throws IOException{		
		// Integer division truncates, so 1,572,864 bytes reports 1.
		return (int) (getExternalStorageAvailableSpace()/(1024*1024));
	}

    /**
     * Return if the given file exists on the SDCARD of the device
     *
     * @param path
     * @return
     */
	public static boolean isFileOnExternalStorage(String path){	
			File f;
			f = new File(path);
			return f.exists();		
	}

    /**
     * Return the size of a file
     *
     * @param path
     * @return
     * @throws IOException
     */
	public static int getFileSize(String path) throws IOException{	
		File f = new File(path);
		// File.length() is 0 for a missing file, and lengths above Integer.MAX_VALUE do not fit
		// the int cast.
		return (int) f.length();
	}

    /**
     * Return the time of last modification on the sdcard file
     *
     * @param path
     * @return
     */
	public static long lastModifiedOnExternalStorage(String path){
			File f = new File(path);
			// Returns 0 when the file is missing.
			return f.lastModified();
	}

    /**
     * Delete a file
     *
     * @param path
     * @return
     */
	public static boolean deleteFile(String path){
			File f;
			f = new File(path);
			// Returns false for a missing file or a non-empty directory.
			return f.delete();        
	}

    /**
     * Delete a directory recursively
     *
     * @param path the path to delete recursively
     * @return true if the directory was deleted otherwise false
     */
	public static boolean deleteDirectoryRecursively(String path){
        boolean result = false;
       try{
           File dir = new File(path);
           if (dir.exists() && dir.isDirectory()) {
               // Stops at the first failure and returns false, and anything already deleted stays
               // deleted. A missing path or a plain file returns false, and a null listing is
               // caught and also yields false.
               for (File f : dir.listFiles()) {
                   if (f.isDirectory()) {
                       if (!deleteDirectoryRecursively(f.getAbsolutePath()))
                           return false;
                   } else {
                       if (!f.delete())
                           return false;
                   }
               }
               result = dir.delete();
           }
       }catch(Exception e){
            e.printStackTrace();
       }
        return result;
	}

    /**
     * Returns if the given file exists
     *
     * @param path
     * @return
     */
	public static boolean fileExists(String path){
			final File f = new File(path);
			return f.exists();
	}

    /**
     * Create a folder directory if it does not exists
     *
     * @param path
     * @return
     */
	public static boolean createDirectory(String path){
        boolean result = false;
        // Any existing entry at path, whether file or directory, counts as success.
        if(fileExists(path)){
            result =  true;
        }else {
            final File f = new File(path);
            // mkdirs creates missing parents and returns false if any level fails.
            result = f.mkdirs();
        }
        return result;
    }


	/**
	 * Create an empty .nomedia file in the given directory if it exists
	 * @param path
	 */
	public static void addNoMediaFile(String path){
		File outFile = new File(path);
		// createNewFile leaves an existing .nomedia alone, and its IOException is ignored. The
		// file tells the media scanner to skip this folder.
		if (outFile.exists()) {
			File nomediaFile = new File(path, ".nomedia");               
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {}
		}       
	}
	
	
	/** 
	 * Return an string array containing filenames of the given assets path
	 * the context app
	 * @param context
	 * @param assetPath
	 * @return
	 * @throws IOException
	 */
	public static String[] assetsFilenames(Context context, String assetPath) throws IOException {
	    AssetManager am = context.getAssets();
	    // Names are relative to assetPath, so join them with it before calling readFileFromAssets.
	    String[] files = am.list(assetPath);
	    return files;
	}
	
	/**
	 * Return an string containing file content of the given path
	 * the context app
	 * @param context
	 * @param filename REAL filename given by assetsFilenames file
	 * @return
	 * @throws IOException
	 */
	public static String readFileFromAssets(Context context, String filename) throws IOException {
		StringBuilder sb = new StringBuilder();
	    int ch;
	    InputStream bis;
	    AssetManager am = context.getAssets();
	    bis = new BufferedInputStream(am.open(filename));
	    // Uses the same one-char-per-byte decoding as readFile.
	    while ((ch = bis.read()) != -1) {
	            sb.append((char) ch);
	    }
	    bis.close();
	    return sb.toString();
	}
	
	
	/**============================= Images =====================*/
	
    /**
     * Strore the bitmap at the given path on the device SDCARD
     * @param bitmap
     * @param fullPath
     * @return
     * @throws IOException
     */
	public static boolean saveBitmap(Bitmap bitmap, String fullPath) throws IOException{
		return saveBitmap(bitmap, fullPath, CompressFormat.PNG, BITMAP_QUALITY);		 
	}

    /**
     * Strore the bitmap at the given path on the SDCARD with the given quality
     * @param bitmap
     * @param fullPath
     * @param quality 0-100%
     * @return
     * @throws IOException
     */
	public static boolean saveBitmap(Bitmap bitmap, String fullPath, int quality) throws IOException{
		return saveBitmap(bitmap, fullPath, CompressFormat.PNG, quality);		 
	}

    /**
     * Strore the bitmap at the given path on the SDCARD with the given capDrawainerFormat and quality
     * @param bitmap
     * @param path
     * @param capDrawainerFormat
     * @param quality 0-100%
     * @return
     * @throws IOException
     */
	public static boolean saveBitmap(Bitmap bitmap, String path, CompressFormat capDrawainerFormat, int quality) throws IOException{
		OutputStream fileOutputStream = null;
		boolean result = false;
		try {
			fileOutputStream = new FileOutputStream(path);
			// The file is created or truncated before compress runs, so a false result can leave
			// an empty or partial file.
			result = bitmap.compress( capDrawainerFormat,  quality, fileOutputStream);			
		} catch (IOException e) {
			throw e;
		} finally {
	        if (fileOutputStream != null) {
	            try {
	                // Close errors are swallowed, and the compress result is still returned.
	                fileOutputStream.close();
	            } catch (IOException e) {
	                //
	            }
	        }
	    }
		return result;
	}


    /**
     * Strore the bitmap with the given name on the internal storage
     * @param context
     * @param bitmap
     * @param filename
     * @return
     * @throws IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap bitmap, String filename) throws IOException{
        return saveBitmapInInternalStorage(context, bitmap, filename, CompressFormat.PNG, Context.MODE_PRIVATE);
    }

    /**
     * Store the bitmap with the given name on the internal storage with the given file mode
     * @param context
     * @param bitmap
     * @param filename
     * @param mode
     * @return
     * @throws IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap bitmap, String filename, int mode) throws IOException{
        return saveBitmapInInternalStorage(context, bitmap, filename, CompressFormat.PNG, mode);
    }

    /**
     * Store the bitmap with the given name on internal storage with the given format compression
     * @param context
     * @param bitmap
     * @param filename
     * @param format
     * @return
     * @throws IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap bitmap, String filename, CompressFormat format) throws IOException{
        return saveBitmapInInternalStorage(context, bitmap, filename, format, Context.MODE_PRIVATE);
    }

    /**
     * Store the bitmap with the given name on the internal storage with the given format and file mode,
     * replacing an existing file
     * @param context
     * @param bitmap
     * @param filename
     * @param format
     * @param mode
     * @return
     * @throws IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap bitmap, String filename, CompressFormat format, int mode) throws IOException{
        OutputStream output = null;

        try {
            // Deleting first means the write starts from an empty file even under MODE_APPEND.
            // deleteInternal also removes a directory of that name recursively.
            if(fileInternalExists(context, filename)){
                deleteInternal(context, filename);
            }
            // openFileOutput rejects names that contain a path separator.
            output = new BufferedOutputStream(context.openFileOutput(filename, mode));
            // Buffered bytes reach the file only when close runs in the finally block. A failure
            // there is swallowed, so the returned value reflects compression only.
            return bitmap.compress(format, BITMAP_QUALITY, output);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    //
                }
            }
        }
    }


    /**
     * Store the bitmap in the given internal directory with the given format, unless the file already exists
     * @param context
     * @param bitmap
     * @param directory
     * @param filename
     * @param format
     * @param mode
     * @return
     * @throws IOException
     */	
	public static boolean saveBitmapInInternalStorage(Context context, Bitmap bitmap, String directory, String filename, CompressFormat format, int mode) throws IOException{

        // An existing file is kept, and true is returned without writing. getDir creates the
        // directory if needed, so even this check leaves the directory on disk.
        if(!fileInternalExists(context, directory, filename)){

            OutputStream output = null;

            try {
                final File dir = getInternalDir(context, directory);
                final File file = new File(dir,filename);
                final FileOutputStream fileOutputStream = new FileOutputStream(file);
                output = new BufferedOutputStream(fileOutputStream);
                return bitmap.compress(format, BITMAP_QUALITY, output);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
	}

    /**
     * Store the bitmap in the given internal directory
     * @param context
     * @param bitmap
     * @param directory
     * @param filename
     * @return
     * @throws IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap bitmap, String directory, String filename) throws IOException{
        return saveBitmapInInternalStorage(context, bitmap, directory, filename, CompressFormat.PNG, Context.MODE_PRIVATE);
    }

    /**
     * Store the bitmap in the given internal directory with the given file mode
     * @param context
     * @param bitmap
     * @param directory
     * @param filename
     * @param mode
     * @return
     * @throws IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap bitmap, String directory, String filename, int mode) throws IOException{
        return saveBitmapInInternalStorage(context, bitmap, directory, filename, CompressFormat.PNG, mode);
    }

    /**
     * Store the bitmap in the given internal directory with the given format
     * @param context
     * @param bitmap
     * @param directory
     * @param filename
     * @param format
     * @return
     * @throws IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap bitmap, String directory, String filename, CompressFormat format) throws IOException{
        return saveBitmapInInternalStorage(context, bitmap, directory, filename, format, Context.MODE_PRIVATE);
    }


    /**
     * Delete a file on the internal application storage
     * @param context
     * @param path
     * @return
     */
	public static boolean deleteInternalFile(Context context, String path){
        // Takes a bare name resolved in the files directory, and returns false if the file is
        // absent.
        return context.deleteFile(path);
	}

    /**
     * Delete a file in the given directory of the internal application storage
     * @param context
     * @param path
     * @param directory
     * @return
     */
    public static boolean deleteInternalFile(Context context, String path, String directory){
        // Resolves inside a getDir folder, which is created if missing.
        final File dir = getInternalDir(context, directory);
        final File myPath = new File(dir,path);
        return myPath.delete();
    }


    /**
     * Delete a folder directory on the internal application storage recursively
     * @param context
     * @param folder
     * @return
     */
    public static boolean deleteInternal(Context context, String folder)
    {
        boolean result = true;
        // Works under getFilesDir. Folders from getDir live elsewhere and are reached through the
        // directory overload of deleteInternalFile.
        File dir = new File (context.getFilesDir() + "/" + folder);
        if (dir.isDirectory())
        {
            // Children are deleted first because File.delete only removes empty directories. After
            // the first failure the remaining children are skipped, the parent delete then fails,
            // and false is returned.
            for (String child : dir.list())
            {
                if(result){
                    result = deleteInternal(context, folder + "/" + child);
                }else{
                    result = false;
                }
            }
        }
        // A missing path returns false.
        return dir.delete() && result;
    }

    /**
     * Return an array containing files name under the default internal directory
     *
     * @param context
     * @return
     */
    public static String[] getInternalFileList(Context context){
        return context.fileList();
    }

	/**
	 * Get a bitmap at the given path
     *
	 * @param fullPath
	 * @return
	 * @throws IOException */
	public static Bitmap getBitmap(String fullPath) throws IOException {
		Bitmap myBitmap;
	    // decodeFile returns null for a missing or undecodable file rather than throwing.
	    myBitmap = BitmapFactory.decodeFile(fullPath);
	    return myBitmap;
	}

    /**
     * Get a Bitmap from the internal storage
     * @param context
     * @param fileName
     * @return
     * @throws IOException
     */
    public static Bitmap getBitmapFromInternalStorage(Context context, String fileName) throws IOException {
        // openFileInput throws FileNotFoundException for a missing name, and decodeStream returns
        // null for undecodable data.
        final InputStream inputStream = context.openFileInput(fileName);
        final InputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            return BitmapFactory.decodeStream(bufferedInputStream);
        } finally {
            bufferedInputStream.close();
        }
    }

    /**
     * Get a Bitmap from the given directory of the internal storage
     * @param context
     * @param directory
     * @param fileName
     * @return
     * @throws IOException
     */
    public static Bitmap getBitmapFromInternalStorage(Context context, String directory, String fileName) throws IOException {
        final File dir = getInternalDir(context, directory);
        final File file = new File(dir,fileName);
        final InputStream inputStream = new FileInputStream(file);
        final InputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            return BitmapFactory.decodeStream(bufferedInputStream);
        } finally {
            bufferedInputStream.close();
        }
    }

    /**
     * @param context
     * @param resId
     * @return
     */
	public static Bitmap getBitmapFromDrawable(Context context, int resId){
		// Returns null when the resource cannot be decoded as a bitmap.
		return  BitmapFactory.decodeResource(context.getResources(), resId);
	}

    /**
     * @param context
     * @param filepath
     * @return
     */
    public static Bitmap getBitmapFromAssets(Context context, String filepath) throws Exception {
        Bitmap bitmap;
        final AssetManager mngr = context.getAssets();
        // open throws IOException for a missing asset.
        final InputStream in = mngr.open(filepath);

        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }

        return bitmap;
    }
}
