/*
 * Three result kinds, each with a *_VALUE constant equal to its enum constant's ordinal.
 */
package com.oblevan.kernel;

public enum ObleVanError {
	OBLEVAN_SUCCESS,
	OBLEVAN_ERROR_GENERAL,
	OBLEVAN_ERROR_CONFIG;

	public static final int OBLEVAN_SUCCESS_VALUE = 0;
	public static final int OBLEVAN_ERROR_GENERAL_VALUE = 1;
	public static final int OBLEVAN_ERROR_CONFIG_VALUE = 2;
}
