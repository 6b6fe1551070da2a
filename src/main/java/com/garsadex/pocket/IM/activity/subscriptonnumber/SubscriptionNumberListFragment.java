/*
 * Lists followed public accounts using the imListVoList, adapter and listView fields from
 * AbsMsgFragment. onCreate gives it a fresh list and a ConversationAdapter over that list, and
 * every onStart asks the host activity to reload. setData replaces the contents by passing each
 * item through addOrUpdateItem, the same method the host uses for broadcast messages, then sorts
 * with ImItemComparator. A click clears the item's unread state, asks the host to store the
 * update, and opens a screen chosen by the item's id.
 */
package com.garsadex.pocket.IM.activity.subscriptonnumber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.message.ImItemComparator;
import com.garsadex.pocket.IM.activity.refact.AbsMsgFragment;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisListActivity;
import com.garsadex.pocket.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**关注公众号列表
 * 
 *
 */
public class SubscriptionNumberListFragment extends AbsMsgFragment implements
    AdapterView.OnItemClickListener{
    private SubscriptionNumberActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imListVoList = new ArrayList<ImListVO>();
        adapter = new ConversationAdapter(imListVoList);
        FragmentActivity context = this.getActivity();
        // The host reference is kept only when it is a SubscriptionNumberActivity; otherwise
        // onStart skips the reload.
        if (context instanceof SubscriptionNumberActivity) {
            activity = (SubscriptionNumberActivity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity != null) {
            // Each start triggers a reload, so the list is refreshed whenever the screen becomes
            // visible again.
            activity.reloadList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setData(List<ImListVO> data) {
        // A null list leaves the current items unchanged instead of clearing them.
        if (adapter == null || data == null) {
            return;
        }
        imListVoList.clear();
        for (int i = 0; i < data.size(); i++) {
            ImListVO msg = data.get(i);
            addOrUpdateItem(msg);
        }
        if (imListVoList != null) {
            // Sorting runs once after all items are merged, then the adapter is told to refresh.
            Collections.sort(imListVoList, new ImItemComparator());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityUtils.hideKeyboard(getActivity());
        // The click position counts header views, so they are subtracted to index into the
        // adapter.
        Object obj = adapter.getItem(position
            - listView.getHeaderViewsCount());
        if (obj instanceof ImListVO) {
            ImListVO im = (ImListVO) obj;
            // Unread count and remind text are cleared locally and shown at once, before
            // requestUpdate passes the item to the host's update loader.
            im.unreadCount = 0;
            im.remindText = "";
            adapter.notifyDataSetChanged();
            ((SubscriptionNumberActivity) getActivity()).requestUpdate(im);
            // A few fixed ids open dedicated screens: one opens CusAnalysisListActivity with
            // extra_from set to 1, and two open the subscribe screen with 0 or 1. Every other id
            // opens a chat.
            if (im.id == 1204790L){
                Intent intent = new Intent(getActivity(), CusAnalysisListActivity.class);
                intent.putExtra("extra_from", 1);
                startActivity(intent);
            }else if(im.id == 1204792L){
                ActivityRouter.Subscribe.open(getActivity(), 0);
            }else if(im.id == 1204793L){
                ActivityRouter.Subscribe.open(getActivity(), 1);
            }else if(im.id == 1442328L){
                // For this id, an empty contact name is filled from the title before the chat
                // opens, when a title exists.
                if (im.contact != null && TextUtils.isEmpty(im.contact.name) && !TextUtils.isEmpty(im.title)) {
                    im.contact.name = im.title;
                }
                openChat(im, im.badgeCount);
            }else{
                openChat(im, im.badgeCount);
            }
        }
    }
}
