package com.velrarel;

/**
 * Changing APP_DB_NAME makes the app open a different database file.
 */
public class Constants {

	/**
	 * Name of app database.
	 */
	public static final String APP_DB_NAME = "milzinas";

}
