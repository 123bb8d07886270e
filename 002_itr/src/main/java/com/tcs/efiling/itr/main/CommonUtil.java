/*
 * Computes a Base64 MD5 digest of the file this class was loaded from, and logs a SOAP message as
 * UTF-8 text only when a config flag enables it. main just prints that digest.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.form.main.Base64Utils;
import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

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
        System.out.println("hash " + CommonUtil.getHash());
    }

    public static String getHash() {
        String hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Turns the class's code source location, normally the jar it runs from, into a File;
            // a malformed location URI raises URISyntaxException, caught below.
            File locationJar = new File(CommonUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (FileInputStream fis = new FileInputStream(locationJar);
                    BufferedInputStream bis = new BufferedInputStream(fis);) {
                int size = bis.available();
                byte b[] = new byte[size];
                bis.read(b);
                byte[] digest = md.digest(b);
                hash = Base64Utils.base64Encode(digest);
            }
        } catch (NoSuchAlgorithmException | URISyntaxException | IOException e) {
            // On any of these failures the error is logged and hash stays null, so callers receive
            // null rather than an exception.
            LOG.error("error in getHash", e);
        }
        LOG.info("hash is : " + hash);
        return hash;
    }

    /**
     * Serializes the whole message into memory first; the text reaches the caller's logger only
     * when itr.utility.dev.mode is exactly "Y", so any other value or a missing one logs nothing.
     * Any exception is logged and swallowed.
     */
    public static void writeSoapToLog(Logger LOG, SOAPMessage soapMessage) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            soapMessage.writeTo(bout);
            String msg = bout.toString("UTF-8");
            if ("Y".equals(ITRConfigUtil.getConfigProperty("itr.utility.dev.mode"))) {
                LOG.info("soapMessage " + msg);
            }
            bout.close();
        } catch (Exception e) {
            LOG.error("error writing soap ", e);
        }
    }

}
