package com.tcs.efiling.plugins.csv;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.main.MainController;
import com.tcs.efiling.form.main.ValidationCacher;
import com.tcs.efiling.form.validation.main.FieldValidatorRoot;
import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.ValidationUtil;
import com.tcs.efiling.form.validation.main.Validator;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Checks one CSV row against the column list for a table id in the CSV import properties. Each
 * column uses the validators cached under "prefix[0].column".
 */
class CSVTableValidator {

	private static Properties csvProperties;
	private String mandatoryFieldNames;
	private String tableMandatory;
	private String notMadateFields;
	private List<String> fields;
	private String[] displayFields;
	private String tablePrefix;
	private Validator validator = new Validator();

	static {
		// Loaded once per class load. MainController must already know the form name, year and
		// version when the class is first used.
		loadProps();
	}

	/**
	 * Constructor
	 *
	 * @param tableId ID of table
	 * @param tablePrefix prefix of table fields
	 */
	public CSVTableValidator(String tableId, String tablePrefix) {
		this.tablePrefix = tablePrefix;
		// The property holds comma-separated column names, and their order is the column order of
		// every row.
		fields = Arrays.asList(((String)csvProperties.get(tableId)).split(","));
		validator.setMainController(MainController.getInstance());
	}

	/**
	 * Validate each field of each row of a table
	 *
	 * @param values values from CSV for a single row
	 * @return null if correct else Error string
	 */
	public String validate(List<String> values){
		String error = null;
		// The column count must match exactly; otherwise the later checks are skipped.
		if(fields.size() != values.size() ){
			error = fields.size()+ " columns expected. "+values.size()+" columns found";
		}
		//validate for mandatory fields
		if(error == null){
			// Must be set before validate. Each mandatory name is found by its position in fields,
			// and the first empty value ends the check.
			String[] madateFields = mandatoryFieldNames.split(",");
			String value=null, name=null;
			for(String s: madateFields){
				name = tablePrefix+"[0]."+s;    //some name for id
				int pos = fields.indexOf(s);
				value = values.get(pos);
				if(ValidationUtil.isStringEmpty(value)){
					error = ValidationCacher.getError(name+".required");
					break;
				}
			}

		}


		if(error == null) {
			String name = null;
			int column = 0;
			// column is the column index and is shown 1-based in messages.
			for(String field : fields){
				name = tablePrefix+"[0]."+field;
				List<FieldValidatorRoot> fieldValidators = ValidationCacher.VALIDATION_MAP.get(name);
				if(fieldValidators != null) {
					for(FieldValidatorRoot validatorRoot: fieldValidators) {

						try {
							// Cached validators are reused across rows, so their state is reset
							// first and errors are removed afterwards.
							validatorRoot.getValidator().resetHasErrors();
							validatorRoot.getValidator().validate(values.get(column), name, validator);
							if(validatorRoot.getValidator().hasErrors()) {
								validator.removeErrors(name);
								error = " At column No: "+(column+1)+" "+ ValidationCacher.getError(validatorRoot.getValidator().getErrorCode());
								break;
							}
						}catch(ValidationException e) {
							e.printStackTrace();
							// a value the rule could not check is not taken as valid
							error = " At column No: "+(column+1)+" "+ ValidationCacher.getError(validatorRoot.getValidator().getErrorCode());
							break;
						}
					}

					if(error != null){
						return error;
					}
				}else {
					System.out.println("No validator for : "+name);
				}
				column++;
			}
		}

		return error;
	}

	/**
	 * Checks whether the passed parameters are equal within a range of 2, or totalAmt
	 * is invalid(less than zero), then it must be less thn sumOfAmounts
	 * (i.e less than zero) i.e sumOfAmounts = totalAmt within a range of 2
	 */
	public boolean checkSumOfAmountsinRange(long sumOfAmounts, Long totalAmt){
		boolean equal = false;

		if(((totalAmt >= sumOfAmounts - 2) && (totalAmt <= sumOfAmounts + 2)) || ((totalAmt <=0) && (sumOfAmounts <0)))
			equal = true;

		return equal;
	}



	public CSVTableValidator(String mandatoryFieldNames, String tableMandatory,String notMadateFields) {
		super();
		this.mandatoryFieldNames = mandatoryFieldNames;
		this.tableMandatory = tableMandatory;
		this.notMadateFields = notMadateFields;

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
	public String getNotMadateFields() {
		return notMadateFields;
	}
	public void setNotMadateFields(String notMadateFields) {
		this.notMadateFields = notMadateFields;
	}

	private static void loadProps() {
		MainController currentInstance = MainController.getInstance();
		if(csvProperties == null){
			csvProperties = new Properties();
			try {
				csvProperties.load(FormConfigUtil.getCSVImportPath(currentInstance.getItrName(), currentInstance.getAsstYear(), currentInstance.getVersion()));
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<String> getFields() {
		return fields;
	}
	public void setFields(List<String> fields) {
		this.fields = fields;
	}



	public String[] getDisplayFields() {
		return displayFields;
	}
	public void setDisplayFields(String[] displayFields) {
		this.displayFields = displayFields;
	}


	public static Properties getCsvProperties() {
		return csvProperties;
	}

	public static void setCsvProperties(Properties csvProperties) {
		CSVTableValidator.csvProperties = csvProperties;
	}



}
