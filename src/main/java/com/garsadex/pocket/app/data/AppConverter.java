/*
 * Converts app records between the server's protobuf messages and the local App model. toApp
 * builds an App from a PB_ACApp, using toAttachment for the icon and AppConfigJson for store_info,
 * then fills at most one type-specific info object chosen by the app type. toPbAppList goes the
 * other way for a list, using toPbAppType for each entry.
 */
package com.garsadex.pocket.app.data;

import android.util.Base64;

import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.pojo.AppConfigJson;
import com.garsadex.pocket.app.pojo.BuiltInAppInfo;
import com.garsadex.pocket.app.pojo.H5AppInfo;
import com.garsadex.pocket.app.pojo.ThirdAppInfo;
import com.garsadex.pocket.app.pojo.WebAppInfo;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ACApp;
import com.garsadex.pocket.protobuf.PB_ACAppType;
import com.garsadex.pocket.protobuf.PB_ACWebAppInfo;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConverter {
	/**
	 * Returns null for a null input; null numbers become 0, and the raw typeinfo bytes are kept in
	 * attachInfo.
	 */
	static Attachment toAttachment(PB_Attachment pbAttachment) {
		if (pbAttachment == null) {
			return null;
		}

		Attachment attachment = new Attachment();
		attachment.attachId = pbAttachment.id == null ? 0 : pbAttachment.id;
		attachment.attachName = pbAttachment.name;
		attachment.attachSize = pbAttachment.size == null ? 0 : pbAttachment.size;
		attachment.attachType = pbAttachment.type == null ? 0 : pbAttachment.type;
		if (pbAttachment.typeinfo != null) {
			attachment.attachInfo = pbAttachment.typeinfo.toByteArray();
		}

		// typeinfo is turned into text with the platform default charset before comparing, so any
		// other typeinfo, or none, takes the else branch and keeps value as raw bytes.
		if (pbAttachment.typeinfo != null && "bin".equals(new String(pbAttachment.typeinfo.toByteArray()))) {
			// 如果typeinfo为bin，则解析出json串中buff字段，里面是proto的value字节数组的base64编码
			if (pbAttachment.value != null) {
				String binValue = new String(pbAttachment.value.toByteArray());
				try {
					JSONObject jsonRootObject = new JSONObject(binValue);
					String base64Value = jsonRootObject.getString("buff");
					int size = jsonRootObject.getInt("size");
					attachment.attachValue = Base64.decode(base64Value, Base64.DEFAULT);
					// The JSON size replaces the size copied above and also sets byteSize, so size
					// 3 here leaves attachSize and byteSize both 3.
					attachment.byteSize = size;
					attachment.attachSize = size;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (pbAttachment.value != null) {
				attachment.attachValue = pbAttachment.value.toByteArray();
			}

		}

		return attachment;
	}

	public static App toApp(PB_ACApp pbApp) {
		if (pbApp == null) {
			return null;
		}

		App app = new App();

		app.appDesc = pbApp.appdesc;
		app.appID = pbApp.appid == null ? 0 : pbApp.appid;
		app.appName = pbApp.appname;
		app.companyID = pbApp.did == null ? 0 : pbApp.did;
		app.version = pbApp.version == null ? 0 : pbApp.version;
		// A null type defaults to BUILTIN, but a number outside 0 to 3 gives null from
		// AppType.valueOf, which skips the switch so no info object is set.
		app.appType = pbApp.type == null ? App.AppType.BUILTIN : App.AppType.valueOf(pbApp.type);
		app.className = pbApp.classname;
		// A missing sort number becomes Integer.MAX_VALUE, which sorts after numbered apps in
		// ascending order.
		app.no = (pbApp.no == null ? Integer.MAX_VALUE : pbApp.no);
		app.attachment = toAttachment(pbApp.icon);

		// jsonAppConfig is written only when parseAppConfig returns an object, so a null
		// store_info leaves both fields null.
		app.appConfig = AppConfigJson.parseAppConfig(pbApp.store_info);
		if (app.appConfig != null) {
			app.jsonAppConfig = GsonUtils.toJson(app.appConfig);
		}

		// 根据应用类别，保存对应应用信息
		if (app.appType != null) {
			switch (app.appType) {
			case BUILTIN: {
				if (pbApp.builtinappinfo != null) {
					BuiltInAppInfo builtInAppInfo = new BuiltInAppInfo();
					builtInAppInfo.servertype = pbApp.builtinappinfo.servertype == null ? -1 : pbApp.builtinappinfo.servertype;
					app.builtInAppInfo = builtInAppInfo;
				}
				break;
			}
			case WEBAPP: {
				if (pbApp.webappinfo != null) {
					WebAppInfo webAppInfo = new WebAppInfo();
					webAppInfo.url = pbApp.webappinfo.url;
					webAppInfo.type = pbApp.webappinfo.type == null ? 0 : pbApp.webappinfo.type;
					app.webAppInfo = webAppInfo;
				}
				break;
			}
			case H5APP: {
				if (pbApp.h5info != null) {
					H5AppInfo h5AppInfo = new H5AppInfo();

					h5AppInfo.serverType = pbApp.h5info.servertype == null ? -1 : pbApp.h5info.servertype;
					h5AppInfo.clientVersion = pbApp.h5info.client_version;
					h5AppInfo.url = pbApp.h5info.android_url;
					h5AppInfo.md5 = pbApp.h5info.android_file_check;
					h5AppInfo.isDownloaded = false;
					app.h5AppInfo = h5AppInfo;
				}
				break;
			}
			case THIRD: {
				// Only the android part is read; without it thirdAppInfo stays null, and action is
				// never set here.
				if (pbApp.third != null && pbApp.third.android != null) {
					ThirdAppInfo thirdAppInfo = new ThirdAppInfo();
					thirdAppInfo.downloadUrl = pbApp.third.android.download_url;
					thirdAppInfo.jumpInfo = pbApp.third.android.jump_info;
					thirdAppInfo.packetName = pbApp.third.android.packet_name;
					app.thirdAppInfo = thirdAppInfo;
					AppLogger.info(AppConverter.class.getSimpleName(), "thirdAppInfo=" + thirdAppInfo);
				}

				break;
			}

			}
		}

		return app;
	}

	/**
	 * Returns a new list, empty for null or empty input; null entries are skipped, so the output
	 * can be shorter.
	 */
	public static List<PB_ACApp> toPbAppList(List<App> appList) {
		List<PB_ACApp> pbAppList = new ArrayList<PB_ACApp>();
		if (!CollectionUtils.isNotEmpty(appList)) {
			return pbAppList;
		}

		for (App app : appList) {
			if (app == null) {
				continue;
			}

			PB_ACApp pbApp = new PB_ACApp();
			if (app.appID > 0) {
				pbApp.appid = app.appID;
			} else {
				pbApp.appid = 0L;
			}

			// did comes from ApplicationUtils.getDid(), not from app.companyID.
			pbApp.did = ApplicationUtils.getDid();
			pbApp.appname = app.appName == null ? "" : app.appName;

			if (app.attachment != null) {
				pbApp.icon = AttachmentConverter.toPbAttachment(app.attachment);
			}

			if (app.appType != null) {
				// ordinal() equals value() for every AppType because the constants are declared in
				// order 0 to 3, so toApp's AppType.valueOf restores the same type.
				pbApp.type = app.appType.ordinal();
				pbApp.apptype = toPbAppType(app.appType);
			}

			if (app.appType == App.AppType.WEBAPP) {
				pbApp.webappinfo = new PB_ACWebAppInfo();
				if (app.webAppInfo != null) {
					pbApp.webappinfo.url = app.webAppInfo.url == null ? "" : app.webAppInfo.url;
					pbApp.webappinfo.type = app.webAppInfo.type;
				}
			}

			pbAppList.add(pbApp);
		}
		return pbAppList;
	}

	/**
	 * One case per constant, and a null type returns null; H5APP and WEBAPP both give
	 * PB_ACAppType.WEBAPP.
	 */
	public static PB_ACAppType toPbAppType(App.AppType appType) {
		PB_ACAppType pbAppType = null;
		if (appType != null) {
			switch (appType) {
			case BUILTIN: {
				pbAppType = PB_ACAppType.BUILTIN;
				break;
			}
			case H5APP: {
				pbAppType = PB_ACAppType.WEBAPP;
				break;
			}
			case THIRD: {
				pbAppType = PB_ACAppType.THIRD;
				break;
			}
			case WEBAPP: {
				pbAppType = PB_ACAppType.WEBAPP;
				break;
			}
			}
		}
		return pbAppType;
	}
}
