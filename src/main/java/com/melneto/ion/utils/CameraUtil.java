/*
 * Declares a class with no fields or methods.
 */
package com.melneto.ion.utils;

public class CameraUtil {

}
