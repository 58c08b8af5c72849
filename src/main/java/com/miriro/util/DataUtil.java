/*
 * Converts org.json objects into HashMap and ArrayList trees, recursing through nested objects and
 * arrays so that no JSON container types remain in the result.
 */
package com.miriro.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to plain maps and lists, for handing data to Weex pages. Bad JSON throws.
 */
public class DataUtil {

    public static Map<String, Object> strToMap(String str) throws JSONException {
        return jsonToMap(new JSONObject(str));
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toPlain(json.get(key)));
        }
        return map;
    }

    /**
     * Example: {"a":[1,{"b":null}]} becomes a map whose "a" is a list holding 1 and a map in which
     * "b" is mapped to null.
     */
    private static Object toPlain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL marks a JSON null, and mapping it to Java null keeps that marker out of
        // the output. Numbers, strings and booleans pass through exactly as get returned them.
        return value == JSONObject.NULL ? null : value;
    }
}
