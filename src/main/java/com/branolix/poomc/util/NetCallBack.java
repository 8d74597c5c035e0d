/*
 * Receives the parsed reply only after Net has filtered out failures and login errors.
 */
package com.branolix.poomc.util;

import org.json.JSONObject;

/** Called on the main thread with the whole reply when its code means success. */
public interface NetCallBack {
    void excute(JSONObject jsonObject);
}
