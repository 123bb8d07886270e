package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.main.ValidationCacher;
import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.ValidationUtil;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

/**
 * Checks each row of a table field. Cells are read from Validator.HTML_ELEMENTS under keys of the
 * form name[row].field.
 */
public class TableValidator extends ValidatorInteface {

	/** The con attribute name. */
	private String conAttributeName;

	/** The con attribute value. */
	private String conAttributeValue;

	/** The second con attribute name. */
	private String conAttributeName2;

	/** The second con attribute value. */
	private String conAttributeValue2;

	private String visitorClassPath;

	private String context;

	private String mandatoryFieldNames;

	private String tableMandatory;
	private String appendPrefix;
	private String notMadateFields;

	

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		
		// No mandatory columns configured means there is nothing to check.
		if (mandatoryFieldNames.trim().length() == 0) {
			return;
		}
		
		String val1 = null;
		int row;
		// Column names are comma-separated, e.g. "amt,date". They are not trimmed, so a space
		// after a comma becomes part of the cell key.
		String[] madateFields = getMandatoryFieldNames().split(",");

		boolean isRowAlwaysFull = false;

		String tempData = null;

		// The configured value is copied, so a condition met in one call does not carry over.
		String tableMandatory = this.tableMandatory;

		if (!ValidationUtil.isStringEmpty(conAttributeName)) {

			val1 = Validator.HTML_ELEMENTS.get(conAttributeName);
			// When the controlling field matches, every row must be complete. A second condition,
			// if configured, can turn that back to "N". A controlling field absent from the form
			// does not match. When no condition matches the configured value stays.
			if (conAttributeValue.trim().equals(val1)) {
				tableMandatory = "Y";
				if (!ValidationUtil.isStringEmpty(conAttributeName2)) {

					System.out.println("1 Second condition present in table validator");
					tempData = Validator.HTML_ELEMENTS.get(conAttributeName2);

					if (conAttributeValue2.trim().equals(tempData)) {
						tableMandatory = "Y";
					} else {
						tableMandatory = "N";

					}

				}
			}
		}

		// tableMandatory must be set by configuration or by the condition above before this point.
		if (tableMandatory.equals("Y")) {

			isRowAlwaysFull = true;
		}

		row = 0;

		boolean isRowFull = false;

		// rows are read from HTML_ELEMENTS until the first mandatory field of
		// a row is missing
		while (true) {

			isRowFull = false;

			// For example, name "loans", row 2 and column "amt" give "loans[2].amt". Scanning
			// stops at the first row whose first mandatory cell is absent. An empty string still
			// counts as a row.
			String cellKey = name + "[" + row + "]." + madateFields[0];

			val1 = Validator.HTML_ELEMENTS.get(cellKey);

			if (val1 == null) {
				break;
			}

			// a row must be complete once any of its mandatory fields has data
			if (!isRowAlwaysFull) {

				// A row is only enforced once any of its mandatory cells holds non-blank data, so
				// fully blank rows are skipped.
				for (String column : madateFields) {

					cellKey = name + "[" + row + "]." + column;

					val1 = Validator.HTML_ELEMENTS.get(cellKey);

					if (val1 != null && val1.trim().length() != 0) {

						isRowFull = true;
						break;
					}
				}
			} else {
				isRowFull = true;
			}

			if (isRowFull) {
				for (String column : madateFields) {

					cellKey = name + "[" + row + "]." + column;
					val1 = Validator.HTML_ELEMENTS.get(cellKey);
					if (val1 == null || val1.trim().length() == 0)

					{
						// The error is attached to the cell key. Its message is looked up as
						// name.column.required, e.g. "loans.amt.required".
						Validator.addFieldError2(cellKey, validator,
								ValidationCacher.getError(name + "." + column+ ".required"));

					}

				}
			}
			// Rows must be numbered without gaps from 0, since a missing index ends the scan.
			row++;
		}

	}

	/**
	 * Gets the con attribute name.
	 * 
	 * @return the conAttributeName
	 */
	public String getConAttributeName() {
		return conAttributeName;
	}

	/**
	 * Sets the con attribute name.
	 * 
	 * @param conAttributeName
	 *            the conAttributeName to set
	 */
	public void setConAttributeName(String conAttributeName) {
		this.conAttributeName = conAttributeName;
	}

	/**
	 * Gets the con attribute value.
	 * 
	 * @return the conAttributeValue
	 */
	public String getConAttributeValue() {
		return conAttributeValue;
	}

	/**
	 * Sets the con attribute value.
	 * 
	 * @param conAttributeValue
	 *            the conAttributeValue to set
	 */
	public void setConAttributeValue(String conAttributeValue) {
		this.conAttributeValue = conAttributeValue;
	}

	public String getConAttributeName2() {
		return conAttributeName2;
	}

	public void setConAttributeName2(String conAttributeName2) {
		this.conAttributeName2 = conAttributeName2;
	}

	public String getConAttributeValue2() {
		return conAttributeValue2;
	}

	public void setConAttributeValue2(String conAttributeValue2) {
		this.conAttributeValue2 = conAttributeValue2;
	}

	public String getVisitorClassPath() {
		return visitorClassPath;
	}

	public void setVisitorClassPath(String visitorClassPath) {
		this.visitorClassPath = visitorClassPath;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getMandatoryFieldNames() {
		return mandatoryFieldNames;
	}

	public void setMandatoryFieldNames(String mandatoryFieldNames) {
		this.mandatoryFieldNames = mandatoryFieldNames;
	}

	public String getTableMandatory() {
		return tableMandatory;
	}

	public void setTableMandatory(String tableMandatory) {
		this.tableMandatory = tableMandatory;
	}

	public String getAppendPrefix() {
		return appendPrefix;
	}

	public void setAppendPrefix(String appendPrefix) {
		this.appendPrefix = appendPrefix;
	}

	public String getNotMadateFields() {
		return notMadateFields;
	}

	public void setNotMadateFields(String notMadateFields) {
		this.notMadateFields = notMadateFields;
	}

}
