package com.tcs.efiling.form.validation.main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @ClassName: ValidationUtil.java
 *             <p>
 *             This utility class takes care of String validation.
 * 
 */
public class ValidationUtil {

	/**
	 * This method returns length of string
	 * 
	 * @param inputString
	 */
	public static int getLengthOfString(String inputString) {
		// Surrounding whitespace is not counted, so "  ab " gives 2 and null gives 0.
		if (ValidationUtil.isStringEmpty(inputString)) {
			return 0;
		} else {
			return inputString.trim().length();
		}
	}

	/**
	 * This method checks the String is empty or not
	 * 
	 * @param inputString
	 */
	public static boolean isStringEmpty(String inputString) {

		// Returns true for null, for the empty string and for strings made only of whitespace.
		char[] charArray;
		boolean returnStatus = true;

		if (inputString != null) {
			charArray = inputString.toCharArray();
			for (int arrayIndex = 0, charArrayLength = charArray.length; charArrayLength > arrayIndex
					&& charArrayLength > 0; arrayIndex++) {
				// The first non-whitespace character settles the result, so the scan stops there.
				if (!(Character.isWhitespace(charArray[arrayIndex]))) {
					returnStatus = false;
					break;
				}
			}
			return returnStatus;
		} else {
			return returnStatus;
		}
	}

	/**
	 * This method validates the date for the given format
	 * 
	 * @param inputDate
	 * @param dateFormat
	 * @return boolean
	 */
	public static boolean isDateValid(String inputDate, String dateFormat) {
		boolean isDateValid = false;
		try {
			// A blank date counts as valid here.
			if (ValidationUtil.isStringEmpty(inputDate)) {
				isDateValid = true;
				return isDateValid;
			}
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
			// SimpleDateFormat is lenient by default, so an overflowing day rolls into the next
			// month. Reformatting and comparing rejects such input. Unparseable text ends in the
			// ParseException branch.
			calendar.setTime(simpleDateFormat.parse(inputDate));
			String actualDate = simpleDateFormat.format(calendar.getTime());
			if (inputDate.trim().equals(actualDate.trim()) ) {
				isDateValid = true;
			}

		} catch (ParseException parseException) {
			isDateValid = false;
		}
		return isDateValid;

	}
}
