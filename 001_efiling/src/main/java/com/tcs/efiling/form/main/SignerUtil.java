package com.tcs.efiling.form.main;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;

/**
 * Signs the data sent to the e-filing service with the key of a DSC, taken from a PKCS#12 (.pfx)
 * file or from a key store alias (USB token). The certificate chain is sent as the Base64 of its
 * PKCS#7 encoding and the signature as the Base64 of a SHA256withRSA signature.
 */
public class SignerUtil {

	private PrivateKey privateKey;
	private String certChain;
	private String signature;

	public void intCertChain(InputStream pfx, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try {
			keyStore.load(pfx, password.toCharArray());
		} catch (IOException e) {
			// A wrong password names javax.crypto.BadPaddingException only in the cause; the callers
			// look for it in the message to show invalid.dsc.password.
			throw new Exception(e.getMessage() + ": " + e.getCause(), e);
		} finally {
			pfx.close();
		}
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				intCertChain(keyStore, alias, password.toCharArray());
				return;
			}
		}
		throw new Exception("No private key in the PFX file");
	}

	public void intCertChainUsbToken(KeyStore keyStore, String alias) throws Exception {
		intCertChain(keyStore, alias, null);
	}

	private void intCertChain(KeyStore keyStore, String alias, char[] password) throws Exception {
		privateKey = (PrivateKey) keyStore.getKey(alias, password);
		X509Certificate[] chain = Arrays.copyOf(keyStore.getCertificateChain(alias),
				keyStore.getCertificateChain(alias).length, X509Certificate[].class);
		certChain = Base64.getEncoder().encodeToString(CertificateFactory.getInstance("X.509")
				.generateCertPath(Arrays.asList(chain)).getEncoded("PKCS7"));
	}

	public String initSignature(InputStream data) throws Exception {
		Signature sign = Signature.getInstance("SHA256withRSA");
		sign.initSign(privateKey);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = data.read(buffer)) != -1) {
				sign.update(buffer, 0, read);
			}
		} finally {
			data.close();
		}
		signature = Base64.getEncoder().encodeToString(sign.sign());
		return signature;
	}

	public void signFile(InputStream data, InputStream pfx, String password) throws Exception {
		intCertChain(pfx, password);
		initSignature(data);
	}

	public String getCertChain() {
		return certChain;
	}

	public String getSignature() {
		return signature;
	}
}
