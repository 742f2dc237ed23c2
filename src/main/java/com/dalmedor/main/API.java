/*
 * Holds the server endpoint URLs for login, the email check, registration and password reset.
 * Implementing classes also inherit ConstantVariables.
 */
package com.dalmedor.main;

public interface API extends ConstantVariables{


	String TD_LOGIN="https://www.shop.example/api/login";

	String TD_FB_LOGIN="https://www.shop.example/api/checkemailfromfb";
	
	String TD_REGISTER="https://www.shop.example/api/register";
	
	String TD_FORGOT_PASSWORD = "https://www.shop.example/api/forgotpassword";
	
}
