/*
 * Small working replacement for the APK expansion zip library
 * (com.android.vending.expansion.zipfile), which is not served, over java.util.zip: the entries of
 * one or more zip files, a later file's entry standing in for an earlier one of the same name.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    public static class ZipEntryRO {
        public final String mFileName;
        final ZipFile mZipFile;

        ZipEntryRO(String fileName, ZipFile zipFile) {
            mFileName = fileName;
            mZipFile = zipFile;
        }
    }

    // Kept in the zip files' own order, so that every run lists the entries alike.
    private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

    ZipResourceFile(List<File> files) throws IOException {
        for (File file : files) {
            ZipFile zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                mEntries.put(name, new ZipEntryRO(name, zipFile));
            }
        }
    }

    public String[] getAllKeyEntries() {
        return mEntries.keySet().toArray(new String[0]);
    }

    public int getSize() {
        return mEntries.size();
    }

    public ZipEntryRO getZipEntryRO(String name) {
        return mEntries.get(name);
    }

    public InputStream getInputStream(String name) throws IOException {
        ZipEntryRO entry = mEntries.get(name);
        return entry == null ? null : entry.mZipFile.getInputStream(entry.mZipFile.getEntry(name));
    }
}
