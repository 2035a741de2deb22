/*
 * Checks that ValidateHelper.isPhoneNumberValid accepts an eleven-digit mobile number and rejects
 * a ten-digit one and an empty string.
 */
package com.renlavex.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateHelperTest {

	@Test
	public void acceptsElevenDigitMobileNumbersOnly() {
		assertTrue(ValidateHelper.isPhoneNumberValid("13812345678"));
		assertFalse(ValidateHelper.isPhoneNumberValid("1381234567"));
		assertFalse(ValidateHelper.isPhoneNumberValid(""));
	}
}
