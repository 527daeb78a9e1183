/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.briratra.pro.view.settings;

public class SettingsFragment {}
