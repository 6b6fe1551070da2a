/*
 * Converts between App's stored columns and its in-memory sub-objects. decodeAppInfos turns
 * Java-serialized byte arrays into built-in, web, H5, icon and third-party info objects and parses
 * the JSON config; encodeAppInfos does the reverse. AppDaoImpl calls decode after reading rows and
 * encode before writing them. Each field is handled on its own, so a blob that fails to
 * deserialize leaves only its own field unchanged.
 */
package com.garsadex.pocket.app.dao;

import android.text.TextUtils;

import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.pojo.AppConfig;
import com.garsadex.pocket.app.pojo.ThirdAppInfo;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.model.pojo.Attachment;
import com.garsadex.pocket.model.pojo.BuiltInAppInfo;
import com.garsadex.pocket.model.pojo.H5AppInfo;
import com.garsadex.pocket.model.pojo.WebAppInfo;

import java.io.IOException;

public class AppInfoConverter {
    /**
     * A null byte field leaves the matching object field as it was rather than clearing it.
     */
    public static void decodeAppInfos(App data) {
        // decode app infos
        byte[] bBuiltin = data.bBuiltInAppInfo;
        if (bBuiltin != null) {
            Object obj = null;
            try {
                obj = DatabaseUtils.deserialize(bBuiltin);
                if (obj != null) {
                    // A blob may hold either the model.pojo type, converted with toNew(), or the
                    // app.pojo type, which is cast directly; any other type throws an uncaught
                    // ClassCastException.
                    if (obj instanceof BuiltInAppInfo) {
                        data.builtInAppInfo = ((BuiltInAppInfo) obj).toNew();
                    } else {
                        data.builtInAppInfo = (com.garsadex.pocket.app.pojo.BuiltInAppInfo) obj;
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        byte[] bWeb = data.bWebAppInfo;
        if (bWeb != null) {
            Object obj = null;
            try {
                obj = DatabaseUtils.deserialize(bWeb);
                if (obj != null) {
                    if (obj instanceof WebAppInfo) {
                        data.webAppInfo = ((WebAppInfo)obj).toNew();
                    } else {
                        data.webAppInfo = (com.garsadex.pocket.app.pojo.WebAppInfo) obj;
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        byte[] bH5 = data.bH5AppInfo;
        if (bH5 != null) {
            Object obj = null;
            try {
                obj = DatabaseUtils.deserialize(bH5);
                if (obj != null) {
                    if (obj instanceof H5AppInfo) {
                        data.h5AppInfo = ((H5AppInfo)obj).toNew();
                    } else {
                        data.h5AppInfo = (com.garsadex.pocket.app.pojo.H5AppInfo) obj;
                    }

                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Icon bytes map to attachment, converted in the same way as the other legacy types.
        byte[] bIcon = data.bAppIcon;
        if (bIcon != null) {
            Object obj = null;
            try {
                obj = DatabaseUtils.deserialize(bIcon);
                if (obj != null) {
                    if (obj instanceof Attachment) {
                        data.attachment = ((Attachment)obj).toNew();
                    } else {
                        data.attachment = (com.garsadex.pocket.common.pojo.Attachment) obj;
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        byte[] bThird = data.bThirdAppInfo;
        if (bThird != null) {
            Object obj = null;
            try {
                obj = DatabaseUtils.deserialize(bThird);
                if (obj != null) {
                    // Third-party info has a single class, so it is cast without conversion.
                    data.thirdAppInfo = (ThirdAppInfo) obj;
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // TextUtils.isEmpty treats null and zero-length alike, so appConfig is parsed only from
        // non-empty JSON.
        if (!TextUtils.isEmpty(data.jsonAppConfig)) {
            data.appConfig = GsonUtils.parseJson(data.jsonAppConfig, AppConfig.class);
        }
    }

    public static void encodeAppInfos(App data) {
        // A null object leaves its byte field untouched, so previously encoded bytes remain in
        // place.
        if (data.builtInAppInfo != null) {
            try {
                // Serializes whatever type the field holds, which after decoding is the app.pojo
                // form.
                data.bBuiltInAppInfo = DatabaseUtils.serialize(data.builtInAppInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data.webAppInfo != null) {
            try {
                data.bWebAppInfo = DatabaseUtils.serialize(data.webAppInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data.h5AppInfo != null) {
            try {
                data.bH5AppInfo = DatabaseUtils.serialize(data.h5AppInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data.attachment != null) {
            try {
                data.bAppIcon = DatabaseUtils.serialize(data.attachment);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (data.thirdAppInfo != null) {
            try {
                data.bThirdAppInfo = DatabaseUtils.serialize(data.thirdAppInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data.appConfig != null) {
            // Config is stored as JSON text rather than serialized bytes.
            data.jsonAppConfig = GsonUtils.toJson(data.appConfig);
        }
    }
}
