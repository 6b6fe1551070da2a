/*
 * Turns a web page's JSON array of text/value pairs into a drop-down menu on the browser title
 * bar's first right item. Parsing fills two parallel arrays. The item is then shown, an empty
 * success reply is sent, and a popup is wired to the item's click. Each later selection goes back
 * as an hdRightlistSelect event carrying both text and value. The item icon switches between
 * expand and shrink as the popup opens and closes.
 */
package com.garsadex.pocket.webapp.caller;

import android.view.View;
import android.widget.PopupWindow;

import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;
import com.garsadex.procuratorate.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightListCaller extends FetchBaseCaller {
    public RightListCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);

    }

    @Override
    public void execute(final ResultCallback callback) {
        String requestData = this.getRequestData();
        JSONObject json;
        try {
            JSONArray jsonArr = new JSONArray(requestData);
            int count = jsonArr.length();
            // An empty array replies with an empty error and shows nothing.
            if (count > 0) {
                String[] items = new String[count];
                final String[] values = new String[count];

                // items and values share indexes, so the popup position chosen later maps straight
                // to its value. Every entry needs both fields, or the whole request fails as a
                // parse error.
                for (int i = 0; i < count; i++) {
                    json = jsonArr.getJSONObject(i);
                    String value = json.getString("value");
                    String text = json.getString("text");
                    items[i] = text;
                    values[i] = value;
                }

                final WebBrowserActivity activity = (WebBrowserActivity) this.getActivity();
                if (activity != null) {
                    activity.getTitleBar().showRightItem(0);

                    // The success reply is sent at setup; selections arrive later as events on the
                    // same callback, which the listeners below keep hold of.
                    this.respondWithData("", callback);
                    final StringListPopup popup = new StringListPopup(this.getActivity(), items);
                    popup.setItemSelectListener(new StringListPopup.ItemSelectListener() {

                        @Override
                        public void onItemSelected(int position, String item) {
                            String value = values[position];
                            try {
                                JSONObject json = new JSONObject();
                                json.put("text", item);
                                json.put("value", value);
                                RightListCaller.this.respondWithEvent(json.toString(), "hdRightlistSelect", callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RightListCaller.this.respondWithError("json解析失败", callback);
                            }
                            popup.dismiss();
                        }
                    });

                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            activity.getTitleBar().setRightItemResource(0, R.drawable.menu_shrink);
                        }
                    });
                    // If the title bar has no view at index 0, the popup is built but nothing
                    // opens it.
                    View target = activity.getTitleBar().getRightView(0);
                    if (target != null) {
                        target.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activity.getTitleBar().setRightItemResource(0, R.drawable.menu_expand);

                                // align the popup's right edge with the menu item
                                int offsetX = -popup.getWidth() + v.getWidth() - 14;
                                // For example, a popup width of 300 under an item width of 100
                                // gives offsetX = -300 + 100 - 14 = -214, shifting the popup left.
                                popup.showAsDropDown(v, offsetX, 0);

                            }

                        });
                    }

                }

            } else {
                this.respondWithError("", callback);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            this.respondWithError("json解析失败", callback);
        }

    }

}
