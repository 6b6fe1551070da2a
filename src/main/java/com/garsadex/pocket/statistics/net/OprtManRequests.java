package com.garsadex.pocket.statistics.net;

import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_OprtManDocInfo;
import com.garsadex.pocket.protobuf.PB_OprtManDocResult;
import com.garsadex.pocket.protobuf.PB_OprtManFlushStatesReq;
import com.garsadex.pocket.protobuf.PB_OprtManFlushStatesRsp;
import com.garsadex.pocket.protobuf.PB_OprtManUploadPhotoReq;
import com.garsadex.pocket.protobuf.PB_OprtManUploadPhotoRsp;
import com.garsadex.pocket.protobuf.PB_RecommendGetReq;
import com.garsadex.pocket.protobuf.PB_RecommendGetRsp;
import com.garsadex.pocket.roster.activity.AiInputPersonActivity.Counter;
import com.garsadex.pocket.roster.activity.TransferInfo;
import com.garsadex.pocket.roster.activity.TransferInfo.TransferStatus;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OprtManRequests {

    /**
     * Each picture becomes one attachment carrying its Gson JSON form. The reply is reduced to a
     * list of Counter values, one per returned document whose file_hash parses back into a
     * picture. The callback receives either an error code or that list in dataList.
     */
    public static void uploadPictures(final List<ImPictureOrFile> sPictures, Callback callback) throws IOException {
        new ProtoRequest2() {

            @Override
            public Message buildRequest() {
                PB_OprtManUploadPhotoReq req = new PB_OprtManUploadPhotoReq();
                List<PB_Attachment> attachments = new ArrayList<PB_Attachment>();
                // All attachments in one call share a timestamp base name. The first keeps it
                // plain and later ones get an index suffix, so three pictures yield base.jpg,
                // base_1.jpg and base_2.jpg.
                String saveName = TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.FILE_NAME_FORMAT);
                int i = 0;
                for (ImPictureOrFile picture : sPictures) {
                    PB_Attachment pic = new PB_Attachment();
                    if (i == 0) {
                        pic.name = saveName + ".jpg";
                    } else {
                        pic.name = saveName + "_" + i + ".jpg";
                    }
                    i++;
                    pic.type = 10000;
                    pic.typeinfo = ByteString.of("picture".getBytes());
                    // The picture object travels as the default-charset bytes of its Gson JSON,
                    // while size comes from the picture itself rather than from that byte length.
                    pic.value = ByteString.of(new Gson().toJson(picture).getBytes());
                    pic.size = picture.getSize();
                    attachments.add(pic);
                }
                req.docs = attachments;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream bin, Callback callback) throws IOException {
                Wire wire = new Wire();
                PB_OprtManUploadPhotoRsp rsp = wire.parseFrom(bin, PB_OprtManUploadPhotoRsp.class);
                Integer result = rsp.result;
                // A null result counts as success. Only a negative value is an error, and then no
                // counter list is delivered.
                if (result != null && result < 0) {
                    // 业务错误处理
                    AppLogger.info("OprtManProtobufNet", "requestOprtManUploadPhoto error result: " + result);
                    CallbackUtils.errorCallback(callback, result);
                } else {
                    CallbackInfo info = new CallbackInfo();
                    List<PB_OprtManDocResult> docResults = rsp.docs_result;
                    // A missing docs_result list is treated as empty, so the callback still
                    // receives an empty counter list.
                    if (docResults == null) {
                        docResults = new ArrayList<PB_OprtManDocResult>();
                    }
                    List<Counter> counters = new ArrayList<Counter>();
                    if (docResults != null) {
                        for (PB_OprtManDocResult docResult : docResults) {
                            Counter counter = new Counter();
                            // A document without a result code is counted as 0.
                            if (docResult.result == null) {
                                counter.value = 0;
                            } else {
                                counter.value = docResult.result;
                            }
                            // file_hash bytes are decoded with the default charset and parsed as a
                            // picture. Entries that do not parse are dropped, so the delivered
                            // list can be shorter than docs_result.
                            String file = new String(docResult.file_hash.toByteArray());
                            ImPictureOrFile picture = ImPictureOrFile.parse(file);
                            if (picture != null) {
                                counters.add(counter);
                            }
                        }
                    }
                    info.dataList = counters;
                    callback.deliver(info);
                }

            }
        }.send((short) 51, ProtocolCodes.OPRTMAN_UPLOAD_PHOTO, callback);
    }

    /**
     * Requests count state records beginning at startHash and delivers the whole decoded
     * PB_OprtManFlushStatesRsp in info.data. An IllegalStateException while decoding or handling
     * is reported as error code -1.
     */
    public static void flushStates(final String startHash, final int count, final Callback callback) throws IOException {
        new ProtoRequest2() {

            @Override
            public Message buildRequest() {
                PB_OprtManFlushStatesReq req = new PB_OprtManFlushStatesReq();
                req.start_hash = startHash;
                req.count = count;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream bin, Callback callback) throws IOException {
                try {
                    Wire wire = new Wire();
                    PB_OprtManFlushStatesRsp rsp = wire.parseFrom(bin, PB_OprtManFlushStatesRsp.class);
                    Integer result = rsp.result;
                    if (result != null && result < 0) {
                        // 业务错误处理
                        AppLogger.info("OprtManProtobufNet", "OprtManFlushStates error result: " + result);
                        CallbackUtils.errorCallback(callback, result);
                    } else {
                        CallbackInfo<PB_OprtManFlushStatesRsp> info = new CallbackInfo<PB_OprtManFlushStatesRsp>();
                        info.data = rsp;
                        callback.deliver(info);
                    }
                } catch (IllegalStateException e) {
                    CallbackUtils.errorCallback(callback, -1);
                }

            }
        }.send((short) 51, ProtocolCodes.OPRTMAN_FLUSH_STATES, callback);
    }

    /**
     * Runs flushStates off the caller's thread. An IOException becomes an I/O error callback plus
     * a printed stack trace. This task is started with the callback, while fetchRecommendAsync
     * starts its task without one.
     */
    public static void flushStatesAsync(final String startHash, final int count, final Callback callback) {
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    flushStates(startHash, count, callback);
                } catch (IOException e) {
                    CallbackUtils.ioErrorCallback(callback);
                    e.printStackTrace();
                }
            }
        }.start(callback);
    }

    public static void fetchRecommendAsync(final int version, final Callback callback) {
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    fetchRecommend(version, callback);
                } catch (IOException e) {
                    // The stack trace goes to AppLogger rather than standard error before the I/O
                    // error callback.
                    AppLogger.info("OprtManProtobufNet", Log.getStackTraceString(e));
                    CallbackUtils.ioErrorCallback(callback);
                }
            }
        }.start();
    }

    /**
     * Asks for recommendations for the given version and delivers the full PB_RecommendGetRsp.
     * Unlike flushStates, any Exception during parsing becomes error -1, and a negative result is
     * passed on without a log line.
     */
    public static void fetchRecommend(final int version, final Callback callback) throws IOException {
        new ProtoRequest2() {

            @Override
            public Message buildRequest() {
                PB_RecommendGetReq req = new PB_RecommendGetReq();
                req.version = version;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream bin, Callback callback) throws IOException {
                try{
                    Wire wire = new Wire();
                    PB_RecommendGetRsp rsp = wire.parseFrom(bin,PB_RecommendGetRsp.class);
                    Integer result = rsp.result;
                    if (result != null && result < 0) {
                        CallbackUtils.errorCallback(callback, result);
                    } else{
                        CallbackInfo<PB_RecommendGetRsp> info = new CallbackInfo<PB_RecommendGetRsp>();
                        info.data = rsp;
                        callback.deliver(info);
                    }
                }catch (Exception e){
                    CallbackUtils.errorCallback(callback, -1);
                }
            }
        }.send((short) 51, ProtocolCodes.RECOMMEND_GET, callback);
    }

    public static TransferInfo convertDocInfo(PB_OprtManDocInfo pbEntity){
        TransferInfo localEntity = new TransferInfo();
        localEntity.setSize(pbEntity.create_time == null ? 0 : pbEntity.create_time);
        localEntity.setStatus(toDocState(pbEntity.state == null ? 0 : pbEntity.state));
        localEntity.setProgress(pbEntity.success_count != null ? pbEntity.success_count : 0);
        localEntity.setPath((pbEntity.reason == null) ? "" : pbEntity.reason);
        PB_Attachment doc = pbEntity.docs;
        if (doc != null) {
            // The attachment value is decoded with the default charset and parsed as a picture.
            String json = new String(doc.value.toByteArray());
            ImPictureOrFile picture = ImPictureOrFile.parse(json);
            if(picture == null){
                localEntity = null;
                AppLogger.info("OprtManProtobufNet", "pbEntityToLocalEntity:"+json);
            }else{
                localEntity.setPictureOrFile(picture);
            }
        } else {
            AppLogger.info("OprtManProtobufNet", "info.docs PB_Attachment is null");
        }
        return localEntity;
    }

    /**
     * Codes 1 to 4 map to INIT, HANDING, SUCCESS and FAILED. Any other value falls back to
     * OMDS_HANDING, including the 0 that convertDocInfo uses for a missing state.
     */
    public static TransferStatus toDocState(final int i) {
        TransferStatus state = TransferStatus.OMDS_HANDING;
        switch (i) {
            case 1:
                state = TransferStatus.OMDS_INIT;
                break;
            case 2:
                state = TransferStatus.OMDS_HANDING;
                break;
            case 3:
                state = TransferStatus.OMDS_SUCCESS;
                break;
            case 4:
                state = TransferStatus.OMDS_FAILED;
                break;

        }
        return state;
    }
}
