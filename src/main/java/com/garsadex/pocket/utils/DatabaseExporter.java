package com.garsadex.pocket.utils;

import android.content.Context;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

import java.io.File;

/**
 * Copies the app's databases to the "export" folder of the app's files, for support: prepare()
 * empties the folder, export() copies, finish() logs what was written.
 */
public class DatabaseExporter {

    private static final String TAG = "DatabaseExporter";

    private final Context context = MoaApplication.getInstance2();
    private File target;
    private int copied;

    public void prepare() {
        target = new File(FileUtils2.getFolderPath(context, "export"));
        File[] old = FileUtils2.listFiles(target);
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        copied = 0;
    }

    public void export() {
        if (target == null) {
            prepare();
        }
        for (String name : context.databaseList()) {
            File db = context.getDatabasePath(name);
            if (db.isFile() && FileUtils2.copyFile(db.getAbsolutePath(), new File(target, name).getAbsolutePath(), true)) {
                copied++;
            }
        }
    }

    public void finish() {
        AppLogger.info(TAG, "exported " + copied + " files to " + target);
    }
}
