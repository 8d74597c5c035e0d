/*
 * Data only. versionCode is the integer form of the version and versionName the readable form, and
 * apk names the file for the offered version.
 */
package com.branolix.poomc.bean;

import java.io.Serializable;

/** A version of the app: the installed one, or the latest that the download address offers (apk = its file). */
public class AppVersion implements Serializable {

    /**
     * An int, so versions compare numerically: code 12 is newer than 9, whereas the strings "12"
     * and "9" compared as text would order the other way.
     */
    private int versionCode;
    private String versionName;
    private String apk;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }
}
