/*
 * Turns a list of strings into JSON text with Gson and back, so that a list can be stored as one
 * string.
 */
package com.cy8018.radioplayer.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ListConverter {

        /**
         * The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList of
         * String.
         */
        public static ArrayList<String> revert(String value) {
            Type listType = new TypeToken<ArrayList<String>>() {}.getType();
            return new Gson().fromJson(value, listType);
        }

        public static String converter(ArrayList<String> list) {
            return new Gson().toJson(list);
        }

}
