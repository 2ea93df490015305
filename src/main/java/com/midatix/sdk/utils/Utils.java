/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.midatix.sdk.utils;

public class Utils {
}
