/*
 * Holds one file's listing details as given to the constructor: name, path, an int type, size,
 * modified text, permissions text and MIME type.
 */
package com.zalterex.FileManager;

public class FileItem {

    private String name;
    private String path;

    /**
     * These four fields are package-visible, so code in the same package can change them after
     * construction; the private fields are set only by the constructor.
     */
    int type;
    long size;
    String modified;
    String permissions;
    private String mimeType;

    public FileItem(String name, String path, int type, long size, String modified,
                    String permissions, String mimeType) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
        this.modified = modified;
        this.permissions = permissions;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getModified() {
        return modified;
    }

}
