package com.arcsoft.closeli.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A typed wrapper over one SharedPreferences file. Reads see what is saved; put and remove calls
 * collect in this store's pending edit, which commit (at once) or apply (in the background)
 * saves. The put and remove calls return the store, so they chain.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The store for the named preferences file of this app. */
    public static PreferenceStore getInstance(Context context, String name) {
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /** A null value removes the key. */
    public synchronized PreferenceStore putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public synchronized PreferenceStore putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public synchronized PreferenceStore putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public synchronized PreferenceStore putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    public synchronized PreferenceStore remove(String key) {
        edit().remove(key);
        return this;
    }

    /** Saves the pending changes now; false when writing failed. */
    public synchronized boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean saved = editor.commit();
        editor = null;
        return saved;
    }

    /** Saves the pending changes in the background; reads see them at once. */
    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
