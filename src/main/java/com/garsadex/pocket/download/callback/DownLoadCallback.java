/*
 * Turns download events into Handler messages and back into callbacks that subclasses can
 * override. Each notify method packs its arguments into an Object array and posts a message with a
 * fixed code. handleMessage unpacks that array and calls the matching on method on the Handler's
 * thread, so subclasses override only the events they need. The Parcelable side writes nothing.
 */
package com.garsadex.pocket.download.callback;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载管理的回调统一在这里处理
 */
public class DownLoadCallback extends Handler implements Parcelable {
    public void onStart() {
    }

    public void onAdd(String url, Boolean alreadyExists) {
    }

    public void onLoading(String url, long total, long current, long downSize) {
    }

    public void onSuccess(String url) {
    }

    public void onFailure(String url, String errorInfo) {
    }

    public void onFinish(String url) {
    }

    public void onStop() {

    }

    /**
     * The codes sent here must match the cases in handleMessage: 0 start, 1 add, 2 loading, 3
     * success, 4 failure, 5 finish. Code 6 maps to onStop, but no notify method here sends it.
     */
    public void notifySuccess(String url) {
        sendMessage(obtainMessage(3, new Object[]{url}));
    }

    public void notifyLoading(String url, long total, long current, long downSize) {
        // The three longs are boxed into the array, and handleMessage casts them back to Long in
        // the same order.
        sendMessage(obtainMessage(2, new Object[]{url, total, current, downSize}));
    }

    public void notifyAdd(String url, Boolean alreadyExists) {
        sendMessage(obtainMessage(1, new Object[]{url, alreadyExists}));
    }

    public void notifyFailure(String url, String errorInfo) {
        sendMessage(obtainMessage(4, new Object[]{url, errorInfo}));
    }

    public void notifyStart() {
        // Start carries no payload, so its case never reads message.obj.
        sendMessage(obtainMessage(0, null));

    }

    public void notifyFinish(String url) {
        sendMessage(obtainMessage(5, new Object[] {url}));
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        Object[] obj;
        // Unknown codes reach default and are ignored. Each payload case casts message.obj to
        // Object[] and each slot to the type its notify method put there.
        switch (message.what) {
            case 0:
                onStart();
                break;
            case 1:
                obj = (Object[]) message.obj;
                onAdd((String) obj[0], (Boolean) obj[1]);
                break;
            case 5:
                obj = (Object[]) message.obj;
                onFinish((String) obj[0]);
                break;
            case 2:
                obj = (Object[]) message.obj;
                onLoading((String) obj[0], (Long) obj[1], (Long) obj[2], (Long) obj[3]);
                break;
            case 3:
                obj = (Object[]) message.obj;
                onSuccess((String) obj[0]);
                break;
            case 4:
                obj = (Object[]) message.obj;
                onFailure((String) obj[0], (String) obj[1]);
                break;
            case 6:
                onStop();
                break;
            default:
                break;
        }


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
