/*
 * Gives subclasses typed read and write helpers over the SharedPreferences file chosen by
 * getPreferences, plus the shared private file a subclass can return from it. Every get and put
 * asks getPreferences afresh, so nothing is cached here. Each put makes its own editor and commits
 * that single key synchronously on the calling thread.
 */
package com.briratra.pro.model.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the preferences a subclass picks in getPreferences. Every put is committed at
 * once, so the next get sees it. With no preferences (null), getters return their default and
 * puts do nothing.
 */
public abstract class SettingsBase {
    /**
     * The one private preferences file shared by State, CloudSettings, CloudState, CheaperState and
     * AdditionalFieldsInfoHolder. The name is what is stored on the device.
     */
    private static final String PrivatePreferencesName = "galdatia_private";

    /**
     * May be null; getPrivatePreferences then returns null, and the helpers fall back to their
     * defaults.
     */
    protected Context context;

    protected SettingsBase(Context context) {
        this.context = context;
    }

    /**
     * Called once per get or put.
     */
    protected abstract SharedPreferences getPreferences();

    protected SharedPreferences getPrivatePreferences() {
        // MODE_PRIVATE makes the file readable only by this app.
        return context == null ? null : context.getSharedPreferences(PrivatePreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Edits the file getPreferences reads; null when there is none. The caller commits.
     */
    protected SharedPreferences.Editor getEditor() {
        final SharedPreferences prefs = getPreferences();
        return prefs == null ? null : prefs.edit();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        final SharedPreferences prefs = getPreferences();
        // The default is returned both for a missing key and for no file; a key stored with
        // another type makes SharedPreferences throw ClassCastException, and this holds for every
        // getter here.
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = getEditor();
        // commit writes before returning, so a put on the main thread waits for storage.
        if (editor != null)
            editor.putBoolean(key, value).commit();
    }

    protected String getString(String key, String defaultValue) {
        final SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    protected void putString(String key, String value) {
        final SharedPreferences.Editor editor = getEditor();
        // On Android a null value removes the key, so a later getString returns the default.
        if (editor != null)
            editor.putString(key, value).commit();
    }

    protected int getInt(String key, int defaultValue) {
        final SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    protected void putInt(String key, int value) {
        final SharedPreferences.Editor editor = getEditor();
        if (editor != null)
            editor.putInt(key, value).commit();
    }

    protected long getLong(String key, long defaultValue) {
        final SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    protected void putLong(String key, long value) {
        final SharedPreferences.Editor editor = getEditor();
        if (editor != null)
            editor.putLong(key, value).commit();
    }

    protected float getFloat(String key, float defaultValue) {
        final SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getFloat(key, defaultValue);
    }

    protected void putFloat(String key, float value) {
        final SharedPreferences.Editor editor = getEditor();
        if (editor != null)
            editor.putFloat(key, value).commit();
    }
}
