/*
 * Pairs a zip archive file with the stream that writes it, and checks whether adding one more file
 * would push the archive past a size limit.
 */
package com.altelor.send.other;

import java.io.File;
import java.util.zip.ZipOutputStream;

public class ZipFileWithZipOutputStream {
    private File mZipFile;
    private ZipOutputStream mZipOutputStream;

    public ZipFileWithZipOutputStream(File zipFile, ZipOutputStream zipOutputStream) {
        mZipFile = zipFile;
        mZipOutputStream = zipOutputStream;
    }

    public File getZipFile() {
        return mZipFile;
    }

    public ZipOutputStream getZipOutputStream() {
        return mZipOutputStream;
    }

    /**
     * Adds the on-disk lengths of the archive and of the candidate file and compares the sum with
     * maxSize; a missing archive file always counts as too large. For example, 900 + 200 > 1000
     * gives true.
     */
    public boolean isZipFileMoreThanMaxSize(long maxSize, String filePath) {
        // An empty zip file never counts as too large
        if (mZipFile != null && mZipFile.length() == 0){
            return false;
        }
        // Directories add no size of their own
        long filePathFileSize = 0;

        File filePathFile = new File(filePath);
        if (!filePathFile.isDirectory()) {
            filePathFileSize = filePathFile.length();
        }

        if (mZipFile == null || mZipFile.length() + filePathFileSize > maxSize) {
            return true;
        }

        return false;
    }

    public boolean isValid() {
        return mZipFile != null && mZipOutputStream != null;
    }
}
