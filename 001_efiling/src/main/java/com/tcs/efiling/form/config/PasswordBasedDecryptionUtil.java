package com.tcs.efiling.form.config;

import com.tcs.efiling.itr.config.CheckSumHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This util is for password based encryption. A Filed is encrypted using a
 * Password and can only be decrypted using the same password.
 *
 */
public class PasswordBasedDecryptionUtil {

	private static final Logger LOG = Logger.getLogger(PasswordBasedDecryptionUtil.class);
	private static final String ALOGORITHM = "PBEWithMD5AndDES";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	private static final String VER_PROP_EFN = "E-Filing-Version.properties";
	private static final String VER_PROP_DFN = "Version.properties";
	private static final int SALT = 8;
	private static final int ITERATIONS = 91;
	private String misc;

	/**
	 * Master Method for Decrypting file based on Password.
	 *
	 * @param directory
	 *            the directory
	 * @throws Exception
	 *             the exception
	 */
	public void init(File directory) throws Exception {

		// Get MISC details

		if (misc != null) {
			return;
		}

		File inFile = new File(directory, VER_PROP_EFN);
		File outFile = new File(directory, VER_PROP_DFN);
		outFile.deleteOnExit();

		InputStream inputStream = new FileInputStream(inFile);
		OutputStream outputStream = new FileOutputStream(outFile);

		PBEKeySpec keySpec = new PBEKeySpec(PASSWORD.toCharArray());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALOGORITHM);
		// key to decrypt the file
		SecretKey passwordKey = keyFactory.generateSecret(keySpec);
		byte[] salt = new byte[SALT];

		// read the salt information from the begining of the file ; The Salt is
		// already stored
		// at the begining of the file.
		inputStream.read(salt);

		// create a init params object
		PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, ITERATIONS);
		Cipher cipher = Cipher.getInstance(ALOGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);

		byte[] input = new byte[1024];
		// same algo as encrypt method.
		int bytesRead;
		while ((bytesRead = inputStream.read(input)) != -1) {
			byte[] output = cipher.update(input, 0, bytesRead);
			if (output != null) {
				outputStream.write(output);
			}
		}

		byte[] output = cipher.doFinal();
		if (output != null) {
			outputStream.write(output);
		}
		inputStream.close();
		outputStream.close();

		InputStream outFileInputStream = new FileInputStream(outFile);

		Properties versionProperties = new Properties();
		versionProperties.load(outFileInputStream);

		misc = PASSWORD + versionProperties.getProperty("folderHash");

		outFileInputStream.close();

	}

	/**
	 * Actual code for DEcryption of a File.
	 *
	 * @param sourceFile
	 *            the source file
	 * @param destFile
	 *            the dest file
	 * @throws Exception
	 *             the exception
	 */
	public void decryptFile(File sourceFile, File destFile) throws Exception {
		InputStream inFile = new FileInputStream(sourceFile);
		OutputStream outFile = new FileOutputStream(destFile);

		PBEKeySpec keySpec = new PBEKeySpec(misc.toCharArray());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALOGORITHM);

		// D-1 //key to decrypt the file
		SecretKey passwordKey = keyFactory.generateSecret(keySpec);
		byte[] salt = new byte[SALT];

		// read the salt information from the begining of the file ; The Salt is
		// already stored
		// at the begining of the file.
		inFile.read(salt);
		// create a init params object
		PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, ITERATIONS);

		// D-2 // create our cipher in DEcryption mode
		Cipher cipher = Cipher.getInstance(ALOGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);

		byte[] input = new byte[1024];
		// D-3 // read source file and - decrypt till the end.
		int bytesRead;
		while ((bytesRead = inFile.read(input)) != -1) {
			byte[] output = cipher.update(input, 0, bytesRead);
			// write to destination file the decripted bytes.
			if (output != null) {
				outFile.write(output); // update bytes ;
			}
		}
		// D-4 // do the decryption.
		byte[] output = cipher.doFinal();
		if (output != null) {
			outFile.write(output);
		}
		inFile.close();

		// flush and close the o/p file.
		outFile.flush();
		outFile.close();
	}

	/**
	 * Utility class For Example :- If my File is ITR2_XXXX.html ; The encrypted
	 * file will be -E-Filing-ITR2_XXX.html; The decripted file will be
	 * ITR2_XXX.html.
	 *
	 * @param htmlFileName
	 *            (file whose folder resources need to be decripted)
	 * @return true if the folder hash matches, false otherwise or on error
	 */

	public boolean createTempDecreptedFiles(String htmlFileName) {

		LOG.info("createTempDecreptedFiles starts with filename: " + htmlFileName);
		try {
			File htmlFile = new File(htmlFileName);

			File itrDir = htmlFile.getParentFile();

			// DECRYPT THE VERSION PROP
			init(itrDir);

			// DECRYPT ALL RESOURCES
			for (File file : itrDir.listFiles()) {

				String encFileName = file.getName();

				if (file.getName().indexOf(VER_PROP_EFN) == -1) {
					if (encFileName.startsWith("E-Filing-")) {
						String decFileName = encFileName.replaceAll("E-Filing-", "");
						File decFile = new File(itrDir, decFileName);
						decFile.deleteOnExit();
						// decrypt One file
						decryptFile(file, decFile);
					}
				}

			}

			String folderHash = CheckSumHelper.consolidatedFolderHash(itrDir);
			if (misc.indexOf(folderHash) == -1) {
				
                LOG.info("Hash does not matches");
                return false;
			} else {
				
                LOG.info("Hash  matches");
                return true;
			}

		} catch (Throwable e) {
			LOG.error("Error in createTempDecreptedFiles", e);
			return false;
		}

	}

	/**
	 * To get single decrypted file.
	 *
	 * @param fileName
	 *            the file name without the encryption prefix
	 * @return tempFile
	 * @throws Exception
	 *             the exception
	 */
	public File createTempDecreptedFile(String fileName) throws Exception {

		// The prefix goes on the file name, not on its directory path.
		File plainFile = new File(fileName);
		File file = new File(plainFile.getParentFile(), "E-Filing-" + plainFile.getName());

		File itrDir = file.getParentFile();

		// DECRYPT THE VERSION PROP
		init(itrDir);
		String encFileName = file.getName();
		String decFileName = encFileName.replaceAll("E-Filing-", "");
		File decFile = new File(itrDir, decFileName);
		decFile.deleteOnExit();
		decryptFile(file, decFile);
		return decFile;

	}

	/**
	 * Utility for deleting all the Temp decripted files stored in the folder
	 * of the given file.
	 *
	 * @param htmlFileName
	 *            (file which driver is processing is needed to get the folder
	 *            path)
	 */
	public static void deleteTempDecreptedFiles(String htmlFileName) {

		LOG.info("deleteTempDecreptedFiles starts with htmlFile: " + htmlFileName);

		try {

			// create file from filename
			File htmlFile = new File(htmlFileName);

			// List all files in htmlFile Dir.
			String folderPath = htmlFile.getParent();
			File itrDir = new File(folderPath);

			// folder where all decripted files are stored.
			for (File file : itrDir.listFiles()) {

				String encFileName = file.getName();

				if (!encFileName.startsWith("E-Filing-")) {
					file.delete();
				}
			}
		} catch (Throwable e) {
			LOG.error("error in deleteTempDecreptedFiles ", e);
		}

		LOG.info("deleteTempDecreptedFiles ends");
	}

}
