/*
 * Static helpers for app storage: folders under "melrilia/" on external storage or app-private
 * internal folders, removal of old files, copying a stream to a file, and existence checks.
 * createDir chooses between createExternalDir and createInternalDir. createExternalDir builds its
 * path through getExternalDir and creates any missing folders, returning null when storage is not
 * mounted writable or creation fails. cleanCache and deleteFile remove files, and
 * createFileFromStream writes into the XML folder.
 */
package com.melrilia.utils;

import android.content.Context;
import android.os.Environment;

import com.melrilia.id.IOUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains static methods to create, read write and manage files
 *
 */
public final class FileUtilities {
	
	/**
	 * Throws so the class cannot be instantiated, not even through reflection.
	 */
	private FileUtilities(){
		throw new AssertionError();
	}

	/**
	 * This method will return a file pointing towards external directory specified by melrilia/dirName
	 * 
	 * @param dirName
	 * @return instance of {@link File}, a directory pointing towards external directory specified by melrilia/dirName
	 */
	public static File createExternalDir(String dirName)
	{
		File dir = null;
		// Only MEDIA_MOUNTED counts here, while getExternalDir also accepts read-only media; so a
		// read-only card yields null from this method.
		boolean externalAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		/**
		 * proceed as and only if external storage is available 
		 */
		if(externalAvailable){
			
			dir = getExternalDir(dirName);
			try {
				/**
				 * if the directory is already existing then no harm, we have instance of 
				 * required dir. if not then create this structure and return the instance
				 */
				if(!dir.exists()){
					// A failed mkdirs turns the result into null, so a non-null return from this
					// branch is a folder that exists.
					if(!dir.mkdirs()){
						dir = null;
					}		
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}  
		}
		return dir;
	}
	
	/**
	 * This method will return a file pointing towards internal directory specified by dirName
	 * 
	 * @param mContext
	 * @param dirName
	 * @return a File specifying the internal directory
	 */
	public static File createInternalDir(Context mContext, String dirName)
	{
		return getInternalDir(mContext, dirName);
	}
	
	/**
	 * Creates a directory pointing toward external or internal depending upon value by pointing towards dirName
	 * 
	 * @param context
	 * @param dirName
	 * @param pointToExternal
	 * @return
	 */
	public static File createDir(Context context, String dirName,boolean pointToExternal){
		
	     
		// For example, pointToExternal false with dirName "cache" returns the app-private "cache"
		// folder from getInternalDir.
		return (pointToExternal ? createExternalDir(dirName) : createInternalDir(context, dirName));
	}
	
	/**
	 * returns a File object pointing to external directory
	 * 
	 * @param dirName
	 * @return {@link File} 
	 */
	public static File getExternalDir(String dirName){

		File dir = null;
		String state = Environment.getExternalStorageState();

		// Read-only media still gets a path, though writing into it may fail; any other state,
		// such as removed or unmounted, gives null.
		if ((state.equals(Environment.MEDIA_MOUNTED)) || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
			// For example, dirName "images" resolves to the external root plus "melrilia/images".
			dir = new File(Environment.getExternalStorageDirectory(), "melrilia/"+dirName);
		}

		return dir;
	}
	
	/**
	 * returns a {@link File} object pointing to internal directory
	 * 
	 * @param mContext
	 * @param dirName
	 * @return
	 */
	public static File getInternalDir(Context mContext,String dirName){
		
		// Context.getDir creates the folder if it does not yet exist.
		return mContext.getDir(dirName, Context.MODE_PRIVATE);
	}
	
	/**
	 * This will remove all the files last modified before (current_time - timeInMilli) from the
	 * given directory 
	 * 
	 * @param directory
	 * @param timeInMilli
	 * @throws FileNotFoundException
	 */
	public static void cleanCache(File directory, long timeInMilli) throws FileNotFoundException{
		
		// For example, timeInMilli 86400000 marks every file last changed more than one day before
		// now for deletion.
		final long timePoint = System.currentTimeMillis() - timeInMilli;
		
		if(directory == null || !directory.exists()){
			throw new FileNotFoundException("Directory Do Not Exist!");
		}
		else if(!directory.isDirectory()){
			throw new FileNotFoundException("The path is not a valid directory");
		}
		
		FileFilter fileFilter = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				// Subfolders are skipped rather than recursed into, and a file modified exactly at
				// timePoint is kept because the test is strict.
				return !pathname.isDirectory() && pathname.lastModified() < timePoint;
			}
		};
		
		File[] files = directory.listFiles(fileFilter);
		
		for(File f : files){
			
			// Each delete result is ignored, so a file that cannot be removed is left in place
			// without notice.
			f.delete();
		}
		
	}
	
	/**
	 * This method will delete the file specified by the given path
	 * 
	 * @param filepath
	 * @return
	 */
	public static boolean deleteFile(String filepath){
	
		// Every branch overwrites this value; a null path gives false.
		boolean isDeleted = true;
		
		if(filepath == null){
			
			isDeleted = false;
		}
		else{
			
			File file = new File(filepath);
			try {
				
				// File.delete also returns false when nothing exists at the path.
				isDeleted = file.delete();
			} catch (SecurityException e) {
				isDeleted = false;
			}
		
		}
		return isDeleted;
	}
	
	/**
	 * this method will verify the availability of external or sdcard storage
	 * 
	 * @return
	 */
	public static boolean isExternalStorageAvailable(){
		
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Reads a file of type non bitmap from the stream and stores it inside the folder XML in external storage
	 * 
	 * @param is
	 * @param xmlName
	 * @return false when the file could not be written in full
	 */
	public static boolean createFileFromStream(InputStream is, String xmlName){

        try{

        	// The folder comes from IOUtilities, while the file path below is built separately
        	// from the external root, so both must name the same folder.
        	File directory = IOUtilities.getExternalFile("melrilia/XML");
        	if(!directory.exists()){
        		
        		directory.mkdirs();
        	}
        	
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/melrilia/XML/" + xmlName;

            File f = new File(path);
            OutputStream out = new FileOutputStream(f);
            try {
                // Copies in 1024-byte chunks until read returns -1.
                byte buf[]=new byte[1024];
                int len;
                while((len=is.read(buf))>0)
                    out.write(buf,0,len);
            } finally {
                // Both streams, including the caller's input stream, are closed here, after the copy
                // or its failure, so the caller must not reuse it.
                out.close();
                is.close();
            }
            return true;

        }catch (IOException ex) {
            return false;
        }

    }
	
	/**
	 * Verifies whether a file existed at the specified path
	 * 
	 * @param path
	 * @return  true if file already existed else false
	 */
	public static boolean isFileExisted(String path){
		
		File file = new File(path);
		
		return file.exists();
	}
}
