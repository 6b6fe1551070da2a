package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import com.garsadex.pocket.utils.PayloadDecoder;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallFactory {
	
	public static final String TAG = JsCallFactory.class.getSimpleName();
	
	/**
	 * The private constructor means the class is used only through the static createCall.
	 */
	private JsCallFactory(){}

	/**
	 * Returns null when parsing or reading the action throws a JSONException, or when no action
	 * matches and defCallBackData is absent or JSON null. A URI that fails the prefix check throws
	 * IllegalArgumentException instead of returning null.
	 */
	public static JsCallable createCall(Context context, String uri, BaseJsCall.JsCallback callback) {
		if (!Pattern.compile("^moa://.+$").matcher(uri).matches()) {
			throw new IllegalArgumentException("invalid uri: " + uri);
		}
		String encryptedData = uri.substring("moa://".length());
		try {
			String decryptedData = PayloadDecoder.decode(encryptedData);
			JSONObject requestData = new JSONObject(decryptedData);
			// getString throws a JSONException when action is absent, and that exception ends in
			// the null return below.
			String action = requestData.getString("action");
			// Actions are compared exactly and case-sensitively in this order, and the first equal
			// one wins. A new action needs its own branch here, placed before the defCallBackData
			// fallback.
			if ("cancelDownload".equals(action)) {
				return new DownloadExistCall(context, requestData, callback);
			} else if ("getAttachsState".equals(action)) {
				return new DownloadStatusCall(context, requestData, callback);
			} else if ("downloadfile".equals(action)) {
				return new DownloadFileCall(context, requestData, callback);
			} else if ("toDownloadPage".equals(action)) {
				return new AnnexViewCall(context, requestData, callback);
			} else if (action.equals("getPhotos")) {
				return new GetPhotosCall(context, requestData, callback);
			} else if ("getHandOverPerson".equals(action)) {
				return new GetHandOverPersonCall(context, requestData, callback);
			} else if ("exitProcess".equals(action)) {
				return new ExitProcessCall(context, requestData, callback);
			} else if ("newActive".equals(action)) {
				return new NewActiveCall(context, requestData, callback);
			} else if ("showPersonalData".equals(action)) {
				return new PersonDetailCall(context, requestData, callback);
			} else if ("showIM".equals(action)) {
				return new OpenContactChatCall(context, requestData, callback);
			} else if ("showCommRecord".equals(action)) {
				return new ShowCommRecordCall(context, requestData, callback);
			} else if ("alert".equals(action)) {
				return new AlertCall(context, requestData, callback);
			} else if ("confirm".equals(action)) {
				return new ConfirmCall(context, requestData, callback);
			} else if ("getVersion".equals(action)) {
				return new GetVersionCall(context, requestData, callback);
			} else if ("setTitle".equals(action)) {
				return new SetTitleCall(context, requestData, callback);
			} else if ("showInfo".equals(action)) {
				return new OpenWorkflowDescCall(context, requestData, callback);
			} else if ("selectPerson".equals(action)) {
				return new SelectPersonCall(context, requestData, callback);
			} else if ("openApplyPage".equals(action)) {
				return new OpenApplyPageCall(context, requestData, callback);
			} else if ("getImgBase64".equals(action)) {
				return new GetImgBase64Call(context, requestData, callback);
			} else if ("showPics".equals(action)) {
				return new ShowImagesCall(context, requestData, callback);
			} else if ("appmask".equals(action)) {
				return new AppMaskCall(context, requestData, callback);
			} else if ("unmask".equals(action)) {
				return new UnmaskCall(context, requestData, callback);
			} else if ("apptip".equals(action)) {
				return new AppTipCall(context, requestData, callback);
			} else if ("isready".equals(action)) {
				return new IsReadyCall(context, requestData, callback);
			} else if ("refresh".equals(action)) {
				return new RefreshCall(context, requestData, callback);
			} else if ("httpProxy".equals(action)) {
				return new HttpProxyCall(context, requestData, callback);
			} else if ("showHistory".equals(action)) {// 审批记录
				return new ShowHistoryCall(context, requestData, callback);
			} else if ("getWebData".equals(action)) {
				return new GetWebDataCall(context, requestData, callback);
			} else if ("sucopt".equals(action)) {
				return new WorkflowOptCall(context, requestData, callback);
			} else if ("showRecommendDetail".equals(action)) {
				return new RecommendDetailCall(context, requestData, callback);
			} else if ("shareWebpage".equals(action)) {
				return new ShareWebpageCall(context, requestData, callback);
			} else if ("setShareTitle".equals(action)) {
				return new ShareTitleCall(context, requestData, callback);
			} else if (!requestData.isNull("defCallBackData")) {// 默认处理方式
				return new DefCallBackDataCall(context, requestData, callback);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
