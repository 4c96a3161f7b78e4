/*
 * Stores whole text files by name in one directory under the app's internal files dir, fixed at
 * construction. An empty directoryName uses the files dir itself. save overwrites, get reads back
 * the full content, and the delete methods remove files by name.
 */
package com.unicom.zing.qrgo.util.storage;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {

	private final String TAG=FileStorage.class.getSimpleName();
    private File directory;
	private Context context;
	private String directoryName;

	public FileStorage(Context context){
		this.context=context;
		this.directoryName="";
		init();
	}

	public FileStorage(Context context, String directoryName){

		this.context=context;

		this.directoryName=directoryName;

		init();
	}

	private void init(){
		if("".equals(directoryName)){
			directory=new File(context.getFilesDir().getAbsolutePath());
		}else{
			directory=new File(context.getFilesDir().getAbsolutePath() + File.separator + directoryName);
		}
		if(!directory.exists()){
			// mkdir creates only the last level, so a name containing separators needs its parent
			// directories to exist already.
			directory.mkdir();
		}
	}
	
	public void save(String fileName, String content) throws IOException{ 

		File file = new File(directory, fileName);

		FileOutputStream fos = new FileOutputStream(file);
		// getBytes here and new String in get both use the platform default charset.
		fos.write(content.getBytes());
		fos.close();

		Log.i(TAG, "create file:" + file.getAbsolutePath());
	} 
	
	public String get(String fileName) throws IOException{

		File file=new File(directory, fileName);
		if(file.exists()){
			FileInputStream fis = new FileInputStream(file);  
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  			
			byte[] data = new byte[1024];   
			while (true) {   
				int len = fis.read(data);   
				if (len == -1) {   
					break;
				}   
				baos.write(data, 0, len);   
			}   
			fis.close();
			return new String(baos.toByteArray());   
		}else{
			// A missing file reads as "", the same as an empty one.
			return "";
		}	
	}
	
	public void deleteFile(String fileName) throws IOException{

		File file = new File(directory, fileName);
		if(file.exists()){
			file.delete();
			Log.i(TAG, "delete file:"+file.getAbsolutePath());
		}
	}

	public void deleteDirectory() throws IOException{
		String[] childFilePaths=directory.list();
		// Deletes each entry by name but keeps the directory itself. File.delete does not remove a
		// nonempty subdirectory, and its result is not checked.
		for(String childFilePath:childFilePaths){
			deleteFile(childFilePath);
			Log.i(TAG, "delete files:"+childFilePath);
		}
	}
}
