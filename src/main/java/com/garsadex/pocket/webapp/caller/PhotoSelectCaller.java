/*
 * Lets the user take a photo or pick several from the gallery, and answers with the resulting list
 * as a JSON array string. execute reads the required "limit", shows a two-item dialog and, on a
 * choice, registers this caller with the activity before launching the camera or the picker. The
 * native result later arrives in onResult, which sends the answer. Cancelling the dialog answers
 * with empty data.
 */
package com.garsadex.pocket.webapp.caller;

import android.content.DialogInterface;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.photo.CameraPhotoHouse;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;
import com.garsadex.procuratorate.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择照片或拍摄照片，返回值是JSON字符串的上传文件JSON列表
 */
public class PhotoSelectCaller extends FetchBaseCaller {
    public PhotoSelectCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(final ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONObject jb = new JSONObject(data);
            // getInt throws when limit is missing or not numeric, so no dialog is shown and the
            // parse-failure error is returned.
            final int limit = jb.getInt("limit");

            if (CollectionUtils.isActivityAlive(getActivity())) {
                String[] items = new String[] {
                        getActivity().getString(R.string.camera),
                        getActivity().getString(R.string.gallery) };
                MoaSelectDialog dialog = new MoaSelectDialog(getActivity(), R.string.photo, items,
                        new MoaSelectDialog.OnItemSelectListener() {

                            @Override
                            public void onItemSelected(int position, String name) {
                                switch (position) {
                                    case 0: {
                                        // The CameraPhotoHouse is registered as the extra object
                                        // under TAKE_PHOTO before takePhoto(8481) runs, so the
                                        // callback is stored before the photo result can come
                                        // back.
                                        CameraPhotoHouse photoHouse = new CameraPhotoHouse(getActivity(), getActivity().getImageWorker(), true);
                                        prepareEndCallback(NativeCallbackType.TAKE_PHOTO, ac, PhotoSelectCaller.this, photoHouse);
                                        photoHouse.takePhoto(8481);
                                        break;
                                    }
                                    case 1: {
                                        prepareEndCallback(NativeCallbackType.SELECT_PHOTO, ac, PhotoSelectCaller.this);
                                        // limit is passed as both of the first two numeric
                                        // arguments of the picker, with request code 8482.
                                        AppRouter.PhotoPickerIntents.startPhotoPickerMultiple(getActivity(), limit, limit, 0, null, 8482);
                                        break;
                                    }
                                }
                            }
                        });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        respondWithData("", ac);
                    }
                });
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithError("json解析失败", ac);
        }
    }

    @Override
    public void onResult(Object obj, final ResultCallback ac) {
        super.onResult(obj, ac);
        if(obj instanceof List) {
            List pics = (List) obj;
            // Built on the calling thread; the answer itself is posted to the UI thread with
            // runOnUiThread.
            final JSONArray jarr = new JSONArray(pics);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    respondWithData(jarr.toString(), ac);
                }
            });
        } else {
            // Any result that is not a List, including null, answers with code 5.
            respondWithCode("不合法调用", 5, ac);
        }
    }
}
