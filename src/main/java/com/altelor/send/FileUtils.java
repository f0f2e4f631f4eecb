/*
 * Deletes a file or a whole directory tree depth-first. Children go first so each directory is
 * empty when its own delete runs, and the first failure stops the walk and returns false.
 */
package com.altelor.send;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 递归删除目录（或文件）
     *
     * @return 全部删除成功返回 true
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteDir(child)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
