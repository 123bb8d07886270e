package com.tcs.efiling.plugins.csv;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.main.FormCacher;
import com.tcs.efiling.form.main.FormUtil;
import com.tcs.efiling.form.main.MainController;
import com.tcs.efiling.form.main.PreviewUtil;
import com.tcs.efiling.form.main.ValidationCacher;
import com.tcs.efiling.form.validation.main.ValidationUtil;
import com.tcs.efiling.form.validators.TableValidator;
import com.tcs.efiling.plugins.Plugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.stage.FileChooser;

import javax.xml.xpath.XPathConstants;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Plugin registered as CSV_PLUGIN_3CB_OTHERS. The accepted rows of each table are kept as a temp
 * file in tempImportedFiles, keyed by table id; GET_FIELDS later writes that file into the form
 * XML. All state is static, so every instance shares it.
 */
public class CSVPluginOtherTables implements Plugin {

	
	private static  FileChooser fileChooser;
	public static final String ID = "CSV_PLUGIN_3CB_OTHERS";
	private static Map<String,File> tempImportedFiles = new HashMap<String,File>();
	private static Map<String, List<String[]>> tableValueMatrix = new HashMap<String, List<String[]>>();

	public String getId() {
		return CSVPluginOtherTables.ID;
	}

	public void init() {

	}

	/**
	 * GET_DATA always returns null here because the boolean from importCSVDataToTable is dropped.
	 * Unknown action types also return null.
	 */
	public Object invoke(String actionType, JSObject args) {

		if(("GET_DATA").equals(actionType)){ //from Import CSV button
			importCSVDataToTable(args, actionType);
		}
		else if(("PT21BIA_FILL_DATA").equals(actionType)){ //from popup on pt21bia table
			return fillToTable(args, actionType);
		}
		else if(("GET_FIELDS").equals(actionType)){ //from Fill data click
			return getFieldsFromFile(args);
		}
		else if(("SAVE_CSV").equals(actionType)){ //from Save CSV click
			return saveFieldsInFile(args);
		}
		else if(("VIEW_INSTRUCTIONS").equals(actionType)){//on View CSV Instruction click
			return displayCSVInstructions(args);
		}
		else if(("DELETE_ROW").equals(actionType)){//on delete row click
			return deleteCSVFile(args);
		}
		return null;
	}
	
	
	/**
	 * Event: Invoked when user clicks on "Import CSV" button for PT18 and PT21bia table.
	 * 1. Lets the user choose a CSV file.
	 * 2. This method invokes importDataToTable method, which performs CSV imports and validations on data.
	 * 3. Passes the imported rows or the error to the web page.
	 * @param args table id and table prefix
	 * @param actionType
	 * @return boolean flag indicating success status of operation
	 */
	private boolean importCSVDataToTable(JSObject args, String actionType) {
		// Slot 0 must be the table id and slot 1 the table prefix, both strings.
		int len = (int) args.getMember("length");
		String[] strArgs = new String[len];
		for (int i = 0; i < len; i++) {
			strArgs[i] = (String) args.getSlot(i);
		}

		initFileChooser(".csv");
		File file = fileChooser.showOpenDialog(null);
		if(file == null){ //cancelled
			return false;
		}
		
		Map<String,String> result = importDataToTable(strArgs[0], strArgs[1], file);             //return values map
		if(result.get("error") == null) {             //check for errors occured
			MainController.itrEngine.executeScript("setCSVImportValues('" + strArgs[0] + "'," + result.get("lineNo") + ",'" + escapeJs(result.get("html")) + "','importCsv');");
		}
		else {
			MainController.itrEngine.executeScript("showErrorMessage(\"" + escapeJs(result.get("error"))+"\");");
			return false;
		}
		return true;
	}
	
	
	/**
	 * Performs the import for importCSVDataToTable method.
	 * Steps:
	 * 1. Read data from the CSV file (skipping the header line), then validates.
	 * 2. It returns HashMap having lineNo, error, and html as keys
	 * 
	 * @param tableId ID of table grid
	 * @param tablePrefix prefix of table to read from  xml
	 * @param file CSV file to read from
	 * @return HashMap multiple values map
	 */
	private Map<String,String> importDataToTable(String tableId, String tablePrefix, File file) {
		int lineNo = 0; //line no
		Map<String,String> map = new HashMap<String,String>();  //return values map
		
		try {
			// A new temp file is made per import. It is recorded only when validation passes, so a
			// failed import leaves the table's previous file in place.
			File tmpFile = File.createTempFile("ITD", tableId);
			try (BufferedReader br = new BufferedReader(new FileReader(file));
					BufferedWriter bw = new BufferedWriter(new FileWriter(tmpFile))) {
				StringBuilder html = new StringBuilder();
				String error = null;
			
				//set validator
				CSVTableValidator csvTableValidator = new CSVTableValidator(tableId, tablePrefix);
				// Mandatory settings come from the first validator registered for the prefix; that
				// validator must be a TableValidator.
				TableValidator tableValidator = (TableValidator) ValidationCacher.VALIDATION_MAP.get(tablePrefix).get(0).getValidator();
				csvTableValidator.setMandatoryFieldNames(tableValidator.getMandatoryFieldNames());
				csvTableValidator.setNotMadateFields(tableValidator.getNotMadateFields());
				csvTableValidator.setTableMandatory(tableValidator.getTableMandatory());
			
				boolean first=true;
				List<String> values;
				// The first line is a header and is discarded. An empty or header-only file gives
				// lineNo 0, no rows and no error.
				String line = br.readLine();
				if(line != null){
					while((line = br.readLine()) != null){
						// Values are upper-cased before validation. The same upper-cased line is
						// written to the temp file.
						values = CSVPlugin.splitSimpleCSV(line.toUpperCase());        //split by commas
						error = csvTableValidator.validate(values);      //validate the fields with columns from config file
						lineNo++;
						if (error != null){
							// lineNo counts data rows only; +1 adds the header back so the message
							// names the file line. For example, a failing third data row is reported
							// as line 4.
							error = "Error at line no. "+(lineNo+1)+": " + error;
							break;
						}
						html.append("<tr style=\"display:none\"></tr>");
						html.append("<tr><td>"+lineNo+"</td>");
						for(String val : values){
							html.append("<td>"+escapeHtml(val)+"</td>");
						}
						html.append("</tr>");
						// The newline goes only between rows, so the file has no trailing newline and
						// reads back one line per row.
						if(!first){
							bw.write("\n");
						}
						first=false;

						bw.write(line.toUpperCase());
					}
				}	
				bw.close();
				br.close();
			
				// When an error was found, lineNo includes the failing row.
				map.put("lineNo", Integer.toString(lineNo));
				map.put("error", error);
				map.put("html", html.toString());
				if(ValidationUtil.isStringEmpty(error)){
					tempImportedFiles.put(tableId, tmpFile);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			map.put("error", FormConfigUtil.getConfigProperty("error.csv.import.invalid"));
		}
		return map;
	}

	
	/**
	 * Invoked when user clicks on "Fill Data" button of table pt21bia table.
	 * Steps:
	 * 1. Reads the row data passed from the web page.
	 * 2. This method invokes importDataForTable method, which performs some basic validations on Tables.
	 * 3. Passes the imported rows or the error to the web page.
	 * @param args row data, table id and table prefix
	 * @param actionType
	 * @return boolean flag indicating success status of operation
	 */
	private boolean fillToTable(JSObject args, String actionType) {
		try{
			int len = (int) args.getMember("length");

			String[] strArgs = new String[len];
			// Slot 0 is an array of row strings, and slots 1 onward are table id and prefix. These
			// are shifted down by one, so the last strArgs entry stays null.
			JSObject jsdata = (JSObject) args.getSlot(0);
			List<String> data = new ArrayList<String>();
			for (int j = 0; j < (int)jsdata.getMember("length"); j++) {
				data.add((String) jsdata.getSlot(j));
			}

			for (int i = 1; i < len; i++) {
				strArgs[i-1] = (String) args.getSlot(i);
			}

			Map<String,String> result = importDataForTable(strArgs[0], strArgs[1], data, actionType);        //return values map
			if(result.get("error") == null) {             //check for errors occured
				MainController.itrEngine.executeScript("setCSVImportValues('" + strArgs[0] + "'," + result.get("lineNo") + ",'" + escapeJs(result.get("html")) + "','fillData');");
			}
			else {
				MainController.itrEngine.executeScript("showErrorMessage(\"" + escapeJs(result.get("error"))+"\");");
				return false;
			}

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	
	/**
	 * Performs the validation on data wrt provided values in the CSV import property file.
	 * Steps:
	 * 1. Read data rows, then validates.
	 * 2. It returns HashMap having lineNo, error, and html as keys
	 * 
	 * @param tableId
	 * @param tablePrefix
	 * @param data
	 * @param actionType
	 * @return HashMap multiple values map
	 */
	private Map<String,String> importDataForTable(String tableId, String tablePrefix, List<String> data, String actionType) {
		int lineNo = 0;
		Map<String,String> map = new HashMap<String,String>();          //return values map
		try {
			File tmpFile = File.createTempFile("ITD", tableId);
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(tmpFile))) {
				StringBuilder html = new StringBuilder();

				String error = null;
				CSVTableValidator csvTableValidator = new CSVTableValidator(tableId, tablePrefix);
				TableValidator tableValidator = (TableValidator) ValidationCacher.VALIDATION_MAP.get(tablePrefix).get(0).getValidator();
				csvTableValidator.setMandatoryFieldNames(tableValidator.getMandatoryFieldNames());
				csvTableValidator.setNotMadateFields(tableValidator.getNotMadateFields());
				csvTableValidator.setTableMandatory(tableValidator.getTableMandatory());
				boolean first=true;
				List<String> values;
				for(String line : data){

					// Unlike file import, these rows are not upper-cased.
					values = CSVPlugin.splitSimpleCSV(line);
					error = csvTableValidator.validate(values);

					lineNo++;
					if (error != null){
						// There is no header here, so the row count is reported as the line number.
						error = "Error at line no. "+lineNo+": " + error;
						break;
					}
					html.append("<tr style=\"display:none\"></tr>");
					html.append("<tr><td>"+lineNo+"</td>");
					for(String val : values){
						html.append("<td>"+escapeHtml(val)+"</td>");
					}
					html.append("</tr>");
					if(!first){
						bw.write("\n");
					}
					first=false;

					bw.write(line);
				}

				bw.close();
				map.put("lineNo", Integer.toString(lineNo));
				map.put("error", error);
				map.put("html", html.toString());
				if(ValidationUtil.isStringEmpty(error)){
					tempImportedFiles.put(tableId, tmpFile);
				}
				return map;
			}
		}catch(Exception e) {
			e.printStackTrace();
			map.put("error", FormConfigUtil.getConfigProperty("error.csv.import.invalid"));
		}
		return map;
	}

	/**
	 * Initialize File explorer for Opening any file.
	 */
	public void initFileChooser(String extension){
		// The chooser is created once. The extension passed on the first call fixes the filter,
		// and later extensions are ignored.
		if(fileChooser == null){
			fileChooser = new FileChooser();

			if(extension.equals(".csv")) {
				fileChooser.getExtensionFilters().add( new FileChooser.ExtensionFilter("CSV File (.csv)","*.csv"));
			}
		}
	}
	
	/**
	 * Both are cleared only by a GET_FIELDS call whose table id is "reset".
	 */
	private static Node dummyRoot = null;
	private static int rowAdded = 0;
	
	/**
	 * Method used to put values imported from CSV file into the form XML document
	 */
	
	private Object getFieldsFromFile(JSObject args) {
		String tableId = (String) args.getSlot(0);
		
		String tablePrefix = (String) args.getSlot(1);
		if("reset".equals(tableId)){
			rowAdded = 0;
			dummyRoot = null;
			return null;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		File tmpFile = tempImportedFiles.get(tableId);
		if(tmpFile != null){
			try{
				BufferedReader br = new BufferedReader(new FileReader(tmpFile));
				// If no file is recorded for the table, nothing is written.
				int lineNo = 0; //first row fills the existing node

				String line;
				List<String> values;

				String xpath = ValidationCacher.getXPath(tablePrefix);
				NodeList nodeZero = (NodeList) ValidationCacher.xpath.evaluate(
						xpath,	FormUtil.getXmlDoc(),
						XPathConstants.NODESET);
	
				
				// The first node matched by the xpath is the template. The first CSV line fills it
				// in place, and each later line fills a deep clone of it.
				Node root = nodeZero.item(0).getParentNode();
				int i = 0;
				// next is taken once, before any insertion, so clones keep file order. For
				// example, template T before sibling S with rows 2 and 3 becomes T, 2, 3, S.
				Node next = nodeZero.item(0).getNextSibling();
				
				while( (line = br.readLine()) != null){
					values = CSVPlugin.splitSimpleCSV(line);
					
					i = 0;
					Node rowNode = nodeZero.item(0);
					if(lineNo > 0){
						rowNode = nodeZero.item(0).cloneNode(true);

						//to change the tooltip dynamically
						FormUtil.changeNodeAttr(rowNode, (String)args.getSlot(2));
					if (next != null) {
						root.insertBefore(rowNode, next);
					} else {
						root.appendChild(rowNode);
					}
					}
					
					setNodeValues(rowNode,values, 0);	
					lineNo++;
				}
	
				br.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return fields;
	}
		
	/**
	 * Assigns values in order, depth first, to child elements that carry a name attribute; other
	 * elements are descended into. The child at index 0 is never filled. Returns the next unused
	 * value index and stops once values run out.
	 */
	public int setNodeValues(Node node,List<String> values,int i) {
		
		for(int j =1; j<node.getChildNodes().getLength(); j++) {
			if(i>=values.size()) {
				return i;
			}
			if(node.getChildNodes().item(j).getNodeType() != Node.TEXT_NODE) {
			
				if(node.getChildNodes().item(j).getAttributes().getNamedItem("name") != null){
				
				String val =values.get(i++);
				// Converts dd/MM/yyyy to the yyyy-MM-dd form stored in the XML.
				if(val != null && val.length() != 0 && val.matches("^[0-9]{2}(/)[0-9]{2}(/)[0-9]{4}$")){
					val = val.substring(6)+"-"+val.substring(3,5)+"-"+val.substring(0,2);
				}
				node.getChildNodes().item(j).setTextContent(val);
				}else {
					i= setNodeValues(node.getChildNodes().item(j), values,i);
				}
			}
		}
		return i;
	}

	/**
	 * Reads each row under the xpath mapped from slot 1 and groups them by the table its type maps
	 * to. It then removes the rows from the document, rewrites each table's temp file and sends
	 * the rows to the page. It always returns null.
	 */
	private Object saveFieldsInFile(JSObject args) {
		try {
			tableValueMatrix.clear();
			Document doc =FormUtil.getImportXmlDoc();
			
			if(doc == null)
				return null;
			
			NodeList rootNodes = (NodeList) ValidationCacher.xpath.evaluate(
					ValidationCacher.XPATH_TO_FIELD.get(args.getSlot(1)),
					doc,
					XPathConstants.NODESET);
			int rootLen = rootNodes.getLength();
			if(rootLen == 0){
				return null;
			}
			String tableId = null;
			for( int i = 0; i < rootLen ; i++) {
				NodeList nodeList = rootNodes.item(i).getChildNodes();
				int nodeLength = nodeList.getLength();
				
				String[] rowValues = null;
				String[] tags = null;
				Node childNode = null;
				int index = 0;
				for(int j = 0; j < nodeLength; j++) {
					childNode = nodeList.item(j); 
					// The first child with content in each row holds the type, which selects the
					// table id, tag order and column count. The children after it are values.
					if(tableId == null) {
						if(childNode.getFirstChild() != null){
							String type = childNode.getFirstChild().getTextContent();
							
							tableId = ValidationCacher.XPATH_TO_FIELD.get(ValidationCacher.XPATH_TO_FIELD.get(args.getSlot(1))+"/"+type);
							tags = ((String)CSVTableValidator.getCsvProperties().get(tableId+"_Tags")).split(",");
							rowValues = new String[((String)CSVTableValidator.getCsvProperties().get(tableId)).split(",").length];
						}
					}else {
						if(hasChilds(childNode)) {
							for(int m=0; m < childNode.getChildNodes().getLength(); m++) {
								if(childNode.getChildNodes().item(m).getNodeType() != Node.TEXT_NODE){
								// tags gives the column order. Columns whose tag is absent stay
								// null until a tag matches; names are compared without a namespace
								// prefix.
								while(!hasLocalName(childNode.getChildNodes().item(m).getNodeName(),tags[index])){
									rowValues[index++] = null;
								}
								rowValues[index++] = modifyData(childNode.getChildNodes().item(m).getTextContent());
								}
							}
						}else if(childNode.getNodeType() != Node.TEXT_NODE){
							if(childNode.getFirstChild() != null){
								while(!hasLocalName(childNode.getNodeName(),tags[index])){
									rowValues[index++] = null;
								}
								rowValues[index++] = modifyData(childNode.getFirstChild().getTextContent());
							}else {
								// An empty element still uses up its column slot.
								index++;
							}
						}
					}
				}
				if(tableValueMatrix.get(tableId) != null) {
					tableValueMatrix.get(tableId).add(rowValues);
				}else {
					List<String[]> valueMatrix = new ArrayList<String[]>();
					valueMatrix.add(rowValues);
					tableValueMatrix.put(tableId, valueMatrix);
				}
				// Reset so that the next row finds its own type.
				tableId = null;
			}
			
			// Rows are removed only after all of them have been read.
			for(int j=0; j <rootLen; j++) {
				rootNodes.item(j).getParentNode().removeChild(rootNodes.item(j));
			}
			Set<String> keys = tableValueMatrix.keySet();
			for(String table: keys) {
				List<String[]> valueMatrix = tableValueMatrix.get(table);
				if(valueMatrix != null) {
					
					File tmpFile = File.createTempFile("ITD", table);
					BufferedWriter bw = new BufferedWriter(new FileWriter(tmpFile));
					StringBuilder html = new StringBuilder();
					int lineNo = 1;
					boolean first=true;
					for(String[] row: valueMatrix){
						String line = CSVPlugin.joinSimpleCSV(row);
							html.append("<tr style=\"display:none\"></tr>");
							html.append("<tr><td>" + (lineNo++) + "</td>");
							for (String val : row) {
								if(val == null){
									html.append("<td></td>");
								}else{
								html.append("<td>" + escapeHtml(val) + "</td>");
								}
							}
							html.append("</tr>");
							if(!first){
								bw.write("\n");
							}
							first=false;

							bw.write(line);
					
					}
					bw.close();
					// This replaces any earlier file recorded for the table.
					tempImportedFiles.put(table, tmpFile);
					MainController.getInstance().getItrEngine().executeScript("displayFieldsInHtml('" + escapeJs(html.toString()) + "','" + table + "');");
				}
			}
			tableValueMatrix.clear();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * True when the part after the first colon (or the whole name if there is none) equals
	 * tagName. For example, "ns:Amount" matches "Amount". An empty local name never matches.
	 */
	public static boolean hasLocalName(String nodeName, String tagName) {
		
		String localName = nodeName.substring(nodeName.indexOf(":")+1, nodeName.length());
		if(!ValidationUtil.isStringEmpty(localName) && localName.equals(tagName)) {
			return true;
		}
		return false;
	}

	/**
	 * Upper-cases the text and converts yyyy-MM-dd dates to dd/MM/yyyy.
	 */
	private String modifyData(String textContent) {
		if(!ValidationUtil.isStringEmpty(textContent)) {
			textContent = textContent.toUpperCase();
			if(textContent.matches("^[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}$")){
				textContent = textContent.substring(8)+"/"+textContent.substring(5,7)+"/"+textContent.substring(0,4);
			}
		}
		return textContent;
	}
	
	public boolean hasChilds(Node node){
		NodeList childs = node.getChildNodes();
		int childLength = childs.getLength();
		for(int i=0; i< childLength; i++){
			if(childs.item(i).getNodeType() != Node.TEXT_NODE){
				return true;
			}
		}
		return false;
	}
	/**
	 * Opens the CSV instructions page for the given table.
	 */
	public Object displayCSVInstructions(JSObject args){
		try {
			String tableId =(String)args.getSlot(0);
			InputStream templateFile = getInstructionsPage(tableId);
			Document newDoc = com.tcs.efiling.form.main.FormCacher.getDocument(templateFile);
			File tempFile = FormConfigUtil.getHtmlTempFile(MainController.getInstance().getItrName(), MainController.getInstance().getAsstYear(), MainController.getInstance().getVersion());
			FormUtil.writeHtmlToFile(tempFile, newDoc);
			PreviewUtil.print(tempFile);
			MainController.getInstance().generateErrorDialog(FormConfigUtil.getConfigProperty("msg.csv.instructions"),false);
		}catch (Exception exception){
			exception.printStackTrace();
		}

		return true;

	}

	public static InputStream getInstructionsPage(String tableId){
		String path = null;
		// Only pt18Table and pt21biaTable have a page. For other ids, null is passed on as the
		// path.
		if (tableId.equals("pt18Table")) {
			path = FormConfigUtil.getActulaJarPath()+"/"+ MainController.getInstance().getItrName() + "/"
					+MainController.getInstance().getAsstYear()+"/"+MainController.getInstance().getVersion()+"/"+ "Depr_CSV_Instructions.html";
		} else if (tableId.equals("pt21biaTable")) {
			path = FormConfigUtil.getActulaJarPath()+"/"+ MainController.getInstance().getItrName() + "/"
					+MainController.getInstance().getAsstYear()+"/"+MainController.getInstance().getVersion()+"/"+ "Tds_CSV_Instructions.html";
		}
		return FormConfigUtil.getResourceStream(path);
	}
	
	/**
	 * Forgets the imported CSV file of the given table
	 */
	private Object deleteCSVFile(JSObject args) {
		try{
			String tableId =(String)args.getSlot(0);
			tempImportedFiles.remove(tableId);
		}catch (Exception e) {
			System.out.println("exex::"+e);
		}
		return true;
	}

	/**
	 * Escapes a value for use inside a quoted JavaScript string literal.
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the ones added for quotes and newlines are not doubled.
		// Null is returned as is.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * Encodes a plain text value for use as HTML element content.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the entities added afterwards are not escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}


}
