/*
 * Names each key of the C/D-series sender by a decimal string from "0" to "35", one for each of
 * the 36 entries of KEY_NAMES in CSeriesKeyCodeSender. After parsing, sendCode rejects any value
 * outside that range with IllegalArgumentException.
 */
package com.cyleto.os;

/**
 * Touches des téléviseurs Samsung des séries C/D, à passer à
 * <code>KeyCodeSender.sendCode</code> après <code>Integer.parseInt</code>. Chaque valeur est
 * l'indice du nom de touche correspondant dans <code>CSeriesKeyCodeSender</code> : les deux
 * listes doivent rester dans le même ordre.
 */
public final class CSeriesButtons
{
	/**
	 * Each digit constant sits at the index of its own digit, so BTN_7 sends KEY_7.
	 */
	public static final String BTN_0 = "0";
	public static final String BTN_1 = "1";
	public static final String BTN_2 = "2";
	public static final String BTN_3 = "3";
	public static final String BTN_4 = "4";
	public static final String BTN_5 = "5";
	public static final String BTN_6 = "6";
	public static final String BTN_7 = "7";
	public static final String BTN_8 = "8";
	public static final String BTN_9 = "9";
	/**
	 * From here on, constants are numbered in the alphabetical order of their names. A key added
	 * at its alphabetical place in both lists shifts every later value by one.
	 */
	public static final String BTN_BACKWARD = "10";
	/**
	 * For example, BTN_BLUE parses to 11, and KEY_NAMES[11] is KEY_CYAN.
	 */
	public static final String BTN_BLUE = "11";
	public static final String BTN_CHANNEL_DOWN = "12";
	public static final String BTN_CHANNEL_UP = "13";
	public static final String BTN_DOWN = "14";
	public static final String BTN_ENTER = "15";
	public static final String BTN_EXIT = "16";
	public static final String BTN_FORWARD = "17";
	public static final String BTN_GREEN = "18";
	public static final String BTN_LEFT = "19";
	public static final String BTN_MEDIA = "20";
	public static final String BTN_MENU = "21";
	public static final String BTN_MUTE = "22";
	public static final String BTN_PAUSE = "23";
	public static final String BTN_PLAY = "24";
	public static final String BTN_POWER_OFF = "25";
	public static final String BTN_RECORD = "26";
	public static final String BTN_RED = "27";
	public static final String BTN_RETURN = "28";
	public static final String BTN_RIGHT = "29";
	public static final String BTN_SOURCE = "30";
	public static final String BTN_STOP = "31";
	public static final String BTN_UP = "32";
	public static final String BTN_VOLUME_DOWN = "33";
	public static final String BTN_VOLUME_UP = "34";
	public static final String BTN_YELLOW = "35";

	/**
	 * The class only holds constants and cannot be instantiated.
	 */
	private CSeriesButtons()
	{
	}
}
