/*
 * Checks that the form utility's files match the SHA-256 hashes listed in a per-form .sha
 * properties file, then has VerSign check that file against its signature, and builds a submission
 * hash. valiadteHashStart loads the .sha file into the shared static properties before
 * validateHash reads them, so that load must come first. All paths come from MainController's
 * itrName, asstYear and version, and every hash is returned as uppercase hex.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

public class CreateHash {

    final static Logger LOG = Logger.getLogger(MainController.class);
    /**
     * Shared between valiadteHashStart, which loads it, and validateHash, which reads it; keys are
     * bare file names and values are uppercase hex digests.
     */
    static final Properties properties = new Properties();

    public static boolean generateSignature() throws Exception {
        return CreateHash.valiadteHashStart();
    }

    public static boolean valiadteHashStart() throws Exception {
        String location = "./FORM/";
        String form = MainController.itrName;
        String ay = MainController.asstYear;
        String ver = MainController.version;
        File fileCommonScript = new File(location + "/Common/scripts");
        // Holds the files for one form, year and version, such as ./FORM/<form>/<ay>/<ver>.
        File fileformAy = new File(location + form + "/" + ay + "/" + ver);
        File fileConfig = new File(location + "/Config");
        File[] fileListCommonScript = fileCommonScript.listFiles();
        File[] fileListformAy = fileformAy.listFiles();
        File[] fileListConfig = fileConfig.listFiles();
        String shaFileName = location + "/Config/" + form + "-" + ay + "-" + ver
            + ".sha";
        String signarureFileName = location + "/Config/" + form + "-" + ay + "-" + ver
            + ".signature";
        // Loaded before any validateHash call, since a missing key counts as a mismatch.
        FileInputStream fis = new FileInputStream(shaFileName);
        properties.load(fis);
        fis.close();

        LOG.info("Before Validating fileListCommonScript ");
        CreateHash.validateHash(fileListCommonScript);
        LOG.info("Before Validating fileListformAy ");
        CreateHash.validateHash(fileListformAy);
        LOG.info("Before Validating fileListConfig ");
        CreateHash.validateHash(fileListConfig);
        LOG.info("Before Validating verifySignature ");
        // Passes the certificate, the .sha file and the .signature file to
        // VerSign.verifySignature, and its result becomes this method's result.
        return VerSign.verifySignature(location + "Config/IncomeTaxPublicKey.cer",
            shaFileName, signarureFileName);
    }

    public static void validateHash(File[] listFiles) throws Exception {

        for (File file : listFiles) {
            // Subdirectories are skipped, and so are the .sha and .signature files, because they
            // cannot list their own hashes.
            if (file.isFile() && !file.getName().endsWith(".sha")
                && !file.getName().endsWith(".signature")) {
                String calculatedHash = generateHash(file.getAbsolutePath());
                String hash = properties.getProperty(file.getName());
                // A file with no entry fails just like a wrong hash; the first failure sets
                // anyError and throws, so later files are never checked.
                if (hash == null || !hash.equals(calculatedHash)) {
                    LOG.info("calculatedHash : " + calculatedHash + "  hash " + hash
                        + " file " + file.getName());
                    MainController.anyError = true;
                    throw new Exception("Improper Utility");
                }
            }
        }
    }

    public static String generateHash(String fileName) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        InputStream is = null;
        // A .gz file is hashed on its decompressed bytes, not its bytes on disk.
        if (fileName.endsWith(".gz")) {
            is = new GZIPInputStream(new FileInputStream(fileName));
        }
        else {
            is = new BufferedInputStream(new FileInputStream(fileName));
        }
        byte[] dataBytes = new byte[4096];
        int nread = 0;
        while ((nread = is.read(dataBytes)) != -1) {
            md.update(dataBytes, 0, nread);
        }
        byte[] mdbytes = md.digest();

        //convert the byte to hex format
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mdbytes.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero; byte 0x0A
            // gives 266, then "10a", then "0a".
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        is.close();
        // Uppercased to match the form of the stored hashes.
        return sb.toString().toUpperCase();
    }

    public static String generateContentHash(String content) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset, so non-ASCII content can hash differently on
        // different machines.
        md.update(content.getBytes());
        byte[] mdbytes = md.digest();

        //convert the byte to hex format
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mdbytes.length; i++) {
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString().toUpperCase();
    }

    public static String generateHashSubmit() throws Exception {
        String location = "./FORM/";
        String form = MainController.itrName;
        String ay = MainController.asstYear;
        String ver = MainController.version;
        String shaFileName = location + "/Config/" + form + "-" + ay + "-" + ver
            + ".sha";
        String hash = CreateHash.generateHash(shaFileName);
        String jarHash = CreateHash.jarHash();
        // The two hashes are joined as "<sha file hash>-<jar hash>" and hashed again.
        String submitHash = CreateHash.generateContentHash(hash + "-" + jarHash);
        LOG.info("submitHash : " + submitHash);
        return submitHash;
    }

    public static String jarHash() throws Exception {
        File fileList[] = new File("./").listFiles();
        // Returns the hash of the first .jar in listing order, which listFiles does not fix; "-"
        // is returned when there is none.
        for (File file : fileList) {
            LOG.info("file : " + file);

            if (file.getName().endsWith(".jar")) {
                String hash = CreateHash.generateHash(file.getAbsolutePath());
                LOG.info("hash : " + hash);
                return hash;
            }
        }
        return "-";
    }

}
