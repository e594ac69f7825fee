package com.soltador;

/**
 * Values shared across screens for the running process.
 */
public class GlobalValues {

	public static boolean isMachineIDChanged;

	public static String newMachineID;

	public static String reportMachineUUID;
}
