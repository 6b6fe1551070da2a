/*
 * Describes an H5 app package: its URL, server type, the client's installed version, whether it is
 * downloaded, and the local package's md5. All fields are transient and are written by hand in a
 * fixed order, and toNew copies them into the app package's H5AppInfo.
 */
package com.garsadex.pocket.model.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * h5 app信息
 */
public class H5AppInfo  implements Serializable{

    private static final long serialVersionUID = -8369362657977031362L;

    public transient String url = null;
    public transient int serverType = 0;

    //客户端当前已经存在的h5客户端版本
    public transient String clientVersion = null;

    public transient boolean isDownloaded = false;

    public transient String md5; //本地缓存包的md5

    /**
     * Reads url, serverType, clientVersion, isDownloaded and md5 in writeObject's order. An error
     * partway is printed and not rethrown, so fields not yet read keep JVM defaults (null, 0,
     * false). They do not get the initializers above, which deserialization does not run.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            url = (String) in.readObject();
            serverType = in.readInt();
            clientVersion = (String) in.readObject();
            isDownloaded = in.readBoolean();
            md5 = (String) in.readObject();
        } catch (java.lang.ClassNotFoundException classNotFoundException) {
            classNotFoundException.printStackTrace();
        } catch (java.io.IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Write order here must match the read order above, since the stream carries no field names.
     * An IOException is printed and not passed to the caller.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        try {
            out.writeObject(url);
            out.writeInt(serverType);
            out.writeObject(clientVersion);
            out.writeBoolean(isDownloaded);
            out.writeObject(md5);
        } catch (java.io.IOException ioException) {
            ioException.printStackTrace();
        }
    }

    public com.garsadex.pocket.app.pojo.H5AppInfo toNew() {
        com.garsadex.pocket.app.pojo.H5AppInfo rlt = new com.garsadex.pocket.app.pojo.H5AppInfo();
        rlt.url = this.url;
        rlt.serverType = this.serverType;
        rlt.clientVersion = this.clientVersion;
        rlt.isDownloaded = this.isDownloaded;
        rlt.md5 = this.md5;
        return rlt;
    }
}
