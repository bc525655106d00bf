package com.melrilia.utils;

public class NumberFormatter {

	public static String format(int number){
		
		String strNumber = Integer.toString(number);
		int len = strNumber.length();
		
		// Splits off the last three digits and recurses on the rest, for example 1234567 becomes
		// format(1234) + ",567", which gives "1,234,567".
		if (len > 3) {
			strNumber =  format(strNumber.substring(0, len-3))+ ","+strNumber.substring(len-3, len);
		}
		
		return strNumber;
	}
	
	public static String format(String number){
		
		// Surrounding spaces are trimmed; text that is not a valid int makes parseInt throw
		// NumberFormatException.
		return format(Integer.parseInt(number.trim()));
	}
}
