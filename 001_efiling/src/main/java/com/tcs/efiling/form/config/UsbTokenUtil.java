/*
 * Reads the current user's Windows certificate store, keeps only aliases that hold key entries,
 * and returns a map from each alias to a UsbTokenModel filled from its X.509 subject, issuer and
 * validity dates. Each call replaces the public static keyStore, so all callers share the last
 * loaded store.
 */
package com.tcs.efiling.form.config;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The Class UsbTokenUtil.
 *
 */

public class UsbTokenUtil {

	/**
	 * Windows-MY is the JDK's MSCAPI store type for the Windows user's personal store; elsewhere
	 * getInstance fails and is rethrown as a plain Exception.
	 */
	private static final String KEYSTORE_INSTANCE_TYPE = "Windows-MY";

	/** The Constant LOG. */
	static final Logger LOG = Logger.getLogger(UsbTokenUtil.class);

	/**
	 * The key store.
	 */
	public static KeyStore keyStore = null;


	public static void main(String[] args) throws Exception {


		System.out.println("getUsbTokenData: " + getUsbTokenData());

	}

	/**
	 * Below Method to Get USb token certificate Details .
	 *
	 * @return tokenList
	 * @throws Exception
	 *             the exception
	 */
	public static Map<String, UsbTokenModel> getUsbTokenData() throws Exception {

		Map<String, UsbTokenModel> tokenList = new HashMap<>();

		try {
			keyStore = KeyStore.getInstance(KEYSTORE_INSTANCE_TYPE);
		} catch (KeyStoreException ke) {
			throw new Exception(ke.getMessage());
		}


		keyStore.load(null, null);
		Enumeration<String> aliases = keyStore.aliases();
		String alias = null;
		
		// Fresh enumeration; the one from the line above is never consumed.
		aliases = keyStore.aliases();
		if (!aliases.hasMoreElements()) {
			throw new Exception("The KeyStore is empty");
		} else {

			Vector<String> keyAliases = new Vector<>();

			// Collect the aliases of the key entries
			while (aliases.hasMoreElements()) {
				alias = aliases.nextElement();
				// Certificate-only entries are skipped, so a store holding no private-key entries
				// ends at the GeneralSecurityException below.
				if (keyStore.isKeyEntry(alias)) {
					keyAliases.add(alias);
				}
			}

			if (keyAliases.size() <= 0) {
				throw new GeneralSecurityException("No Certificate found in your keystore");
			}

			for (String aliasTemp : keyAliases) {

				UsbTokenModel model = new UsbTokenModel();

				Certificate certificate = keyStore.getCertificate(aliasTemp);
				// Assumes every key entry's certificate is X.509; another type would throw
				// ClassCastException.
				X509Certificate x509cert = (X509Certificate) certificate;
				model.setIssuedTo(x509cert.getSubjectDN().getName());
				model.setIssuedBy(x509cert.getIssuerDN().getName());
				model.setValidForm(x509cert.getNotBefore().toString());
				model.setValidTill(x509cert.getNotAfter().toString());
				tokenList.put(aliasTemp, model);
			}
			LOG.info("tokenList: " + tokenList);

		}

		return tokenList;
	}

}
