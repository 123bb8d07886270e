/*
 * Holds static caches that the validation code reads; they are filled per ITR type, year and
 * version. load() creates one instance of each validator named in validator.properties. It also
 * caches each validator class's bean properties, which invokeMethod uses to set parameters from
 * string values. loadDoc() loads the xpath and message properties and the validation document. It
 * then fills VALIDATION_MAP, DELETE_ZERO_NODES and XPATH_TO_FIELD. loadTableValidator needs the
 * xpath and document that loadDoc sets. Maps are added to without being cleared, so an entry from
 * an earlier load stays unless a later load uses the same key.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.validation.main.FieldRoot;
import com.tcs.efiling.itr.validation.main.FieldValidatorRoot;
import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;
import com.tcs.efiling.itr.validation.main.ValidatorRoot;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Caches the validators, the validation file and the related property files
 * for a given ITR type, assessment year and version.
 * 
 *         <pre>
 *         VALIDATORS_NAME_VAL : all required validator's names are mapped with their classes.
 *         </pre>
 * 
 *         <pre>
 *         XPATH_ITR: contains the xpath details
 *         </pre>
 * 
 *         <pre>
 *         APP_PROP:  contains the key to error message string
 *         </pre>
 */
public class ValidationCacher {

	static final Logger LOG = Logger.getLogger(ValidationCacher.class);

	public static Map<String, ValidatorInteface> VALIDATORS = new HashMap<String, ValidatorInteface>();

	public static Properties VALIDATORS_NAME_VAL;

	public static Properties XPATH_ITR;

	public static Properties APP_PROP;

	public static Properties ON_SUBMIT_VALIDATION_PRPERTIES;

	public static XPath xpath;

	public static Document document;

	public static Map<Class, Map<String, PropertyDescriptor>> PROPERTY_DESCRIPTOR_CACHE = new HashMap<Class, Map<String, PropertyDescriptor>>();

	public static ValidatorRoot validatorRoot;

	public static Map<String, String> DELETE_ZERO_NODES = new LinkedHashMap<String, String>();

	public static Map<String, List<FieldValidatorRoot>> VALIDATION_MAP = new HashMap<String, List<FieldValidatorRoot>>();

	public static Map<String, String> XPATH_TO_FIELD = new HashMap<String, String>();

	/**
	 * Must be filled before setNodeName runs, which dereferences it for every node it visits.
	 */
	static Properties properties;
	
	/**
	 * Walks the tree depth first, extending the path with each child's node name and skipping text
	 * nodes. Every element whose path matches a property gets a "name" attribute holding that
	 * property's value.
	 */
	public static void setNodeName(Node node,String xpath){
		
		
		if(node.getNodeType() !=Node.TEXT_NODE){
	
			NodeList nodeList = node.getChildNodes();
			
			int nodeCount = nodeList.getLength();
			
			
			
			for(int i =0;i<nodeCount;nodeCount = nodeList.getLength(),i++){
				Node child = nodeList.item(i);
				if(child.getNodeType()!=Node.TEXT_NODE){
				setNodeName(child,xpath+"/"+child.getNodeName());
				}
			}
		}
		
		// Colons separate keys from values in a properties file, so the path is looked up with
		// dots instead; "/a:b/a:c" is looked up as "/a.b/a.c".
		String fieldName = properties.getProperty(xpath.replaceAll(":", "."));
		if(fieldName!=null && node.getNodeType()==Node.ELEMENT_NODE){
			
			Element element = (Element)node;
			element.setAttribute("name",fieldName);
			
		}
		LOG.debug("node name: "+ node.getNodeName() +" "+xpath+" ");
	}
	
	public static void load() {

		try {
			VALIDATORS_NAME_VAL = new Properties();

			// The resource is resolved relative to ValidatorInteface's package.
			VALIDATORS_NAME_VAL.load(ValidatorInteface.class
					.getResourceAsStream("validator.properties"));
			
			/*
			 * Caches property descriptors in map.
			 */
			Set<Object> keys = VALIDATORS_NAME_VAL.keySet();
			for (Object obj : keys) {
				String key = (String) obj;
				// Each key is instantiated by reflection. One failure ends the whole loop, because
				// the catch is outside it.
				ValidatorInteface validator = getValidator(key);
				VALIDATORS.put(key, validator);
				Class classType = validator.getClass();
				BeanInfo beanInfo = Introspector.getBeanInfo(classType);
				PropertyDescriptor[] propertyDescriptors = beanInfo
						.getPropertyDescriptors();
				// Reuses an existing map when two keys name the same class.
				Map<String, PropertyDescriptor> result = null;
				if ((result = PROPERTY_DESCRIPTOR_CACHE.get(classType)) == null)
					result = new HashMap<String, PropertyDescriptor>();

				for (PropertyDescriptor descriptor : propertyDescriptors) {
					// Names are uppercased so invokeMethod's lookup ignores case; "minValue" is
					// stored as "MINVALUE".
					result.put(descriptor.getName().toUpperCase(), descriptor);
				}
				PROPERTY_DESCRIPTOR_CACHE.put(classType, result);
			}
			
		} catch (Exception e) {
			LOG.error("Error in load()", e);
		}

	}

	/**
	 * Requires document to be loaded. If two fields share a name, the later one replaces the
	 * earlier in VALIDATION_MAP.
	 */
	public static void unmarshalValidationXml() throws Exception {
		JAXBContext context = JAXBContext.newInstance(ValidatorRoot.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		validatorRoot = (ValidatorRoot) unmarshaller.unmarshal(document);
		for (FieldRoot root : validatorRoot.getFieldRoots()) {
			String name = root.getName();
			VALIDATION_MAP.put(name, root.getFieldValidatorRoot());
		}
	}

	/*
	 * Loads the validation file, xpath, application properties
	 * and other required properties.
	 */
	public static void loadDoc(String itrName, String asstYear, String ver) {

		try {
			// The xpath and document set here are also used by loadTableValidator, getParamVal and
			// getNodeValue.
			xpath = XPathFactory.newInstance().newXPath();
			xpath.setNamespaceContext(new ITRNameSpaceContext());
			XPATH_ITR = new Properties();
			InputStream fis = ITRConfigUtil.getXpathFile(itrName, asstYear, ver);
			XPATH_ITR.load(fis);

			APP_PROP = new Properties();
			InputStream fisProp = ITRConfigUtil.getApplicationPropertiesPath(itrName,
					asstYear, ver);
			APP_PROP.load(fisProp);

			document = ITRCacher.getDocument(ITRConfigUtil.getValidationFile(itrName,
					asstYear, ver));
			// Must follow the document load above, since it unmarshals that document.
			unmarshalValidationXml();
			deleteZeroNodeProp(itrName, asstYear, ver);
			
			
			loadXpathToField(itrName, asstYear, ver);
			ITRConfigUtil.loadDeleteNodeGenerateXml(itrName,asstYear,ver);
			fis.close();
			fisProp.close();

		} catch (Exception e) {

			// An exception skips every remaining step, leaving the caches partly filled.
			LOG.error("Error in loadDoc()", e);

		}

	}

	public static void deleteZeroNodeProp(String itrName, String asstYear,
			String ver) throws Exception {

		BufferedReader br = new BufferedReader(new InputStreamReader(
				ITRConfigUtil.getDeleteZeroNodes(itrName, asstYear, ver)));
		String line = br.readLine();

		while (line != null) {
			// Lines without "=" are skipped. Only the text between the first and second "=" is
			// kept, so "a=b=c" stores "b" under "a".
			String[] parts = line.split("=");
			if (parts.length > 1)
				DELETE_ZERO_NODES.put(parts[0].trim(), parts[1].trim());
			line = br.readLine();
		}
		br.close();
	}

	public static void loadXpathToField(String itrName, String asstYear,
			String ver) throws Exception {

		// This local shadows the static properties field, which stays untouched.
		Properties properties = new Properties();
		InputStream fis = ITRConfigUtil.getXPathToFieldProperties(itrName,
				asstYear, ver);
		properties.load(fis);

		Set<Object> keySet = properties.keySet();
		for (Object key : keySet) {
			String keyS = key.toString();
			XPATH_TO_FIELD.put(keyS, properties.getProperty(keyS));
		}
		fis.close();

	}

	/**
	 * For each validateTable validator it takes the parent field's name and loads the table's own
	 * validation file. It merges that file's fields into the main document under that name.
	 * VALIDATION_MAP reflects them only if unmarshalValidationXml runs afterward.
	 */
	public static void loadTableValidator(String itrName, String asstYear,
			String ver) throws Exception {

		String xpathStr = "//field-validator[@type='validateTable']";

		NodeList nodeList = (NodeList) xpath.evaluate(xpathStr, document,
				XPathConstants.NODESET);

		int count = nodeList.getLength();

		for (int i = 0; i < count; i++) {
			Node node = nodeList.item(i);

			String fieldName = node.getParentNode().getAttributes()
					.getNamedItem("name").getNodeValue();

			String visitorClassPath = getParamVal(fieldName, "visitorClassPath",
					"validateTable", node);


			String context = getParamVal(fieldName, "context", "validateTable", node);

			// Keeps only the simple class name: "com.x.RowVisitor" with context "row" gives
			// "RowVisitor-row-validation.xml".
			if (visitorClassPath.indexOf(".") != -1)
				visitorClassPath = visitorClassPath.substring(visitorClassPath
						.lastIndexOf(".") + 1);

			context = visitorClassPath + "-" + context + "-validation.xml";

			String validationFile = ITRConfigUtil.getValidationFile(itrName,
					asstYear, ver, context);

			Document tableDoc = ITRCacher.getDocument(validationFile);
			NodeList fieldNodes = (NodeList) xpath.evaluate("//field", tableDoc,
					XPathConstants.NODESET);

			int fieldCount = fieldNodes.getLength();
			for (int j = 0; j < fieldCount; j++) {
				Node fieldNode = fieldNodes.item(j);

				Node nameAttribute = fieldNode.getAttributes().getNamedItem("name");
				// Prefixes each field, so "amount" under table "tbl" becomes "tbl[0].amount". This
				// matches the index form that getParamVal normalizes to.
				nameAttribute.setNodeValue(fieldName + "[0]." + nameAttribute.getNodeValue());

				Node importedField = document.importNode(fieldNode, true);

				// The field is imported first, because a node from another document cannot be
				// appended directly.
				document.getFirstChild().appendChild(importedField);

			}

		}

	}

	

	public static String getParamVal(String name, String param, String type, Node node)
			throws ValidationException {
		String val = null;
		try {
			// Any index becomes [0], so "tbl[3].amt" looks up "tbl[0].amt", the name used for
			// merged table fields.
			if (name.contains("[") && name.contains("]"))
				name = name.replaceAll("\\[[0-9]*\\]", "[0]");

			// The path starts with "//", so it searches the whole document that node belongs to,
			// not just below node.
			String prefix = "//field[@name='" + name + "']//field-validator[@type='"
					+ type + "']";
			// Returns the trimmed text of the first matching param, or null if there is none.
			val = getNodeValue(prefix + "//param[@name='" + param + "']", node);

		} catch (Exception e) {
			throw new ValidationException(e);
		}
		if (val != null)
			val = val.trim();
		return val;
	}

	public static String getNodeValue(String xpathStr, Node doc)
			throws ValidationException {
		String val = null;
		try {
			NodeList nodeList = (NodeList) xpath.evaluate(xpathStr, doc,
					XPathConstants.NODESET);
			// Only the first match is used; no match gives null, not an exception.
			if (nodeList != null && nodeList.getLength() != 0)
				val = nodeList.item(0).getTextContent();
		} catch (Exception e) {
			LOG.error("Error in getNodeValue()", e);
			throw new ValidationException(e);
		}
		return val;
	}

	/**
	 * Double quotes become single quotes, so 'Enter "PAN"' becomes "Enter 'PAN'". A key with no
	 * message is returned unchanged as its own text.
	 */
	public static String getError(String key) {
		String val = APP_PROP.getProperty(key);
		if(val!=null){
			val = val.replaceAll("\"", "'");
		}
		return val == null ? key : val;
	}

	public static String getMandatoryFieldNames(String name, Node node)
			throws Exception {
		return ValidationCacher.getParamVal(name, "mandatoryFieldNames",
				"validateTable", node);
	}

	/**
	 * Creates a new instance through the no-arg constructor on every call. A key missing from
	 * validator.properties makes Class.forName fail.
	 */
	public static ValidatorInteface getValidator(String key) throws Exception {
		return ((ValidatorInteface) Class.forName(
				VALIDATORS_NAME_VAL.getProperty(key)).newInstance());
	}

	

	public static String getXPath(String key) {

		return XPATH_ITR.getProperty(key);
	}

	/**
	 * Finds the setter for name, ignoring case, and converts value according to the property
	 * type's name. Any failure, such as no such property or an unparsable number, is logged and
	 * the validator is left unchanged.
	 */
	public static void invokeMethod(ValidatorInteface validator, String name,
			String value) {
		try {
			PropertyDescriptor descriptor = PROPERTY_DESCRIPTOR_CACHE.get(validator.getClass()).get(name.toUpperCase());
			
					Method method = descriptor.getWriteMethod();
					String className = descriptor.getPropertyType().getName();
					// BigInteger is checked before the Integer/int branch because
					// "java.math.BigInteger" also contains "Integer".
					if (className.contains("BigDecimal")) {
						method.invoke(validator, new BigDecimal(value));
					} else if (className.contains("BigInteger")) {
						method.invoke(validator, new BigInteger(value));
					} else if (className.contains("Boolean") || className.equals("boolean")) {
						method.invoke(validator, Boolean.valueOf(value));
					} else if (className.contains("Integer")
							|| className.contains("int")) {
						method.invoke(validator, Integer.parseInt(value));
					} else if (className.contains("Long")
							|| className.contains("long")) {
						method.invoke(validator, Long.parseLong(value));

					} else if (className.contains("Double")
							|| className.contains("double")) {
						method.invoke(validator, Double.parseDouble(value));
					} else if (className.contains("Float")
							|| className.contains("float")) {
						method.invoke(validator, Float.parseFloat(value));
					} else {
						method.invoke(validator, value);
					}
		} catch (Exception e) {
			LOG.error("Error in invokeMethod()", e);
			LOG.error("no invoke method for name: " + name + "  " + validator
					+ "  ");
		}
	}

}
