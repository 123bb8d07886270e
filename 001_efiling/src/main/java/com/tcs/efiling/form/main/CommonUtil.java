/*
 * Static helpers. getHash computes an MD5 digest of the file this class was loaded from and
 * returns it Base64-encoded. writeSoapToLog serializes a SOAP message as UTF-8 text into a logger
 * the caller supplies, and main just prints the hash.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.soap.SOAPMessage;

public class CommonUtil {

    static final Logger LOG = Logger.getLogger(CommonUtil.class);

    public static void main(String[] args) {
        System.out.println("hash " + getHash());
    }

    /**
     * Errors are logged, not thrown, so any failing step leaves the result null. When the classes
     * are loaded from a directory rather than a jar, opening that location as a file fails, and
     * the result is null as well.
     */
    public static String getHash() {
        String hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            File locationJar = new File(CommonUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(locationJar))) {
                byte[] b;
                int size = bis.available();
                b = new byte[size];
                bis.read(b);
                byte[] digest = md.digest(b);
                /* Complete the MD5 Hash in Base64 Format. */
                hash = Base64Utils.base64Encode(digest);
            }
        } catch (NoSuchAlgorithmException | URISyntaxException | IOException e) {
            LOG.error("error in getHash", e);
        }
        LOG.info("hash is : " + hash);
        return hash;
    }

    //log soap message for debug purpose
    public static void writeSoapToLog(Logger LOG, SOAPMessage soapMessage) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            soapMessage.writeTo(bout);
            String msg = bout.toString("UTF-8");
            LOG.info("soapMessage " + msg);
            bout.close();
        } catch (Exception e) {
            LOG.error("error writing soap ", e);
        }
    }
}
