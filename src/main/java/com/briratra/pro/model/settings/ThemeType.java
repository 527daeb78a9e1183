/*
 * Names the two app themes StyledSettings chooses between.
 */
package com.briratra.pro.model.settings;

public enum ThemeType {
    AppCompatLight,
    AppCompatDark
}
