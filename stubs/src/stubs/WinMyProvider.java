/*
 * STAND-IN for the Windows certificate store ("Windows-MY", where a USB token's DSC appears), for
 * running the programs elsewhere: not a real token. A security provider serving the key store
 * type Windows-MY, read-only, from a PKCS#12 file: -Dwinmy.p12=<file> (default stubs/dsc.p12)
 * opened with -Dwinmy.password=<password> (default Dsc@1234). As with the real store, load(null, null)
 * opens it and getKey(alias, null) gives the key. Registered by
 * -Djava.security.properties=stubs/winmy.security with this class on the (boot) class path.
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public final class WinMyProvider extends Provider {

	public WinMyProvider() {
		super("WinMyStandIn", "1.0", "Windows-MY key store stand-in backed by a PKCS#12 file");
		put("KeyStore.Windows-MY", Store.class.getName());
	}

	public static final class Store extends KeyStoreSpi {

		private final KeyStore p12;
		private final char[] password = System.getProperty("winmy.password", "Dsc@1234").toCharArray();

		public Store() throws KeyStoreException {
			p12 = KeyStore.getInstance("PKCS12");
		}

		@Override
		public void engineLoad(InputStream stream, char[] ignored) throws IOException {
			try (InputStream in = new FileInputStream(System.getProperty("winmy.p12", "stubs/dsc.p12"))) {
				p12.load(in, password);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] ignored) {
			try {
				return p12.getKey(alias, password);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return call(() -> p12.getCertificateChain(alias));
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return call(() -> p12.getCertificate(alias));
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return call(() -> p12.getCreationDate(alias));
		}

		@Override
		public Enumeration<String> engineAliases() {
			return call(p12::aliases);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return call(() -> p12.containsAlias(alias));
		}

		@Override
		public int engineSize() {
			return call(p12::size);
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return call(() -> p12.isKeyEntry(alias));
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return call(() -> p12.isCertificateEntry(alias));
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return call(() -> p12.getCertificateAlias(cert));
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("The token stand-in is read-only");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("The token stand-in is read-only");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			throw new KeyStoreException("The token stand-in is read-only");
		}

		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			throw new KeyStoreException("The token stand-in is read-only");
		}

		@Override
		public void engineStore(OutputStream stream, char[] pw) throws IOException {
			throw new IOException("The token stand-in is read-only");
		}

		private interface Call<T> {
			T run() throws KeyStoreException;
		}

		/** The PKCS#12 store is loaded whenever these are reached (KeyStore checks that first). */
		private static <T> T call(Call<T> call) {
			try {
				return call.run();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
