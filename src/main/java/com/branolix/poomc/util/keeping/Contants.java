/*
 * Holds two app-wide constants: a debug flag and a package name string.
 */
package com.branolix.poomc.util.keeping;

public class Contants {
    public static final boolean DEBUG = true;
    public static final String PACKAGE_NAME = "com.branolix.poo";

}
