/*
 * Declares a public class with no fields or methods.
 */
package com.briratra.pro.model.data.xlsx;

public class SecureGaldatiaFileWrapper {
}
