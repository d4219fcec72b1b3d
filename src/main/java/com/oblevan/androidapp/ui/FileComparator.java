/*
 * Orders files by their full path, with two options: put directories before other paths, and
 * ignore case. The no-argument constructor turns both options on.
 */
package com.oblevan.androidapp.ui;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator <File>{

    boolean isDirFirst;
    boolean isIgnoreCase;

    public FileComparator() {
        this(true, true);
    }
    public FileComparator(boolean isDirFirst, boolean isIgnoreCase) {
        this.isDirFirst = isDirFirst;
        this.isIgnoreCase = isIgnoreCase;
    }

    @Override
    public int compare(File lhs, File rhs) {
        if (isDirFirst) {
		    // Paths that are not directories, such as missing ones, are ordered with the files.
		    if (lhs.isDirectory() != rhs.isDirectory()) return lhs.isDirectory() ? -1 : 1;
        }
        // Compares whole paths, not names, so "/a/Z" comes before "/b/a" because the parent
        // folders decide the order first.
        return isIgnoreCase? lhs.getPath().compareToIgnoreCase(rhs.getPath()) : lhs.getPath().compareTo(rhs.getPath());
    }
}
