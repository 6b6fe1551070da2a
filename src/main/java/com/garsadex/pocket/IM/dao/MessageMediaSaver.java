/*
 * Moves picture and voice payloads of chat content from in-memory byte arrays into files and
 * records the resulting file names on the content object. Pictures go through the application's
 * image cache under a name made from the MD5 digest of their bytes, while voice goes through
 * FileUtils2. Each write is tried twice; if both attempts fail, the bytes stay on the object and
 * only a log line is written.
 */
package com.garsadex.pocket.IM.dao;

import android.text.TextUtils;

import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.image.BitmapLoader;
import com.garsadex.pocket.utils.crypto.BytesDigest;

import java.util.List;

/**
 * 媒体内容和图片保存到文件中
 * 
 */
public class MessageMediaSaver {

	/**
	 * Only the first element is processed; a null or empty list does nothing.
	 */
	public static void saveFirst(List<IMChatContent> chatContents){
		if(chatContents!=null && chatContents.size()>0){
			saveContent(chatContents.get(0));
		}
	}
	/**
	 * 单个消息内容解析保存媒体
	 * 
	 * @param content 消息内容
	 */
	public static void saveContent(IMChatContent content) {
		// The content must not be null, because its type is read directly; any type other than
		// picture or voice is left unchanged.
		if (IMContentType.PICTURE == content.contentType) {
			BitmapLoader imageLoader = MoaApplication.getInstance2().getImageCache();
			// 缩略图
			byte[] thumb = content.thumbPictureBytes;

			if (null != thumb && thumb.length > 0) {
				String thumbFileName = BytesDigest.md5(thumb);
				if (imageLoader.saveToFile(thumb, thumbFileName)) {
					// The bytes are cleared only after a successful write, so a failed save never
					// loses the image data.
					content.thumbPictureBytes = null;
					content.thumbPicturePath = thumbFileName;
					content.thumbBitmap = null;
				} else {
					if (imageLoader.saveToFile(thumb, thumbFileName)) {
						content.thumbPictureBytes = null;
						content.thumbPicturePath = thumbFileName;
						content.thumbBitmap = null;
					} else {
						AppLogger.info("IMDaoUtils", "save picture thumb failed");
					}
				}
			} else {
				AppLogger.info("IMDaoUtils", "picture thumb is empty");
			}

			// 原图
			byte[] original = content.originalPictureBytes;
			// The original image is handled independently, so a thumbnail failure does not stop it
			// from being saved.
			if (null != original && original.length > 0) {
				String originalFileName = BytesDigest.md5(original);
				if (imageLoader.saveToFile(original, originalFileName)) {
					content.originalPictureBytes = null;
					content.originalPicturePath = originalFileName;
				} else {
					if (imageLoader.saveToFile(original, originalFileName)) {
						content.originalPictureBytes = null;
						content.originalPicturePath = originalFileName;
					} else {
						AppLogger.info("IMDaoUtils", "save picture original failed");
					}
				}
			} else {
				AppLogger.info("IMDaoUtils", "picture original is empty");
			}
		} else if (IMContentType.VOICE == content.contentType) {
			byte[] voice = content.voiceBytes;
			// When a voice file name is already set, the write is skipped, so the audio is not
			// saved a second time.
			if (TextUtils.isEmpty(content.voice)) {
				if (null != voice && voice.length > 0) {
					String fileName = FileUtils2.saveVoiceFile(voice);
					AppLogger.info("IMDaoUtils", "voice file name = " + fileName);
					if (!TextUtils.isEmpty(fileName)) {
						content.voiceBytes = null;
						content.voice = fileName;
					} else {
						fileName = FileUtils2.saveVoiceFile(voice);
						if (!TextUtils.isEmpty(fileName)) {
							content.voiceBytes = null;
							content.voice = fileName;
						} else {
							AppLogger.info("IMDaoUtils", "save voice failure");
						}
					}
				} else {
					AppLogger.info("IMDaoUtils", "voice bytes is empty");
				}
			}
		}
	}
}
