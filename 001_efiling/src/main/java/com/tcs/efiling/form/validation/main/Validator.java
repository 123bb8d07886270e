/*
 * Validates form fields shown in JavaFX web engines against rules cached in
 * ValidationCacher.VALIDATION_MAP. blur checks one field: it maps indexed names to their row-0
 * rule, runs that rule's validators in order, and then checks required table cells through
 * validateTable. validateAll copies every named element's value into the static HTML_ELEMENTS and
 * runs a new Validator as a Task on its own thread. That pass instance has isValidateCalled set,
 * so it reads values from the copy and gathers errors in the static FIELD_ERRORS. Its call method
 * then either saves or submits, or shows the errors, on the JavaFX thread.
 */
package com.tcs.efiling.form.validation.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.main.MainController;
import com.tcs.efiling.form.main.ValidationCacher;
import com.tcs.efiling.form.validators.TableValidator;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.xml.xpath.XPathConstants;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLElement;

/**
 * Extends Task so that the full pass started by validateAll runs call on a worker thread.
 */
public class Validator extends Task<Void> {
	/**
	 * LOG
	 */
	public static final Logger LOG = Logger.getLogger(Validator.class);
	/**
	 * mainController
	 */
	public MainController mainController;
	/**
	 * flag for table cell
	 */
	boolean isTableCell = false;
	/**
	 * Holds the result of the last validator blur ran, or is set by validateTable; blur reads it
	 * to decide whether to check table cells.
	 */
	boolean isError = false;
	/**
	 * flag for validate calling
	 */
	boolean isValidateCalled = false;

	/**
	 * Element collection handed to validateAll; it is set only on the pass instance.
	 */
	private JSObject jSObject;
	/**
	 * Entries processed so far in call, and their total, used to compute progress as a fraction
	 * between 0 and 1.
	 */
	private int count = 0;
	private double totalElementSize = 0;
	final int barToBeUpdatedCount = 30;

	/**
	 * Shared by all instances and cleared at the start of each pass. Insertion order keeps errors
	 * in field order, and a second error for the same name replaces the first.
	 */
	static Map<String, String> FIELD_ERRORS = new LinkedHashMap<String, String>();

	static int pre = 0;
	static final int DISPLAY_FIELD_ERROR_COUNT = 10;

	public static void main(String[] args) throws Exception {
		String value ="115j";
		String regex="^[0-9a-zA-Z]{1,10}$";
	}

	/**
	 * The obj argument is not read. val is the field's current text and name its full, possibly
	 * indexed, element name.
	 */
	public void blur(Object obj, String name, String val) {
		isTableCell = false;
		if (mainController.getPreviewButton().isDisable()) {
			// A full pass calls blur on its own thread, and UI controls must change on the
			// JavaFX thread.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					mainController.getPreviewButton().setDisable(false);
				}
			});
		}
		try {
			// Null becomes "", and text of spaces only becomes "", so validateTable's empty check
			// sees both as empty.
			val = val == null ? "" : val.trim();
			// Rules are stored under row 0, so any index is rewritten: "tbl[3].amt" becomes
			// "tbl[0].amt", and "a[]" becomes "a[0]".
			List<FieldValidatorRoot> fieldValidators = ValidationCacher.VALIDATION_MAP.get(name.replaceAll(
					"\\[[0-9]*\\]", "[0]"));
			// Returns before removeErrors, so any error already shown for a field without rules
			// stays on the page.
			if (fieldValidators == null || (fieldValidators != null && fieldValidators.isEmpty())) {
				LOG.warn("No validation for field: " + name);
				return;
			}
			removeErrors(name);
			for (FieldValidatorRoot field : fieldValidators) {
				ValidatorInteface validator = field.getValidator();
				// Validator instances come from the cached rules and are reused for every field,
				// so the flag must be cleared before each run.
				validator.resetHasErrors();
				validator.validate(val, name, this);
				// isError reflects only the validator that ran last; a failing validator with
				// shortCircuit set ends the loop.
				isError = validator.hasErrors();
				if (isError && validator.shortCircuit) {
					break;
				}
			}

			if (!isError) {
				// An indexed name is a table cell; the required-cell check runs only when the
				// cell's own rules passed.
				if (name.indexOf("[") != -1)// Table
				{
					validateTable(name, val);
				}
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so a full pass moves on to the next field.
			LOG.error("blur error", e);
			LOG.warn("blur error for: type:  name: " + name);
		}
	}

	/**
	 * @param name
	 * @throws Exception
	 */
	public void validateTable(String name, String val) throws Exception {

		String tableName = null;

		// for table Validation
		if (val != null && val.length() == 0) {
			String tableRuleName = name.substring(0, name.lastIndexOf("["));
			tableRuleName = tableRuleName.replaceAll("\\[[0-9]*\\]", "[0]");

			LOG.info("This field is null:  name: " + tableRuleName);
			List<FieldValidatorRoot> fieldValidators = ValidationCacher.VALIDATION_MAP.get(tableRuleName);

			for (FieldValidatorRoot field : fieldValidators) {
				TableValidator tableValidator = (TableValidator) field.validator;
				tableName = name.substring(0, name.lastIndexOf("["));
				String mandatoryFieldNames = tableValidator.getMandatoryFieldNames();
				String tableMandatory = tableValidator.getTableMandatory();
				String conAttributeName = tableValidator.getConAttributeName();
				String conAttributeValue = tableValidator.getConAttributeValue();
				String notMandate = tableValidator.getNotMadateFields();

				String conAttributeName2 = tableValidator.getConAttributeName2();
				String conAttributeValue2 = tableValidator.getConAttributeValue2();

				// break leaves the whole loop, so any later table rules are not checked for this
				// cell.
				if (mandatoryFieldNames.trim().length() == 0) {
					break;
				}
				String[] madateFields = mandatoryFieldNames.split(",");
				String[] notMandateArr = notMandate == null ? null : notMandate.split(",");

				// The column is the text after "].": "tbl[2].amt" gives "amt". A column not listed
				// as mandatory also ends the loop.
				String columnName = name.substring(name.lastIndexOf("]") + 2);
				boolean isMandatoryColumn = false;
				for (String s : madateFields) {
					if (columnName.equals(s)) {
						isMandatoryColumn = true;
						break;
					}
				}
				if (!isMandatoryColumn) {
					break;
				}

				// If the condition field's value, read from the same row, matches the regex, the
				// table becomes mandatory. If a second condition is set and does not match, it
				// becomes "N". If the first does not match, the configured value is kept.
				if (!ValidationUtil.isStringEmpty(conAttributeName)) {
					String actVal = getFormValue(conAttributeName, name);
					if (actVal.matches(conAttributeValue.trim())) {
						tableMandatory = "Y";
						if (!ValidationUtil.isStringEmpty(conAttributeName2)) {
							String actVal2 = getFormValue(conAttributeName2, name);
							if (actVal2.matches(conAttributeValue2.trim())) {
								tableMandatory = "Y";
							} else {
								tableMandatory = "N";
							}
						}
					}

				}

				// In a table that is not mandatory, the cell is required only when some mandatory
				// or not-mandatory cell in the same row has a value. For "tbl[2].amt" the row is
				// "tbl[2]", so "tbl[2].qty" is checked.
				boolean isRowFull = false;
				if (!tableMandatory.equals("Y")) {

					String rowName = name.substring(0, name.lastIndexOf("]") + 1);
					String cellName;
					String cellValue;
					for (String s : madateFields) {
						cellName = rowName + "." + s;
						cellValue = getFormValueTable(cellName);
						if (cellValue != null && cellValue.trim().length() != 0) {
							isRowFull = true;
							break;
						}
					}
					if (notMandateArr != null) {
						for (String s : notMandateArr) {
							cellName = rowName + "." + s;
							cellValue = getFormValueTable(cellName);
							if (cellValue != null && cellValue.trim().length() != 0) {
								isRowFull = true;
								break;
							}
						}
					}

				} else {
					isRowFull = true;
				}

				// The message key is the table key, the column part and ".required", e.g. "tbl" +
				// ".amt" + ".required".
				if (isRowFull) {
					// the field is empty while its row has a filled value, so it is required
					String columnPart = name.substring(name.lastIndexOf("]") + 1);
					// During a full pass the error goes into FIELD_ERRORS; otherwise it is shown
					// on the page at once.
					if (isValidateCalled) {
						isError = true;
						addFieldError2(name, this, ValidationCacher.getError(tableRuleName + columnPart + ".required"));
					} else {
						isError = true;
						ValidatorInteface.addFieldError(name, ValidationCacher.getError(tableRuleName + columnPart + ".required"));
					}
				}

			}

		}

	}

	/**
	 * Records the message, passed through ValidationCacher.getError, in the shared FIELD_ERRORS;
	 * nothing is shown until call finishes.
	 */
	public static void addFieldError2(String name, Validator validator, String errorMsg) {
		FIELD_ERRORS.put(name, ValidationCacher.getError(errorMsg));
	}

	/**
	 * During a full pass no scripts run, because validateAll has already cleared the page with
	 * clearError and call reports all errors at the end.
	 */
	public void removeErrors(String name) {
		lastRemovedName = name;
		if (!isValidateCalled) // only in the case of execute script
		{
			mainController.getFormErrEngine().executeScript("removeErrors('" + jsString(name) + "');");
			mainController.getItrEngine().executeScript("hideError();");
		}
	}

	String lastRemovedName;



	/**
	 * @param node
	 * @param name
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public boolean shortCircuit(final Node node, String name, String type) throws Exception {
		// Builds the XPath from the name and type. Evaluating as STRING gives "" when nothing
		// matches, and Boolean.valueOf("") is false.
		String xpathExpr = "//field[@name='" + name + "']" + "//field-validator[@type='" + type + "']" + "//@short-circuit";
		String val = (String) ValidationCacher.xpath.evaluate(xpathExpr, node, XPathConstants.STRING);
		if (val == null) {
			return false;
		}
		return Boolean.valueOf(val);
	}

	/**
	 * Static copy of name to trimmed value for one pass. Order follows the element collection, and
	 * a repeated name keeps its first position but the last value.
	 */
	public static Map<String, String> HTML_ELEMENTS = new LinkedHashMap<String, String>();
	/**
	 * When set and the pass finds no errors, call saves XML instead of submitting, and clears the
	 * flag.
	 */
	public static boolean IS_SAVE;

	/**
	 * The last full pass started. Its worker reads HTML_ELEMENTS and fills FIELD_ERRORS, so no
	 * other pass starts until it is done; it reports its errors itself.
	 */
	static Validator runningPass;

	/**
	 * A second call while a pass is still running returns without doing anything. The copy is
	 * built here, before the worker starts, so the worker only reads the map.
	 */
	public void validateAll(final Object elems) {
		if (runningPass != null && !runningPass.isDone()) {
			return;
		}
		HTML_ELEMENTS.clear();
		long time1 = System.currentTimeMillis();
		Validator validator = new Validator();
		validator.jSObject = (JSObject) elems;
		validator.mainController = mainController;
		validator.isValidateCalled = true;

		// The collection's length member gives the count; elements without a name attribute are
		// skipped.
		int elementsCount = (int) validator.jSObject.getMember("length");
		for (int i = 0; i < elementsCount; i++) {
			HTMLElement item = (HTMLElement) validator.jSObject.getSlot(i);
			Node n = item.getAttributes().getNamedItem("name");
			if (n != null) {
				HTML_ELEMENTS.put(n.getNodeValue(), ValidatorInteface.getFieldValue(item));
			}
		}
		mainController.getFormErrEngine().executeScript("clearError()");
		
		
		// runningPass is set before the thread starts, so a call arriving in between sees a pass
		// that is not done.
		runningPass = validator;
		Thread validatorTrhread = new Thread(validator);
		validatorTrhread.start();
		long time2 = System.currentTimeMillis();
		// Milliseconds divided by 1000 in integer arithmetic, so whole seconds are logged.
		LOG.info("Time taken in validateAll(): " + (time2 - time1) / 1000);
	}

	@Override
	protected Void call() throws Exception {
		try {
		LOG.debug("Call() starts : ");
		// Cleared first so that the error count and the dialog cover only this pass.
		FIELD_ERRORS.clear();
		long time1 = System.currentTimeMillis();
		totalElementSize = HTML_ELEMENTS.size();
		Set<String> keySet = HTML_ELEMENTS.keySet();
		for (final String name : keySet) {
			String val = HTML_ELEMENTS.get(name);
			blur(null, name, val);

			count++;
			// Updates every 30 entries after the first 30: with 100 entries at 60 and 90. The
			// Runnable reads count when it runs, which may be later.
			if (count > barToBeUpdatedCount && count % barToBeUpdatedCount == 0) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						mainController.getVaidationBar().setProgress(count / totalElementSize);
					}
				});
			}
		}
		// All reporting runs on the JavaFX thread because it opens dialogs and runs page scripts.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				mainController.getItrEngine().executeScript("validateOnSubmit()");
				mainController.getVaidationBar().setProgress(1);
				if (FIELD_ERRORS.isEmpty()) {
					if (IS_SAVE) {
						IS_SAVE = false;
						// If the file dialog returns null, nothing is saved and no message is
						// shown.
						File file = mainController.openFileDialog(true,".xml", null);
						if (file != null) {
							mainController.generateXmlFlag = true;
							mainController.setValidateSchemaFlag(true);
							mainController.generateXml(file);

							mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("msg.xml.generate.success"), false);
							mainController.getItrEngine().executeScript("setFileModifiedFalse()");
						}

					} else {
						 mainController.submitFORM();
					}
				} else {
					String errorMsg = FormConfigUtil.getConfigProperty("msg.page.validated.with.error");
					// The config message carries the literal word "number", which is replaced by
					// the error count, e.g. 3.
					errorMsg = errorMsg.replace("number", "" + FIELD_ERRORS.size());
					mainController.generateErrorDialog(errorMsg, true);

					Set<String> keySet = FIELD_ERRORS.keySet();
					for (String key : keySet) {
						mainController.getFormErrEngine().executeScript(
								"addErrors('" + jsString(key) + "',\"" + jsString(FIELD_ERRORS.get(key)) + "\");");
					}
				}

				mainController.getFormErrEngine().executeScript("showErrors()");// show error at end..

			}
		});
		long time2 = System.currentTimeMillis();
		LOG.info("Call() ends time taken: " + (time2 - time1) + "  error count :" + FIELD_ERRORS.size());
		}catch(Exception e){
			// Any exception is logged and the task still ends normally with null.
			LOG.error("error ",e);
		}
		return null;
	}

	/**
	 * Resolves a condition field to the same row: "tbl[0].type" with the original "tbl[2].amt"
	 * becomes "tbl[2].type". Only the first bracket group of the original is used. A blank name
	 * gives null.
	 */
	public String getFormValue(String name, String orginalField) {
		if (name == null || (name != null && name.trim().length() == 0)) {
			return null;
		}

		if (orginalField.indexOf("[") != -1) {
			name = name.replace("[0]", orginalField.substring(orginalField.indexOf("["), orginalField.indexOf("]") + 1));
		}

		// During a full pass the value comes from the copy, which gives null for a name not in it;
		// otherwise the page is queried.
		if (isValidateCalled) {
			return HTML_ELEMENTS.get(name);
		}
		String script = "document.getElementsByName('" + jsString(name) + "')[0].value;";
		return (String) (mainController).getItrEngine().executeScript(script);
	}

	/**
	 * Same lookup as getFormValue, but the name is used as given, with no row rewrite.
	 */
	public String getFormValueTable(String name) {
		if (name == null || (name != null && name.trim().length() == 0)) {
			return null;
		}
		if (isValidateCalled) {
			return HTML_ELEMENTS.get(name);
		}
		String script = "document.getElementsByName('" + jsString(name) + "')[0].value;";
		return (String) (mainController).getItrEngine().executeScript(script);
	}

	/**
	 * @param xpathStr
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public String getErrorMsg(String xpathStr, Node doc) throws Exception {
		// XPath STRING evaluation returns "" when nothing matches; any failure is wrapped in
		// ValidationException.
		String errorMsg = "";
		try {
			errorMsg = (String) ValidationCacher.xpath.evaluate(xpathStr, doc, XPathConstants.STRING);
		} catch (Exception e) {
			throw new ValidationException(e);
		}
		return errorMsg;
	}

	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public boolean isError() {
		return isError;
	}

	/**
	 * Shows the error on the page at once. It is recorded in FIELD_ERRORS only if the script call
	 * did not throw.
	 */
	public void setFieldError(String name, String error) {
		try {
			mainController.getFormErrEngine().executeScript("addErrors('" + jsString(name) + "',\"" + jsString(error) + "\");");
			FIELD_ERRORS.put(name, error);
		} catch (Exception e) {
			LOG.error("Error in setFieldError() for name:" + name + "error :" + error);
		}
	}

	/**
	 * Warnings are only shown and never recorded, so they do not count toward a pass's error
	 * total.
	 */
	public void setWarnings(String name, String warn) {
		try {
			mainController.getFormErrEngine().executeScript("addWarnings('" + jsString(name) + "',\"" + jsString(warn) + "\");");
		} catch (Exception e) {
			LOG.error("Error in setWarnings() for name:" + name + "warn :" + warn);
		}
	}

	/**
	 * Escapes backslashes, both quote marks, CR, LF, U+2028 and U+2029 so the text fits inside
	 * either kind of JS string literal: "it's" becomes "it\'s". Null becomes "null".
	 */
	private static String jsString(String s) {
		String text = String.valueOf(s);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
