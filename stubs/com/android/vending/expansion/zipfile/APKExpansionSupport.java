/*
 * Small working replacement for the APK expansion zip library
 * (com.android.vending.expansion.zipfile), which is not served, over java.util.zip: finds the
 * app's expansion files where the store puts them.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    // main.<mainVersion>.<package>.obb and, when present, patch.<patchVersion>.<package>.obb
    // under <external storage>/Android/obb/<package>/; null when there is neither.
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = context.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        List<File> files = new ArrayList<File>();
        File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
        File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
        if (main.isFile()) {
            files.add(main);
        }
        if (patch.isFile()) {
            files.add(patch);
        }
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
