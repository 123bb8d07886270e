/*
 * Lists the certificates that have private keys in the Windows personal certificate store, keyed
 * by alias, each summarised in a UsbTokenModel as subject, issuer and validity dates.
 * getUsbTokenData reloads the store on every call and leaves it in the shared static keyStore;
 * main only prints the result.
 */
package com.tcs.efiling.itr.config;

import com.tcs.efiling.form.config.UsbTokenModel;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class UsbTokenUtil {

	/**
	 * Windows-MY is the store type of the SunMSCAPI provider, available on Windows JVMs.
	 */
	private static final String KEYSTORE_INSTANCE_TYPE = "Windows-MY";
	final static Logger LOG = Logger.getLogger(UsbTokenUtil.class);
	public static KeyStore keyStore = null;

	public static void main(String[] args) throws Exception {

		System.out.println("getUsbTokenData: " + getUsbTokenData());
	}

	public static Map<String, UsbTokenModel> getUsbTokenData() throws Exception {
		Map<String, UsbTokenModel> tokenList = new HashMap<String, UsbTokenModel>();
		try {
			keyStore = KeyStore.getInstance(KEYSTORE_INSTANCE_TYPE);
		} catch (KeyStoreException ke) {
			throw new Exception(ke.getMessage());
		}
		// This store type is loaded from the operating system, so no stream or password is passed.
		keyStore.load(null, null);

		Enumeration aliases = keyStore.aliases();
		String alias = null;

		aliases = keyStore.aliases();
		if (!aliases.hasMoreElements()) {
			throw new Exception("The KeyStore is empty");
		}
		Vector<String> keyAliases = new Vector<String>();

		while (aliases.hasMoreElements()) {
			alias = (String) aliases.nextElement();
			// Only key entries are kept; certificate-only entries, such as trusted roots, are
			// skipped.
			if (keyStore.isKeyEntry(alias))
				keyAliases.add(alias);
		}
		if (keyAliases.size() <= 0)
			throw new GeneralSecurityException("No Certificate found in your keystore");

		for (String aliasTemp : keyAliases) {
			UsbTokenModel model = new UsbTokenModel();
			Certificate certi = keyStore.getCertificate(aliasTemp);
			X509Certificate x509cert = (X509Certificate) certi;
			model.setIssuedTo(x509cert.getSubjectDN().getName());
			model.setIssuedBy(x509cert.getIssuerDN().getName());
			// Dates are formatted with Date.toString, in the JVM's default time zone.
			model.setValidForm(x509cert.getNotBefore().toString());
			model.setValidTill(x509cert.getNotAfter().toString());
			tokenList.put(aliasTemp, model);
		}
		LOG.info("tokenList: " + tokenList);
		return tokenList;
	}

}
