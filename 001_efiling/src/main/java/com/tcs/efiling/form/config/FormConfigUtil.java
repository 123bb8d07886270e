/*
 * Loads form metadata from the classpath, builds lookup maps from it, and hands out the locations
 * of per-form resources. initFORMConfig installs a key store, unmarshals FORM_CONFIG.xml into
 * Forms and indexes each Form by name and assessment year into the shared static maps. It then
 * loads the config and version properties, so lookups such as getVersion or isCaFlag work only
 * after it has run. Per-form files sit under /FORM/<form>/<year>/<version>/, and the path helpers
 * return either a stream or an external URL string for them. importMultiple and exportMultiple
 * fill static maps for one form at a time, which isEligible and callers read afterwards.
 */
package com.tcs.efiling.form.config;

import com.tcs.efiling.form.main.MainController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

import org.apache.log4j.Logger;

/**
 * Form Configuration Utility class.  initFORMConfig()  method is used to load the entire Form Configuration Map - FORM_CONFIG with key as itrName+","+asstYear and value as the Form entry.
 * FORM_ASSTYEAR is used to keep asstyear list for a given form. Key is formname value is the set of asstYears.
 * ASSTYEAR_FORM is used to keep the form list for a given AsstYear, each entry as formName+":"+version.
 */
public class FormConfigUtil {

  static final Logger LOG = Logger.getLogger(FormConfigUtil.class);


  /**
   * Form name to its assessment years; a TreeMap of TreeSets, so both names and years come back in
   * sorted string order.
   */
  public static Map<String, Set<String>> FORM_ASSTYEAR =  new TreeMap<String, Set<String>>();
  public static Map<String, Set<String>> FORM_NAME_LIST =  new TreeMap<String, Set<String>>();
  /**
   * Assessment year to entries of the form name:version; years keep the order in which
   * initFORMConfig first met them, while each HashSet inside has no order.
   */
  public static Map<String, Set<String>> ASSTYEAR_FORM =  new LinkedHashMap<String, Set<String>>();
  private static MainController mainController;
  
  /**
   * Keyed by name, a comma, then year, e.g. form X in year 2024 is under X,2024; isCaFlag and
   * getVersion build the same key.
   */
  public static Map<String, Form > FORM_CONFIG =	  new LinkedHashMap<String, Form>();

  static JAXBContext context;
  static Unmarshaller unmarshaller;
  static Marshaller marshaller;

  static SavedXmlRoot savedXmlRoot;

  final static String inputFormat = "dd/MM/yyyy HH:mm:ss";
  public static final SimpleDateFormat DD_MM_YYYY_HH_MM_SS = new SimpleDateFormat(inputFormat);
  public static final List<String> DELETE_NODE_GENERATE_XML = new ArrayList<String>();
  private static Properties config_properties = new Properties();
  private static Properties version_properties = new Properties();

  /**
   * Filled by importMultiple: ROOT maps each RootN value to itself, and VALUES maps each
   * RootN.rootXpath value to the property name that held it; isEligible prefix-matches against the
   * VALUES keys.
   */
  private static Map<String, String> IMPORT_MULTIPLE_ROOT = new HashMap<String, String>();
  private static Map<String, String> IMPORT_MULTIPLE_VALUES = new HashMap<String, String>();
  public static Map<String, String> EXPORT_MULTIPLE_VALUES = new HashMap<String, String>();
  /**
   * Form/year/version of the export file last requested; exportMultiple compares against it to
   * skip reloading.
   */
  private static String EXPORT_MULTIPLE_FORM;
  /**
   * Form name to a single assessment year; initFORMConfig puts one entry per Form, so a form
   * listed for several years keeps the year of its last entry in the XML.
   */
  public static Map<String, String> ALL_FORMS = new LinkedHashMap<String, String>();
  public static Map<String, String> FORMS_DSC_REQD = new HashMap<String,String>();  
  public static Map<String, String> FORMS_INCO_FILED= new HashMap<String,String>();  
  public static List<String> SAME_TAG_FORMS = new ArrayList<String>();

  public static final String CURRENT_AY = "Current A.Y";

  static Forms forms;

  /**
   * Null until importMultiple first runs; getImportMultipleXpath reads it.
   */
  public static Properties IMPORT_MULTIPLE ;

  public static Properties EXPORT_MULTIPLE ;


  /**
   * Both loads and getSameTagForms share one try, so a failure in the first load, such as a
   * missing config resource, skips the rest and is only logged.
   */
  public static void loadConfigProperties() {

    try {

      config_properties.load(getConfigURL());
      version_properties.load(getVersionConfigURL());
      getSameTagForms();
    } catch (Exception e) {
      LOG.error("Error in loadConfigProperties: ", e);
    }

  }


  /**
   * A null or empty year accepts any form present in ALL_FORMS; otherwise the year must equal the
   * single year stored for it. Example: with X last listed for 2024, (X, 2024) gives true and (X,
   * 2023) gives false, even if X is also configured for 2023.
   */
  public static boolean isFormValidToFile(String formName, String asstYear) {
    boolean flag = false;
    if (FormConfigUtil.ALL_FORMS.containsKey(formName)) {
      if (asstYear == null || asstYear.length() == 0) {
        flag = true;
      } else {
        if (FormConfigUtil.ALL_FORMS.get(formName).equals(asstYear)) {
          flag = true;
        }
      }
    }

    LOG.info("isFormValidToFile ends with: "+ flag);
    return flag;
  }

  public static String getConfigProperty(String key) {

    // Returns the key itself when the property is absent, instead of null.
    return config_properties.getProperty(key) == null ? key : config_properties.getProperty(key);
  }

  public static String getFormVersion(String form) {

    // Same fallback: an unmapped form name comes back unchanged.
    return version_properties.getProperty(form) == null ? form : version_properties.getProperty(form);
  }

  public static String getFormName(String form) {
    // Drops the first four characters and prefixes FORM and a space, so ABCD12 becomes FORM 12
    // before the lookup; input shorter than four characters throws
    // StringIndexOutOfBoundsException.
    String formName = form.substring(4);
    form = "FORM " + formName;
    return version_properties.getProperty(form) == null ? form : version_properties.getProperty(form);
  }

  public static void initFORMConfig() {
    try {
      // The key store is installed first, whether or not the XML later loads.
      addKeystore();
      JAXBContext jAXBContext = JAXBContext.newInstance(Forms.class);
      Unmarshaller unmarshal = jAXBContext.createUnmarshaller();
      // A missing FORM_CONFIG.xml gives a null stream, so unmarshal throws and none of the maps
      // are filled.
      forms =((Forms) unmarshal.unmarshal(getFORMConfig()));
      for (Form itr : forms.getItr()) {

        String itrName =itr.getName();

        String asstYear =itr.getAsstYear() ;

        itr.getCaFlag();

        String ver = itr.getVersion().toString();

        // The maps are never cleared, so a second call merges into what the first left, and a
        // repeated name and year replaces the earlier Form.
        FORM_CONFIG.put(itrName+","+asstYear , itr);

        ALL_FORMS.put(itrName, asstYear);

        if(ASSTYEAR_FORM.containsKey(asstYear)){
          Set<String> itrNameSet = ASSTYEAR_FORM.get(asstYear);
          itrNameSet.add(itrName+":"+ver);
          ASSTYEAR_FORM.put(asstYear, itrNameSet);
        }else{
          Set<String> itrNameSet = new HashSet<String>();
          itrNameSet.add(itrName+":"+ver);
          ASSTYEAR_FORM.put(asstYear, itrNameSet);
        }

        if(FORM_ASSTYEAR.containsKey(itrName)){
          Set<String> asYearSet =  FORM_ASSTYEAR.get(itrName);
          asYearSet.add(asstYear);
          FORM_ASSTYEAR.put(itrName, asYearSet) ;
        }else{
          // A TreeSet keeps each form's years sorted, e.g. 2025 added after 2023 and 2024 still
          // iterates as 2023, 2024, 2025.
          TreeSet<String> asYearSet = new TreeSet<String> ();
          asYearSet.add(asstYear);	
          FORM_ASSTYEAR.put(itrName, asYearSet) ;
        }

      }
      LOG.info("FORM_CONFIG: "+FORM_CONFIG);
      LOG.info("FORM_ASSTYEAR: "+FORM_ASSTYEAR);
      LOG.info("ASSTYEAR_FORM: "+ASSTYEAR_FORM);
      // Runs only if every Form was indexed without an exception; otherwise the properties stay
      // unloaded.
      loadConfigProperties();

    } catch (Exception e) {		
      LOG.error("Error in initFORMConfig()", e);
    }
  }


  /**
   * IMPORT_MULTIPLE and the root and value maps are replaced on every call, so entries of a form
   * imported earlier do not remain.
   */
  public static boolean importMultiple(String formName, String asstYear, String version) {
    LOG.info("importMultiple starts");
    boolean flag = false;
    try {
      // IMPORT_MULTIPLE is replaced even when the file is missing, so it is then an empty
      // Properties, not the previous form's.
      IMPORT_MULTIPLE = new Properties();
      IMPORT_MULTIPLE_ROOT.clear();
      IMPORT_MULTIPLE_VALUES.clear();
      // getResourceStream returns null when the file is absent, which leaves both maps empty and
      // the result false.
      InputStream is = getResourceStream(getActulaJarPath()+"/"+formName+"/"+asstYear+"/"+version+"/"+"Import_Multiple.properties");

      if (is != null  ){
        IMPORT_MULTIPLE.load(is);

        IMPORT_MULTIPLE.keySet();


        // Reads Root1, Root2, ... until the first missing entry
        int count = 1;
        while(true) {
          String path = "Root"  + count;
          String xpath = (String) IMPORT_MULTIPLE.get(path);
          // count is bumped before the null test, so the loop stops at the first gap; with only
          // Root1 and Root3 present, Root3 is never read.
          count++;
          if(xpath == null) {
            break;
          }

          IMPORT_MULTIPLE_ROOT.put(xpath, xpath);

          String rootPath = path+"."+"rootXpath";
          // Example: Root1=/A/B and Root1.rootXpath=/A/B/C give ROOT {/A/B=/A/B} and VALUES
          // {/A/B/C=Root1.rootXpath}.
          IMPORT_MULTIPLE_VALUES.put((String) IMPORT_MULTIPLE.get(rootPath), rootPath);
        }


        LOG.info("IMPORT_MULTIPLE_ROOT: "+IMPORT_MULTIPLE_ROOT);
        LOG.info("IMPORT_MULTIPLE_VALUES: "+IMPORT_MULTIPLE_VALUES);
      }

      // True only when at least one RootN entry was read.
      if(!IMPORT_MULTIPLE_VALUES.isEmpty()) {
        flag = true;
      }
    }catch (Exception e) {
      LOG.error("importMultiple error", e);
    }

    LOG.info("importMultiple ends with flag "+ flag);

    return flag;
  }

  /**
   * Once values are loaded for a form, year and version, this returns true at once for the same
   * ones; another form, year or version loads its own file in their place.
   */
  public static boolean exportMultiple(String formName, String asstYear, String version) {
    LOG.info("exportMultiple starts");
    boolean flag = false;
    try {
      String exportForm = formName+"/"+asstYear+"/"+version;
      if(!EXPORT_MULTIPLE_VALUES.isEmpty() && exportForm.equals(EXPORT_MULTIPLE_FORM)){
        return true;
      }
      EXPORT_MULTIPLE_VALUES.clear();
      // The form key is stored before loading, but a missing file leaves VALUES empty, so the next
      // call for the same form tries again instead of returning the cached true.
      EXPORT_MULTIPLE_FORM = exportForm;
      EXPORT_MULTIPLE = new Properties();
      InputStream es = getResourceStream(getActulaJarPath()+"/"+formName+"/"+asstYear+"/"+version+"/"+"Export_Multiple.properties");

      if (es != null) {

        EXPORT_MULTIPLE.load(es);

        Set<Object> set = EXPORT_MULTIPLE.keySet();

        for(Object key :set) {
          // Every hyphen in keys and values becomes a colon, so a-b=c-d is stored as a:b mapped to
          // c:d.
          EXPORT_MULTIPLE_VALUES.put(((String)key).replaceAll("-", ":"),((String)EXPORT_MULTIPLE.get(key)).replaceAll("-", ":") );
        }

        // True means the file was found, even if it held no entries.
        flag = true;

      }
    }catch (Exception e) {			
      LOG.error("importMultiple error", e);			
    }

    return flag;
  }


  public static boolean isEligible(String xpath) {
    boolean flag = false;

    // The first match wins: an xpath is eligible when it begins with any rootXpath value from the
    // last importMultiple, e.g. /A/B/C/D against /A/B/C. With an empty map the result is false.
    for(String	val:IMPORT_MULTIPLE_VALUES.keySet()) {
      if(xpath.startsWith(val)) {
        flag = true;
        break;
      }
    }
    return flag;
  }



  public static String getImportMultipleXpath (String type) {
    // IMPORT_MULTIPLE is null until importMultiple has run, so calling this first throws
    // NullPointerException; a missing key gives null.
    return (String) IMPORT_MULTIPLE.get(type);
  }


  /**
   * Copies the key store resource out of the classpath into a temp file, because
   * javax.net.ssl.keyStore takes a file path. It then points the JVM-wide SSL key store properties
   * at that file, and SSL contexts created by default afterwards use them. A missing resource
   * makes readAllBytes throw, which is only logged.
   */
  public static void addKeystore() {
    try {
      String keyStorepath = getActulaJarPath()+"/Config/efilekeystore.keystore";
      InputStream is = getResourceStream(keyStorepath);
      File tempKeyStore = File.createTempFile("incometax_keystore", "keystore");
      FileOutputStream fos = new FileOutputStream(tempKeyStore);
      byte[] b = is.readAllBytes();
      fos.write(b);
      is.close();
      fos.close();
      System.setProperty("javax.net.ssl.keyStore", tempKeyStore.getAbsolutePath());
      System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");
      // The copy stays on disk until the JVM exits normally.
      tempKeyStore.deleteOnExit();
    } catch (Exception ex) {
      LOG.error("error in addkeystore,", ex);
    }

  }

  /**
   * Null until initFORMConfig has unmarshalled the XML.
   */
  public static Forms getFORMConfigXml(){
    return forms;
  }

  public static boolean isCaFlag(String formName , String asYear){
    // True only for an exact Y; a form and year pair missing from FORM_CONFIG throws
    // NullPointerException.
    return "Y".equals(FORM_CONFIG.get(formName+","+asYear).getCaFlag());
  }

  public static Set<String> getAsstYearForFORM(String itr){
    return FORM_ASSTYEAR.get(itr);
  }

  public static Set<String> getFORMs(){
    // A live key view of FORM_ASSTYEAR, sorted by name.
    return FORM_ASSTYEAR.keySet();
  }
  public static void main(String[] args) {
    initFORMConfig();
  }

  public static String getVersion(String itr , String asstYear){
    // Same key rule as isCaFlag; an unknown pair throws NullPointerException.
    return FORM_CONFIG.get(itr+","+asstYear).getVersion().toString();
  }

  public static String getActulaJarPath() {
    return "/FORM";
  }

  /**
   * The shared list is cleared first, so it holds the nodes of the form loaded last only.
   * Properties iterates keys in hash order, not file order.
   */
  public static void loadDeleteNodeGenerateXml(String itrName, String asstYear, String ver) throws Exception{
    DELETE_NODE_GENERATE_XML.clear();
    // The stream is opened once for the existence test and again for loading.
    if(getDeleteNodeGenereteXml(itrName, asstYear, ver) != null) {
      Properties properties = new Properties();
      properties.load(getDeleteNodeGenereteXml(itrName, asstYear, ver));

      Set<Object> keySet = properties.keySet();
      for (Object obj : keySet) {
        String key = obj.toString();
        String node = properties.getProperty(key);
        // Only the values are kept; the keys serve just to list them.
        DELETE_NODE_GENERATE_XML.add(node);
      }
    }

  }
  public static Map<String,String> getFormNamesIndCo(){
	  
	  try {
	      // Reloading merges into config_properties, overwriting keys already there.
	      config_properties.load(getConfigURL());
	      // split does not trim, so A, B yields A and a name with a leading space; a missing
	      // property throws NullPointerException, which is logged and leaves the map as it was.
	      String[] formNames = config_properties.getProperty("form.indco.submit").split(",");
	      for(String formName : formNames){
	    	  // Each name maps to itself, so the map acts as a set and repeats collapse.
	    	  FORMS_INCO_FILED.put(formName,formName);
	      }
	      LOG.info("List of Form Names:"+FORMS_INCO_FILED);	      
	    }
	  	catch(Exception ex){
	  		LOG.info("Error in getFormNamesIndCo: "+ex);
	    }
	  
	  return FORMS_INCO_FILED;
  }
  public static Map<String,String> getFormNamesDscMndtry(){
	  
	  try {
	      config_properties.load(getConfigURL());
	      String[] formNames = config_properties.getProperty("form.dsc.mandatory").split(",");
	      for(String formName : formNames){
	    	  FORMS_DSC_REQD.put(formName,formName);
	      }
	      LOG.info("List of Form Names:"+FORMS_DSC_REQD);	      
	    }
	  	catch(Exception ex){
	  		LOG.info("Error in getFormNamesIndCo: "+ex);
	    }
	  
	  return FORMS_DSC_REQD;
  }
  
  public static void getSameTagForms(){
	  
	  try {
	      config_properties.load(getConfigURL());
	      String[] formNames = config_properties.getProperty("form.sametags.in.different.tables").split(",");
	      // addAll appends, so each call adds the names again and the list keeps repeats.
	      SAME_TAG_FORMS.addAll(Arrays.asList(formNames));
	      LOG.info("List of Form Names:"+Arrays.toString(formNames));	      
	    }
	  	catch(Exception ex){
	  		LOG.info("Error in getSameTagForms: "+ex);
	  	}
  }


  public static String getHtmlFile(String itr, String asstYear, String ver) {
    String path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"SubmitFORM.html";
    // getExternalForm gives a URL string, or null when the file is absent.
    return getExternalForm(path);
  }

  public static InputStream getAdditionsCSVFile(String itr, String asstYear, String ver) {
    String path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"Additions_Template.csv";
    return getResourceStream(path);
  }
  
  public static InputStream getDeductionsCSVFile(String itr, String asstYear, String ver) {
	  String path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"Deductions_Template.csv";
	    return getResourceStream(path);
	  }

  public static InputStream getCSVTemplates(String itr, String asstYear, String ver, String tableId) {
    String path = null;
    // Only these five table ids map to a template, and pt21biaTable and pt21biiaTable share
    // Template1_3.csv. Any other id leaves path null, and getResourceAsStream rejects a null name
    // with NullPointerException.
    if(tableId.equals("pt21biaTable") || tableId.equals("pt21biiaTable")) {
      path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"Template1_3.csv";
    } else if(tableId.equals("pt21bibTable")) {
      path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"Template2.csv";
    } else    if(tableId.equals("pt21biibTable")) {
      path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"Template4.csv";
    } else  if(tableId.equals("pt21bviaTable")) {
      path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"Template5.csv";
    }
    return getResourceStream(path);
  }
  public static String getHtmlFileEncrypt(String itr, String asstYear, String ver) {
    // Returns the bare resource path without checking that it exists, unlike the URL helpers.
    return getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"E-Filing-SubmitFORM.html";
  }

  public static String getSampleXmlFile(String itr, String asstYear, String ver) throws Exception {
    String path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"FORM.xml";
    return getExternalForm(path);
  }

  public static String getValidationFile(String itr, String asstYear, String ver) {
    String path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"Validation.xml";
    return getExternalForm(path);
  }
  
  public static String getValidationFile(String itr, String asstYear, String ver, String validatorName) {
	    String path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+validatorName;
	    return getExternalForm(path);
	  }

  public static InputStream getXpathFile(String itr, String asstYear, String ver) {
    String path = getActulaJarPath()+"/"+itr+"/"+asstYear+"/"+ver+"/"+"XPath.properties";
    return getResourceStream(path);
  }

  public static String getImage(String imagePath) throws Exception {
    String path = getActulaJarPath()+"/Common/images/"+imagePath;
    return getExternalForm(path);
  }

  public static InputStream  getFORMConfig() throws Exception {			
    String path =  getActulaJarPath()+"/Config/"+"FORM_CONFIG.xml"; 
    return getResourceStream(path);		
  }


  public static InputStream  getResourceStream(String path) {			
    // Returns null when no resource exists at the path.
    return FormConfigUtil.class.getResourceAsStream(path);		
  }

  public static String  getExternalForm(String path) {			
    URL url = FormConfigUtil.class.getResource(path);	
    // A missing resource gives null rather than an exception, so callers must check.
    if (url == null) return null;
    return url.toExternalForm();		
  }

  public static String getErrPage() throws Exception {
    String path = getActulaJarPath()+"/Config/"+"FORMErrorPage.html";
    return getExternalForm(path);
  }

  public static InputStream getApplicationPropertiesPath(String itrName, String asstYear, String ver) throws Exception{
    String path = getActulaJarPath()+"/"+itrName+"/"+asstYear+"/"+ver+"/"+"Application.properties";
    return getResourceStream(path);
  }

  public static InputStream getCSVImportPath(String itrName, String asstYear, String ver) throws Exception{
    String path = getActulaJarPath()+"/"+itrName+"/"+asstYear+"/"+ver+"/"+"CSV_Import.properties";
    return getResourceStream(path);
  }

  public static String getXsdPath(String itrName, String asstYear, String ver) {
    String path = getActulaJarPath()+"/"+itrName+"/"+asstYear+"/"+ver+"/"+"FORM.xsd";
    return getExternalForm(path);
  }

  public static InputStream getDeleteZeroNodes(String itrName, String asstYear, String ver) {
    String path = getActulaJarPath()+"/"+itrName+"/"+asstYear+"/"+ver+"/"+"DeleteZeroNodes.properties";
    return getResourceStream(path);
  }

  public static InputStream getXPathToFieldProperties(String itrName, String asstYear, String ver) {
    String path = getActulaJarPath()+"/"+itrName+"/"+asstYear+"/"+ver+"/"+"XPath_To_Field.properties";
    return getResourceStream(path);
  }

  public static InputStream getConfigURL() {
    String path = getActulaJarPath()+"/"+"Config"+"/"+"FORM_CONFIG_URL.properties";
    return getResourceStream(path);
  }
  
  public static InputStream getIFSCURL() {
	    String path = getActulaJarPath()+"/"+"Config"+"/IFSC.gz";
	    return getResourceStream(path);
	  }

  public static InputStream getVersionConfigURL() {
    String path = getActulaJarPath()+"/"+"Config"+"/"+"FORM_VERSION_CONFIG.properties";
    return getResourceStream(path);
  }

  public static InputStream getDeleteNodeGenereteXml(String itrName, String asstYear, String ver) {
    String path = getActulaJarPath()+"/"+itrName+"/"+asstYear+"/"+ver+"/"+"Delete_Nodes_GenerateXML.properties";
    return getResourceStream(path);
  }


  public static String getCssPath(String css) {
    String path = getActulaJarPath()+"/Common/css/"+css;
    return getExternalForm(path);
  }

  public static File getHtmlTempFile(String itrName, String asstYear, String ver) throws Exception{
    // Makes a new empty file with a unique name in the default temp directory on each call.
    return File.createTempFile("SubmitFORMTemp", ".html");
  }


  public static String getWebservicePage() throws Exception {
    String path = getActulaJarPath()+"/"+"Config"+"/"+"WebService.html";
    return getExternalForm(path);
  }

  public static String getFormSuccessPage() throws Exception {
      String path = getActulaJarPath()+"/"+"Config"+"/"+"FormSuccess.html";
      return getExternalForm(path);
    }

  public static String getHelpPage(String itrName, String asstYear, String ver) throws Exception {
    String path = getActulaJarPath()+"/"+itrName+"/"+asstYear+"/"+ver+"/Help.html";
    return getExternalForm(path);
  }

  /**
   * Shared static slot; null until setMainController is called.
   */
  public static MainController getMainController() {
    return mainController;
  }

  public static void setMainController(MainController mainController) {
    FormConfigUtil.mainController = mainController;
  }

  public static InputStream getNameSpaceProperties() {
    String path = getActulaJarPath()+"/Config/NamespaceConfig.properties";
    return getResourceStream(path);
  }

  /**
   * Copies preview.js to a new temp file and returns only its name, so the caller must resolve it
   * against the temp directory. A missing resource makes readAllBytes throw out of this method.
   */
  public static String getPreviewScript(String itrName, String asstYear, String ver) throws Exception {
    String path = getActulaJarPath()+"/Common/scripts/"+"preview.js";
    InputStream is = getResourceStream(path);
    File jsTempFile = File.createTempFile( "preview", ".js" );
    byte[] b = is.readAllBytes();
    FileOutputStream fos = new FileOutputStream( jsTempFile);
    fos.write(b);
    is.close();
    fos.close();
    return jsTempFile.getName();
  }

  /**
   * Same copy as getPreviewScript, for preview.css.
   */
  public static String getPreviewCss(String itrName, String asstYear, String ver) throws Exception {
    String path = getActulaJarPath()+"/Common/css/"+"preview.css";
    InputStream is = getResourceStream(path);
    File cssTempFile = File.createTempFile( "preview", ".css" );
    byte[] b = is.readAllBytes();
    FileOutputStream fos = new FileOutputStream( cssTempFile);
    fos.write(b);
    is.close();
    fos.close();
    return cssTempFile.getName();
  }



}
