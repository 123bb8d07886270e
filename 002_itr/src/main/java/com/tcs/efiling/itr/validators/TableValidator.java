/*
 * Checks required cells in the rows of a repeating table. Each cell is read from
 * Validator.HTML_ELEMENTS under a key of the form name[row].field. Up to two conditions on other
 * elements can mark the table as mandatory, so every row is checked in full. Otherwise a row is
 * checked only when at least one listed field is filled. Each empty required cell gets an error
 * through Validator.addFieldError2, with a message from ValidationCacher under
 * name.field.required.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.main.ValidationCacher;
import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

public class TableValidator extends ValidatorInteface {

	/*
	 ex. <table-validator field-index="0"
	type="com.tcs.efiling.itr.validators.TableValidator"
	conAttributeName="companyDetailsBean.companyCount"
	conAttributeValue="0.0">
	<param name="visitorClassPath">com.tcs.sgv.common.valueobject.Organisation</param>
	<param name="mandatoryFieldNames">companyPan,companyEmail</param>
    </table-validator>*/
	private String conAttributeName;
	private String conAttributeValue;
	/**
	 * The second condition pair is consulted only when the first condition matches.
	 */
	private String conAttributeName2;
	private String conAttributeValue2;
	
	
	private String visitorClassPath;
	private String context;
	private String mandatoryFieldNames;
	/**
	 * "Y" makes every row be checked, unless the conditions below decide otherwise.
	 */
	private String tableMandatory;
	private String appendPrefix;
	private String notMadateFields;
	
	@Override
	public void validate(String val, String name, Validator validator) throws ValidationException {
		
		System.out.println("Table validator starts: "+mandatoryFieldNames+" "+tableMandatory+" "+visitorClassPath);
		// An empty list of field names leaves nothing to check.
		if(mandatoryFieldNames.trim().length()==0)
			return;
		// A local copy is used so that the outcome of the conditions does not overwrite the
		// configured setting between calls.
		String tableMandatory = this.tableMandatory;
		System.out.println("1");
		if(!ValidationUtil.isStringEmpty(conAttributeName)){
			   
			 // The condition value is read directly from HTML_ELEMENTS and compared with the
			 // trimmed configured value.
			 String actVal = Validator.HTML_ELEMENTS.get(conAttributeName);
			  // A match makes the table mandatory. If a second condition is configured, it alone
			  // then decides between "Y" and "N". Without a match, the configured tableMandatory
			  // is kept.
			  if(actVal.equals(conAttributeValue.trim())){//table mandatory 
				  tableMandatory="Y";
				  System.out.println("1 before checking second condition tableMandatory="+tableMandatory);
				  if(!ValidationUtil.isStringEmpty(conAttributeName2)){
					  
					  System.out.println("1 Second condition present in table validator");
					  String actVal2 = Validator.HTML_ELEMENTS.get(conAttributeName2);
					  if(actVal2.equals(conAttributeValue2.trim())){
						  //make table comp mandatory
						  System.out.println("1 Making table mandatory after second condtion");
						  tableMandatory="Y";
						  
					  }else{
						  System.out.println("1 Making table NOT - mandatory after second condtion");
						  tableMandatory="N";
					  }
				  }
				  
				
				} 
		  }
		System.out.println("tableMandatory:"+tableMandatory);
		boolean isRowAlwaysFull = false;
		// Only the exact value "Y" makes every row count as full.
		if("Y".equals(tableMandatory)){
			isRowAlwaysFull=true;
		}
		
		// For example, "companyPan,companyEmail" gives two fields checked in each row, in that
		// order.
		String[] madateFields = mandatoryFieldNames.split(",");
		
		int row = 0;
		String cellValue = null;
			while(true){
				boolean isRowFull=false;
				// The first listed field decides whether a row exists. For a table named t, row 0
				// is looked up as "t[0].companyPan". A null ends the scan, while an empty string
				// still counts as a row.
				String cellName = name+"["+row+"]."+madateFields[0];
				cellValue = Validator.HTML_ELEMENTS.get(cellName);
				System.out.println("temp1"+cellName+" :val1:"+cellValue);
				if(cellValue==null){
					break;
				}
				
				if(!isRowAlwaysFull){
					for(String field:madateFields){
						cellName = name+"["+row+"]."+field;
						cellValue = Validator.HTML_ELEMENTS.get(cellName);
						// A value of only whitespace counts as empty when deciding whether the row
						// is in use.
						if(cellValue==null || cellValue.trim().length()==0){
							
						}else{
							isRowFull=true;
							break;
						}
					}
				}else{
					
					isRowFull=true;
				}
				
				if(isRowFull){
					for(String field:madateFields){
						cellName = name+"["+row+"]."+field;
						cellValue = Validator.HTML_ELEMENTS.get(cellName);
					// Here only null or zero length counts as missing, so a value of only spaces
					// passes the required check.
					if(cellValue == null || cellValue.length()==0){
							// The message key leaves out the row index, so every row shares the
							// same message while the error is attached to the indexed cell.
							Validator.addFieldError2(cellName, validator, ValidationCacher.getError(name+"."+field+".required"));
					}
					}
				}
				// Rows must be numbered without gaps from 0, because the first missing index ends
				// the scan.
				row++;
			}
			
			
			
		
	}
	
	
	

	public String getConAttributeName() {
		return conAttributeName;
	}




	public void setConAttributeName(String conAttributeName) {
		this.conAttributeName = conAttributeName;
	}




	public String getConAttributeValue() {
		return conAttributeValue;
	}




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
