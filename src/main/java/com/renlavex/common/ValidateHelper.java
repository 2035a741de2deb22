package com.renlavex.common;

public class ValidateHelper {

	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
