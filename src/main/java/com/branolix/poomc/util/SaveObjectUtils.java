/*
 * Stores any object as a JSON string under a key in a private preferences file named at
 * construction, and reads it back into a given class with fastjson.
 */
package com.branolix.poomc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/** Keeps objects as JSON in the app's SharedPreferences file. */
public class SaveObjectUtils {

    private final SharedPreferences sp;

    public SaveObjectUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setObject(String key, Object object) {
        // commit writes synchronously, so the value is on disk when this returns, but the calling
        // thread waits for the write.
        sp.edit().putString(key, JSON.toJSONString(object)).commit();
    }

    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        // An absent key gives null, not an empty object.
        return json == null ? null : JSON.parseObject(json, clazz);
    }
}
