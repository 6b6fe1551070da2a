/*
 * Opens a file for viewing in one of two ways. A plain text file in the download folder goes to
 * the in-app viewer, which receives only its name. Any other file goes to whichever app handles
 * the MIME type found from its extension. A toast is shown when no app can take it.
 */
package com.garsadex.pocket.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.cloud.activity.HtmlViwerActivity;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.download.DownloadUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Opens a file in the app that handles its type; a downloaded plain text file (MimeTypes.plainTextExts)
 * opens in the app's own text viewer, which reads it from the download folder by its name.
 */
public class FileOpener {

    private FileOpener() {
    }

    public static void openFile(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        // Takes the text after the last dot, in lower case. It is null when there is no dot or the
        // name ends with one: "Report.TXT" gives "txt", "notes." gives null.
        String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : null;
        // The name must resolve back to this same file in the download folder. A text file with
        // the same name elsewhere falls through to the general path below.
        if (ext != null && Arrays.asList(MimeTypes.plainTextExts).contains(ext) && file.equals(DownloadUtils.getDownloadFile(name))) {
            AnnexViewItemVo annex = new AnnexViewItemVo();
            annex.name = name;
            context.startActivity(new Intent(context, HtmlViwerActivity.class).putExtra("annex_data", annex)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        if (ext != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | android.os.FileUriExposedException e) {
            Toast.makeText(context, R.string.utils_no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }
}
