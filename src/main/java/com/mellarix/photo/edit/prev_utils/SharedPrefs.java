/*
 * Wraps one named, app-private SharedPreferences file with typed getters and setters. Writes go
 * through a single editor created in the constructor, and every write is applied at once and saved
 * asynchronously. Reads go straight to the preferences object, which sees applied values
 * immediately. Doubles have no native slot and are stored as their 64-bit pattern in a long.
 */
package com.mellarix.photo.edit.prev_utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs
{
    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by all writers. Since each put applies immediately, no edits are left
     * pending between calls.
     */
    private SharedPreferences.Editor sharedPreferencesEditor;

    public SharedPrefs(Context context, String name)
    {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
    }

    public void putInt(String key, int value)
    {
        sharedPreferencesEditor.putInt(key, value);
        sharedPreferencesEditor.apply();
    }

    public int getInt(String key, int defaultValue)
    {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putFloat(String key, float value)
    {
        sharedPreferencesEditor.putFloat(key, value);
        sharedPreferencesEditor.apply();
    }

    public float getFloat(String key, float defaultValue)
    {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void putDouble(String key, double value)
    {
        // The raw bits go into a long entry. Reading the same key with getLong therefore returns
        // those bits rather than the number.
        sharedPreferencesEditor.putLong(key, Double.doubleToRawLongBits(value));
        sharedPreferencesEditor.apply();
    }

    public double getDouble(String key, double defaultValue)
    {
        // The default is turned into bits and back, so an absent key returns defaultValue
        // unchanged.
        return Double.longBitsToDouble(sharedPreferences.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public void putString(String key, String value)
    {
        sharedPreferencesEditor.putString(key, value);
        sharedPreferencesEditor.apply();
    }

    public String getString(String key, String defaultValue)
    {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value)
    {
        sharedPreferencesEditor.putBoolean(key, value);
        sharedPreferencesEditor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putLong(String key, long value)
    {
        sharedPreferencesEditor.putLong(key, value);
        sharedPreferencesEditor.apply();
    }

    public long getLong(String key, long defaultValue)
    {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public boolean containsKey(String key)
    {
        return sharedPreferences.contains(key);
    }

    public void remove(String key)
    {
        sharedPreferencesEditor.remove(key).apply();
    }

    public void clear()
    {
        // Removes every key in this named file, including keys written elsewhere.
        sharedPreferencesEditor.clear().apply();
    }
}
