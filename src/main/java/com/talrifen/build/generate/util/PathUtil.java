/*
 * Splits a path string into drive, directory, file name and extension and rebuilds a full path
 * from those parts with the platform separator from Defines. set parses a whole string, while
 * setPath and setDrive replace one part; each ends by calling setFullPath, so getFullPath returns
 * the rebuilt form, not the input text.
 */
package com.talrifen.build.generate.util;

import org.apache.commons.lang3.StringUtils;

public class PathUtil {

    String  drive;
    String  path;
    String  fileName;
    String  fileExt;
    String  fullPath;

    public PathUtil() {
        clear();
    }

    public PathUtil(String path) {
        set(path);
    }

    void clear() {
        drive = "";
        path = "";
        fileName = "";
        fileExt = "";
        fullPath = "";
    }

    /**
     * Rebuilds in order: drive and colon, a separator if path is empty or lacks a leading one, the
     * path, a separator unless one already ends the text, then name and extension; drive C, path
     * dir, name a, ext txt gives C:/dir/a.txt with '/' as separator.
     */
    void setFullPath() {
        fullPath = "";
        if (drive.isEmpty() == false) {
            fullPath = drive;
            fullPath += ":";
            if (path.isEmpty() == true) {
                fullPath += Defines.CY_PATH_DIVIDOR_C;
            } else if (path.charAt(0) != Defines.CY_PATH_DIVIDOR_C) {
                fullPath += Defines.CY_PATH_DIVIDOR_C;
            }
        }

        if (path.isEmpty() == false) {
            fullPath += path;
        }

        if (fileName.isEmpty() == false || fileExt.isEmpty() == false) {
            // a file directly under the root has an empty path, so fullPath may still be empty here
            if (fullPath.isEmpty() || fullPath.charAt(fullPath.length() - 1) != Defines.CY_PATH_DIVIDOR_C) {
                fullPath += Defines.CY_PATH_DIVIDOR_C;
            }
            fullPath += fileName;
        }

        if (fileExt.isEmpty() == false) {
            fullPath += ".";
            fullPath += fileExt;
        }
    }

    public void set(String fullPath) {
        clear();

        if (fullPath == null) {
            return;
        }

        int pos;
        String rest = fullPath;

        pos = rest.indexOf(':');
        if (pos >= 0) {
            drive = StringUtils.left(rest, pos);
            rest = StringUtils.right(rest, rest.length() - pos - 1);
        }

        // Without a separator the whole remainder becomes path and no name is split, so "a.txt"
        // gives path a.txt; "C:/dir/a.b.txt" gives drive C, path /dir, name a.b, ext txt, since
        // only the last dot splits.
        pos = rest.lastIndexOf(Defines.CY_PATH_DIVIDOR_C);
        if (pos < 0) {
            path = rest;
        } else {
            path = StringUtils.left(rest, pos);
            rest = StringUtils.right(rest, rest.length() - pos - 1);

            pos = rest.lastIndexOf('.');
            if (pos < 0) {
                fileName = rest;
            } else {
                fileName = StringUtils.left(rest, pos);
                rest = StringUtils.right(rest, rest.length() - pos - 1);
                // A trailing dot, as in "name.", leaves the extension empty, so setFullPath drops
                // the dot when rebuilding.
                if (!rest.isEmpty()) {
                    fileExt = rest;
                }                
            }
        }
        setFullPath();
    }

    /**
     * Unlike set, clears nothing first, so file name and extension stay; the drive changes only
     * when the argument has a colon.
     */
    public void setPath(String pathStr) {
        if (pathStr == null) {
            return;
        }

        int pos;

        String rest = pathStr;
        pos = rest.indexOf(':');
        if (pos >= 0) {
            drive = StringUtils.left(rest, pos);
            path = StringUtils.right(rest, rest.length() - pos - 1);
        } else {
            path = rest;
        }
        setFullPath();        
    }

    public void setDirve(String driveStr) {
        if (driveStr == null) {
            return;
        }
        drive = driveStr;
        setFullPath();
    }

    public String getDrive() {
        return drive;
    }

    public String getPath() {
        return path;
    }

    /**
     * Changes only path without calling setFullPath, so getFullPath keeps its former value until
     * another setter runs, while getPurePath reads the new path at once.
     */
    public void setPathStr(String pathStr) {
        path = pathStr;
    }

    public void setDrive(String driveStr) {
        if (driveStr == null) {
            return;
        }
        drive = driveStr;
        setFullPath();
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getFileName() {
        return fileName;
    }


    /**
     * Builds the drive and directory part exactly as setFullPath does, without file name or
     * extension.
     */
    public String getPurePath() {
        
        String ppath = "";
        if (drive.isEmpty() == false) {
            ppath = drive;
            ppath += ":";
            if (path.isEmpty() == true) {
                ppath += Defines.CY_PATH_DIVIDOR_C;
            } else if (path.charAt(0) != Defines.CY_PATH_DIVIDOR_C) {
                ppath += Defines.CY_PATH_DIVIDOR_C;
            }
        }        

        if (path.isEmpty() == false) {
            ppath += path;
        }        

        return ppath;
    }
}
