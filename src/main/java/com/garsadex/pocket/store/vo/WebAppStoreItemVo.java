/*
 * Holds one web app entry for the settings list and edit screen, and is passed between screens as
 * a Parcelable. Entries come either from create, which gives unsaved items a negative local id, or
 * from Converter, which copies a server App and uses its appID for both id and serverId.
 */
package com.garsadex.pocket.store.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.common.pojo.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用库中的一个微应用（名称、地址、图标），用于应用库设置页的列表和编辑页
 */
public class WebAppStoreItemVo implements Parcelable {

    /** 列表中的标识：已保存的为服务端 id，新建的为本地生成的负数 */
    public long id;

    /** 服务端 id，新建未保存时为 0 */
    public long serverId;

    /** 名称 */
    public String name;

    /** 地址 */
    public String url;

    /** 图标 */
    public Attachment icon;

    /** 图标附件，提交时使用，与 icon 相同 */
    public Attachment attachment;

    /**
     * Shared counter for unsaved items. Only create changes it, and create holds the class lock,
     * so each new item gets a distinct value.
     */
    private static long localId = 0;

    public WebAppStoreItemVo() {
    }

    /** 新建一个未保存的微应用 */
    public static synchronized WebAppStoreItemVo create(String name, String url, Attachment icon) {
        WebAppStoreItemVo vo = new WebAppStoreItemVo();
        // The counter is decremented before use, so the first item gets -1 and the second -2; a
        // local id is never 0.
        vo.id = --localId;
        vo.name = name;
        vo.url = url;
        vo.icon = icon;
        vo.attachment = icon;
        return vo;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Changing one side alone
     * would shift every later value.
     */
    protected WebAppStoreItemVo(Parcel in) {
        id = in.readLong();
        serverId = in.readLong();
        name = in.readString();
        url = in.readString();
        icon = in.readParcelable(Attachment.class.getClassLoader());
        attachment = in.readParcelable(Attachment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(serverId);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeParcelable(icon, flags);
        dest.writeParcelable(attachment, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebAppStoreItemVo> CREATOR = new Creator<WebAppStoreItemVo>() {
        @Override
        public WebAppStoreItemVo createFromParcel(Parcel in) {
            return new WebAppStoreItemVo(in);
        }

        @Override
        public WebAppStoreItemVo[] newArray(int size) {
            return new WebAppStoreItemVo[size];
        }
    };

    @Override
    public String toString() {
        return "WebAppStoreItemVo{id=" + id + ", serverId=" + serverId + ", name=" + name + ", url=" + url + "}";
    }

    /** App 与 WebAppStoreItemVo 之间的转换 */
    public static class Converter {

        public static WebAppStoreItemVo fromApp(App app) {
            WebAppStoreItemVo vo = new WebAppStoreItemVo();
            vo.id = app.appID;
            vo.serverId = app.appID;
            vo.name = app.appName;
            // An App without webAppInfo yields a null url rather than failing.
            vo.url = app.webAppInfo != null ? app.webAppInfo.url : null;
            vo.icon = app.attachment;
            vo.attachment = app.attachment;
            return vo;
        }

        /**
         * A null list gives an empty list, and null entries are skipped, so the result holds only
         * converted apps.
         */
        public static List<WebAppStoreItemVo> fromApps(List<App> apps) {
            List<WebAppStoreItemVo> list = new ArrayList<WebAppStoreItemVo>();
            if (apps != null) {
                for (App app : apps) {
                    if (app != null) {
                        list.add(fromApp(app));
                    }
                }
            }
            return list;
        }
    }
}
