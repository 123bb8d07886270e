/*
 * Imports CSV rows into the depreciation schedule's per-block addition and deduction tables, and
 * writes, previews and prints them. Page script calls invoke with an action string, and invoke
 * routes each action to one handler. Rows live as temp files in the static tempImportedFiles map,
 * keyed by table id plus block index, such as pt18TableAdd0. Importing validates each row, writes
 * it to a temp file and adds its columns into the static addition or deduction sums, which go back
 * to the page through MainController.itrEngine scripts. getFieldsFromFile copies a file's rows
 * into the form XML, while saveFieldsInFile pulls rows from the import XML into temp files; all
 * state is static and shared by every instance.
 */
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.stage.FileChooser;

import javax.xml.xpath.XPathConstants;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * <p>
 * <code>CSVPlugin</code> is a plugin implementation for importing CSV files
 * into schedule no 18 and importing CSV files to other table custom rows. 
 * </p>
 * 
 */

public class CSVPlugin implements Plugin {
	
	public static final String ID = "IMPORT_CSV_PLUGIN";
	
	
	/**
	 * Created lazily by initFileChooser and shared by every open and save dialog, so the extension
	 * filter set on its first use stays for later ones.
	 */
	private static FileChooser fileChooser;
	
	/**
	 * Maps table id plus block index, e.g. pt18TableAdd0 or pt18TableDed2, to a temp file of data
	 * rows in splitSimpleCSV format with no header; the import and save methods fill it, and the
	 * preview, print and form-filling methods read it.
	 */
	private static Map<String, File> tempImportedFiles = new HashMap<String, File>();
	/**
	 * Rows per table-and-block key, each an array of field values; setFieldsInMatrix adds to it,
	 * and saveFieldsInFile clears it both before and after building its files.
	 */
	private static Map<String, List<String[]>> tableValueMatrix = new HashMap<String, List<String[]>>();
	/**
	 * Field names per table id, whose positions give the column index used by setFieldsInMatrix.
	 */
	private static Map<String, List<String>> tablefields = new HashMap<String, List<String>>();
	
	/**
	 * Sums of the last addition import: slots 0 to 4 total columns 2 to 6, and slot 5 totals each
	 * row's columns 2 to 5 floored at zero; they are reset at the start of each import and after a
	 * failing row.
	 */
	private static long[] addition = new long[6];
	/**
	 * Sums of the last deduction import: slot 0 totals column 1, and slot 1 totals it with each
	 * row floored at zero.
	 */
	private static long[] deduction = new long[2];
	
	private static final String DEPR_FIELD = "form3CdDeprAllw.3cb18";
	
	/**
	 * Keys into ValidationCacher.XPATH_TO_FIELD for the first block's rows; the XPaths they map to
	 * are rewritten per block by replacing the first bracketed index.
	 */
	private static final String ADDITION_FIELD = "form3CdDeprAllw.3cb18[0].addcsv";
	private static final String DEDUCTION_FIELD = "form3CdDeprAllw.3cb18[0].dedcsv";
	
	/**
	 * @return the id of the plugin
	 */
	public String getId() {
		return ID;
	}
	

	/**
	 * Method is invoked when the plugin is loaded, this should be used to initialise the plugin.
	 * Currently it is not required.
	 */
	public void init() {
		
	}

	/**
	 * Method invoked from javascript plugin API.
	 */
	public Object invoke(String actionType, JSObject args) {
		
		// Unknown actions return false; the import actions return true even when the user cancels
		// or the import fails, because errors reach the page through a script call rather than
		// through the result.
		if ("DEPR_ADD".equals(actionType) || "DEPR_DED".equals(actionType)) {
			importToTable(args, actionType);
			
			return true;
			
		} else if ("DEPR_ADD_FILL_DATA".equals(actionType) || "DEPR_DED_FILL_DATA".equals(actionType)) {
			
			// The fill actions return false when validation fails or an exception occurs.
			return fillToTable(args, actionType);
			
		} else if ("GET_FIELDS".equals(actionType)) {
			
			return getFieldsFromFile(args);
			
		} else if ("SET_FIELDS".equals(actionType)) {
			
			return setFieldsInMatrix(args);
			
		} else if ("SAVE_CSV".equals(actionType)) {
			
			return saveFieldsInFile(args);
			
		} else if ("MOD_PREVIEW".equals(actionType)) {
			
			return modifyPreview();
			
		} else if ("CSV_TEMPLATE_ADD".equals(actionType) || "CSV_TEMPLATE_DED".equals(actionType) || "CSV_TEMPLATE_OTHERS".equals(actionType)) {
			
			openCSVSaveDialog(args, actionType);
			return true;
			
		} else if("VIEW_CSV".equals(actionType)) {
			printCSVFile(args);
			return true;
		}
		else if("DELETE_ROW".equals(actionType))
		{
			deleteCSVFile(args);
			return true;
		}
		else if("DELETE_TEMP_FILES".equals(actionType))
		{
			deleteTempFiles(args);
			return true;
		}
		
		return false;
	}

	/*
	 * Remove csv file on delete row of a particular row.
	 */
	private Object deleteCSVFile(JSObject args) {
		try {
			// Slot 2 must hold an Integer here; another type makes the cast throw, and the catch
			// only prints it.
			int index = (Integer)args.getSlot(2);
			tempImportedFiles.remove("pt18TableAdd"+index);
			tempImportedFiles.remove("pt18TableDed"+index);
			// the rows below move up one place in the page, so their files move down one key
			Map<String, File> files = new HashMap<String, File>(tempImportedFiles);
			tempImportedFiles.clear();
			for(String key : files.keySet()) {
				// Each key is taken to be a 12-character table id, pt18TableAdd and pt18TableDed
				// both having that length, followed by the row number; e.g. deleting row 1 from
				// keys pt18TableAdd0 and pt18TableAdd2 leaves pt18TableAdd0 and pt18TableAdd1.
				int row = Integer.parseInt(key.substring(12));
				tempImportedFiles.put(key.substring(0, 12) + (row > index ? row - 1 : row), files.get(key));
			}
		} catch (Exception e) {
			System.out.println("exex::"+e);
		}
		return true;
	}
	
	/**
	 * Clears the static Map containing references to the imported temp files.
	 * @param args
	 * @return true
	 */
	private Object deleteTempFiles(JSObject args) {
		try
		{
			tempImportedFiles.clear();
		}
		catch (Exception ex) {
			System.out.println("exex::"+ex);
		}
		return true;
	}
	
	
	/**
	 * Copies the addition, deduction or table-specific CSV template to a file the user picks in a
	 * save dialog.
	 */
	private void openCSVSaveDialog(JSObject args, String actionType) {
		try {
			// The table id is only used to look up the template for CSV_TEMPLATE_OTHERS.
			String tableId = (String)args.getSlot(0);
			InputStream templateStream = null;
			
			String extension =".csv";
			if("CSV_TEMPLATE_ADD".equals(actionType))
				templateStream = FormConfigUtil.getAdditionsCSVFile(MainController.getInstance().getItrName(), MainController.getInstance().getAsstYear(), MainController.getInstance().getVersion());
			
			else if("CSV_TEMPLATE_DED".equals(actionType))
				templateStream = FormConfigUtil.getDeductionsCSVFile(MainController.getInstance().getItrName(), MainController.getInstance().getAsstYear(), MainController.getInstance().getVersion());
			
			else if("CSV_TEMPLATE_OTHERS".equals(actionType)) {
				templateStream = FormConfigUtil.getCSVTemplates(MainController.getInstance().getItrName(), MainController.getInstance().getAsstYear(), MainController.getInstance().getVersion(), tableId);
			}
			
			// When there is no template for this action and form, the method returns without
			// showing a dialog.
			if(templateStream == null)
				return;
			
			BufferedReader templateReader = new BufferedReader(new InputStreamReader(templateStream));
			initFileChooser(".csv");
			// The null owner leaves the dialog unowned; a cancelled dialog returns null and
			// nothing is written.
			File file = fileChooser.showSaveDialog(null);
			if(null != file) {
				// .csv is appended when the chosen name lacks it, e.g. a file named data becomes
				// data.csv.
				if(!file.getAbsolutePath().endsWith(extension))
				{
					file = new File(file.getAbsolutePath()+extension);
				}
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				String line = null;
				boolean first = true;
				// Lines are rejoined with \n and no trailing newline, whatever line endings the
				// template used.
				while((line = templateReader.readLine())!= null)
				{
					if(!first)
						bw.write("\n");
					first = false;
					bw.write(line);
				}
				templateReader.close();
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the rows of every registered temp file to the additions and deductions tables of the
	 * shared preview document and returns null.
	 */
	private Object modifyPreview() {
		// Works on the shared preview document in place, so each call adds further rows to it.
		Document doc = PreviewUtil.doc;
		Set<String> fileKeys = tempImportedFiles.keySet();
		NodeList tables = doc.getElementsByTagName("TABLE");
		Node addTable = null;
		Node dedTable = null;
		int len = tables.getLength();
		// Walks backwards from the last TABLE element and stops once both tables are found; the
		// loop ends before index 0, so the first TABLE is not examined.
		for(int i = len-1; i > 0; i--){
			Node id = tables.item(i).getAttributes().getNamedItem("id");
			if(null != id)
			{
				if ("additions".equals(id.getTextContent())) {
					addTable = tables.item(i);
				}else if("deductions".equals(id.getTextContent())){
					dedTable = tables.item(i);
				}
				if(null != addTable && null != dedTable)
					break;
			}
		}
		String line; List<String> values;
		int addCount = 0, dedCount = 0;
		Element row, cell;
		try{
			// Keys are visited in the map's iteration order, and the serial numbers continue
			// across all files of one kind, so rows from several blocks form one numbered list per
			// table.
			for(String table : fileKeys) {
				if(table.indexOf("pt18TableAdd") != -1 ){
					BufferedReader br = new BufferedReader(new FileReader(tempImportedFiles.get(table)));
					while((line = br.readLine())!= null) {
						// Each CSV line becomes one TR: a serial-number cell followed by one TD
						// per parsed value.
						values = CSVPlugin.splitSimpleCSV(line);
						row = doc.createElement("TR");
						addTable.appendChild(row);
						addCount++;
						cell = doc.createElement("TD");
						row.appendChild(cell);
						cell.setTextContent(String.valueOf(addCount));
						for(int i = 0; i < values.size(); i++) {
							Element valueCell = doc.createElement("TD");
							row.appendChild(valueCell);
							valueCell.setTextContent(values.get(i));
						}			
					}
					br.close();
				}
				else if(table.indexOf("pt18TableDed") != -1) {
					BufferedReader br = new BufferedReader(new FileReader(tempImportedFiles.get(table)));
					while((line = br.readLine())!= null) {
						values = CSVPlugin.splitSimpleCSV(line);
						row = doc.createElement("TR");
						dedTable.appendChild(row);
						dedCount++;
						cell = doc.createElement("TD");
						row.appendChild(cell);
						cell.setTextContent(String.valueOf(dedCount));
						for(int i = 0; i < values.size(); i++) {
							Element valueCell = doc.createElement("TD");
							row.appendChild(valueCell);
							valueCell.setTextContent(values.get(i));
						}			
					}
					br.close();
				}
			}
		} catch(Exception ex) {
			// the preview must not be shown as complete without these rows
			throw new RuntimeException(ex);
		}
		return null;
	}
	
	/**
	 * Saves the fields from Form Model to file.
	 * @param args  not used
	 * @return null
	 */
	private Object saveFieldsInFile(JSObject args) {
		try {
			tableValueMatrix.clear();
			// Reads from the import document rather than the live form; when there is no such
			// document, the save ends and nothing is written.
			Document doc = FormUtil.getImportXmlDoc();
			
			if(doc == null)
				return null;
			
			
			// One node per depreciation block; with none, no files are written.
			NodeList deprNodes = (NodeList)ValidationCacher.xpath.evaluate(ValidationCacher.XPATH_TO_FIELD.get(DEPR_FIELD), doc, XPathConstants.NODESET);
			
			int deprLen = deprNodes.getLength();
			
			if(deprLen == 0) {
				return null;
			}
			
			for(int i = 0; i < deprLen; i++) {
				
				String addxpath = ValidationCacher.XPATH_TO_FIELD.get(ADDITION_FIELD);
				
				// XPath positions start at 1 while keys start at 0, so the text between the first
				// brackets becomes i+1; e.g. block i=2 selects position [3].
				addxpath = addxpath.substring(0, addxpath.indexOf("[") + 1) + (i+1) + addxpath.substring(addxpath.indexOf("]"));
				
				String dedxpath = ValidationCacher.XPATH_TO_FIELD.get(DEDUCTION_FIELD);
				dedxpath = dedxpath.substring(0, dedxpath.indexOf("[") + 1) + (i+1) + dedxpath.substring(dedxpath.indexOf("]"));
				
				NodeList addNodeList = (NodeList)ValidationCacher.xpath.evaluate(addxpath, doc, XPathConstants.NODESET);
				NodeList dedNodeList = (NodeList)ValidationCacher.xpath.evaluate(dedxpath, doc, XPathConstants.NODESET);
				
				int addLen = addNodeList.getLength();
				int dedLen = dedNodeList.getLength();
				
				List<String[]> valueMatrixAdd = new ArrayList<String[]>();
				List<String[]> valueMatrixAddTemp = new ArrayList<String[]>();
				
				// The lists are registered before they are filled, so a block whose sums do not
				// match still gets an empty list and, later, an empty temp file.
				tableValueMatrix.put("pt18TableAdd"+i, valueMatrixAdd);
				
				List<String[]> valueMatrixDed = new ArrayList<String[]>();
				List<String[]> valueMatrixDedTemp = new ArrayList<String[]>();
				
				tableValueMatrix.put("pt18TableDed"+i, valueMatrixDed);
				
				Node addNode = null, dedNode = null;
				String[] matrix;
				
				long additionsSum[] = new long[4];
				long deducSum = 0;
				
				long totalPurchaseAmount = 0; long totalModvatAmount = 0; long totExRateAmount = 0; long totalSubGrantAmount = 0; 
				
				long totalDeducAmount = 0;
				
				// The block's total elements are read first; a total the block lacks stays 0 and
				// then matches only rows that also sum to 0.
				for(int childIndex = 0; childIndex < deprNodes.item(i).getChildNodes().getLength(); childIndex++) {
					
					if(!(deprNodes.item(i).getChildNodes().item(childIndex).getNodeType() == Node.TEXT_NODE)) {
						
						if(CSVPluginOtherTables.hasLocalName(deprNodes.item(i).getChildNodes().item(childIndex).getNodeName(), "TotalPurchase"))
							totalPurchaseAmount = Long.parseLong(deprNodes.item(i).getChildNodes().item(childIndex).getTextContent());
						else if(CSVPluginOtherTables.hasLocalName(deprNodes.item(i).getChildNodes().item(childIndex).getNodeName(), "TotalModvat"))
							totalModvatAmount = Long.parseLong(deprNodes.item(i).getChildNodes().item(childIndex).getTextContent());
						else if(CSVPluginOtherTables.hasLocalName(deprNodes.item(i).getChildNodes().item(childIndex).getNodeName(), "TotalChangeExchangeRate"))
							totExRateAmount = Long.parseLong(deprNodes.item(i).getChildNodes().item(childIndex).getTextContent());
						else if(CSVPluginOtherTables.hasLocalName(deprNodes.item(i).getChildNodes().item(childIndex).getNodeName(), "TotalSubsidyGrant"))
							totalSubGrantAmount = Long.parseLong(deprNodes.item(i).getChildNodes().item(childIndex).getTextContent());
						else if(CSVPluginOtherTables.hasLocalName(deprNodes.item(i).getChildNodes().item(childIndex).getNodeName(), "TotalDeduction"))
							totalDeducAmount = Long.parseLong(deprNodes.item(i).getChildNodes().item(childIndex).getTextContent());
					}
				
				}
				
					for(int j = 0; j < addLen; j++) {
						addNode = addNodeList.item(j);
						int len = addNode.getChildNodes().getLength(); int col = 0;
						// Values are stored by position among the element children, so a row
						// element must have at most seven; more would overflow the array and end
						// the whole save through the catch.
						matrix = new String[7];
						for(int k = 0; k < len; k++) {
							if(!(addNode.getChildNodes().item(k).getNodeType() == Node.TEXT_NODE)) {
								matrix[col++] = addNode.getChildNodes().item(k).getTextContent();
								
								if(CSVPluginOtherTables.hasLocalName(addNode.getChildNodes().item(k).getNodeName(), "PurchaseOrSaleValue"))
									additionsSum[0] += Long.parseLong(addNode.getChildNodes().item(k).getTextContent());
								else if(CSVPluginOtherTables.hasLocalName(addNode.getChildNodes().item(k).getNodeName(), "Modvat"))
									additionsSum[1] += Long.parseLong(addNode.getChildNodes().item(k).getTextContent());
								else if(CSVPluginOtherTables.hasLocalName(addNode.getChildNodes().item(k).getNodeName(), "ExchangeRateChange"))
									additionsSum[2] += Long.parseLong(addNode.getChildNodes().item(k).getTextContent());
								else if(CSVPluginOtherTables.hasLocalName(addNode.getChildNodes().item(k).getNodeName(), "subsidyGrant"))
									additionsSum[3] += Long.parseLong(addNode.getChildNodes().item(k).getTextContent());
							}
						}
						
						valueMatrixAddTemp.add(matrix);
					}
					// rows are kept only when their sums match the totals
					if(additionsSum[0] == totalPurchaseAmount
						&& additionsSum[1] == totalModvatAmount
							&& additionsSum[2] == totExRateAmount
								&& additionsSum[3] == totalSubGrantAmount) {
						for(String rowValues[] : valueMatrixAddTemp) {
							valueMatrixAdd.add(rowValues);
						}
					}
					
					// Rows are removed from the import document after being copied, whether or not
					// they were kept.
					for( int j = 0; j < addLen; j++)
						addNodeList.item(j).getParentNode().removeChild(addNodeList.item(j));
				
					for(int j = 0; j < dedLen; j++) {
						dedNode = dedNodeList.item(j);
						int len = dedNode.getChildNodes().getLength(); int col = 0;
						// A deduction row holds two values; only PurchaseOrSaleValue is summed,
						// and that sum is compared with TotalDeduction.
						matrix = new String[2];
						for(int k = 0; k < len; k++)
							if(!(dedNode.getChildNodes().item(k).getNodeType() == Node.TEXT_NODE)){
								matrix[col++] = dedNode.getChildNodes().item(k).getTextContent();
								
								if(CSVPluginOtherTables.hasLocalName(dedNode.getChildNodes().item(k).getNodeName(), "PurchaseOrSaleValue"))
									deducSum += Long.parseLong(dedNode.getChildNodes().item(k).getTextContent());
						}
						
						valueMatrixDedTemp.add(matrix);
					}
					
					if(deducSum == totalDeducAmount) {
						for(String rowValues[] : valueMatrixDedTemp) {
							valueMatrixDed.add(rowValues);
						}	
					}
					
					for( int j = 0; j < dedLen; j++) {
						dedNodeList.item(j).getParentNode().removeChild(dedNodeList.item(j));
					}
				
			}
			
			Set<String> keys = tableValueMatrix.keySet();
			List<String[]> valueMatrix;  
			
			StringBuilder line;
			File tmpFile = null;
			boolean first;
			BufferedWriter bw;
			
			for(String tableId : keys) {
				
				valueMatrix = tableValueMatrix.get(tableId);
				
				if(valueMatrix != null) {
					// createTempFile takes the table key as its suffix, so the file name ends with
					// the key, e.g. pt18TableAdd0.
					tmpFile = File.createTempFile("ITD", tableId);
					bw = new BufferedWriter(new FileWriter(tmpFile));
					first = true;
					for(String rowValues[] : valueMatrix) {
						line = new StringBuilder();
						for(String value : rowValues) {
							if(value != null) {
								// This is the same encoding as joinSimpleCSV, so splitSimpleCSV
								// reads each value back unchanged.
								value = value.replaceAll("\"", "&quot;");
								if(value.contains(",")) {
									value = "\"" + value + "\"";
									value = value.replaceAll("&quot;", "\"\"");
								}
								
								line.append(value);
							}
								
							line.append(",");
						}
						if(!first)
							bw.write("\n");
						
						first = false;
						
						// Drops the trailing comma left after the last value; a null value leaves
						// an empty field.
						bw.write(line.substring(0, line.length()-1));
					}
					bw.close();
					// Replaces any file registered earlier under the same key.
					tempImportedFiles.put(tableId, tmpFile);	
				}
			}
			
			tableValueMatrix.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Stores a field value changed in the form in tableValueMatrix, keyed by
	 * "Table ID" + "index of row" taken from the table prefix. Nothing is written to a file here.
	 * @param args  a JSObject having the following values:
	 * <ul>
	 *   <li> args[0] table ID
	 *   <li> args[1] table prefix
	 *   <li> args[2] field name
	 *   <li> args[3] the value in the field
	 * </ul>
	 * @return null
	 */
	private Object setFieldsInMatrix(JSObject args) {
		
		String tableId = (String) args.getSlot(0);
		String tablePrefix = (String) args.getSlot(1);
		String feildName = (String) args.getSlot(2);
		String value = (String) args.getSlot(3);
		
		// The row key comes from the first bracketed number in the prefix, e.g. a prefix holding
		// [1] gives the key tableId1.
		String rowIndex = tablePrefix.substring(tablePrefix.indexOf("[") + 1, tablePrefix.indexOf("]"));
		
		List<String[]> valueMatrix;
		
		if(tableValueMatrix.containsKey(tableId + rowIndex))
			valueMatrix = tableValueMatrix.get(tableId + rowIndex);
		else {
			valueMatrix = new ArrayList<String[]>();
			tableValueMatrix.put(tableId+rowIndex, valueMatrix);
			// Field names are fetched only when a new block key is created, and every block of the
			// same table id shares them.
			CSVTableValidator validator = new CSVTableValidator(tableId, tablePrefix);
			tablefields.put(tableId, validator.getFields());
		}
		
		// The greedy pattern strips everything up to the last [n] plus the character after it,
		// e.g. a.b[0].c[2].Modvat gives Modvat; a name not in the list gives -1, and the value is
		// dropped.
		int index = tablefields.get(tableId).indexOf(feildName.replaceAll(".*\\[\\d+\\].", ""));
		
		// The row number is the number in the last brackets of the field name.
		int row = Integer.parseInt(feildName.substring(feildName.lastIndexOf("[") + 1, feildName.lastIndexOf("]")));
		
		// Only one row is appended per call, so rows must first arrive in ascending order; a row
		// more than one past the end makes get(row) throw IndexOutOfBoundsException, which is not
		// caught here.
		if(valueMatrix.size() < row + 1) {
			valueMatrix.add(new String[tablefields.get(tableId).size()]);
		}
		
		if(index != -1)
			valueMatrix.get(row)[index] = value;
		
		return null;
	}

	/**
	 * Insertion point for added depreciation blocks: the sibling that followed the first block
	 * when it was captured; when it is null, insertBefore appends at the end.
	 */
	private static Node nextOfDepr = null;
	/**
	 * Deep copy of the first depreciation block, taken on the first index-0 call after a reset and
	 * used as the template for each added block.
	 */
	private static Node deprDummy = null;
	/**
	 * Count of blocks added after the first since the last reset.
	 */
	private static int rowAdded = 0;
	
	/**
	 * Reads each row from the file and loads them to the respective table rows (rows in Additions table section).
	 * @param args  a JSObject having the following values:
	 * <ul>
	 *   <li> args[0] table ID
	 *   <li> args[1] table prefix
	 *   <li> args[2] table row index
	 *   <li> args[3] table CSV row index
	 * </ul>
	 * @return an empty map, or null on reset
	 */
	private Object getFieldsFromFile(JSObject args) {
		
		String tableId = (String) args.getSlot(0);
		String tablePrefix = (String) args.getSlot(1);
		int row = (Integer)args.getSlot(2);
		int index = (Integer)args.getSlot(3);
		
		
		// The reset call clears the template and count, so the next index-0 call captures them
		// again; it must come before each new fill pass.
		if("reset".equals(tableId)) {
			rowAdded = 0;
			deprDummy = null;
			return null;
		}
		
		Map<String, String> fields = new LinkedHashMap<String, String>();
		
		CSVTableValidator validator = new CSVTableValidator(tableId, tablePrefix);
		
		String line;
		
		validator.getFields();
		
		// The file is found by table id plus the row argument, while index picks the target block
		// in the form XML; with no file the block is still created, but no rows are filled.
		File tmpFile = tempImportedFiles.get(tableId+row);
		tablePrefix = tablePrefix.replaceAll("\\[\\d+\\]", "[" + String.valueOf(index) + "]");
		BufferedReader br = null;
		try {
			
			if(tmpFile != null) {
				br = new BufferedReader(new FileReader(tmpFile));
			}
			
			// The XPath comes from the prefix as passed, before the index was substituted.
			String xpath = ValidationCacher.getXPath((String)args.getSlot(1));
			
			NodeList nodeZero = (NodeList) ValidationCacher.xpath.evaluate(xpath, FormUtil.getXmlDoc(), XPathConstants.NODESET);
			Node depr = nodeZero.item(0).getParentNode();
			if(index == 0 && deprDummy == null) {
				nextOfDepr = depr.getNextSibling();
				deprDummy = depr.cloneNode(true);
			}
				
			// A block beyond the first needs the template, so an index-0 call must come first, or
			// deprDummy is null and the exception is only printed. One block is added per call, so
			// indexes must rise by one: index 1 with rowAdded 0 adds the first copy, index 2 with
			// rowAdded 1 the second, and repeating an index adds nothing.
			if(index > 0){
				if(index > rowAdded) {
					Node tempDepr = deprDummy.cloneNode(true);
					FormUtil.changeNodeAttr(tempDepr, DEPR_FIELD + "["+index+"].descBlockAssets");
					// Every copy is placed before the same node, so the copies stay in index order
					// after the first block.
					depr.getParentNode().insertBefore(tempDepr, nextOfDepr);
					rowAdded++;
				}
				
				// Points the XPath at position index+1, the block just added or one added by an
				// earlier call.
				xpath = xpath.substring(0, xpath.indexOf("[") + 1) + (index+1) + xpath.substring(xpath.indexOf("]"));
				nodeZero = (NodeList) ValidationCacher.xpath.evaluate(xpath, FormUtil.getXmlDoc(), XPathConstants.NODESET);
			}
			int lineNo = 0;
			// Taken before any insertion, so each cloned row goes just before the original next
			// sibling and the rows end up in file order.
			Node next = nodeZero.item(0).getNextSibling();
			while(null != br && (line = br.readLine())!= null){
				
				List<String> values = splitSimpleCSV(line);

				int i = 0;
				Node rowNode = nodeZero.item(0);
				if(lineNo > 0) {
					// Later lines clone the first row, rename its attributes to the addition field
					// and then overwrite its values below.
					rowNode = nodeZero.item(0).cloneNode(true);
					FormUtil.changeNodeAttr(rowNode, ADDITION_FIELD);
					nodeZero.item(0).getParentNode().insertBefore(rowNode, next);
				}
					
				for(int j = 0; j < rowNode.getChildNodes().getLength(); j++) {
					if(!(rowNode.getChildNodes().item(j).getNodeType() == Node.TEXT_NODE)) {
						// Values are taken in order, one per element child; a line with fewer
						// values than children throws and ends the fill.
						String val = values.get(i++);
						if(null != val && val.length() != 0) {
							// dd/mm/yyyy becomes yyyy-mm-dd by joining characters 6 onward, 3 to 5
							// and 0 to 2; splitSimpleCSV has already turned dd-mm-yyyy into the
							// slashed form.
							if(val.matches("^[0-9]{2}(/)[0-9]{2}(/)[0-9]{4}$")) {
								val = val.substring(6) + "-" + val.substring(3, 5) + "-" + val.substring(0, 2);
							}
						}
						rowNode.getChildNodes().item(j).setTextContent(val);
					}	
				}
				lineNo++;

			}
			if(null != br )
				br.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return fields;
	}
	
	/**
	 * method to import file into a table
	 * @param args  a JSObject having the following values:
	 * <ul>
	 *   <li> args[0] table ID
	 *   <li> args[1] table prefix
	 *   <li> args[2] table row index
	 *   <li> args[3] table CSV row index
	 * </ul>
	 * @param actionType the action type
	 */
	private void importToTable(JSObject args, String actionType) {
		// Every argument is cast to String, so the page must pass all four as strings; slot 3 is
		// inserted unquoted into the script call.
		int len = (int)args.getMember("length");
		String[] strArgs = new String[len];
		for(int i = 0; i < len; i++) {
			strArgs[i]  = (String) args.getSlot(i);
		}
		initFileChooser(".csv");
		File file = fileChooser.showOpenDialog(null);
		if (file == null)
        { 
            return; 
        }
		Map<String, String> result = importFileForTable(strArgs[0], strArgs[1], strArgs[2], file, actionType);
		
		// On success the page receives the sums for the action, the CSV row index from slot 3 and
		// the number of data lines read.
		if(result.get("error") == null) {
			String lineNo = result.get("lineNo");
			if("DEPR_ADD".equals(actionType))
				MainController.itrEngine.executeScript("setCSVpt18AddValues("+toJavascriptArray(addition)+","+strArgs[3]+","+lineNo+");");
			else if("DEPR_DED".equals(actionType))
				MainController.itrEngine.executeScript("setCSVpt18DedValues("+toJavascriptArray(deduction)+","+strArgs[3]+","+lineNo+");");
		}
		else
			MainController.itrEngine.executeScript("showErrorMessage(\""+result.get("error")+"\");");	
	}
	
	/**
	 * Validates and stores CSV lines passed from the page, then sends the sums back the same way
	 * importToTable does.
	 */
	private boolean fillToTable(JSObject args, String actionType) {
		try {
			int len = (int)args.getMember("length");
			String[] strArgs = new String[len];
			// Slot 0 holds a script array of CSV lines with no header; the remaining slots shift
			// down by one, which leaves the last strArgs entry null.
			JSObject jsdata = (JSObject) args.getSlot(0);
			List<String> data = new ArrayList<String>();
			
			for(int j = 0; j < (Integer)jsdata.getMember("length"); j++) {
				data.add((String)jsdata.getSlot(j));
			}
			
			for(int i = 1; i < len; i++) {
				strArgs[i-1]  = (String) args.getSlot(i);
			}
			Map<String, String> result = importDataForTable(strArgs[0], strArgs[1], strArgs[2], data, actionType);
			
			if(result.get("error") == null) {
				String lineNo = result.get("lineNo");
				if("DEPR_ADD_FILL_DATA".equals(actionType)) {
					MainController.itrEngine.executeScript("setCSVpt18AddValues("+toJavascriptArray(addition)+","+strArgs[3]+","+lineNo+");");
					return true;
				}
				else if("DEPR_DED_FILL_DATA".equals(actionType)){
					MainController.itrEngine.executeScript("setCSVpt18DedValues("+toJavascriptArray(deduction)+","+strArgs[3]+","+lineNo+");");
				}
				// Both fill actions return true on success; the deduction branch reaches this
				// return.
				return true;
			}
			else {
				MainController.itrEngine.executeScript("showErrorMessage(\""+result.get("error")+"\");");	
				return false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * method to import file into a table
	 * @param tableId
	 * @param tablePrefix
	 * @param index
	 * @param file
	 */
	private Map<String, String> importFileForTable(String tableId, String tablePrefix, String index, File file, String actionType) {
		String line;
		int lineNo = 0;
		Map<String, String> map = new HashMap<String, String>();
		
		try {
			// Created before parsing; after a failing row it keeps the rows written so far but is
			// never registered.
			File tmpFile = File.createTempFile("ITD", tableId);
			
			try (BufferedReader br = new BufferedReader(new FileReader(file));
					BufferedWriter bw = new BufferedWriter(new FileWriter(tmpFile))) {
				List<String> values;
				String error = null;
			
				// The CSV validator takes its mandatory-field rules from the first validator
				// registered for the prefix.
				CSVTableValidator csvTableValidator = new CSVTableValidator(tableId, tablePrefix);
				TableValidator tableValidator = (TableValidator)ValidationCacher.VALIDATION_MAP.get(tablePrefix).get(0).getValidator();
				csvTableValidator.setMandatoryFieldNames(tableValidator.getMandatoryFieldNames());
				csvTableValidator.setNotMadateFields(tableValidator.getNotMadateFields());
				csvTableValidator.setTableMandatory(tableValidator.getTableMandatory());
			
				// The sums start from zero for each import, so they describe only this file.
				addition = new long[6];
				deduction = new long[2];
			
				boolean first = true;
			
				//skip header row
				line = br.readLine();
				// The header is not copied, so the temp file holds data rows only, which the
				// preview and fill methods rely on; a file with no lines gives lineNo 0 and no
				// error.
				if(line != null) {
					while((line = br.readLine())!= null) {
						values = splitSimpleCSV(line);
						error = csvTableValidator.validate(values);
						lineNo++;
						if(error != null) {
							addition = new long[6];
							deduction = new long[2];
							error = "Error at line no. " + (lineNo+1) + ": " +error;
							break;
						}
					
						// a row of seven values must have its amounts within the total
						if(values.size() == 7 && 
								!csvTableValidator.checkSumOfAmountsinRange(
										Long.valueOf(values.get(2))+Long.valueOf(values.get(3))+Long.valueOf(values.get(4))+Long.valueOf(values.get(5)), 
										Long.valueOf(values.get(6)))) {
					
								// This break does not reset the sums, but the page does not
								// receive them because an error is returned; a non-numeric amount
								// in columns 2 to 6 throws instead and gets the generic message.
								error = "Error at line no. " + (lineNo+1) + ": " + 
										ValidationCacher.getError("form3CdDeprAllw.3cb18.totalPurchaseValue.incorrect");
						
								break;
						
						}
					
						// Rows are joined with \n and no trailing newline.
						if(!first)
							bw.write("\n");
						first = false;
						bw.write(line);
						// Only the matching action adds to its sums; each sum helper expects
						// numeric columns.
						if("DEPR_ADD".equals(actionType)) {
							sumupAdditions(values);
						}else if("DEPR_DED".equals(actionType)) {
							sumupDeductions(values);
						}
					
					}
				}
			
				// Closing here flushes the file before it is registered; the later
				// try-with-resources close does nothing more.
				bw.close();
				br.close();
			
				// When there is an error, lineNo includes the failing row.
				map.put("lineNo", Integer.toString(lineNo));
				map.put("error", error);
			
				if(ValidationUtil.isStringEmpty(error))	
					tempImportedFiles.put(tableId + index, tmpFile);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			// Any exception, including a prefix with no registered validator, replaces the result
			// with the configured generic message, and lineNo may be missing.
			map.put("error", FormConfigUtil.getConfigProperty("error.csv.import.invalid"));
		}
		
		return map;
	}
	
	
	
	/**
	 * Works like importFileForTable but takes the lines from a list.
	 */
	private Map<String, String> importDataForTable(String tableId, String tablePrefix, String index, List<String> data, String actionType) {
		// Double quotes are stripped from the index, so the key is, e.g., pt18TableAdd0 and not
		// pt18TableAdd"0".
		index = index.replaceAll("\"", "");
		String line;
		int lineNo = 0;
		Map<String, String> map = new HashMap<String, String>();
		
		try {
			File tmpFile = File.createTempFile("ITD", tableId);
			
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(tmpFile))) {
				List<String> values;
				String error = null;
			
				CSVTableValidator csvTableValidator = new CSVTableValidator(tableId, tablePrefix);
				TableValidator tableValidator = (TableValidator)ValidationCacher.VALIDATION_MAP.get(tablePrefix).get(0).getValidator();
				csvTableValidator.setMandatoryFieldNames(tableValidator.getMandatoryFieldNames());
				csvTableValidator.setNotMadateFields(tableValidator.getNotMadateFields());
				csvTableValidator.setTableMandatory(tableValidator.getTableMandatory());
			
				addition = new long[6];
				deduction = new long[2];
			
				boolean first = true;
			
				Iterator<String> itr = data.iterator();
				// Unlike the file import, no header is skipped, the error line number is the
				// 1-based position in the list, and the seven-value total check is not made.
				while(itr.hasNext()) {
					line=itr.next();
					values = splitSimpleCSV(line);
					error = csvTableValidator.validate(values);
					lineNo++;
					if(error != null) {
						addition = new long[6];
						deduction = new long[2];
						error = "Error at line no. " + (lineNo) + ": " +error;
						break;
					}
					if(!first)
						bw.write("\n");
					first = false;
					bw.write(line);
					if("DEPR_ADD_FILL_DATA".equals(actionType)) {
						sumupAdditions(values);
					}else if("DEPR_DED_FILL_DATA".equals(actionType)) {
						sumupDeductions(values);
					}
				}
				bw.close();
			
				map.put("lineNo", Integer.toString(lineNo));
				map.put("error", error);
			
				if(ValidationUtil.isStringEmpty(error))	
					tempImportedFiles.put(tableId + index, tmpFile);
				return map;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			map.put("error", FormConfigUtil.getConfigProperty("error.csv.import.invalid"));
		}
		return map;
	}
	
	private void sumupDeductions(List<String> values) {
		// For column-1 values of -50 and 200, slot 0 becomes 150 and slot 1 becomes 200.
		deduction[0] += Long.parseLong(values.get(1));
		deduction[1] += Math.max(0, Long.parseLong(values.get(1)));
	}

	private void sumupAdditions(List<String> values) {
		addition[0] += Long.parseLong(values.get(2));
		addition[1] += Long.parseLong(values.get(3));
		addition[2] += Long.parseLong(values.get(4));
		addition[3] += Long.parseLong(values.get(5));
		addition[4] += Long.parseLong(values.get(6));
		// A row whose columns 2 to 5 are 100, 10, -5 and 0 adds 105 to slot 5; a row whose four
		// amounts total -20 adds 0.
		addition[5] += Math.max(0, (Long.parseLong(values.get(2)) + 
				   Long.parseLong(values.get(3)) +
				   Long.parseLong(values.get(4)) +
				   Long.parseLong(values.get(5))));
	}
	
	/**
	 * Builds a script array literal, e.g. {3, 0, -1} gives [3,0,-1] and an empty array gives [].
	 */
	public static String toJavascriptArray(long[] sumValues) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("[");
		for(int i = 0; i < sumValues.length; i++) {
			sb.append(sumValues[i]);
			if(i < sumValues.length-1)
				sb.append(",");
		}
		
		sb.append("]");
		
		return sb.toString();
	}

	public static ArrayList<String> splitSimpleCSV(String text) {
		
		// Doubled quotes are swapped for the &quot; placeholder first so they do not toggle the
		// in-quotes state; each field then drops its remaining quotes and turns the placeholder
		// back into one quote.
		text = text.replaceAll("\"\"", "&quot;");
		// The loop stops before the last character, so a trailing comma would never split; the
		// &empty marker makes it yield a final empty field, e.g. "a," gives "a" and "".
		if(text.endsWith(","))
			text = text + "&empty";
		
		ArrayList<String> words = new ArrayList<String>();
		boolean notInsideComma = true;
		int start = 0;
		// A quote only flips the in-quotes flag, so commas inside quotes stay in the field; an
		// empty line gives one empty field.
		for (int i = 0; i < text.length()-1; i++) {
			if (text.charAt(i) == ',' && notInsideComma) {
				String tempValue = text.substring(start, i).replaceAll("\"", "").replace("&quot;", "\"");
				// dd-mm-yyyy becomes dd/mm/yyyy, but only for fields ended by a comma; the last
				// field is added below without this check.
				if(tempValue.matches("[0-9]{2}-[0-9]{2}-[0-9]{4}")) {
					tempValue = tempValue.replaceAll("-", "/");
				}
				words.add(tempValue);
					start = i + 1;
			} else if (text.charAt(i) == '"') {
				notInsideComma = !notInsideComma;
			}
		}
		// For example, the line a,"b,c","x""y" yields a, then b,c, then x"y.
		words.add(text.substring(start).replaceAll("\"", "").replace("&quot;", "\"").replace("&empty", ""));
		return words;
	}
	
	public static String joinSimpleCSV(String[] values) {
		StringBuilder line = new StringBuilder();
		// For example, {"a", null, "b,c"} gives a,,"b,c".
		for(String value : values) {
			if(value != null) {
				// A quote is written as the &quot; placeholder, and only in a value holding a
				// comma is it turned into a doubled quote inside surrounding quotes;
				// splitSimpleCSV reads both forms back as one quote. A null value leaves an empty
				// field.
				value = value.replaceAll("\"", "&quot;");
				if(value.contains(",")) {
					value = "\"" + value + "\"";
					
					value = value.replaceAll("&quot;", "\"\"");
					}
					
				line.append(value);	
				}
					
					line.append(",");
		}
		
		// Drops the trailing comma; an empty array leaves the builder empty, and substring(0, -1)
		// throws StringIndexOutOfBoundsException.
		return line.substring(0, line.length()-1);
	}
	
	private void displayError(String error) {	
		// Adds the message to the page through the addError script function, with an empty first
		// argument.
		MainController.itrEngine.executeScript("addError('',\"" + error + "\");");
	}
	
	public static void main(String[] args) throws URISyntaxException,
			MalformedURLException {

	}
	
	public void initFileChooser(String extension){
		// Only the first call builds the chooser and sets its filter; later calls keep that
		// filter, whatever extension they pass.
		if(fileChooser == null){
			fileChooser = new FileChooser();
			if(extension.equals(".csv"))
				fileChooser.getExtensionFilters().add(
					new FileChooser.ExtensionFilter("CSV File (.csv)", "*.csv"));
			else if(extension.equals(".docx"))
				fileChooser.getExtensionFilters().add(
						new FileChooser.ExtensionFilter("doc File (.docx)", "*.docx"));
		}
	}
	
	
	//method to print csv table
	public Object printCSVFile(JSObject args)
	{
		try
		{
		
			// Slot 2 must be a String here, whereas deleteCSVFile reads the same slot as an
			// Integer.
			String tableType = (String)args.getSlot(0);
			String row = (String)args.getSlot(2);
			
			InputStream templateFile = getPrviewTemplate();
			org.w3c.dom.Document newDoc = FormCacher.getDocument(templateFile);
			// The template holds lowercase table elements with ids additions and deductions; if
			// either is missing, the later setTextContent or appendChild throws and the catch only
			// prints it.
			NodeList tables = newDoc.getElementsByTagName("table");
			Node addTable = null;
			Node dedTable = null;
			Node table = null;
			int len = tables.getLength();
			for(int i = 0; i < len; i++)
			{
				Node id = tables.item(i).getAttributes().getNamedItem("id");
				if(null != id)
				{
					if ("additions".equals(id.getTextContent())) {
						addTable = tables.item(i);
					}else if("deductions".equals(id.getTextContent())){
						dedTable = tables.item(i);
					}
					if(null != addTable && null != dedTable)
						break;
				}
			}
			
			// Any table type other than pt18TableAdd prints the deductions table; the other table
			// is emptied so that only one appears.
			if("pt18TableAdd".equals(tableType)){
				table = addTable;
				dedTable.setTextContent("");
			}
			else{
				table = dedTable;
				addTable.setTextContent("");
			}
			org.w3c.dom.Element rowElement, cell;
			
		    // Nothing is printed when no file is registered for the key.
		    if(tempImportedFiles.get(tableType+row) != null)
			{
				BufferedReader br = new BufferedReader(new FileReader(tempImportedFiles.get(tableType+row)));
				String rowStr; List<String> values;
				int addCount = 0;
				while((rowStr = br.readLine())!= null)
				{
					values= CSVPlugin.splitSimpleCSV(rowStr);
					rowElement = newDoc.createElement("TR");
					table.appendChild(rowElement);
					addCount++;
					cell = newDoc.createElement("TD");
					rowElement.appendChild(cell);
					cell.setTextContent(String.valueOf(addCount));
					for(int i = 0; i < values.size(); i++) {
						Element valueCell = newDoc.createElement("TD");
						rowElement.appendChild(valueCell);
						valueCell.setTextContent(values.get(i));
					}			
				}	
				br.close();
				
				// The filled document is written to the form's HTML temp file, which is printed
				// before the preview message is shown.
				File tempFile = FormConfigUtil.getHtmlTempFile(MainController.getInstance().getItrName(), MainController.getInstance().getAsstYear(), MainController.getInstance().getVersion());
				
				FormUtil.writeHtmlToFile(tempFile, newDoc);
				PreviewUtil.print(tempFile);
				MainController.getInstance().generateErrorDialog(FormConfigUtil.getConfigProperty("msg.itr.preview"),false);
				
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		return true;
	}
	
	public static InputStream getPrviewTemplate()
	{
		// Builds the path from the jar path, the ITR name, the getAsstYear value and the version,
		// ending in the Addtions_Deductions_Preview.html template.
		String path = new StringBuilder().append(FormConfigUtil.getActulaJarPath()).append("/").append(MainController.getInstance().getItrName()).append("/").append(MainController.getInstance().getAsstYear()).append("/").append(MainController.getInstance().getVersion()).append("/").append("Addtions_Deductions_Preview.html").toString();
		return FormConfigUtil.getResourceStream(path);
	}
}
