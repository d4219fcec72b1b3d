package com.oblevan.androidapp.ui;

/**
 * A token is valid with at least Constant.PASSWD_MIN_LEN characters, each printable ASCII other
 * than the space.
 */
public class PasswordValidator {

	public boolean validate(String password) {
		if (password == null || password.length() < Constant.PASSWD_MIN_LEN) {
			return false;
		}
		for (char c : password.toCharArray()) {
			if (c <= ' ' || c > '~') {
				return false;
			}
		}
		return true;
	}
}
