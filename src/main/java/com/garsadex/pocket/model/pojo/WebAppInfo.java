/*
 * Small website card holding just a URL, serialized by hand and convertible to the app-package
 * WebAppInfo through toNew.
 */
package com.garsadex.pocket.model.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 网站小名片
 */
public class WebAppInfo implements Serializable {

    // 网址
    public transient String url;


    /**
     * url is transient, so defaultReadObject skips it. It is read here as the object that
     * writeObject appended, and a null url comes back as null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        url = (String) in.readObject();
    }


    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(url);
    }

    private static final long serialVersionUID = -8369362657977031362L;


    public com.garsadex.pocket.app.pojo.WebAppInfo toNew(){
        com.garsadex.pocket.app.pojo.WebAppInfo newWebAppInfo = new com.garsadex.pocket.app.pojo.WebAppInfo();
        newWebAppInfo.url = this.url;
        return newWebAppInfo;
    }

}
