/*
 * Plain mutable holder for one listing entry's name, directory flag, cache state and parent path,
 * with no checks and no derived values. Each field stays null or false until it is set.
 */
package com.oblevan.kernel;

/**
 * One entry of a remote folder listing. The parent is the listed path, set by the loader.
 */
public class ObleVanFileMeta {
    private String name;
    private boolean isDir;
    private boolean isCached;
    /**
     * Only meaningful while isCached is true. Nothing here keeps the two in step, so callers must
     * set both together.
     */
    private String cachePath;
    private String parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    /**
     * True when a downloaded copy sits at getCachePath.
     */
    public boolean isCached() {
        return isCached;
    }

    public void setCached(boolean isCached) {
        this.isCached = isCached;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
