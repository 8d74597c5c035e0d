/*
 * One request field, fixed at construction and only read afterwards. A form field uses value; a
 * file field sets isFile and supplies fileName and filePath, for example new NetWorkParam("photo",
 * null, true, "image.jpg", path).
 */
package com.branolix.poomc.bean;

/**
 * One request field: a form value, or a file (isFile) sent from filePath under fileName.
 */
public class NetWorkParam {

    private String name;
    private String value;
    private boolean isFile;
    private String fileName;
    private String filePath;

    public NetWorkParam(String name, String value, boolean isFile, String fileName, String filePath) {
        this.name = name;
        this.value = value;
        this.isFile = isFile;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * Returns the field called name, so callers see a key where the constructor says name.
     */
    public String getKey() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isFile() {
        return isFile;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
