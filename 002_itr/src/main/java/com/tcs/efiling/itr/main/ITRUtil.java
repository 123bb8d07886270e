/*
 * Converts between a form shown in a JavaFX WebEngine and an XML document, in both directions. To
 * generate, addToFieldNameValue copies the page's name/value pairs into FIELD_VALUE, and call()
 * runs generateXmlModified on a background thread. That method loads a sample XML, clones table
 * rows for indexed names, fills elements by their "name" attribute, strips those attributes and
 * writes the file to outputfilePath; deleteEmptyNodes then prunes it and it may be
 * schema-validated. To import, importXml walks an XML file into IMPORT_KEY_VAL_MAP, maps each path
 * to a form field through ValidationCacher.XPATH_TO_FIELD, collects IMPORT_HTML_FIELD_VALUE and
 * pushes each value into the page with the script function setValues. Most state lives in static
 * maps shared by every instance, so each flow clears its maps before refilling them.
 */
package com.tcs.efiling.itr.main;

import org.w3c.dom.html.HTMLTableElement;
import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.web.WebEngine;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLTextAreaElement;

/**
 * Extends Task so that call() runs off the JavaFX application thread; every dialog, progress bar
 * or script call it makes is posted back with Platform.runLater.
 */
public class ITRUtil extends Task<Void> {
	public static final Logger LOG = Logger.getLogger(ITRUtil.class);

	private Validator validator;

	/**
	 * Maps each form field name to its values in page order. A name that occurs several times
	 * keeps all of its values, and setNodeValues takes them from the front of the list.
	 */
	static Map<String, List<String>> FIELD_VALUE = new LinkedHashMap<String, List<String>>();

	MainController mainController;
	static String outputfilePath;
	String itrName, asstYear, ver, pan;
	final int barToBeUpdatedCount = 30;
	boolean schemaValidationFlag = false;
	boolean isSchemaFlag = false;
	/**
	 * Values are either a List<String> or a Map<String, String> keyed "index1,index2", depending
	 * on how many brackets the field name has, so the map is typed Object and the reads in
	 * iterateNode cast it.
	 */
	public static Map<String, Object> IMPORT_XML_MAP = new HashMap<String, Object>();
	public static Map<String, String> HTML_FIELD_MAP = new HashMap<String, String>();

	public static void main(String args[]) {
		try {
			System.out.println("Main starts");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears FIELD_VALUE and refills it from the array that getNameVals() returns in the page;
	 * each element carries name and value members. WebEngine must be used on the JavaFX
	 * application thread, so this has to run there and must finish before call() generates the
	 * XML.
	 */
	public synchronized void addToFieldNameValue(WebEngine itrEngine) {
		FIELD_VALUE.clear();
		long time1 = System.currentTimeMillis();
		JSObject jsObject = (JSObject) itrEngine.executeScript("getNameVals();");
		int len = (Integer) jsObject.getMember("length");

		for (int i = 0; i < len; i++) {
			JSObject entry = (JSObject) jsObject.getSlot(i);
			String name = entry.getMember("name").toString();
			String val = entry.getMember("value").toString();
			// A repeated name appends to its existing list. For example, two fields named "x"
			// holding "1" and "2" give x -> [1, 2].
			if (FIELD_VALUE.containsKey(name))
				FIELD_VALUE.get(name).add(val);
			else {
				List<String> list = new ArrayList<String>();
				list.add(val);
				FIELD_VALUE.put(name, list);
			}
		}
		long time2 = System.currentTimeMillis();
		LOG.debug("Time taken in addToFieldNameValue(): " + (time2 - time1));
	}

	static int count2 = 0;
	static int noset = 0;

	/**
	 * The order of the steps matters. Rows are cloned first so that the new elements carry names
	 * that values can match. Values are set while the "name" attributes still exist, because
	 * setNodeValues finds elements by them. The attributes are removed only after that, and then
	 * the file is written. tempList is cleared so that the rows recorded as expanded start empty
	 * for this run.
	 */
	public synchronized void generateXmlModified() throws Exception {
		tempList.clear();
		Document doc = ITRCacher.getDocument(ITRConfigUtil.getSampleXmlFile(itrName, asstYear,
				ver));
		addTableToDoc(doc);
		setNodeValues(doc);
		removeAttr(doc);
		wirteToFile(new File(outputfilePath), doc);

		// The dialogs are posted to the FX thread. A success message is shown only when
		// generateXmlFlag is false, because a generate run goes on in call() to schema validation.
		// saveDraft is reset so that the next save shows the normal message.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				if (!mainController.generateXmlFlag) {
					if (mainController.saveDraft) {
						mainController
								.generateErrorDialog(
										ITRConfigUtil
												.getConfigProperty("msg.xml.draft.saved.success"),
										false);

						mainController.saveDraft = false;
					} else {

						mainController.generateErrorDialog(
								ITRConfigUtil.getConfigProperty("msg.xml.saved.success"),
								false);
					}
				}

				// The save button is re-enabled whether or not a message was shown.
				mainController.saveFile.setDisable(false);
			}
		});
	}

	/**
	 * Only names containing "[" are table cells. Each one goes to addTableDoc, which returns at
	 * once for a row XPath that has already been expanded in this run.
	 */
	public void addTableToDoc(Document doc) {
		for (String fieldName : FIELD_VALUE.keySet()) {
			if (fieldName.indexOf("[") != -1) {
				addTableDoc(fieldName, doc);
			}
		}
	}

	/**
	 * Walks the tree depth-first and handles each element after its children. A named element
	 * takes the first value in its FIELD_VALUE list, and that value is removed unless it is the
	 * last one, which stays and is reused. For example, with [a, b] three elements of that name
	 * get a, b and b.
	 */
	public void setNodeValues(Node node) {
		String fieldName, val;
		List<String> valList;
		int nodeCount, len;
		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			nodeCount = nodeList.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node nodeTemp = nodeList.item(i);

				if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
					setNodeValues(nodeTemp);
				}
				// The child count is read again on each pass so that the loop bound follows the
				// live child list.
				nodeCount = nodeList.getLength();
			}
		}

		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			fieldName = element.getAttribute("name");
			// An element without a name attribute is structural and keeps its content.
			if (fieldName == null || fieldName.length() == 0)
				return;

			len = node.getChildNodes().getLength();

			valList = FIELD_VALUE.get(fieldName);
			val = null;
			if (valList != null && valList.size() > 0) {
				val = valList.get(0);
				if (valList.size() > 1)
					valList.remove(0);
			}
			// An empty or missing value leaves the template's text as it is.
			if (val != null && val.length() != 0) {
				// dd/MM/yyyy -> yyyy-MM-dd
				if (val.matches("^[0-9]{2}(/)[0-9]{2}(/)[0-9]{4}$")) {
					// Reorders by fixed positions: characters 6 onward, then 3 to 5, then 0 to 2.
					val = val.substring(6) + "-" + val.substring(3, 5) + "-" + val.substring(0, 2);
				}
				// A value is written only into an element with no children or one child. An
				// element with more children is a container and is never overwritten.
				if (len == 0)
					node.setTextContent(val);
				else if (len == 1) {
					node.setNodeValue(val);
					node.setTextContent(val);
				}

			}
		}

	}

	/**
	 * Maps an indexed field name to a concrete XPath. Every index is first set to [0] to look up
	 * the template XPath. Then, for each bracket in turn, the character after the matching '[' in
	 * the XPath is replaced by the field index plus one. Returns null when no template is known.
	 */
	public static String getXpathForTableCell(String name) {
		String xpath = null;

		String baseName = name.replaceAll("\\[[0-9]*\\]", "[0]");
		xpath = ValidationCacher.getXPath(baseName);

		if (xpath != null) {
			int count = name.split("\\[").length;

			int t1 = 0, t2 = 0, x1 = 0, x2 = 0;
			for (int i = 1; i < count; i++) {
				t1 = name.indexOf("[", t1 + 1);
				t2 = name.indexOf("]", t2 + 1);

				x1 = xpath.indexOf("[", x1 + 1);
				x2 = xpath.indexOf("[", x2 + 1);

				// XPath positions are 1-based, field indexes 0-based
				int val = Integer.parseInt(name.substring(t1 + 1, t2)) + 1;

				// Replaces exactly one character after the '['. For example, name "a[2].b[0]" with
				// template "/X/Y[1]/Z[1]/W" gives "/X/Y[3]/Z[1]/W" after the first pass, and the
				// second pass writes 1 into Z's bracket.
				xpath = xpath.substring(0, x1 + 1) + val
						+ xpath.substring(x1 + 2, xpath.length());
			}
		}
		return xpath;
	}

	public static void check() throws Exception {
	}

	/**
	 * Builds a slash path of local names (any prefix before ':' is dropped) from the nodeName
	 * passed in. It tags each element that has at most one child with name = the field mapped to
	 * that path in XPATH_TO_FIELD.
	 */
	public static void setFieldNameAttributes(Node node, String nodeName) {
		int nodeCount;

		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			nodeCount = nodeList.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node nodeTemp = nodeList.item(i);
				String name = nodeTemp.getNodeName();
				if (name.contains(":")) {
					name = name.substring(name.lastIndexOf(":") + 1);
				}
				if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
					setFieldNameAttributes(nodeTemp, nodeName + "/" + name);
				}
				nodeCount = nodeList.getLength();
			}
		}

		System.out.println("fieldName; " + node);
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			String fieldName = ValidationCacher.XPATH_TO_FIELD.get(nodeName);
			if (node.getChildNodes().getLength() == 1 || node.getChildNodes().getLength() == 0) {
				Element element = (Element) node;
				element.setAttribute("name", fieldName);
			}
		}

	}

	/**
	 * Incremented once for every node visited by iterateNodeImportXml and not reset in this class.
	 * Its values serve only as distinct ids for elements.
	 */
	static int nodeIndexCount = 0;

	/**
	 * Maps each slash path to a map from an element's comma-separated ancestor id path to its
	 * text, or to null for containers. The container entries matter, because
	 * putValuesToHTMLForTable counts rows through them. Entries of one path keep document order.
	 */
	public final static Map<String, Map<String, String>> IMPORT_KEY_VAL_MAP = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * Children are recorded before their parent. Each child's id path is its parent's path plus
	 * the counter value at the moment it is entered, so sibling elements get distinct last parts
	 * and all descendants share an element's prefix. For example, doc -> ",1" for the root
	 * element, then its children get ",1,2", ",1,3" and so on, depending on how many nodes earlier
	 * subtrees used.
	 */
	public static void iterateNodeImportXml(Node node, String nodeName, String indexPath) {
		int nodeCount;
		nodeIndexCount++;
		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			nodeCount = nodeList.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node nodeTemp = nodeList.item(i);
				String name = nodeTemp.getNodeName();
				if (name.contains(":")) {
					name = name.substring(name.lastIndexOf(":") + 1);
				}
				if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
					iterateNodeImportXml(nodeTemp, nodeName + "/" + name, indexPath + ","
							+ nodeIndexCount);
				}
				nodeCount = nodeList.getLength();
			}

		}

		String val = null;
		// Only elements with zero or one child carry a value; every other node is stored with
		// null.
		if (node.getNodeType() == Node.ELEMENT_NODE
				&& (node.getChildNodes().getLength() == 1 || node.getChildNodes().getLength() == 0)) {
			val = node.getTextContent();

			// yyyy-MM-dd -> dd/MM/yyyy
			if (val != null && val.matches("^[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}$")) {
				val = val.substring(8) + "/" + val.substring(5, 7) + "/" + val.substring(0, 4);
			}
		}

		if (IMPORT_KEY_VAL_MAP.containsKey(nodeName)) {
			IMPORT_KEY_VAL_MAP.get(nodeName).put(indexPath, val);
		} else {
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put(indexPath, val);
			IMPORT_KEY_VAL_MAP.put(nodeName, map);
		}

	}

	/**
	 * Maps a field name with its row indexes already resolved to its values in order.
	 * putValuesToHTML clears it and refills it on each import.
	 */
	public static Map<String, List<String>> IMPORT_HTML_FIELD_VALUE = new LinkedHashMap<String, List<String>>();

	/**
	 * For each imported path that maps to a field, an indexed field goes through
	 * putValuesToHTMLForTable, one occurrence becomes a one-element list, and several occurrences
	 * keep their values in document order. A failure on one key is logged and the loop continues.
	 * setValuesInForm runs last, so it must be on the FX thread.
	 */
	public static void putValuesToHTML(WebEngine itrEngine) {
		IMPORT_HTML_FIELD_VALUE.clear();
		Set<String> keySet = IMPORT_KEY_VAL_MAP.keySet();
		for (String key : keySet) {
			try {
				String htmlFieldName = ValidationCacher.XPATH_TO_FIELD.get(key);

				if (htmlFieldName != null) {
					Map<String, String> valMap = IMPORT_KEY_VAL_MAP.get(key);
					if (htmlFieldName.indexOf("[") != -1) {
						putValuesToHTMLForTable(key, itrEngine);
					} else if (valMap.size() == 1) {
						List<String> list = new ArrayList<String>();

						list.add(valMap.entrySet().iterator().next().getValue());
						IMPORT_HTML_FIELD_VALUE.put(htmlFieldName, list);

					} else if (valMap.size() > 1) {
						List<String> list = new ArrayList<String>();

						for (String keys : valMap.keySet()) {
							list.add(valMap.get(keys));
						}
						IMPORT_HTML_FIELD_VALUE.put(htmlFieldName, list);
					}
				}
			} catch (Exception e) {
				LOG.error("Error in putValuesToHTML in key:" + key);
				LOG.error("Error in putValuesToHTML: ", e);
			}
		}
		LOG.info("IMPORT_HTML_FIELD_VALUE: " + IMPORT_HTML_FIELD_VALUE);
		setValuesInForm(itrEngine);
	}

	public static void setValuesSingle(String htmlFieldName, String val, int index,
			WebEngine itrEngine) {

		try {
			// Percent-encodes the value and writes spaces as %20 rather than '+', so quotes cannot
			// break the single-quoted script literal. A blank value encodes to %20, so only an
			// empty string is skipped. A null value fails in encode and is only logged.
			val = URLEncoder.encode(val, "UTF-8").replaceAll("\\+", "%20");
			if (val.trim().length() != 0)
				itrEngine.executeScript("setValues('" + htmlFieldName + "','" + val + "','" + index
						+ "');");

		} catch (Exception e) {
			LOG.error("Error in setValuesSingle: " + htmlFieldName + " val:" + val + ", index:"
					+ index);
		}
	}

	/**
	 * For each occurrence of a table cell, each bracket in the field name is rewritten with the
	 * row's position among its sibling rows. For example, path "/Form/T/Row/Cell" with ids
	 * ",1,5,7,9" and field "T[0].Cell" has one level below the bracket. The row path is therefore
	 * "/Form/T/Row" with ids ",1,5,7", and if two Row entries come before it the result is
	 * "T[2].Cell".
	 */
	public static void putValuesToHTMLForTable(String key, WebEngine itrEngine) {
		String htmlFieldName = ValidationCacher.XPATH_TO_FIELD.get(key);

		Map<String, String> valMap = IMPORT_KEY_VAL_MAP.get(key);

		for (String valKey : valMap.keySet()) {

			String indexedFieldName = htmlFieldName;
			int indexOf = 0;
			LOG.debug("htmlFieldName before: " + htmlFieldName);
			String lastRowIndexKey = "";
			for (int i = 0; i < htmlFieldName.split("\\[").length - 1; i++) {

				// Found in the name as edited so far, since an index of two or more digits
				// written at an earlier bracket moves the later ones.
				indexOf = indexedFieldName.indexOf("[", indexOf + 1);
				// Counts the '.'-separated parts after this bracket, which is how many path
				// segments lie below the row element. The field name's dots have to line up with
				// the XML depth for this to hold.
				int levelsBelowRow = indexedFieldName.substring(indexOf).split("\\.").length - 1;

				String[] keyParts = key.split("/");
				String[] indexParts = valKey.split(",");

				String rowKey = "/", rowIndexKey = ",";
				int rowKeyPartCount = keyParts.length - levelsBelowRow;

				// The key and the id path are split the same way, so part j of both refers to the
				// same ancestor. Index 0 is the empty part before the leading separator.
				for (int j = 1; j < rowKeyPartCount; j++) {
					rowKey = rowKey + keyParts[j];
					rowIndexKey = rowIndexKey + indexParts[j];

					if (j != rowKeyPartCount - 1) {
						rowKey = rowKey + "/";
						rowIndexKey = rowIndexKey + ",";
					}
				}
				// Relies on the container entries that iterateNodeImportXml stores for every
				// element, including row elements that have no text.
				Map<String, String> rowEntries = IMPORT_KEY_VAL_MAP.get(rowKey);

				int count = 0;
				for (String entryKey : rowEntries.keySet()) {
					LOG.debug("tempKey: " + entryKey + ": tempIndex:" + rowIndexKey + ":count" + count);
					if (rowIndexKey.equals(entryKey)) {
						break;

					} else if (i == 0) {
						count++;

					} else if (entryKey.contains(lastRowIndexKey)) {
						count++;
					}
				}

				// Everything from the closing bracket onward is kept, so template digits of any
				// length are replaced.
				indexedFieldName = indexedFieldName.substring(0, indexOf + 1) + Integer.toString(count)
						+ indexedFieldName.substring(indexedFieldName.indexOf("]", indexOf));
				lastRowIndexKey = rowIndexKey;
			}
			LOG.debug("htmlFieldName after: " + indexedFieldName);

			// Occurrences that resolve to the same indexed name collect in one list, in encounter
			// order.
			if (IMPORT_HTML_FIELD_VALUE.containsKey(indexedFieldName)) {
				List<String> list = IMPORT_HTML_FIELD_VALUE.get(indexedFieldName);
				list.add(valMap.get(valKey));
			} else {
				List<String> list = new ArrayList<String>();
				list.add(valMap.get(valKey));
				IMPORT_HTML_FIELD_VALUE.put(indexedFieldName, list);
			}
		}

	}

	/**
	 * Each value is sent with its position in the list as the index. A single value goes out as
	 * index 0.
	 */
	public static void setValuesInForm(WebEngine itrEngine) {
		for (String key : IMPORT_HTML_FIELD_VALUE.keySet()) {
			List<String> valList = IMPORT_HTML_FIELD_VALUE.get(key);

			if (valList.size() == 1) {
				setValuesSingle(key, valList.get(0), 0, itrEngine);
			} else {
				for (int i = 0; i < valList.size(); i++) {
					String val = valList.get(i);
					setValuesSingle(key, val, i, itrEngine);
				}
			}
		}
	}

	private static Map<String, Integer> tableNodes = new HashMap<String, Integer>();
	/**
	 * Maps a table name to a per-field counter used by iterateNode. importXml clears it before
	 * each walk.
	 */
	private static Map<String, Map<String, Integer>> currentNode = new HashMap<String, Map<String, Integer>>();

	static int index2 = 0;

	/**
	 * Walks children first and then stores each element that has exactly one child and non-blank
	 * text under its slash path. A field with at most one bracket appends to a list. A field with
	 * two or more brackets goes into a map keyed "index1,index2", where index1 is a value read
	 * from the table's counter map and index2 is how many entries already start with index1.
	 */
	public static void iterateNode(Node node, String nodeName) throws Exception {
		int nodeCount;
		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			nodeCount = nodeList.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node nodeTemp = nodeList.item(i);
				String name = nodeTemp.getNodeName();
				if (name.contains(":")) {
					name = name.substring(name.lastIndexOf(":") + 1);
				}
				if (nodeTemp.getNodeType() != Node.TEXT_NODE)
					iterateNode(nodeTemp, nodeName + "/" + name);
				nodeCount = nodeList.getLength();
			}
		}

		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			NodeList nodeList = node.getChildNodes();

			nodeCount = nodeList.getLength();

			String val = null;
			if (nodeCount == 1) {
				val = node.getTextContent();

				if (val != null && val.trim().length() != 0) {
					List<String> list = null;
					if (val.contains("'")) {
						val = val.replaceAll("'", "'");
					}
					String tempFieldName = getMultipleTableFieldName(nodeName);
					String[] nameParts = null;
					if (tempFieldName != null && tempFieldName.length() != 0)
						nameParts = tempFieldName.split("\\[");

					String tableName = "";

					// The first sighting of a table starts its field counter at 0. Later sightings
					// of a field already in the map increase it by one.
					if (nameParts != null && nameParts.length > 1) {
						tableName = tempFieldName.substring(0, tempFieldName.indexOf("["));
						if (currentNode.containsKey(tableName)) {
							if (currentNode.get(tableName).containsKey(tempFieldName)) {

								currentNode.get(tableName).put(tempFieldName,
										currentNode.get(tableName).get(tempFieldName) + 1);
							}
						} else {
							Map<String, Integer> tempMap = new HashMap<String, Integer>();
							tempMap.put(tempFieldName, 0);
							currentNode.put(tableName, tempMap);
						}
					}
					if (!IMPORT_XML_MAP.containsKey(nodeName)
							&& (nameParts == null || nameParts.length <= 2)) {
						list = new ArrayList<String>();
						list.add(val);
						IMPORT_XML_MAP.put(nodeName, list);
					} else if (nameParts != null && nameParts.length > 2) {
						Map<String, String> tempMap = (Map<String, String>) IMPORT_XML_MAP
								.get(nodeName);
						int index1 = currentNode.get(tableName).values().iterator().next();
						if (tempMap == null) {

							tempMap = new LinkedHashMap<String, String>();
							IMPORT_XML_MAP.put(nodeName, tempMap);
							index2 = 0;
						} else {
							Set<String> indexKeys = tempMap.keySet();
							index2 = 0;
							for (String indexKey : indexKeys) {
								String firstInd = indexKey.split(",")[0];
								if (firstInd.equals(index1 + ""))
									index2++;
							}
						}
						tempMap.put(index1 + "," + index2, val);
						System.out.println("index1: " + index1 + "index2: " + index2 + "tempMap"
								+ tempMap);
					} else {
						list = (List<String>) IMPORT_XML_MAP.get(nodeName);
						list.add(val);
					}
				}
			}
		}
	}

	/**
	 * Returns the field name mapped to a slash path, or null when the path has no mapping.
	 */
	public static String getMultipleTableFieldName(String name) {

		return ValidationCacher.XPATH_TO_FIELD.get(name);
	}

	/**
	 * Clears the walk state before parsing, so values from an earlier import cannot mix in. The
	 * walk starts with empty path and id prefixes, which is why every key begins with "/" or ",".
	 * Any exception is logged, and the form may be left partly filled. It must run on the FX
	 * thread because it executes page scripts.
	 */
	public void importXml(WebEngine itrEngine, String importFile) {
		long time1 = System.currentTimeMillis();
		try {
			Document doc = ITRCacher.getDocument(importFile);
			currentNode.clear();
			IMPORT_KEY_VAL_MAP.clear();
			iterateNodeImportXml(doc, "", "");
			LOG.debug("IMPORT_KEY_VAL_MAP: " + IMPORT_KEY_VAL_MAP);
			putValuesToHTML(itrEngine);
		} catch (Exception e) {
			LOG.error("Error in importXml()", e);
		}
		long time2 = System.currentTimeMillis();

		LOG.info("time taken in importxml function: " + (time2 - time1));
	}

	/**
	 * Fills the input, select and textarea elements inside one table from doc, in that order of
	 * tag type.
	 */
	public void setHtmlElements(HTMLTableElement tableElements, Document doc)
			throws Exception {
		NodeList inputList = tableElements.getElementsByTagName("input");
		setNode(inputList, doc);

		NodeList selectList = tableElements.getElementsByTagName("select");
		setNode(selectList, doc);

		NodeList textAreaList = tableElements.getElementsByTagName("textarea");

		setNode(textAreaList, doc);
	}

	/**
	 * For each element that has a name attribute, the name is turned into an XPath, the first
	 * matching node's text is read, yyyy-MM-dd is converted to dd/MM/yyyy, and the value is set
	 * according to the element type. Elements without a name, an XPath or a match are skipped.
	 */
	public void setNode(NodeList nodes, Document doc) throws Exception {
		int count = nodes.getLength();

		for (int i = 0; i < count; i++) {
			Node item = nodes.item(i);

			Node attr = item.getAttributes().getNamedItem("name");
			if (attr == null)
				continue;
			String name = attr.getNodeValue();
			String xpathString = getXpathForTableCell(name);
			if (xpathString == null)
				continue;

			NodeList nodeList = (NodeList) ITRCacher.xpath.evaluate(xpathString, doc,
					XPathConstants.NODESET);

			if (nodeList == null || nodeList.getLength() == 0)
				continue;

			String val = nodeList.item(0).getTextContent();
			if (val.matches("^[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}$")) {
				val = val.substring(8) + "/" + val.substring(5, 7) + "/" + val.substring(0, 4);
			}

			if (item instanceof HTMLInputElement) {
				HTMLInputElement inputElement = (HTMLInputElement) item;
				inputElement.setValue(val);
			} else if (item instanceof HTMLSelectElement) {
				HTMLSelectElement inputElement = (HTMLSelectElement) item;
				inputElement.setValue(val);
			} else if (item instanceof HTMLTextAreaElement) {
				HTMLTextAreaElement inputElement = (HTMLTextAreaElement) item;
				inputElement.setValue(val);
			}
		}
	}

	/**
	 * Serialises the whole document to the file with indentation turned on.
	 */
	public static void wirteToFile(File outputFile, Document doc) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StreamResult result = new StreamResult(outputFile);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
	}

	/**
	 * Same as wirteToFile but without the indent property.
	 */
	public static void writeHtmlToFile(File outputFile, Document doc) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StreamResult result = new StreamResult(outputFile);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
	}

	public static InputStream getResourceURL(String path) {
		// Class.getResourceAsStream resolves a path without a leading '/' against this class's
		// package and returns null when nothing is found.
		return ITRUtil.class.getResourceAsStream(path);

	}

	public Validator getValidator() {
		return validator;
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss");

	// XPaths

	public String getITRName() {

		// Reads from ITRCacher.document, not from the itrName field. When the ITRForm lookup gives
		// an empty string, the ITRCorForm element is tried. Null is returned only if evaluation
		// throws.
		String itrName = null;
		try {
			itrName = (String) ITRCacher.xpath.evaluate("//ITRForm:FormName", ITRCacher.document,
					XPathConstants.STRING);
			if (itrName == null || itrName.length() == 0) {
				itrName = (String) ITRCacher.xpath.evaluate("//ITRCorForm:FormName",
						ITRCacher.document, XPathConstants.STRING);
			}
		} catch (Exception e) {
			LOG.error("Error in getITRName()", e);
		}
		return itrName;
	}

	public String getAsstYear() {

		String asstYear = null;
		try {
			asstYear = (String) ITRCacher.xpath.evaluate("//ITRForm:AssessmentYear",
					ITRCacher.document, XPathConstants.STRING);
			if ((asstYear == null || (asstYear != null && asstYear.length() == 0))) {
				asstYear = (String) ITRCacher.xpath.evaluate("//ITRCorForm:AssessmentYear",
						ITRCacher.document, XPathConstants.STRING);
			}

			// Appends a dash and the last two digits of the next number; for example, 1234 gives
			// "1234-35". A non-numeric value throws, and the method then returns null.
			asstYear = (asstYear + "-" + ((Integer.parseInt(asstYear) + 1) + "").substring(2));
		} catch (Exception e) {
			LOG.error("Error in getAsstYear()", e);
			asstYear = null;
		}
		return asstYear;
	}

	/**
	 * Uses the same two-prefix fallback as getITRName, with emptiness checked by
	 * ValidationUtil.isStringEmpty.
	 */
	public static String getPAN() {
		String value = null;
		try {
			value = (String) ITRCacher.xpath.evaluate("//ITRForm:PAN", ITRCacher.document,
					XPathConstants.STRING);
			if (ValidationUtil.isStringEmpty(value)) {
				value = (String) ITRCacher.xpath.evaluate("//ITRCorForm:PAN", ITRCacher.document,
						XPathConstants.STRING);
			}
		} catch (Exception e) {
			LOG.error("Error in getPAN", e);
		}
		return value;
	}

	public static String getVerificationPAN() {
		String value = null;
		try {
			value = (String) ITRCacher.xpath.evaluate("//ITRForm:AssesseeVerPAN",
					ITRCacher.document, XPathConstants.STRING);
			if (ValidationUtil.isStringEmpty(value)) {
				value = (String) ITRCacher.xpath.evaluate("//ITRCorForm:AssesseeVerPAN",
						ITRCacher.document, XPathConstants.STRING);
			}
		} catch (Exception e) {
			LOG.error("Error in getVerificationPAN", e);
		}
		return value;
	}

	/**
	 * Falls back to DateOFFormOrIncorp under ITRCorForm. It then reorders a yyyy-MM-dd value by
	 * character positions. A value shorter than ten characters makes substring throw, so the raw
	 * value is returned unchanged; for example, "" stays "".
	 */
	public static String getDOB() {
		String value = null;
		try {
			value = (String) ITRCacher.xpath.evaluate("//ITRForm:DOB", ITRCacher.document,
					XPathConstants.STRING);
			if (ValidationUtil.isStringEmpty(value)) {
				value = (String) ITRCacher.xpath.evaluate("//ITRCorForm:DateOFFormOrIncorp",
						ITRCacher.document, XPathConstants.STRING);
			}
			value = value.substring(8) + "/" + value.substring(5, 7) + "/" + value.substring(0, 4);
		} catch (Exception e) {
			LOG.error("Error in getDOB", e);
		}
		return value;
	}

	/**
	 * Row XPaths already expanded in the current generate run, shared by addTableDoc and
	 * modifyXmlDoc.
	 */
	public static List<String> tempList = new ArrayList<String>();
	List<String> schemaError;
	boolean generateXmlFlag;
	/**
	 * Counters that deleteZeroNodes updates and deleteZeroNodesMain resets before each candidate
	 * node.
	 */
	static int nodeValZeroCount, nodeValNonZeroCount;

	/**
	 * Starting from a cell name, only its last index is increased, and rows are added for as long
	 * as FIELD_VALUE holds the next name. For example, "T[0].c" with T[1].c and T[2].c present
	 * clones rows for both and stops at T[3].c. Other columns of rows already cloned find their
	 * XPath present and stop at once.
	 */
	public static void addTableDoc(String name, Document doc) {
		String xpathStr = getXpathForTableCell(name);
		if (xpathStr == null)
			return;

		// The row XPath ends at the last ']', which identifies one row, for example "/X/Y[3]".
		String rowXpath = xpathStr.substring(0, xpathStr.lastIndexOf("]") + 1);
		if (tempList.contains(rowXpath)) {
			return;
		}

		int index = Integer.parseInt(name.substring(name.lastIndexOf("[") + 1, name
				.lastIndexOf("]")));
		while (true) {
			index++;
			name = name.substring(0, name.lastIndexOf('[') + 1) + index
					+ name.substring(name.lastIndexOf(']'));
			// if key is not present in FIELD_VALUE
			if (!FIELD_VALUE.containsKey(name)) {
				break;
			}
			modifyXmlDoc(name, doc);
		}

	}

	/**
	 * Records the row XPath and returns if the cell already exists. Otherwise it deep-clones the
	 * first row, clears and renumbers its names, and inserts the clone after the last existing
	 * row. For example, "/X/Y[3]/c" selects all rows with "/X/Y". When no row exists, item(-1) is
	 * null and the resulting exception is logged.
	 */
	public static void modifyXmlDoc(String name, Document doc) {
		try {
			String xpathStr = getXpathForTableCell(name);

			NodeList currList = (NodeList) ITRCacher.xpath.evaluate(xpathStr, doc,
					XPathConstants.NODESET);

			LOG.info("modifyXmlDoc starts  name: " + name + ",xpathStr:" + xpathStr
					+ ",currList length:" + currList);
			String rowXpath = xpathStr.substring(0, xpathStr.lastIndexOf("]") + 1);
			tempList.add(rowXpath);
			// if currList length != 0 stop
			if (currList.getLength() != 0)
				return;

			String rowsXpath = xpathStr.substring(0, xpathStr.lastIndexOf("["));
			// if currList length == zero create
			// and insert previous child
			NodeList nodeList = (NodeList) ITRCacher.xpath.evaluate(rowsXpath, doc,
					XPathConstants.NODESET);
			int nodeLength = nodeList.getLength();
			Node nextSib = nodeList.item(nodeLength - 1).getNextSibling();

			Node zeroNode = nodeList.item(0);
			Node n = zeroNode.cloneNode(true);
			changeNodeAttr(n, name);

			// Inserting before the last row's next sibling keeps the new row after the existing
			// ones; appendChild covers the case where the last row has no next sibling.
			if (nextSib != null) {
				zeroNode.getParentNode().insertBefore(n, nextSib);
			} else {
				zeroNode.getParentNode().appendChild(n);
			}
		} catch (Exception e) {
			LOG.error("Error in modifyXmlDoc()", e);
			LOG.error("Exception modify xmldoc : " + name);

		}

	}

	/**
	 * Walks the cloned row, clears the value of every named element and rewrites each name's
	 * indexes from indexAttr through getAttr.
	 */
	public static void changeNodeAttr(Node node, String indexAttr) {
		int nodeCount, len;
		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			nodeCount = nodeList.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node nodeTemp = nodeList.item(i);
				if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
					changeNodeAttr(nodeTemp, indexAttr);
				}
				nodeCount = nodeList.getLength();
			}
		}

		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			len = node.getChildNodes().getLength();
			String attr = element.getAttribute("name");
			if (attr != null && attr.length() != 0) {
				if (len == 0) {
					node.setTextContent("");
				} else if (len == 1) {
					// The value is the text child's; an element's own node value is always null.
					node.getFirstChild().setNodeValue("");
				}

				element.setAttribute("name", getAttr(attr, indexAttr));
			}
		}
	}

	/**
	 * Collects the numbers inside the brackets of actAttr in order and writes them into the
	 * brackets of currAttr one by one, using 0 once they run out. For example, current
	 * "T[0].R[0].c" with actual "T[4].c" gives "T[4].R[0].c".
	 */
	public static String getAttr(String currAttr, String actAttr) {
		LOG.debug("getAttr starts with defaultAttr:" + currAttr + ",actAttr:" + actAttr);
		String actAttrArr[] = actAttr.split("\\[");

		List<Integer> indexList = new ArrayList<Integer>();

		for (String val : actAttrArr) {
			int indexOfRB = val.indexOf("]");
			if (indexOfRB != -1)
				indexList.add(Integer.parseInt(val.substring(0, indexOfRB)));
		}
		LOG.debug("indexList:" + indexList);
		String currAttrArr[] = currAttr.split("\\[");

		String retStr = "";
		int actIndex = 0;
		int size = indexList.size();
		int brIndex, count = 0;
		String part;
		for (int i = 0; i < currAttrArr.length; i++) {
			part = currAttrArr[i];
			brIndex = part.indexOf("]");
			if (count < size)
				actIndex = indexList.get(count);
			else
				actIndex = 0;
			if (brIndex != -1) {
				part = "[" + actIndex + "]" + part.substring(brIndex + 1);
				count++;
			}
			retStr = retStr + part;
		}
		LOG.debug("getAttr ends with retStr:" + retStr);
		return retStr;
	}

	/**
	 * FIELD_VALUE must already be filled. The bar is set to indeterminate, the XML is generated
	 * and pruned, and when generateXmlFlag is set the file is schema-validated and the errors are
	 * added to the error page. The final progress update is posted whether or not an exception
	 * occurred.
	 */
	@Override
	protected Void call() {
		long time1 = 0, time2 = 0;
		try {
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					mainController.getVaidationBar().setProgress(-1.0);

				}
			});

			time1 = System.currentTimeMillis();
			generateXmlModified();
			LOG.info("outputfilePath" + outputfilePath + ",generateXmlFlag: " + generateXmlFlag);

			// Zero-valued groups are always pruned; full empty-node removal and the configured tag
			// deletion happen only for a generate run.
			deleteEmptyNodes(generateXmlFlag);
			if (generateXmlFlag) {
				schemaError = ITRCacher.schemeValidate(outputfilePath, itrName, asstYear, ver);
				for (String s : schemaError)
					LOG.warn(s);
				LOG.info("done with schema error; " + schemaError.size());
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						MainController.generateXmlFile = new File(outputfilePath);
						for (int i = 0; i < schemaError.size(); i++) {
							String error = schemaError.get(i);
							try {
								// Double quotes become single quotes so that the text fits inside
								// the double-quoted script argument. Each error gets the id
								// "schema.error" followed by its position.
								error = error.replaceAll("\"", "'");
								mainController.formITRErrEngine.executeScript("addErrors('"
										+ "schema.error" + i + "',\"" + error + "\");");
							} catch (Exception e) {
								LOG.error("Error in call() ", e);
								LOG.error("addint schemaError error: " + i + " " + error);
							}
						}
						// The flag is reset before the dialog opens, so a later generation does
						// not reopen it.
						if (mainController.submitItrFlag) {
							mainController.submitItrFlag = false;
							mainController.getVaidationBar().setProgress(1.0);
							mainController.OpenSubmitDialog();
						}
					}
				});
			}
		} catch (Exception e) {
			LOG.error("error in call", e);
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					mainController.generateErrorDialog(
							ITRConfigUtil.getConfigProperty("itr.xml.generate.error"), true);

				}
			});
		}
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				mainController.getVaidationBar().setProgress(1.0);

			}
		});

		time2 = System.currentTimeMillis();
		LOG.info("Time taken to generate: " + (time2 - time1));
		return null;

	}

	/**
	 * Re-reads the written file, prunes it and writes it back. When the file does not exist it
	 * does nothing, and errors are only logged.
	 */
	public static void deleteEmptyNodes(boolean flag) {
		try {
			File outPutFile = new File(outputfilePath);
			if (outPutFile.exists()) {
				Document doc = ITRCacher.getDocument(outPutFile.getAbsolutePath());
				deleteZeroNodesMain(doc);
				if (flag) {
					deleteNodes(doc);
					deleteNodeGenerateXml(doc);
				}
				wirteToFile(outPutFile, doc);
			}
		} catch (Exception e) {
			LOG.error("Error in deleteEmptyNodes()", e);
		}
	}

	/**
	 * getElementsByTagNameNS with "*" matches the local name in any namespace. The list is live,
	 * so the loop removes the last match and reads the length again until none remain, which also
	 * covers nested matches.
	 */
	public static void deleteNodeGenerateXml(Document doc) {

		if (!ITRConfigUtil.DELETE_NODE_GENERATE_XML.isEmpty()) {
			NodeList nodeList;
			Node deleteNode;
			int nodeLength;
			for (String node : ITRConfigUtil.DELETE_NODE_GENERATE_XML) {
				nodeList = doc.getElementsByTagNameNS("*", node);
				nodeLength = nodeList.getLength();
				while (nodeLength != 0) {
					deleteNode = nodeList.item(nodeLength - 1);
					deleteNode.getParentNode().removeChild(deleteNode);
					nodeLength = nodeList.getLength();
				}
			}
		}
	}

	/**
	 * Keys containing "-" are skipped. For every node matched by a value's XPath, its leaf values
	 * are counted, and the node is removed when every counted leaf is empty, "0" or "0.0". A node
	 * with no counted leaves has 0 == 0 and is removed too. For example, leaves "0", "" and "12"
	 * give 3 counted and 2 zero, so the node is kept.
	 */
	public static void deleteZeroNodesMain(Document doc) {
		Set<String> keySet = ValidationCacher.DELETE_ZERO_NODES.keySet();
		NodeList nodes;
		String val = null;
		Node node;
		int nodeLength;
		for (String key : keySet) {
			if (key.contains("-"))
				continue;
			try {
				val = ValidationCacher.DELETE_ZERO_NODES.get(key);
				nodes = (NodeList) ITRCacher.xpath.evaluate(val, doc, XPathConstants.NODESET);
				nodeLength = nodes.getLength();

				if (nodeLength == 0)
					continue;
				for (int i = 0; i < nodeLength; i++) {
					node = nodes.item(i);
					nodeValZeroCount = 0;
					nodeValNonZeroCount = 0;
					deleteZeroNodes(node);

					// remove the node when all of its leaf values are empty or zero
					if (nodeValZeroCount == nodeValNonZeroCount)
						node.getParentNode().removeChild(node);
				}

			} catch (Exception e) {
				LOG.error("Error in deleteZeroNodesMain()", e);
				LOG.error("Not able to delete node: " + val);
			}
		}
	}

	/**
	 * Works children first, so a container whose descendants were all removed as blank then has
	 * blank text itself and is removed as well. The name attribute is stripped along the way.
	 */
	public static void deleteNodes(Node node) {
		String val;
		int nodeCount;
		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			nodeCount = nodeList.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node nodeTemp = nodeList.item(i);
				if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
					deleteNodes(nodeTemp);
				}
				// A child removes itself from this list during recursion, so the length is read
				// again to keep item(i) inside the list.
				nodeCount = nodeList.getLength();
			}

		}

		if (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				if (element.getAttribute("name") != null)
					element.removeAttribute("name");
			}
			if (node.getParentNode() != null) {
				val = node.getTextContent().trim();
				if (val.trim().length() == 0)
					node.getParentNode().removeChild(node);
			}
		}
	}

	/**
	 * Strips every name attribute from the tree. It runs after setNodeValues, which still needs
	 * them.
	 */
	public static void removeAttr(Node node) {
		int nodeCount;
		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			nodeCount = nodeList.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node nodeTemp = nodeList.item(i);
				if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
					removeAttr(nodeTemp);
				}
				nodeCount = nodeList.getLength();
			}
		}

		if (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				if (element.getAttribute("name") != null)
					element.removeAttribute("name");
			}
		}
	}

	/**
	 * Only counts and never removes anything. Each element with exactly one child adds to the
	 * non-zero counter, unless its local name equals one of the DELETE_ZERO_NODES values, and also
	 * adds to the zero counter when its trimmed text is empty, "0" or "0.0".
	 */
	public static void deleteZeroNodes(Node node) {
		String val;
		int nodeCount;
		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			nodeCount = nodeList.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node nodeTemp = nodeList.item(i);
				if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
					deleteZeroNodes(nodeTemp);
				}
				nodeCount = nodeList.getLength();

			}

		}

		if (node != null) {
			if (node.getParentNode() != null) {
				val = node.getTextContent().trim();

				if (node.getNodeType() == Node.ELEMENT_NODE
						&& node.getChildNodes().getLength() == 1) {
					String name = node.getNodeName();
					if (name.contains(":")) {
						name = name.substring(name.lastIndexOf(":") + 1);
					}

					if (!ValidationCacher.DELETE_ZERO_NODES.containsValue(name)) {
						nodeValNonZeroCount++;
						if (val.length() == 0 || val.equals("0") || val.equals("0.0")) {
							nodeValZeroCount++;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when a connection to the configured URL opens within the 10-second connect
	 * timeout. Any IOException is logged and gives false.
	 */
	public static boolean isConnected() {
		boolean connected = false;
		try {
			URL url = new URL(ITRConfigUtil.getConfigProperty("connection.check.url"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			conn.disconnect();
			connected = true;
		} catch (IOException ex) {
			LOG.error("Failed to connect. {} ", ex);
		}
		return connected;
	}

	public static String getOutputfilePath() {
		return outputfilePath;
	}

	public static void setOutputfilePath(String outputfilePath) {
		ITRUtil.outputfilePath = outputfilePath;
	}

	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public boolean isSchemaValidationFlag() {
		return schemaValidationFlag;
	}

	public void setSchemaValidationFlag(boolean schemaValidationFlag) {
		this.schemaValidationFlag = schemaValidationFlag;
	}

	public String getItrName() {
		return itrName;
	}

	public void setItrName(String itrName) {
		this.itrName = itrName;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public boolean isIsSchemaFlag() {
		return isSchemaFlag;
	}

	public void setIsSchemaFlag(boolean isSchemaFlag) {
		this.isSchemaFlag = isSchemaFlag;
	}

	public void setAsstYear(String asstYear) {
		this.asstYear = asstYear;
	}

	public boolean isGenerateXmlFlag() {
		return generateXmlFlag;
	}

	public void setGenerateXmlFlag(boolean generateXmlFlag) {
		this.generateXmlFlag = generateXmlFlag;
	}

	/**
	 * Uses the same normalisation as getXpathForTableCell; for example, "T[3].R[12].c" becomes
	 * "T[0].R[0].c".
	 */
	public String getBaseFieldName(String name) {
		return name.replaceAll("\\[[0-9]*\\]", "[0]");
	}

	public void setPan(String pan) {
		this.pan = pan;
	}
}
