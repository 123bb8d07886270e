/*
 * Static string and date checks for validators. Blank input counts as empty and passes the date
 * check.
 */
package com.tcs.efiling.itr.validation.main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ValidationUtil {

	public static int getLengthOfString(String inputString) {
		int length = 0;
		if (isStringEmpty(inputString)) {
			length = 0;
		} else {
			length = inputString.trim().length();
		}
		return length;
	}

	/**
	 * Returns true for null, the empty string, or a string of only whitespace characters, stopping
	 * at the first character that isn't whitespace.
	 */
	public static boolean isStringEmpty(String inputString) {
		boolean returnStatus = true;
		if (inputString != null) {
			char[] charArray = inputString.toCharArray();
			int charArrayLength = charArray.length;
			for (int arrayIndex = 0; charArrayLength > arrayIndex
					&& charArrayLength > 0; arrayIndex++) {
				if (!Character.isWhitespace(charArray[arrayIndex])) {
					returnStatus = false;
					break;
				}
			}
		}
		return returnStatus;
	}

	public static boolean isDateValid(String inputDate, String dateFormat) {

		boolean isDateValid = false;
		try {
			if (isStringEmpty(inputDate)) {
				isDateValid = true;
			} else {

				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						dateFormat, Locale.US);

				// Round-trip check. SimpleDateFormat is lenient, so "31/02/2020" with "dd/MM/yyyy"
				// parses as 2 March and formats back as "02/03/2020". That differs from the input,
				// so the date is rejected.
				calendar.setTime(simpleDateFormat.parse(inputDate));
				String actualDate = simpleDateFormat.format(calendar.getTime());
				if (inputDate.trim().equals(actualDate.trim())) {
					isDateValid = true;
				}

			}
		} catch (ParseException parseException) {
			isDateValid = false;
		}
		return isDateValid;
	}
}
