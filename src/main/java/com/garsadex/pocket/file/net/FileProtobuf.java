/*
 * Requests upload and download addresses for files from the server as protobuf messages, sends
 * them through RequestSender, parses the replies with Wire and reports each outcome to a Callback.
 * An upload takes three steps: requestUploadInfo gets the host, port and token, uploadFileToNet
 * hands the file and that result to QiniuUploader, and reportUploadCallback then reports the mime
 * type and image size. Most download helpers fill a FileRecord whose path holds the hash and whose
 * status becomes the request's method, then pass it to fetchDownloadUrlWithWatermark, which
 * delivers the URL string. All members are static and share no state; the blocking methods must
 * run off the main thread, while the Async and Background variants start their own thread or
 * BackgroundTask.
 */
package com.garsadex.pocket.file.net;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.IM.activity.ImJsonParser.CBEntity;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.file.model.FileRecord;
import com.garsadex.pocket.file.model.Rect2;
import com.garsadex.pocket.file.pojo.FileUploadInfo;
import com.garsadex.pocket.file.pojo.FileUploadResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_FileDownloadInfo;
import com.garsadex.pocket.protobuf.PB_FileDownloadReq;
import com.garsadex.pocket.protobuf.PB_FileDownloadResult;
import com.garsadex.pocket.protobuf.PB_FileDownloadRsp;
import com.garsadex.pocket.protobuf.PB_FileImageOffset;
import com.garsadex.pocket.protobuf.PB_FileUploadCbReq;
import com.garsadex.pocket.protobuf.PB_FileUploadCbRsp;
import com.garsadex.pocket.protobuf.PB_FileUploadInfo;
import com.garsadex.pocket.protobuf.PB_FileUploadReq;
import com.garsadex.pocket.protobuf.PB_FileUploadResult;
import com.garsadex.pocket.protobuf.PB_FileUploadRsp;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FileUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.upload2.QiniuUploader;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;
import com.squareup.wire.Wire;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileProtobuf {

	/**
	 * Blocks until the reply arrives and sends a single info entry carrying the hash, a one-week
	 * expiry and the size. On success it delivers a FileUploadResult with the host, port, ssl and
	 * system type from the reply, plus the hash and token of the first result. A transport failure
	 * passes ret to the error callback, a negative reply code passes that code, and an empty
	 * result list passes -1.
	 */
	public static void requestUploadInfo(final String hashCode, final long size, final ImPictureOrFile ipf,
			final Callback callback) throws IOException {
		MoaResult result = new MoaResult();

		PB_FileUploadReq request = new PB_FileUploadReq();
		request.cdt = 0;
		request.client_version = ActivityUtils.getVersionName(MoaApplication.getInstance2());
		PB_FileUploadInfo pui = new PB_FileUploadInfo();
		pui.hash = hashCode;
		// 7 * 24 hour
		pui.e_time = 604800L;
		pui.size = size;
		// The report type records whether an ImPictureOrFile came with the request: 0 without one,
		// 1 with one.
		if (ipf == null) {
			request.report_type = 0;
		} else {
			request.report_type = 1;
		}
		List<PB_FileUploadInfo> pufs = new ArrayList<PB_FileUploadInfo>();
		pufs.add(pui);
		request.infos = pufs;
		// The last argument is a timeout passed on to RequestSender: uploads use 10, upload
		// callbacks 60 and downloads 30. A non-zero return means the exchange failed, and
		// result.objectBytes is only read after a zero return.
		int ret = RequestSender.sendWithTimeout((short) 9, ProtocolCodes.FILE_UPLOAD, request.toByteArray(), result, 10);
		CallbackInfo<FileUploadResult> callbackInfo = new CallbackInfo<FileUploadResult>();

		if (ret != 0) {
			CallbackUtils.errorCallback(callback, ret);
			return;

		}
		Wire wire = new Wire();
		PB_FileUploadRsp responese = wire.parseFrom(result.objectBytes, PB_FileUploadRsp.class);
		final Integer resCode = responese.result;
		// isResultOk treats a missing (null) result as success, so only a negative code counts as
		// a failure.
		if (!isResultOk(resCode)) {
			CallbackUtils.errorCallback(callback, resCode);
			return;
		}

		FileUploadResult fur = new FileUploadResult();
		// Optional reply fields that arrive as null leave the FileUploadResult defaults unchanged,
		// except uploadHost, which is copied as it is.
		if (responese.sys_type != null) {
			fur.sysType = responese.sys_type;
		}
		if (responese.ssl != null) {
			fur.ssl = responese.ssl;
		}
		fur.uploadHost = responese.upload_host;
		if (responese.upload_port != null) {
			fur.uploadPort = responese.upload_port;
		}
		List<PB_FileUploadResult> fus = responese.results;
		if (fus == null || fus.size() <= 0) {
			CallbackUtils.errorCallback(callback, -1);
			AppLogger.info("error", "get url failed: hashcode = " + hashCode);
			return;
		}

		// Only the first result is read, because the request sent exactly one info entry.
		PB_FileUploadResult fu = fus.get(0);
		callbackInfo.error = false;
		fur.hash = fu.hash;
		fur.token = fu.token;
		callbackInfo.data = fur;
		callback.deliver(callbackInfo);
	}

	/**
	 * Runs reportUploadCallback on a new thread, so the callback is called from that thread and
	 * not the caller's. An IOException becomes an I/O error callback.
	 */
	public static void reportUploadCallbackAsync(final ImPictureOrFile entity, final String file, final String mime,
			final Callback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					reportUploadCallback(entity, file, mime, callback);
				} catch (IOException e) {
					CallbackUtils.ioErrorCallback(callback);
					Log.i("FileProtobuf", " download url IOException");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reports a finished upload under the entity's file key, with its size and a Gson JSON of
	 * width, height and format in image_info. The callback may be null: the request is still sent,
	 * but its reply is never parsed.
	 */
	public static void reportUploadCallback(final ImPictureOrFile entity, final String file, String mime,
			Callback callback) throws IOException {
		MoaResult result = new MoaResult();

		PB_FileUploadCbReq request = new PB_FileUploadCbReq();
		request.hash = entity.getFileKey();
		if (TextUtils.isEmpty(mime)) {
			File f = new File(file);
			if (!f.exists()) {
				AppLogger.info("FileProtobuf", "file not exist, " + file);
				if (callback != null) {
					Callback.CallbackInfo callbackInfo = new Callback.CallbackInfo();
					callbackInfo.error = true;
					callback.deliver(callbackInfo);
				}
				return;
			}
			String fileSuffix = FileUtils.getFileSuffix(file);
			if (TextUtils.isEmpty(fileSuffix)) {
				fileSuffix = "txt/*";
			}
			mime = MimeTypes.getMimeType(fileSuffix);
			if (TextUtils.isEmpty(mime)) {
				mime = "txt/*";
				AppLogger.info("FileProtobuf", "fileSuffix = " + fileSuffix + ", mimeType = " + mime);
			}
		}
		request.type = mime;

		CBEntity cb = new CBEntity();
		cb.setWidth(entity.width);
		cb.setHeight(entity.height);
		cb.setFormat(mime);

		Gson gson = new Gson();
		request.image_info = gson.toJson(cb);
		request.size = entity.size;
		int ret = RequestSender.sendWithTimeout((short) 9, ProtocolCodes.FILE_UPLOAD_CALLBACK, request.toByteArray(), result, 60);
		CallbackInfo<Object> callbackInfo = new CallbackInfo<Object>();
		// Parsing happens only when a callback exists, so callers without one get no signal of
		// success or failure.
		if (callback != null) {
			if (ret != 0) {
				CallbackUtils.errorCallback(callback, ret);
				return;

			}
			// A NullPointerException while reading the reply is logged and reported as a
			// byte-stream error instead of being thrown to the thread.
			try {
				Wire wire = new Wire();
				PB_FileUploadCbRsp responese = wire.parseFrom(result.objectBytes, PB_FileUploadCbRsp.class);
				final Integer resCode = responese.result;
				if (!isResultOk(resCode)) {
					CallbackUtils.errorCallback(callback, resCode);
					return;
				}

				callbackInfo.error = false;
				callback.deliver(callbackInfo);
			} catch (NullPointerException e) {
				String stack = Log.getStackTraceString(e);
				AppLogger.info("FileProtobuf", stack);
				CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
			}
		}
	}

	/**
	 * Without mKey, the upload key is the file hash computed through the JNI bridge from the path.
	 * Width, height and size come from need when it is given; otherwise they come from the decoded
	 * image size. When getImageSize returns null, they and reportType keep the UploadInfo
	 * defaults. furs is expected to be the result of requestUploadInfo.
	 */
	public static void uploadFileToNet(final String path, String mKey, FileUploadResult furs, ImPictureOrFile need,
			Callback callback) {
		UploadInfo uploadInfo = new UploadInfo();
		if (TextUtils.isEmpty(mKey)) {
			uploadInfo.key = MoaClient.getInstance().getJni().getFileHash(path);
		} else {
			uploadInfo.key = mKey;
		}
		uploadInfo.path = path;
		if (need != null) {
			uploadInfo.height = need.height;
			uploadInfo.width = need.width;
			uploadInfo.size = need.size;
			uploadInfo.reportType = 1;
		} else {
			BitmapUtils.PictureSize imgSize = BitmapUtils.getImageSize(path);
			if (imgSize != null) {
				uploadInfo.height = imgSize.height;
				uploadInfo.width = imgSize.width;
				// The size is the file length on disk and is read only in the image branch.
				uploadInfo.size = new File(path).length();
				uploadInfo.reportType = 1;
			}
		}
		new QiniuUploader().uploadFile(uploadInfo, furs, callback);
	}

	/**
	 * A null or missing file is reported as an error with code 2 and nothing is uploaded; the
	 * callback must not be null in that case.
	 */
	public static void uploadFileIfExists(File fileToExist, String fileKey, FileUploadResult result, ImPictureOrFile need,
			Callback callback) {
		if (fileToExist == null || !fileToExist.exists()) {
			Callback.CallbackInfo info = new Callback.CallbackInfo();
			info.error = true;
			info.errorCode = 2;
			callback.deliver(info);
		} else {
			String filePath = fileToExist.getPath();
			uploadFileToNet(filePath, fileKey, result, need, callback);
		}
	}

	/**
	 * Runs asynchronously with no name, so the request carries no watermark and no method.
	 */
	public static void requestDownloadUrl(String hashCode, final Callback callback) {
		requestDownloadUrlAsync(hashCode, null, callback);
	}

	/**
	 * The name argument reaches fetchDownloadUrlWithWatermark as its watermark, since
	 * fetchDownloadUrlAsync passes it through in that position.
	 */
	public static void requestDownloadUrlAsync(final String hashCode, final String name, final Callback callback) {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fetchDownloadUrlAsync(fr, name, callback);
	}

	/**
	 * Wraps fetchDownloadUrlWithWatermark on a new thread, with name passed as the watermark; the
	 * callback is called from that thread.
	 */
	public static void fetchDownloadUrlAsync(final FileRecord fr, final String name, final Callback callback) {
		// An IOException on this thread is logged and sent to the callback as an I/O error.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fetchDownloadUrlWithWatermark(fr, name, callback);
				} catch (IOException e) {
					CallbackUtils.ioErrorCallback(callback);
					Log.i("FileProtobuf", " download url IOException");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs requestPlainDownloadUrl, which sends only the hash, on a BackgroundTask started with
	 * the callback.
	 */
	public static void requestDownloadUrlInBackground(final String hashCode, final Callback callback) {
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					requestPlainDownloadUrl(hashCode, callback);
				} catch (IOException e) {
					e.printStackTrace();
					CallbackUtils.ioErrorCallback(callback);
				}
			}
		}.start(callback);
	}

	/**
	 * Builds the same download request as fetchDownloadUrlWithWatermark and also sends name as
	 * ext_type, but delivers a FileUploadInfo instead of a string. That object copies sys_type
	 * into ssl, the reply's ssl into port, the first result's hash into token, its url into hash
	 * and its result into sysType. The per-result code is not checked, and when the result list is
	 * empty no callback is made.
	 */
	public static void requestDownloadWithOptions(final String hashCode, @Nullable final String name, final int downloadStatus,
			final String watermark, final Callback callback) {
		final FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fr.status = downloadStatus;
		fr.name = name;
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					MoaResult result = new MoaResult();

					PB_FileDownloadReq request = new PB_FileDownloadReq();
					request.cdt = 0;
					request.client_version = ActivityUtils.getVersionName(MoaApplication.getInstance2());

					PB_FileDownloadInfo pui = new PB_FileDownloadInfo();
					pui.hash = fr.path;
					// e_time and method are sent only when positive, so a zero size or status
					// leaves those fields unset.
					if (fr.size > 0) {
						pui.e_time = fr.size;
					}
					if (fr.status > 0) {
						pui.method = fr.status;
					}

					// image crop offset
					Rect2 bounds = fr.bounds;
					if (bounds != null) {
						PB_FileImageOffset ftp = new PB_FileImageOffset();
						ftp.x = bounds.x;
						ftp.y = bounds.y;
						ftp.w = bounds.w;
						ftp.h = bounds.h;
						pui.offset = ftp;
					}

					if (!TextUtils.isEmpty(watermark)) {
						pui.watermark = watermark;
					}
					if (fr.name != null) {
						pui.ext_type = fr.name;
					}

					List<PB_FileDownloadInfo> pfds = new ArrayList<PB_FileDownloadInfo>();
					pfds.add(pui);
					request.infos = pfds;
					// Methods 3 and 4 also send the device multiplier from ActivityUtils,
					// converted to a double.
					if (fr.status == 4 || fr.status == 3) {
						request.android_multi = (double) ActivityUtils.getAndroidMultiplier();
					}

					int ret = RequestSender.sendWithTimeout((short) 9, ProtocolCodes.FILE_DOWNLOAD, request.toByteArray(), result, 30);

					CallbackInfo<FileUploadInfo> callbackInfo = new CallbackInfo<FileUploadInfo>();

					if (ret == 0) {
						if (result.objectBytes == null) {
							CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
						} else {
							Wire wire = new Wire();
							PB_FileDownloadRsp responese = wire.parseFrom(result.objectBytes, PB_FileDownloadRsp.class);
							final Integer resCode = responese.result;
							if (!isResultOk(resCode)) {

								CallbackUtils.errorCallback(callback, resCode);
								return;
							}
							FileUploadInfo fur = new FileUploadInfo();
							if (responese.sys_type != null) {
								fur.ssl = responese.sys_type;
							}
							if (responese.ssl != null) {
								fur.port = responese.ssl;
							}
							List<PB_FileDownloadResult> ris = responese.results;
							if (ris != null && ris.size() > 0) {

								PB_FileDownloadResult ri = ris.get(0);
								callbackInfo.error = false;
								fur.token = ri.hash;
								fur.hash = ri.url;
								if (ri.result != null) {
									fur.sysType = ri.result;
								}
								callbackInfo.data = fur;
								callback.deliver(callbackInfo);
							}

						}

					} else {
						CallbackUtils.errorCallback(callback, ret);
					}
				} catch (IOException e) {
					e.printStackTrace();
					CallbackUtils.errorCallback(callback, R.id.result);
				}
			}
		}.start(callback);
	}

	/**
	 * Passes a null name, so ext_type is left out of the request.
	 */
	public static void requestDownloadWithMethod(String hashCode, int downloadStatus, String watermark, Callback callback) {
		requestDownloadWithOptions(hashCode, null, downloadStatus, watermark, callback);
	}

	/**
	 * A null ipf is only logged, and the callback is never called. Otherwise the request uses
	 * method 12 and sends the crop offset built from the ipf's x, y, w and h.
	 */
	public static void requestImageUrl(final ImPictureOrFile ipf, Callback callback) throws IOException {
		if (ipf == null) {
			AppLogger.info("FileProtobuf", "ImpictureOrFile is null");
			return;
		}
		FileRecord fr = new FileRecord();
		fr.path = ipf.fileKey;
		fr.status = 12;

		Rect2 tmp = new Rect2();
		tmp.x = ipf.x;
		tmp.y = ipf.y;
		tmp.w = ipf.w;
		tmp.h = ipf.h;
		fr.bounds = tmp;

		fetchDownloadUrl(fr, callback);
	}

	/**
	 * Sends only the hash, with no method, offset or watermark.
	 */
	public static void requestPlainDownloadUrl(String hashCode, Callback callback) throws IOException {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;

		fetchDownloadUrl(fr, callback);
	}

	// Requests a download url with the given watermark.
	public static void requestDownloadUrlWithWatermark(String hashCode, String watermark, Callback callback) throws IOException {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fetchDownloadUrlWithWatermark(fr, watermark, callback);
	}

	/**
	 * Same as fetchDownloadUrlWithWatermark with no watermark.
	 */
	public static void fetchDownloadUrl(FileRecord fr, Callback callback) throws IOException {
		fetchDownloadUrlWithWatermark(fr, null, callback);
	}

	/**
	 * Method 4 also adds android_multi to the request, like method 3.
	 */
	public static void requestDownloadUrlMode4(String hashCode, Callback callback) throws IOException {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fr.status = 4;

		fetchDownloadUrl(fr, callback);
	}

	/**
	 * Method 19 adds nothing beyond the method field.
	 */
	public static void requestDownloadUrlMode19(String hashCode, Callback callback) throws IOException {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fr.status = 19;

		fetchDownloadUrl(fr, callback);
	}

	/**
	 * Method 3 also adds android_multi to the request, like method 4.
	 */
	public static void requestDownloadUrlMode3(String hashCode, Callback callback) throws IOException {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fr.status = 3;

		fetchDownloadUrl(fr, callback);
	}

	/**
	 * Uses method 6 and adds pi's watermark only when hasWatermark is set; pi must not be null.
	 */
	public static void requestCloudPhotoUrl(String hashCode,PictureInfo pi, Callback callback) throws IOException {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fr.status = 6;

		if (pi.hasWatermark) {
			AppLogger.info("WaterMark", "requestCloudPhotoUrl hashCode = " + hashCode + " watermark = " + pi.watermark);
			fetchDownloadUrlWithWatermark(fr, pi.watermark, callback);
		} else {
			fetchDownloadUrl(fr, callback);
		}

	}

	/**
	 * Method 1 with no other fields.
	 */
	public static void requestDownloadUrlMode1(String hashCode, Callback callback) throws IOException {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fr.status = 1;

		fetchDownloadUrl(fr, callback);
	}

	/**
	 * Method 2 with no other fields.
	 */
	public static void requestDownloadUrlMode2(String hashCode, Callback callback) throws IOException {
		FileRecord fr = new FileRecord();
		fr.path = hashCode;
		fr.status = 2;

		fetchDownloadUrl(fr, callback);
	}

	/**
	 * Blocking core of most download helpers, which delivers the URL string of the first result.
	 * Errors are reported in order: a non-zero transport return, missing reply bytes, a negative
	 * top-level code, then a negative code on the first result. An IOException from serializing or
	 * parsing is thrown to the caller.
	 */
	public static void fetchDownloadUrlWithWatermark(FileRecord fr, String watermark, Callback callback) throws IOException {
		MoaResult result = new MoaResult();

		PB_FileDownloadReq request = new PB_FileDownloadReq();
		request.cdt = 0;
		request.client_version = ActivityUtils.getVersionName(MoaApplication.getInstance2());

		PB_FileDownloadInfo pui = new PB_FileDownloadInfo();
		pui.hash = fr.path;
		if (fr.size > 0) {
			pui.e_time = fr.size;
		}
		if (fr.status > 0) {
			pui.method = fr.status;
		}

		// image crop offset
		Rect2 bounds = fr.bounds;
		if (bounds != null) {
			PB_FileImageOffset ftp = new PB_FileImageOffset();
			ftp.x = bounds.x;
			ftp.y = bounds.y;
			ftp.w = bounds.w;
			ftp.h = bounds.h;
			pui.offset = ftp;
		}

		// A null or empty watermark leaves the field unset.
		if (!TextUtils.isEmpty(watermark)) {
			pui.watermark = watermark;
		}

		List<PB_FileDownloadInfo> pfds = new ArrayList<PB_FileDownloadInfo>();
		pfds.add(pui);
		request.infos = pfds;
		if (fr.status == 4 || fr.status == 3) {
			request.android_multi = (double) ActivityUtils.getAndroidMultiplier();
		}

		int ret = RequestSender.sendWithTimeout((short) 9, ProtocolCodes.FILE_DOWNLOAD, request.toByteArray(), result, 30);
		CallbackInfo<String> callbackInfo = new CallbackInfo<String>();

		if (ret != 0) {
			CallbackUtils.errorCallback(callback, ret);
			return;
		}

		if (result.objectBytes == null) {
			CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
			return;
		}
		Wire wire = new Wire();
		PB_FileDownloadRsp responese = wire.parseFrom(result.objectBytes, PB_FileDownloadRsp.class);
		final Integer resCode = responese.result;
		if (!isResultOk(resCode)) {
			CallbackUtils.errorCallback(callback, resCode);
			return;
		}

		List<PB_FileDownloadResult> ris = responese.results;
		// An empty or missing result list ends the call without any callback, so a caller waiting
		// on the callback gets nothing.
		if (ris == null || ris.size() <= 0) {
			return;
		}

		// Only the first result is used, matching the single info entry sent in the request; its
		// own result (e.g. the file does not exist) is the error.
		PB_FileDownloadResult ri = ris.get(0);
		if (!isResultOk(ri.result)) {
			CallbackUtils.errorCallback(callback, ri.result);
			return;
		}
		callbackInfo.error = false;
		callbackInfo.data = ri.url;
		callback.deliver(callbackInfo);
	}

	/**
	 * True for null or any code at or above zero: for example, 0 passes and -1 fails. Optional
	 * protobuf fields the server leaves out therefore count as success.
	 */
	public static boolean isResultOk(Integer result) {

		return result == null || result >= 0;

	}
}
