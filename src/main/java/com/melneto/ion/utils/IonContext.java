/*
 * Keeps the user-facing message texts and one counter as public static fields that other classes
 * read directly; none is final, so any code can change them at run time.
 */
package com.melneto.ion.utils;

/**
 * Texts shown to the user in toasts and dialogs.
 */
public class IonContext {

	/** How many times ConnectToCameraTask found a camera firmware update; the notice shows only the first time. */
	public static int host_version_update_count = 0;

	public static String host_version_update = "A new firmware version is available for your camera. Please update the camera.";

	/**
	 * Two album-name messages: one for an empty name, one for a name that is already taken.
	 */
	public static String album_name_empty = "Please enter an album name.";
	public static String album_name_exist = "An album with this name already exists.";

	public static String dateTime_setting_success = "Date and time set successfully.";

	public static String ion3_msg = "Live preview is not available with 60/120 fps video or multi-shot photo modes.";

	public static String no_ion_wifi = "Not connected to the camera's Wi-Fi.";

	/**
	 * Memory-card and camera failure messages for the remote screen, one text per case.
	 */
	public static String remote_card_error = "Memory card error.";
	public static String remote_card_full = "Memory card is full.";
	public static String remote_no_card = "No memory card in the camera.";
	public static String remote_error = "Camera error, please try again.";
	public static String remote_not_support = "Not supported in the current photo mode.";
	public static String remote_setting_success = "Settings Changed Successfully";
	public static String remote_setting_failed = "Settings Change Failed";

	public static String uvc_open_failed = "Failed to open the camera preview.";

	/**
	 * One missing-input message for each Wi-Fi field: the name, the password and its confirmation.
	 */
	public static String wifi_ssid_not_setting = "Please enter the Wi-Fi name (SSID).";
	public static String wifi_pwd__not_setting = "Please enter the Wi-Fi password.";
	public static String wifi_confirm_pwd__not_setting = "Please confirm the Wi-Fi password.";
	public static String wifi_setting_success = "Camera Wi-Fi settings changed successfully.";
}
