/*
 * Holds string keys for analytics events and parameters, and wraps the FirebaseAnalytics instance
 * for one Context; only the constructor runs code, fetching that instance.
 */
package com.soltador.values.helper;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsHelper {
	// Sensor information
	public static String SENSOR_DETAILS = "sensorDetails";
	/**
	 * The keys mix final and non-final fields; a non-final one can be reassigned at run time,
	 * which changes the key for any code that reads it afterwards.
	 */
	public static final String SENSOR_INFORMATION = "sensorInformation";
	// Measurement information
	public static String MEASUREMENT_START_TIME = "measurement_start_time";
	// Application information
	public static String MACHINE_INFORMATION = "machine_information";
	public static String MACHINES_COUNT = "machines_count";
	public static String QR_CODES_COUNT = "qr_codes_count";
	public static String REPORT_INFORMATION = "report_information";
	public static String REPORT_DATE = "report_date";
	public static String REPORT_COUNT = "report_count";
	public static String SIGNED_REPORT_COUNT = "signed_report_count";
	public static String ADJUSTMENT_INFORMATION = "adjustment_information";
	public static String AS_FOUND_TIME = "as_found_time";
	public static String AS_FOUND_COUNT = "as_foud_count";
	public static String AS_CORRECTED_TIME = "as_corrected_time";
	public static String AS_CORRECTED_COUNT = "as_corrected_count";
	public static String HORIZONTAL_ADJUSTMENT_TIME = "horizontal_adjustment_time";
	public static String VERTICAL_ADJUSTMENT_TIME = "vertical_adjustment_time";
	public static final String USES_TOLERANCE = "values_uses_tolerance";
	public static final String USES_HARDWARE_M = "usesHardwareM";
	public static final String USES_HARDWARE_S = "usesHardwareS";
	public static String USES_HARDWARE = "uses_hardware";
	
	private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    
    /**
     * Keeps the context and obtains the FirebaseAnalytics instance for it; getInstance returns the
     * app's shared instance rather than a new one per helper.
     */
    public FirebaseAnalyticsHelper(Context context) {
    	this.mContext = context;
    	 // Obtain the FirebaseAnalytics instance.
	    mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }
}
