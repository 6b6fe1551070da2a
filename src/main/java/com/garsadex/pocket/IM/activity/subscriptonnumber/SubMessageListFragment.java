/*
 * Fragment that shows the subscription or report conversation list inside SubMessageActivity,
 * which it calls back as host. onCreate builds the backing list and adapter, and onActivityCreated
 * binds them and lets the host add an advert. Each onStart asks the host to rerun the
 * local-then-server loader chain, whose results come back through updateList. Clicking a row
 * clears its badge, reloads that item through the host, and opens either a chat or the
 * subscription page.
 */
package com.garsadex.pocket.IM.activity.subscriptonnumber;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.message.ImItemComparator;
import com.garsadex.pocket.IM.activity.refact.AbsMsgFragment;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.subscribe.model.SubscribeIds;
import com.garsadex.pocket.utils.KeyboardUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 订阅号/报告消息列表页面
 *
 */
public class SubMessageListFragment extends AbsMsgFragment implements AdapterView.OnItemClickListener {

    /**
     * Null when the activity is not a SubMessageActivity; the lifecycle callbacks then skip their
     * host calls.
     */
    private SubMessageActivity host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imListVoList = new ArrayList<ImListVO>();
        adapter = new AbsMsgFragment.ConversationAdapter(imListVoList);
        FragmentActivity activity = getActivity();
        if (activity instanceof SubMessageActivity) {
            host = (SubMessageActivity) activity;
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
        if (host != null) {
            host.showAdvert(listView, adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the list locally and then from
        // the server.
        if (host != null) {
            host.restartListLoader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 更新列表数据
     */
    public void updateList(List<ImListVO> items) {
        // Rebuilds from scratch: clears the list, feeds each item through addOrUpdateItem, then
        // sorts with ImItemComparator before notifying the adapter. A null items list leaves the
        // current rows untouched.
        if (adapter != null && items != null) {
            imListVoList.clear();
            for (int i = 0; i < items.size(); i++) {
                addOrUpdateItem(items.get(i));
            }
            if (imListVoList != null) {
                Collections.sort(imListVoList, new ImItemComparator());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        KeyboardUtils2.hideKeyboard(getActivity()); //隐藏键盘
        // List positions include header views, so the header count is subtracted to index the
        // adapter.
        Object obj = adapter.getItem(position - listView.getHeaderViewsCount());
        if (obj instanceof ImListVO) {
            ImListVO vo = (ImListVO) obj;
            // Cleared before openChat runs, so openChat always receives a badge count of 0.
            vo.badgeCount = 0;
            vo.extraOne = "";
            adapter.notifyDataSetChanged();
            ((SubMessageActivity) getActivity()).restartItemLoader(vo);
            long sid = SubscribeIds.getSubscribeSid(vo.sid);
            if (SubscribeIds.isSpecialSubscribe(sid)) {//特殊订阅号直接打开聊天
                //重新给contact设置name
                if (vo.contact != null && TextUtils.isEmpty(vo.contact.name) && !TextUtils.isEmpty(vo.subtitle)) {
                    vo.contact.name = vo.subtitle;
                }
                openChat(vo, vo.badgeCount);
            } else {
                // Non-special ids open the subscription page by sid, with the row's subtitle as
                // the name.
                SubscribeIntentManager.openSubscribeByName(getActivity(), sid, vo.subtitle);
            }

        }
    }
}
