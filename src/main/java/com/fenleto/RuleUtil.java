package com.fenleto;

public class RuleUtil {

	/** A mainland mobile number: 11 digits, starting with 1 and then 3 to 9. */
	public static boolean isphone(String number) {
		// matches needs the whole string to fit, so a space or any other extra character fails.
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
