/*
 * Reads the dark_theme flag to choose between the two ThemeType values. It applies the matching
 * style to activities and spinner-like buttons and resolves colour and resource attributes against
 * the context's current theme. Every colour getter funnels through getThemeTypedValue, which fills
 * a TypedValue via resolveAttribute with references followed.
 */
package com.briratra.pro.model.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;

import com.galdatia.pro.R;

public class StyledSettings extends SettingsService {

    private static final String ThemeKey = "dark_theme";

    public StyledSettings(Context context) {
        super(context);
    }


    /**
     * Only the light theme changes the activity; with the dark flag set, the activity keeps
     * whatever theme it already had.
     */
    public void setTheme(Activity activity) {

        final ThemeType themeType = getTheme();

        //fixme: пока сделал только для Лайт
        if (themeType == ThemeType.AppCompatLight)
            activity.setTheme(R.style.AppTheme);
    }

    public void setButtonLikeSpinner(Button buttonLikeSpinner) {
        ThemeType themeType = getTheme();
        if (themeType == ThemeType.AppCompatDark)
            buttonLikeSpinner.setTextAppearance(context, R.style.buttonSpinnerLikeDark);
        else
            buttonLikeSpinner.setTextAppearance(context, R.style.buttonSpinnerLikeLite);
    }

    public int getRedColor() {
        return getColor(R.attr.red_color, Color.RED);
    }

    public int getPinkColor() {
        return getColor(R.attr.pink_color, Color.rgb(0xA0,0x63, 0xd0));
    }

    public int getGreenColor() {
        return getColor(R.attr.green_color, Color.GREEN);
    }

    public int getDebtExpiredBackgroundColor() {
        return getColor(R.attr.debt_expired_background_color, Color.BLACK);
    }

    public int getDebtExpiredTextColor() {
        return getColor(R.attr.debt_expired_text_color, Color.BLACK);
    }

    private int getColor(int attributeId, int defaultValue) {
        return getThemeAttributeValue(attributeId, defaultValue);
    }

    public int getThemeAttributeValue(int attributeId, int defaultValue) {
        // defaultValue is used only when there is no context. If the theme lacks the attribute,
        // resolveAttribute leaves the new TypedValue's data at 0, so 0 is returned instead.
        return context != null ? getThemeAttributeValue(attributeId) : defaultValue;
    }

    public int getResourceIdByAttribute(int attributeId, int defaultValue) {
        return context != null ? getResourceIdByAttribute(attributeId) : defaultValue;
    }

    private int getThemeAttributeValue(int attributeId) {
        return getThemeTypedValue(attributeId).data;
    }

    private int getResourceIdByAttribute(int attributeId) {
        return getThemeTypedValue(attributeId).resourceId;
    }

    private TypedValue getThemeTypedValue(int attributeId) {
        final TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references, so data holds the final value, such as a
        // colour int, and resourceId holds the resource it came from.
        context.getTheme().resolveAttribute(attributeId, typedValue, true);
        return typedValue;
    }

    public ThemeType getTheme() {

        // A missing key means the light theme.
        boolean darkTheme = getBoolean(ThemeKey, false);

        return darkTheme ? ThemeType.AppCompatDark : ThemeType.AppCompatLight;
    }
}
