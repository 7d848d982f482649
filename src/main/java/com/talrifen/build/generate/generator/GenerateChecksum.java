/*
 * Keeps a list of generation history entries, each a path with a checksum, and scans a theme
 * source tree to decide whether generation is needed. searchDeleteItem finds an entry by path and
 * optional checksum, removing it on request. checkThemeFileList walks a ThemeResource's source
 * directory recursively. It builds a child ThemeResource for each subdirectory and records image
 * and stylesheet files on the resource whose directory holds them. It returns true once any such
 * file is found at any depth.
 */
package com.talrifen.build.generate.generator;

import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.ThemeResource;

import java.io.File;
import java.util.ArrayList;

public class GenerateChecksum extends ArrayList<GeneratedInfo> {

    private static final long serialVersionUID = -425042905602612141L;

    public GenerateChecksum() {
        clear();
    }

    /**
     * Finds the history entry of this path (and checksum, unless it is ""), removes it when
     * bDelete is set, and returns it; null when there is none.
     */
    public GeneratedInfo searchDeleteItem(String path, String checksum, boolean bDelete) {
        for (int i = 0; i < size(); i++) {
            GeneratedInfo info = get(i);
            if (!info.getPath().equals(path)) {
                continue;
            }
            // An empty checksum matches any stored checksum, so the lookup is by path only; e.g.
            // searchDeleteItem(p, "", false) returns the first entry whose path equals p.
            if (!checksum.isEmpty() && !checksum.equals(info.getChecksum())) {
                continue;
            }
            if (bDelete) {
                // Returning right after remove(i) means the index shift never matters; only the
                // first matching entry is removed.
                remove(i);
            }
            return info;
        }
        return null;
    }

    public boolean checkThemeFileList(ThemeResource resource, boolean bChecksum, boolean bCheckXcssFile) {

        // A missing source root counts as nothing to generate.
        if (!Common.isExistPath(resource.getSrcRoot())) {
            return false;
        }
        File rootDir = new File(resource.getSrcRoot());
        String[] arrSrc = rootDir.list();
        String fileName = "";
        String src = "", dest = "";
        boolean bNeedGenerate = false;

        for (int i = 0; i < arrSrc.length; i++) {
            fileName = arrSrc[i];

            // Paths are joined by plain concatenation, so a root such as "a/" and name "b.png"
            // give "a/b.png"; the roots must already end with a separator for the result to be a
            // child path.
            src = String.format("%s%s", resource.getSrcRoot(), fileName);
            dest = String.format("%s%s", resource.getDestRoot(), fileName);

            /* 재귀호출
                1. srcRoot에 디렉토리가 있는경우
                2. srcRoot에 파일이 있는경우
             */
            File file = new File(src);
            if (file.isDirectory()) {
                ThemeResource childResource = new ThemeResource(src, dest);
                resource.addResource(childResource);

                // Subdirectories are scanned with bCheckXcssFile false, so the theme.xcss skip
                // applies only to the top-level directory.
                bNeedGenerate |= checkThemeFileList(childResource, bChecksum, false);
            } else {
                // Skips theme.xcss or $theme.xcss$ lying directly under this root, in any letter
                // case.
                if (bCheckXcssFile && (src.equalsIgnoreCase(resource.getSrcRoot() + "theme.xcss") ||
                        src.equalsIgnoreCase(resource.getSrcRoot() + "$" + "theme.xcss" + "$")))
                {
                    continue;
                }
                // Files without a dot are ignored; the extension is the text after the last dot,
                // so "a.b.PNG" gives "PNG", which matches case-insensitively.
                int idx = fileName.lastIndexOf('.');
                if (idx >= 0) {
                    String ext = fileName.substring(idx + 1);
                    if (ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
                            || ext.equalsIgnoreCase("jpe") || ext.equalsIgnoreCase("jfif") || ext.equalsIgnoreCase("gif")
                            || ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("tiff") || ext.equalsIgnoreCase("png")
                            || ext.equalsIgnoreCase("ico") || ext.equalsIgnoreCase("svg") || ext.equalsIgnoreCase("svgz")
                            || ext.equalsIgnoreCase("xcss") || ext.equalsIgnoreCase("css")) {
                        resource.addFileList(fileName);
                        bNeedGenerate |= true;
                    }
                }
            }
        }

        return bNeedGenerate;
    }
}
