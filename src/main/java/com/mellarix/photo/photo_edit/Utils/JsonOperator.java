/*
 * Saves parallel key and value arrays as one flat JSON object in a file and reads the file back as
 * a JSONObject. Both public methods catch every exception, so an I/O or JSON failure surfaces only
 * as nothing written or a null return.
 */
package com.mellarix.photo.photo_edit.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class JsonOperator {

    /**
     * values must be at least as long as keys. A repeated key keeps the last value, because put
     * replaces it, and the file is overwritten as a whole.
     */
    public static void setValues(String[] keys, String[] values, File file) {
        try {
            JSONObject obj = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                obj.put(keys[i],values[i]);
            }
            saveStringToFile(obj.toString(), file);

        } catch (Exception ex) {
        }
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON.
     */
    public static JSONObject getStringValuesAsJsonObject(File file) {
        try {
            return new JSONObject(getStringFromFile(file));
        } catch (Exception ex) {
        }
        return null;
    }


    private static String getStringFromFile(File file) throws Exception {
        FileInputStream fin = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // The newline added after each line is harmless to the parser, because whitespace
            // between JSON tokens is ignored.
            sb.append(line).append("\n");
        }
        reader.close();
        fin.close();
        return sb.toString();
    }

    private static void saveStringToFile(String string,File file) throws Exception {
        FileOutputStream fOut = new FileOutputStream(file);
        // Encodes with the platform default charset, the same default that InputStreamReader uses
        // when the file is read back.
        fOut.write(string.getBytes());
        fOut.close();
    }

}
