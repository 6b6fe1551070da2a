/*
 * Builds a JPEG WebResourceResponse from one of three request parameters, checked in order: hash
 * selects a picture by file key, userid a contact thumbnail and groupid a group thumbnail. Image
 * streams come from the hosting activity's image workers, and isOrigin "1" switches the hash case
 * to the large-image worker. When none of the three is present, or the contact or group is not
 * found, it returns null.
 */
package com.garsadex.pocket.webapp.resource;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.webapp.LightAppBaseActivity;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImageResourceHandler extends WebResourceHandler {
    public ImageResourceHandler(LightAppBaseActivity activity, Map<String, String> params) {
        super(activity, params);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse createResponse() {
        WebResourceResponse response = null;

        String hash = getParam("hash");
        String uid = getParam("userid");
        String gid = getParam("groupid");
        String isOrigin = getParam("isOrigin");
        String isSingle = getParam("isSingle");
        // Each flag is true only for the exact value "1"; an absent or other value gives false.
        boolean isOriginPic = (!TextUtils.isEmpty(isOrigin) && isOrigin.equals("1"));
        boolean isGroupSingle = (!TextUtils.isEmpty(isSingle) && isSingle.equals("1"));

        if(!TextUtils.isEmpty(hash)) {
            ImJsonParser.ImPictureOrFile fe = new ImJsonParser.ImPictureOrFile();
            fe.setFileKey(hash);
            fe.setSize(0L);
            String imageid = "";
            try {
                // The hash is wrapped in an ImPictureOrFile with size 0 and serialised with Gson
                // to form the image id. If serialisation throws, the id stays empty.
                imageid = new Gson().toJson(fe);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PictureInfo info;
            if (isOriginPic) {
                info = PictureInfo.newImageLarge(imageid);
            } else {
                // Without isSingle "1", the small-image info gets true as its second argument.
                info = PictureInfo.newImageSmall(imageid, !isGroupSingle);
            }
            info.fileHashEntity = fe;
            InputStream is;
            if(isOriginPic) {
                is = getActivity().getLargeImageWorker().getImageStream(info, "");
            } else {
                is = getActivity().getImageWorker().getImageStream(info, "");
            }
            response = new WebResourceResponse("image/jpeg", "UTF-8", is);
        } else if(!TextUtils.isEmpty(uid)){
            Set<Long> uids = new HashSet<Long>();
            // Long.valueOf throws NumberFormatException for a non-numeric userid, and
            // Long.parseLong below does the same for groupid.
            Long userId = Long.valueOf(uid);
            uids.add(userId);
            // Contacts are loaded for this single id before the lookup. A missing contact falls
            // through to return null.
            ContactService.loadContacts(uids);
            Contact c = ContactService.getContact(userId.longValue());
            if(c != null) {
                PictureInfo info = PictureInfo.newContactSmall(c.getThumbLabel());
                InputStream is = getActivity().getImageWorker().getImageStream(info, c.name);
                return new WebResourceResponse("image/jpeg", "UTF-8", is);
            }
        } else if(!TextUtils.isEmpty(gid)) {
            final long groupId = Long.parseLong(gid);
            // A one-element array lets the anonymous callback hand its response out, since it
            // cannot assign a local variable.
            final WebResourceResponse[] holder = new WebResourceResponse[1];
            new GroupService2().loadGroup(groupId, new Callback() {
                @Override
                public <T> void deliver(Callback.CallbackInfo<T> cInfo) {
                    if (!cInfo.error) {
                        Group g = (Group) cInfo.data;
                        if(g != null) {
                            PictureInfo info = PictureInfo.newGroupSmall(g.getThumbLabel());
                            InputStream is = ImageResourceHandler.this.getActivity().getImageWorker().getImageStream(info, g.name);
                            holder[0] = new WebResourceResponse("image/jpeg", "UTF-8", is);
                        }
                    }
                }
            });
            // Read as soon as loadGroup returns, so it is non-null only if deliver already ran
            // without error and with a group.
            return holder[0];
        }

        return response;
    }
}
