/*
 * Validates the fields of a JavaFX web form against validator lists held in
 * ValidationCacher.VALIDATION_MAP, keyed by field name with each row index set to [0]. In
 * single-field mode blur() reads values from the page by script and shows errors on the page at
 * once. validateAll() instead snapshots every named element into HTML_ELEMENTS and starts a second
 * Validator, with isValidateCalled set, on a new thread. Its call() runs blur() on each entry,
 * collects errors in the static FIELD_ERRORS map and updates a progress bar, then posts the
 * outcome to the FX thread: save XML, submit, or list the errors.
 */
package com.tcs.efiling.itr.validation.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.main.MainController;
import com.tcs.efiling.itr.main.ValidationCacher;
import com.tcs.efiling.itr.validators.TableValidator;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.web.WebEngine;

import javax.xml.xpath.XPathConstants;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLElement;

public class Validator extends Task<Void> {

	public static final Logger LOG = Logger.getLogger(Validator.class);

	public MainController mainController;

	boolean isTableCell = false;
	/**
	 * True when the last blur() found an error, from a field validator or from the table check.
	 */
	boolean isError = false;

	/**
	 * True only on the Validator made by validateAll(): lookups then read HTML_ELEMENTS instead of
	 * the page, and errors go to FIELD_ERRORS instead of being scripted onto the page.
	 */
	boolean isValidateCalled = false;

	private JSObject jSObject;

	/**
	 * count over totalElementSize is the progress fraction; the double keeps the division from
	 * truncating, e.g. 90 of 300 gives 0.3.
	 */
	private int count = 0;

	private double totalElementSize = 0;

	final int barToBeUpdatedCount = 30;

	/**
	 * Errors of a validateAll() run, by field name in insertion order; a later error on the same
	 * field replaces the earlier one, so the size counts fields.
	 */
	static Map<String, String> FIELD_ERRORS = new LinkedHashMap<>();

	static int pre = 0;

	final static int DISPLAY_FIELD_ERROR_COUNT = 10;

	
	 public static void main(String[] args) throws Exception {
	 
	 String str="115j" ;
	 String regex = "^[0-9a-zA-Z]{1,10}$";
	 System.out.println(str.matches(regex));
	
	 }

	/**
	 * Each validator's flag is reset before it runs, and the loop stops after a failing validator
	 * marked shortCircuit. Exceptions are only logged, so validateAll() moves on to the next
	 * field.
	 */
	public void blur(Object obj, String name, String val) {
		isTableCell = false;
		try {
			val = val == null ? "" : val.trim();
			// every row of a table shares the validators registered for row [0]
			List<FieldValidatorRoot> fieldValidators = ValidationCacher.VALIDATION_MAP.get(name.replaceAll("\\[[0-9]*\\]", "[0]"));
			if (fieldValidators == null || (fieldValidators != null && fieldValidators.isEmpty())) {
				LOG.warn("No validation for field: " + name);
				return;
			}

			// Old messages are cleared before the new value is checked; in validateAll() mode this
			// only records the name.
			removeErrors(name);
			isError = false;
			for (FieldValidatorRoot field : fieldValidators) {
				ValidatorInteface validator = field.getValidator();
				validator.resetHasErrors();
				validator.validate(val, name, this);
				isError = isError || validator.hasErrors();
				if (validator.hasErrors() && validator.shortCircuit) {
					break;
				}
			}

			// The empty-cell table rule runs only when the field validators passed and the name
			// holds a row index.
			if (isError == false && (name.indexOf("[") != -1)) {
				validateTable(name, val);
			}

			return;
		} catch (Exception e) {
			LOG.error("blur error", e);
			LOG.warn("blur error for: type: " + " name: " + name);
		}
	}

	/**
	 * Acts only on an empty value. The validators registered under the table name, with indices
	 * set to [0], are all cast to TableValidator. For "Sched[2].Amount", tableKey is "Sched" and
	 * columnName is "Amount". A field that is not in the mandatory list returns from the whole method.
	 */
	public void validateTable(String name, String val) throws Exception {

		String tableName = null;
		if (val != null && val.length() == 0) {

			// For a nested name A[1].B[2].C this yields A[1].B, then A[0].B.
			String tableKey = name.substring(0, name.lastIndexOf("["));
			tableKey = tableKey.replaceAll("\\[[0-9]*\\]", "[0]");

			List<FieldValidatorRoot> fieldValidators = ValidationCacher.VALIDATION_MAP.get(tableKey);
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
				// A blank mandatory list ends the whole method, so later validators in the list
				// are not reached.
				if (mandatoryFieldNames.trim().length() == 0)
					return;
				String madateFields[] = mandatoryFieldNames.split(",");
				String notMandateArr[] = (notMandate == null ? null : notMandate.split(","));

				// The +2 skips the closing bracket and the dot.
				String columnName = name.substring(name.lastIndexOf("]") + 2);
				boolean isContinue = false;
				for (String s : madateFields) {

					if (columnName.equals(s)) {
						isContinue = true;
						break;
					}
				}
				if (!isContinue)
					return;

				// If the condition field's value in this row matches the regex, the table becomes
				// mandatory; a named second condition must match too or the table becomes
				// non-mandatory. If the first fails, the configured value stands.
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

				// For a non-mandatory table, the empty cell is an error only if another listed
				// column in the same row has a value. For example, "Sched[2].Other" is checked
				// through rowName "Sched[2]".
				boolean isRowFull = false;
				if (!"Y".equals(tableMandatory)) {
					String rowName = name.substring(0, name.lastIndexOf("]") + 1);
					for (String s : madateFields) {
						String cellName = rowName + "." + s;
						String cellValue = getFormValueTable(cellName);
						if ((cellValue != null && cellValue.trim().length() != 0)) {
							isRowFull = true;
							break;
						}
					}
					if (notMandateArr != null)
						for (String s : notMandateArr) {
							String cellName = rowName + "." + s;
							String cellValue = getFormValueTable(cellName);
							if ((cellValue != null && cellValue.trim().length() != 0)) {
								isRowFull = true;
								break;
							}
						}
				} else {
					isRowFull = true;
				}


				// columnSuffix keeps its leading dot, so the key becomes "Sched.Amount.required".
				if (isRowFull) {
					String columnSuffix = name.substring(name.lastIndexOf("]") + 1);
					
					
					// In validateAll() mode the message is kept for the final report; otherwise it
					// is shown at once.
					if (isValidateCalled == true) {

						isError = true;
						addFieldError2(name, this, ValidationCacher.getError(tableKey + columnSuffix + ".required"));
						
					} else {
						isError = true;
						ValidatorInteface.addFieldError(name, this,
								ValidationCacher.getError(tableKey + columnSuffix + ".required"));
					}
					

					

				}
			}

		}

	}

	/**
	 * Stores the message, resolved through ValidationCacher.getError, for the report call()
	 * builds; nothing is scripted here.
	 */
	public static void addFieldError2(String name, Validator validator, String errorMsg) {

		FIELD_ERRORS.put(name, ValidationCacher.getError(errorMsg));

	}

	String lastRemovedName;

	/**
	 * During validateAll() the page was already cleared by clearError() before the thread started.
	 */
	public void removeErrors(String name) {
		lastRemovedName = name;
		if (!isValidateCalled) {
			mainController.getFormITRErrEngine().executeScript("removeErrors('" + name + "');");
			mainController.getItrEngine().executeScript("hideError();");
		}
	}

	/**
	 * An XPath string result is empty when nothing matches, and Boolean.valueOf gives true only
	 * for "true" in any case, so a missing attribute means false.
	 */
	public boolean shortCircuit(Node node, String name, String type) throws Exception {
		String prefix = "//field[@name='" + name + "']//field-validator[@type='" + type + "']" + "//@short-circuit";
		String val = (String) ValidationCacher.xpath.evaluate(prefix, node, XPathConstants.STRING);
		if (val == null) {
			return false;
		} else {
			return Boolean.valueOf(val);
		}
	}

	/**
	 * Field name to trimmed value, filled by validateAll() and read by the worker thread. Order
	 * follows the document; a repeated name keeps its first position but the last value.
	 */
	public static Map<String, String> HTML_ELEMENTS = new LinkedHashMap<String, String>();

	/**
	 * Chooses saving XML over submitting after an error-free run; reset only when used there.
	 */
	public static boolean IS_SAVE;

	/**
	 * Elements without a name attribute are skipped. The logged time is in whole seconds and
	 * covers only the snapshot and thread start.
	 */
	public void validateAll(Object elems) {
		HTML_ELEMENTS.clear();

		long time1 = System.currentTimeMillis();
		Validator validator = new Validator();
		validator.jSObject = (JSObject) elems;
		validator.mainController = mainController;
		validator.isValidateCalled = true;

		final int elementsCount = (Integer) validator.jSObject.getMember("length");

		for (int i = 0; i < elementsCount; i++) {
			HTMLElement item = (HTMLElement) validator.jSObject.getSlot(i);

			Node nameAttribute = item.getAttributes().getNamedItem("name");
			if (nameAttribute != null) {
				HTML_ELEMENTS.put(nameAttribute.getNodeValue(), ValidatorInteface.getFieldValue(item));
			}
		}

		mainController.getFormITRErrEngine().executeScript("clearError()");
		Thread validatorTrhread = new Thread(validator);
		validatorTrhread.start();

		long time2 = System.currentTimeMillis();
		LOG.info("Time taken in validateAll(): " + ((time2 - time1) / 1000));

	}

	/**
	 * Runs on the thread started by validateAll(). Page and bar changes go through
	 * Platform.runLater; each progress runnable reads count when it runs, so it may show a later
	 * figure. Exceptions are logged and null is returned.
	 */
	@Override
	protected Void call() throws Exception {

		try {
			LOG.debug("Call() starts : ");
			FIELD_ERRORS.clear();
			long time1 = System.currentTimeMillis();
			totalElementSize = HTML_ELEMENTS.size();

			Set<String> keySet = HTML_ELEMENTS.keySet();
			for (String name : keySet) {
				String val = HTML_ELEMENTS.get(name);
				blur(null, name, val);
				count++;

				// count must exceed 30, so with 300 fields updates go out at 60, 90, ... 300;
				// setProgress(1) covers the rest.
				if (count > barToBeUpdatedCount && (count % barToBeUpdatedCount) == 0) {
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							mainController.getVaidationBar().setProgress((count / totalElementSize));
						}
					});
				}

			}

			// Posted after all progress updates, so it runs last on the FX thread.
			Platform.runLater(new Runnable() {

				@Override
				public void run() {

					mainController.getItrEngine().executeScript("validateOnSubmit()");
					mainController.getVaidationBar().setProgress(1);
					if (FIELD_ERRORS.isEmpty()) {
						if (IS_SAVE) {
							IS_SAVE = false;
							File file = mainController.openFileDialog(true, ".xml", null);
							if (file != null) {
								mainController.generateXmlFlag = true;
								mainController.setValidateSchemaFlag(true);
								mainController.generateXml(file);
								mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("msg.xml.generate.success"), false);
							}
						} else {
							mainController.submitITR();
						}
					} else {
						String errorMsg = ITRConfigUtil.getConfigProperty("msg.page.validated.with.error");
						// The word "number" in the configured message becomes the count, e.g. 3
						// errors gives "3".
						errorMsg = errorMsg.replace("number", FIELD_ERRORS.size() + "");
						mainController.generateErrorDialog(errorMsg, true);

						
						Set<String> keySet = FIELD_ERRORS.keySet();
						for (String key : keySet) {
							mainController.getFormITRErrEngine().executeScript("addErrors('" + key + "',\"" + FIELD_ERRORS.get(key) + "\");");
						}
					}

					mainController.getFormITRErrEngine().executeScript("showErrors()");
				}
			});

			long time2 = System.currentTimeMillis();
			LOG.info("Call() ends time taken: " + (time2 - time1) + "  error count :" + FIELD_ERRORS.size());

		} catch (Exception e) {
			LOG.error("error ", e);

		}

		return null;
	}

	/**
	 * Each "[0]" in the name becomes orginalField's first bracketed index, so Sched[0].Type with
	 * Sched[2].Amount reads Sched[2].Type. Blank names give null, as does a name absent from the
	 * snapshot.
	 */
	public String getFormValue(String name, String orginalField) {
		if (name == null || (name != null && name.trim().length() == 0)) {
			return null;
		}

		if (orginalField.indexOf("[") != -1) {
			name = name.replace("[0]", orginalField.substring(orginalField.indexOf("["), orginalField.indexOf("]") + 1));
		}

		if (isValidateCalled) {
			return HTML_ELEMENTS.get(name);
		}
		String element = "document.getElementsByName('" + name + "')[0].value;";
		return (String) mainController.getItrEngine().executeScript(element);

	}

	/**
	 * Like getFormValue but without index substitution; the caller passes a full cell name.
	 */
	public String getFormValueTable(String name) {
		if (name == null || (name != null && name.trim().length() == 0)) {
			return null;
		}

		if (isValidateCalled) {
			return HTML_ELEMENTS.get(name);
		}
		String element = "document.getElementsByName('" + name + "')[0].value;";
		return (String) mainController.getItrEngine().executeScript(element);

	}

	/**
	 * No match yields an empty string; any failure is wrapped in ValidationException.
	 */
	public String getErrorMsg(String xpathStr, Node doc) throws Exception {

		String errorMsg = "";

		try {
			errorMsg = (String) ValidationCacher.xpath.evaluate(xpathStr, doc, XPathConstants.STRING);

		}

		catch (Exception e) {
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

	public WebEngine getItrEngine() {
		return mainController.getItrEngine();
	}

	public WebEngine getFormITRErrEngine() {
		return mainController.getFormITRErrEngine();
	}

	public boolean isError() {
		return isError;
	}

	/**
	 * Double quotes are escaped because the message sits in a double-quoted script literal. The
	 * error is shown at once and also recorded in FIELD_ERRORS.
	 */
	public void setFieldError(String name, String error) {
		try {
			error = error.replace("\"", "\\\"");
			mainController.getFormITRErrEngine().executeScript("addErrors('" + name + "',\"" + error + "\");");
			FIELD_ERRORS.put(name, error);
		} catch (Exception e) {
			LOG.error("Error in setFieldError() for name:" + name + "error :" + error);
		}
	}

	/**
	 * Warnings are not recorded in FIELD_ERRORS, so they do not stop saving or submitting.
	 */
	public void setWarnings(String name, String warn) {
		try {
			warn = warn.replace("\"", "\\\"");
			mainController.getFormITRErrEngine().executeScript("addWarnings('" + name + "',\"" + warn + "\");");
		} catch (Exception e) {
			LOG.error("Error in setWarnings() for name:" + name + "warn :" + warn);
		}
	}

	public void enableCalculate() {
		System.out.println("enable cal");
		mainController.enableCalculate();

	}

}
