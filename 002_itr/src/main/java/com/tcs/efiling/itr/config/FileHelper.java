/*
 * Supplies the file-system side of folder hashing. getItrFilePaths walks a directory tree and maps
 * each folder that directly holds at least one file to a flag. The flag is true when the folder
 * path contains "ITR-", and CheckSumHelper.storeFolderHash uses it to choose which folders to
 * hash. storeVersionProperties and getVersionProperties write and read the single folderHash key
 * in a folder's Version.properties. The TreeMap returns folders sorted by path.
 */
package com.tcs.efiling.itr.config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class FileHelper {
	
	public static Map<File, Boolean> getItrFilePaths(String fileRootPath) {
		Map<File, Boolean> itrFilePaths = new TreeMap<File, Boolean>();
		File itrDir = new File(fileRootPath);
		addItrFilePaths(itrDir, itrFilePaths);
		return itrFilePaths;
	}
	
	private static void addItrFilePaths(File directory,
			Map<File, Boolean> itrFilePaths) {
		File files[] = directory.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				// The match is on the full parent path, so a folder nested anywhere under a
				// directory named with "ITR-" is flagged too: "/root/ITR-1/v1" gives true,
				// "/root/Common/images" gives false. Every file in a folder puts the same key and
				// value, so repeats are harmless.
				if(file.getParent().indexOf("ITR-")!=-1){
					itrFilePaths.put(file.getParentFile(), true);
				}else{
					itrFilePaths.put(file.getParentFile(), false);
				}
			}
			// Depth-first recursion; a folder that contains only subfolders never becomes a key.
			if (file.isDirectory()) {
				addItrFilePaths(file, itrFilePaths);
			}
		}
	}
	/**
	 * Recursively marks every file read-only except those whose names contain "ITRTemp.html",
	 * which stay writable; directories themselves are not changed.
	 */
	private static void setFilesReadOnly(File encDirPath) throws Exception {

		File[] subFiles = encDirPath.listFiles();
		for (File subFile : subFiles) {
			if (subFile.isFile()) {
				if(subFile.getName().indexOf("ITRTemp.html")==-1){
					subFile.setReadOnly();
				}
				
			} else {
				setFilesReadOnly(subFile);
			}
		}
	}
    /**
     * Copies one byte at a time through buffered streams after creating any missing parent
     * folders; an existing destination is overwritten.
     */
    private static void copyFile(File sourceFile, File destinationFile) throws IOException {
        
    	destinationFile.getParentFile().mkdirs(); 
        
    	BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destinationFile));
        int readByte;
        while ((readByte = bis.read()) != -1) {
            bos.write(readByte);
        }
        bis.close();
        bos.close();
    }
    
    /**
     * Properties.store always writes a date comment line, so this file's bytes change on every
     * write even for the same hash. That is why including it in the folder hash would shift the
     * result each time, and consolidatedFolderHash excludes it.
     */
    public static void storeVersionProperties(File itrFilePath,String folderHash) throws FileNotFoundException, IOException{
    	File versionPropFile = new File(itrFilePath,"Version.properties");
    	Properties versionProperties = new Properties();
    	versionProperties.setProperty("folderHash",folderHash);
    	versionProperties.store(new FileOutputStream(versionPropFile), null);
    }
    private static String getVersionProperties(File itrFilePath) throws FileNotFoundException, IOException{
    	File versionPropFile = new File(itrFilePath,"Version.properties");
    	Properties versionProperties = new Properties();
    	versionProperties.load(new FileInputStream(versionPropFile));
    	// Returns null when the file exists but has no folderHash key.
    	return versionProperties.getProperty("folderHash");
    }
}
