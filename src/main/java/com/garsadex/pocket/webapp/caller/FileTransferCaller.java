/*
 * Uploads files described by the page and streams the outcomes back. execute parses a JSON array
 * of strings into UploadInfo entries, registers a callback with the shared FileNetService under a
 * file-type ObjectKey with id 0, then starts the upload. Each success notification sends an
 * intermediate answer with isEnd false. Each failure sends an error whose code depends on the
 * reported error number.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.service.UploadInfoParser;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyListener;
import com.garsadex.pocket.utils.filenet.service.NotifyStatus;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FileTransferCaller extends FetchBaseCaller {
    public FileTransferCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(final ResultCallback ac) {
        String data = getRequestData();
        try {
            JSONArray jarr = new JSONArray(data);
            int size = jarr.length();
            Set<UploadInfo> uis = new HashSet<UploadInfo>();
            UploadInfoParser up = new UploadInfoParser();
            for(int i = 0; i < size; i++) {
                String da = jarr.getString(i);
                UploadInfo info = up.parse(da);
                // Entries the parser returns null for are dropped, and the HashSet collapses
                // entries that UploadInfo equality treats as equal. An empty or fully invalid
                // array therefore uploads an empty set.
                if(info != null) {
                    uis.add(info);
                }
            }
            ObjectKey ok = new ObjectKey();
            ok.id = 0;
            ok.type = ObjectKey.ObjectType.FILE;
            FileNetService service = FileNetService.getInstance();
            // Registered before uploadFiles is called, so notifications from the upload have a
            // callback to reach. Targets other than NotifyPayload are ignored.
            service.register(ok, new TaskCallback() {
                @Override
                public void onResult(Object target) {
                    if(target instanceof NotifyListener.NotifyPayload) {
                        NotifyListener.NotifyPayload payload = (NotifyListener.NotifyPayload) target;
                        if (payload.status == NotifyStatus.SUCCESS) {
                            respond("", false, ac);
                        } else {
                            // On failure, payload.data must hold an Integer. Reported error 9 maps
                            // to code 2 and any other to code 5, with the message resolved by
                            // ErrorMessages.
                            int errorCode = (Integer)payload.data;
                            if(errorCode == 9) {
                                respondWithCode(new ErrorMessages().resolveErrorString(getActivity(), errorCode),
                                        2, ac);
                            } else {
                                respondWithCode(new ErrorMessages().resolveErrorString(getActivity(), errorCode),
                                        5, ac);
                            }
                        }
                    }
                }
            });
            File rootFile = new File("");

            FileNetService.getInstance().uploadFiles(uis, rootFile);
        } catch (JSONException e) {
            e.printStackTrace();
            respondWithError("json解析失败", ac);
        }
    }
}
