/*
 * Computes one MD5 fingerprint per folder of form files and writes it into that folder's
 * Version.properties. storeFolderHash walks a folder-to-flag map, such as the one
 * FileHelper.getItrFilePaths builds. For each flagged folder, consolidatedFolderHash hashes every
 * qualifying file, collects the hex digests in a sorted set and digests them in order, and
 * FileHelper.storeVersionProperties persists the result. Sorting makes the folder hash independent
 * of directory listing order, and files with identical content contribute a single entry.
 */
package com.tcs.efiling.itr.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class CheckSumHelper {
	private CheckSumHelper(){}
	
	public static void storeFolderHash(Map<File, Boolean> itrFilePaths)
			throws NoSuchAlgorithmException, IOException {
		for (File itrFilePath : itrFilePaths.keySet()) {
			// Only entries flagged true get a Version.properties written; folders mapped to false
			// are left untouched.
			if(itrFilePaths.get(itrFilePath)){
				String folderHash = consolidatedFolderHash(itrFilePath);
				FileHelper.storeVersionProperties(itrFilePath,folderHash);
			}
		}
	}

	public static String consolidatedFolderHash(File itrFilePath)
			throws IOException, NoSuchAlgorithmException {
		Set<String> calHashes = new TreeSet<String>();
		for (File file : itrFilePath.listFiles()) {
			// skip subfolders (each is hashed on its own), the stored hash file, encrypted copies and temporary pages
			if(file.isFile() && !file.getName().equals("Version.properties") && !file.getName().startsWith("E-Filing-") && file.getName().indexOf("ITRTemp.html")==-1){
				String hash = calculateHash(file);
				calHashes.add(hash);
			}
		}
		return calculateFolderHash(calHashes);
	}

	private static String calculateFolderHash(Set<String> calHashes)
			throws NoSuchAlgorithmException {
		// The TreeSet iterates hashes in ascending string order, so a hash starting "0a" is always
		// fed before one starting "3f", whatever the file names are. Each hash is 32 hex
		// characters, so getBytes yields the same bytes under any ASCII-compatible charset.
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		for (String hash : calHashes) {
			messageDigest.update(hash.getBytes());
		}
		byte[] mdbytes = messageDigest.digest();
		return hexEncode(mdbytes);
	}

	private static String calculateHash(File file) throws IOException,
			NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		FileInputStream fis = new FileInputStream(file);
		byte[] dataBytes = new byte[1024];
		int nread = 0;
		// Passing nread keeps a short final read from feeding leftover bytes of the previous
		// chunk. For a 2348-byte file there are two full 1024-byte reads, then 300 bytes.
		while ((nread = fis.read(dataBytes)) != -1) {
			messageDigest.update(dataBytes, 0, nread);
		}
		fis.close();
		byte[] mdbytes = messageDigest.digest();
		return hexEncode(mdbytes);
	}

	/**
	 * Each byte becomes two lowercase hex characters, high nibble first; the masks keep a negative
	 * byte from sign-extending. Byte 0xAB (-85): &0xf0 gives 0xA0, >>4 gives 10, so 'a'; &0x0f
	 * gives 11, so 'b'. A 16-byte MD5 digest gives 32 characters.
	 */
	private static String hexEncode(byte[] res) {
		StringBuilder result= new StringBuilder();
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		for (int i = 0; i < res.length; i++) {
			byte b=res[i];
			result.append(digits[(b & 0xf0) >> 4]);
			result.append(digits[b & 0x0f]);
		}
		return result.toString();
	}
}
