package com.tcs.efiling.itr.config;

import com.tcs.efiling.itr.main.MainController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class ITRConfigUtil {
	static final Logger LOG = Logger.getLogger(ITRConfigUtil.class);

	/**
	 * TreeMap keeps getITRs sorted by form name; each value is a TreeSet, so years also come back
	 * sorted.
	 */
	public static Map<String, Set<String>> ITR_ASSTYEAR = new TreeMap<String, Set<String>>();
	/**
	 * LinkedHashMap keeps years in the order they first appear in the XML; the value sets are
	 * HashSets, so their "name:version" entries have no defined order.
	 */
	public static Map<String, Set<String>> ASSTYEAR_ITR = new LinkedHashMap<String, Set<String>>();
	private static com.tcs.efiling.itr.main.MainController mainController;
	/**
	 * Keyed by name + "," + year, so name "A" and year "Y" give "A,Y"; a later XML entry with the
	 * same pair replaces the earlier one.
	 */
	public static Map<String, ITR> ITR_CONFIG = new LinkedHashMap<String, ITR>();

	static JAXBContext context;
	static Unmarshaller unmarshaller;
	static Marshaller marshaller;
	static SavedXmlRoot savedXmlRoot;

	static final String inputFormat = "dd/MM/yyyy HH:mm:ss";
	public static final SimpleDateFormat DD_MM_YYYY_HH_MM_SS = new SimpleDateFormat(
			inputFormat);

	/**
	 * loadDeleteNodeGenerateXml appends to this list and nothing in this class clears it, so
	 * values from every loaded form accumulate.
	 */
	public static final List<String> DELETE_NODE_GENERATE_XML = new ArrayList<String>();

	private static Properties config_properties = new Properties();
	private static Properties version_properties = new Properties();
	static ITRs itrs;

	/**
	 * Both loads share one try: a missing resource makes getResourceStream return null and
	 * Properties.load throw, and if the first load fails the second never runs.
	 */
	public static void loadConfigProperties() {
		try {
			config_properties.load(getConfigURL());
			version_properties.load(getVersionConfigURL());
		} catch (Exception e) {
			ITRConfigUtil.LOG.error("Error in loadConfigProperties: ", e);
		}
	}

	/**
	 * Falls back to the key itself, so a missing entry returns "x" for key "x" rather than null.
	 */
	public static String getConfigProperty(String key) {
		return config_properties.getProperty(key) == null ? key
				: config_properties.getProperty(key);
	}

	public static String getFormVersion(String form) {
		return version_properties.getProperty(form) == null ? form
				: version_properties.getProperty(form);
	}

	/**
	 * Drops the first three characters and prefixes "ITR ", so "ITR2" becomes "ITR 2" before
	 * lookup; input shorter than three characters throws.
	 */
	public static String getFormName(String form) {
		String formName = form.substring(3);
		form = "ITR " + formName;
		return version_properties.getProperty(form) == null ? form
				: version_properties.getProperty(form);
	}
	
	

	public static void initITRConfig() {
		try {
			// Runs before the XML is read so the SSL properties are set early; its own failures
			// are caught inside it and don't stop configuration loading.
			addKeystore();
			JAXBContext jAXBContext = JAXBContext.newInstance(ITRs.class);
			Unmarshaller unmarshal = jAXBContext.createUnmarshaller();
			itrs = (ITRs) unmarshal.unmarshal(getITRConfig()); 
			for (ITR itr : itrs.getItr()) {
				
				String itrName = itr.getName();
				String asstYear = itr.getAsstYear();
				// A null version throws here, which aborts the loop; forms after that entry are
				// not registered and the properties are not loaded.
				String ver = itr.getVersion().toString(); 

				ITR_CONFIG.put(itrName + "," + asstYear, itr);

				if (ITRConfigUtil.ASSTYEAR_ITR.containsKey(asstYear)) {
					Set<String> itrNameSet = ITRConfigUtil.ASSTYEAR_ITR
							.get(asstYear);
					// The version is kept in the entry, so one form listed with two versions for
					// the same year yields two entries.
					itrNameSet.add(itrName + ":" + ver);
					ITRConfigUtil.ASSTYEAR_ITR.put(asstYear, itrNameSet);
				} else {
					Set<String> itrNameSet = new HashSet<String>();
					itrNameSet.add(itrName + ":" + ver);
					ITRConfigUtil.ASSTYEAR_ITR.put(asstYear, itrNameSet);
				}

				if (ITRConfigUtil.ITR_ASSTYEAR.containsKey(itrName)) {

					Set<String> asYearSet = ITRConfigUtil.ITR_ASSTYEAR
							.get(itrName);
					asYearSet.add(asstYear);
					ITRConfigUtil.ITR_ASSTYEAR.put(itrName, asYearSet);

				} else {
					Set<String> asYearSet = new TreeSet<String>();
					asYearSet.add(asstYear);
					ITRConfigUtil.ITR_ASSTYEAR.put(itrName, asYearSet);

				}
			}

			loadConfigProperties();
		} catch (Exception e) {
			ITRConfigUtil.LOG.error("Error in initITRConfig()", e);
		}

	}

	/**
	 * Copies the bundled keystore to a temp file because javax.net.ssl.keyStore takes a
	 * file-system path, not a classpath resource, then points the default JSSE key store
	 * properties at it. JSSE reads these when the default SSL context is first created, so this
	 * must happen before any SSL use. The temp file is deleted when the JVM exits.
	 */
	public static void addKeystore() {
		try {
			String keyStorepath = getActulaJarPath() + "/Config/efilekeystore.keystore";
			InputStream is = getResourceStream(keyStorepath);
			File tempKeyStore = File.createTempFile("incometax_keystore","keystore");
			FileOutputStream fos = new FileOutputStream(tempKeyStore);
			is.transferTo(fos);
			is.close();
			fos.close();
			System.setProperty("javax.net.ssl.keyStore",tempKeyStore.getAbsolutePath());
			System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");
			tempKeyStore.deleteOnExit();
		} catch (Exception e) {
			ITRConfigUtil.LOG.error("error in addkeystore,",e);
		}

	}

	public static ITRs getITRConfigXml() {
		return itrs;
	}

	public static Set<String> getAsstYearForITR(String itr) {
		return ITR_ASSTYEAR.get(itr);
	}

	public static Set<String> getITRs() {
		return ITR_ASSTYEAR.keySet();
	}

	/**
	 * Runs only initITRConfig; any failure appears in the log file, not as an exit status.
	 */
	public static void main(String[] args) {
		ITRConfigUtil.initITRConfig();

	}

	public static String getVersion(String itr, String asstYear) {
		// Throws NullPointerException when the pair was never loaded into ITR_CONFIG.
		return ITR_CONFIG.get(itr + "," + asstYear).getVersion().toString();
	}

	public static String getActulaJarPath() {
		// Every resource path starts here; the leading slash makes Class.getResource resolve from
		// the classpath root rather than this class's package.
		return "/ITR";
	}

	public static void loadDeleteNodeGenerateXml(String itrName,
			String asstYear, String ver) throws Exception {
		// The first call only tests that the resource exists; a fresh stream is opened for
		// loading.
		if (getDeleteNodeGenereteXml(itrName, asstYear, ver) != null) {
			Properties properties = new Properties();
			properties.load(getDeleteNodeGenereteXml(itrName, asstYear, ver));
			Set<Object> keySet = properties.keySet();
			// Only values are kept, appended in the Properties key-set iteration order; keys are
			// discarded.
			for (Object obj : keySet) {
				String key = obj.toString();
				String node = properties.getProperty(key);
				ITRConfigUtil.DELETE_NODE_GENERATE_XML.add(node);
			}
		}
	}

	public static String getHtmlFile(String itr, String asstYear, String ver) {
		String path = getActulaJarPath() + "/" + itr + "/" + asstYear + "/"
				+ ver + "/SubmitITR.html";
		return getExternalForm(path);
	}
	
	
	/**
	 * Unlike getHtmlFile, returns the raw classpath path without checking that the resource
	 * exists.
	 */
	public static String getHtmlFileEncrypt(String itr, String asstYear, String ver) {
		return getActulaJarPath() + "/" + itr + "/" + asstYear + "/"
				+ ver + "/E-Filing-SubmitITR.html";
	}

	
	public static String getSampleXmlFile(String itr, String asstYear,
			String ver) throws Exception {
		String path = getActulaJarPath() + "/" + itr + "/" + asstYear + "/"
				+ ver + "/ITR.xml";
		return getExternalForm(path);
	}

	public static String getValidationFile(String itr, String asstYear,
			String ver) {
		String path = getActulaJarPath() + "/" + itr + "/" + asstYear + "/"
				+ ver + "/Validation.xml";
		return getExternalForm(path);
	}

	public static String getValidationFile(String itr, String asstYear,
			String ver, String validatorName) {
		String path = getActulaJarPath() + "/" + itr + "/" + asstYear + "/"
				+ ver + "/" + validatorName;
		return getExternalForm(path);
	}

	public static InputStream getXpathFile(String itr, String asstYear,
			String ver) {
		String path = getActulaJarPath() + "/" + itr + "/" + asstYear + "/"
				+ ver + "/XPath.properties";
		return getResourceStream(path);
	}

	public static String getImage(String imagePath) throws Exception {
		String path = getActulaJarPath() + "/" + "Common/images/" + imagePath;
		return getExternalForm(path);
	}

	public static InputStream getVersionConfigURL() {
		String path = getActulaJarPath() + "/Config/ITR_VERSION_CONFIG.properties";
		return getResourceStream(path);
	}

	public static InputStream getITRConfig() throws Exception {
		String path = getActulaJarPath() + "/Config/ITR_CONFIG.xml";
		return getResourceStream(path);
	}

	public static InputStream getResourceStream(String path) {

		// Returns null when the resource is not on the classpath.
		return ITRConfigUtil.class.getResourceAsStream(path);
	}

	public static String getExternalForm(String path) {
		URL url = ITRConfigUtil.class.getResource(path);
		if (url == null) {
			return null;
		}
		// Gives a "file:" URL for exploded classes or a "jar:file:...!/ITR/..." URL when running
		// from a jar.
		return url.toExternalForm();
	}

	public static String getErrPage() throws Exception {
		String path = getActulaJarPath() + "/Config/ITRErrorPage.html";
		return getExternalForm(path);
	}

	public static InputStream getApplicationPropertiesPath(String itrName,
			String asstYear, String ver) throws Exception {
		String path = getActulaJarPath() + "/" + itrName + "/" + asstYear + "/"
				+ ver + "/Application.properties";
		return getResourceStream(path);
	}

	public static String getXsdPath(String itrName, String asstYear,
			String ver) {
		String path = getActulaJarPath() + "/" + itrName + "/" + asstYear + "/"
				+ ver + "/ITR.xsd";
		return getExternalForm(path);
	}

	public static InputStream getDeleteZeroNodes(String itrName,
			String asstYear, String ver) {
		String path = getActulaJarPath() + "/" + itrName + "/" + asstYear + "/"
				+ ver + "/DeleteZeroNodes.properties";
		return getResourceStream(path);
	}

	public static InputStream getXPathToFieldProperties(String itrName,
			String asstYear, String ver) {
		String path = getActulaJarPath() + "/" + itrName + "/" + asstYear + "/"
				+ ver + "/XPath_To_Field.properties";
		return getResourceStream(path);

	}

	public static InputStream getIFSCURL() {
		String path = getActulaJarPath() + "/Config/IFSC.gz";
		return getResourceStream(path);
	}

	/**
	 * Returns only the temp file's name, not its directory, so the caller has to resolve it against
	 * the temp directory.
	 */
	public static String getPreviewScript(String itrName, String asstYear, String ver) throws Exception {
		return copyToTemp(getActulaJarPath() + "/Common/scripts/preview.js", ".js");
	}

	public static String getPreviewCss(String itrName, String asstYear, String ver) throws Exception {
		return copyToTemp(getActulaJarPath() + "/Common/css/preview.css", ".css");
	}

	/**
	 * Each call creates a new temp file with a "preview" prefix; a missing resource leaves is
	 * null, so transferTo throws and the empty temp file remains.
	 */
	static String copyToTemp(String path, String suffix) throws Exception {
		File tempFile = File.createTempFile("preview", suffix);
		try (InputStream is = getResourceStream(path); FileOutputStream fos = new FileOutputStream(tempFile)) {
			is.transferTo(fos);
		}
		return tempFile.getName();
	}

	public static InputStream getConfigURL() {

		String path = getActulaJarPath() + "/Config/ITR_CONFIG_URL.properties";
		return getResourceStream(path);

	}

	public static InputStream getDeleteNodeGenereteXml(String itrName,
			String asstYear, String ver) {
		String path = (new StringBuilder()).append(getActulaJarPath())
				.append("/").append(itrName).append("/").append(asstYear)
				.append("/").append(ver).append("/")
				.append("Delete_Nodes_GenerateXML.properties").toString();
		return getResourceStream(path);

	}

	public static String getCssPath(String css) {
		String path = getActulaJarPath() + "/Common/css/" + css;
		return getExternalForm(path);
	}

	public static String getHtmlTempFile(String itrName, String asstYear,
			String ver) {
		String path = new StringBuilder().append(getActulaJarPath())
				.append("/").append(itrName).append("/").append(asstYear)
				.append("/").append(ver).append("/")
				.append("SubmitITRTemp.html").toString();

		return getExternalForm(path);
	}

	public static String getWebservicePage() throws Exception {
		String path = getActulaJarPath() + "/Config/WebService.html";
		return getExternalForm(path);
	}

	public static String getItrvPage() throws Exception {
		String path = getActulaJarPath() + "/Config/ItrvPage.html";
		return getExternalForm(path);
	}
	
	public static String getHelpPage() throws Exception {
		String path = getActulaJarPath() + "/Config/Help/Help.html";
		return getExternalForm(path);
	}	
	public static MainController getMainController() {
		// Null until setMainController is called.
		return mainController;
	}

	public static void setMainController(MainController mainController) {
		ITRConfigUtil.mainController = mainController;
	}

}
