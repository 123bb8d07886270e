/*
 * Turns password-encrypted files in a form folder into plain copies beside them, then checks the
 * folder against a stored hash. init decrypts the version file with the fixed PASSWORD and keeps
 * PASSWORD plus that file's folderHash property in misc. decryptFile then uses misc as the
 * password for the other files, so init must run on the instance first or misc.toCharArray()
 * throws. Each encrypted file is an 8-byte salt followed by the ciphertext.
 */
package com.tcs.efiling.itr.config;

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

import org.apache.log4j.Logger;

public class PasswordBasedDecryptionUtil {

    private static final Logger LOG = Logger.getLogger(PasswordBasedDecryptionUtil.class);

    private static final String ALOGORITHM = "PBEWithMD5AndDES";
    private static final String PASSWORD = "CHANGE_ME_PASSWORD";

    private static final String VER_PROP_EFN = "E-Filing-Version.properties";
    private static final String VER_PROP_DFN = "Version.properties";

    //salt length in bytes
    private static final int SALT = 8;
    private static final int ITERATIONS = 91;
    /**
     * Built by init and then reused unchanged, so an instance keeps the first folder's password
     * even if init is later given another folder.
     */
    private String misc;

    public void init(File directory) throws Exception {
        if (misc != null)
            return;
        File inFile = new File(directory, VER_PROP_EFN);
        File outFile = new File(directory, VER_PROP_DFN);
        // Marks the plain version file for deletion at JVM exit, even if deleteTempDecreptedFiles
        // is never called.
        outFile.deleteOnExit();
        try (InputStream inputStream = new FileInputStream(inFile);
                OutputStream outputStream = new FileOutputStream(outFile)) {
            PBEKeySpec keySpec = new PBEKeySpec(PASSWORD.toCharArray());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALOGORITHM);
            SecretKey passwordKey = keyFactory.generateSecret(keySpec);
            byte[] salt = new byte[SALT];
            // The first 8 bytes are the salt, which must be known before the cipher can be set up
            // for the remaining bytes.
            inputStream.read(salt);
            PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, ITERATIONS);
            Cipher cipher = Cipher.getInstance(ALOGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);
            byte[] input = new byte[1024];
            int bytesRead;
            // update may hold back a partial block and return null, so only non-null output is
            // written.
            while ((bytesRead = inputStream.read(input)) != -1) {
                byte[] output = cipher.update(input, 0, bytesRead);
                if (output != null) {
                    outputStream.write(output);
                }
            }
            // doFinal releases the held-back bytes and strips padding; a wrong key or cut-off
            // input typically fails here with an exception.
            byte[] output = cipher.doFinal();
            if (output != null) {
                outputStream.write(output);
            }
        }
        try (InputStream outFileInputStream = new FileInputStream(outFile)) {
            Properties versionProperties = new Properties();
            versionProperties.load(outFileInputStream);
            // A missing folderHash key appends the text null to the password, because string
            // concatenation turns null into "null".
            this.misc = PASSWORD + versionProperties.getProperty("folderHash");
        }
    }

    /**
     * Same salt-then-chunks scheme as init, but keyed with misc; destFile is overwritten if it
     * already exists.
     */
    public void decryptFile(File sourceFile, File destFile) throws Exception {
        try (InputStream inFile = new FileInputStream(sourceFile);
                OutputStream outFile = new FileOutputStream(destFile)) {
            PBEKeySpec keySpec = new PBEKeySpec(misc.toCharArray());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALOGORITHM);
            SecretKey passwordKey = keyFactory.generateSecret(keySpec);
            byte[] salt = new byte[SALT];
            inFile.read(salt);
            PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, ITERATIONS);
            Cipher cipher = Cipher.getInstance(ALOGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);
            byte[] input = new byte[1024];
            int bytesRead;
            while ((bytesRead = inFile.read(input)) != -1) {
                byte[] output = cipher.update(input, 0, bytesRead);
                if (output != null) {
                    outFile.write(output);
                }
            }
            byte[] output = cipher.doFinal();
            if (output != null) {
                outFile.write(output);
            }
            outFile.flush();
        }
    }

    /**
     * Returns true only when every prefixed file decrypts and the hash computed afterwards is
     * found in misc; any exception, including a missing folder or a null listing, is logged and
     * yields false.
     */
    public boolean createTempDecreptedFiles(String htmlFileName) {
        LOG.info("createTempDecreptedFiles starts with filename: " + htmlFileName);
        try {
            File htmlFile = new File(htmlFileName);
            File itrDir = htmlFile.getParentFile();
            init(itrDir);
            File[] files = itrDir.listFiles();
            for (File file : files) {
                String encFileName = file.getName();
                // Skips the version file, which init has already decrypted.
                if (file.getName().indexOf(VER_PROP_EFN) == -1 && encFileName.startsWith("E-Filing-")) {
                    // Strips the prefix, so E-Filing-Form.html becomes Form.html in the same
                    // folder.
                    String decFileName = encFileName.replaceAll("E-Filing-", "");
                    File decFile = new File(itrDir, decFileName);
                    decFile.deleteOnExit();
                    decryptFile(file, decFile);
                }
            }
            String folderHash = CheckSumHelper.consolidatedFolderHash(itrDir);
            // A substring test against PASSWORD plus the stored hash, made after the plain copies
            // have been written into the folder.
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
     * Decrypts one file named E-Filing- plus fileName and returns the plain copy; unlike the
     * folder version there is no hash check, and exceptions propagate.
     */
    public File createTempDecreptedFile(String fileName) throws Exception {
        File file = new File("E-Filing-" + fileName);
        File itrDir = file.getParentFile();
        init(itrDir);
        String encFileName = file.getName();
        String decFileName = encFileName.replaceAll("E-Filing-", "");
        File decFile = new File(itrDir, decFileName);
        decFile.deleteOnExit();
        decryptFile(file, decFile);
        return decFile;
    }

    /**
     * Deletes every entry in the html file's folder whose name lacks the E-Filing- prefix,
     * whatever created it; it needs no init, and errors are only logged.
     */
    public static void deleteTempDecreptedFiles(String htmlFileName) {
        LOG.info("deleteTempDecreptedFiles starts with htmlFile: " + htmlFileName);
        try {
            File htmlFile = new File(htmlFileName);
            String folderPath = htmlFile.getParent();
            File itrDir = new File(folderPath);
            File[] files = itrDir.listFiles();
            for (File file : files) {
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
