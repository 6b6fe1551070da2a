/*
 * Builds local storage paths. getShareDir makes sure a share folder exists under baseDir and
 * returns its absolute path, or an empty string if anything throws. getMsgListFilePath names a
 * message file under dataDir by hashing the current contact's id.
 */
package com.garsadex.pocket.action;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.crypto.BytesDigest;

import java.io.File;

/**
 * 返回众多本地缓存路径
 */
public class StoragePaths extends FileBase {
	public static final String getShareDir() {
		String result = "";
		try {
			File f_dir = new File(baseDir + "share");
			if (!f_dir.exists()) {
				f_dir.mkdirs();
			}
			result = f_dir.getAbsolutePath();
		} catch (Exception e) {
		}
		return result;
	}

    public String startImageName = "start_" + MoaApplication.getInstance2().getStartImageTag() + ".jpg";
    public String startImageFileName = startImageName;

    public static final String getMsgListFilePath() {
        String roomId = "";
        int loginNum = 0;
        Contact curContact = MoaApplication.getInstance2().getCurrentContact();
        if (curContact != null) {
            roomId = String.valueOf(curContact.getId());
        }
        Contact user = MoaApplication.getInstance2().getCurrentContact();
        if (user != null) {
            loginNum = MoaApplication.getInstance2().getCurrentContact().getId();
        }
        // Both loginNum and roomId come from the same current contact, so id 7 hashes
        // "message.dat77", and with no contact it hashes "message.dat0".
        return dataDir + BytesDigest.md5("message.dat" + loginNum + roomId);
    }
}
