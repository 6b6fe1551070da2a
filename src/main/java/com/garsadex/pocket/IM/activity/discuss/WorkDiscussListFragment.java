/*
 * Keeps the in-memory discussion list that the inherited list view and adapter display. The list
 * is seeded in onCreate from the host's ImListProvider and kept current by the host calling
 * addOrUpdateItem, replaceItems and refreshDiscussList. refreshDiscussList reloads local group
 * messages on a background task, drops groups the logged-in contact does not belong to, converts
 * the rest with DiscussHelper and rebuilds the list on the main thread. Every insertion passes
 * through addOrUpdateItem, which first derives chatType from the group's relatedInfo JSON. Taps
 * open the group chat or, for plain message items, workflow or notice screens.
 */
package com.garsadex.pocket.IM.activity.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.IM.activity.refact.AbsMsgFragment;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.ImListProvider;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊列表 <br>
 * <p/>
 * 注意：所在的Activity需实现{@link com.garsadex.pocket.main.activity.ImListProvider}接口
 */
public class WorkDiscussListFragment extends AbsMsgFragment implements AdapterView.OnItemClickListener {

    /**
     * 是否已经启动过，再次启动时刷新列表
     */
    private boolean loaded;
    /**
     * Set in onAttach only when the host implements ImListProvider; buildDiscussItems reads it
     * during onCreate, which the fragment lifecycle runs after onAttach.
     */
    private ImListProvider listener;

    /**
     * Created lazily on the background thread during the first refresh, then reused by later
     * refreshes.
     */
    private DiscussHelper helper;
    private BackgroundTask<Void, Void, List<ImListVO>> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter must exist before buildDiscussItems, because it adds into
        // imListVoList and notifies the adapter.
        imListVoList = new ArrayList<ImListVO>();
        adapter = new ConversationAdapter(imListVoList);
        buildDiscussItems(); // 从所在Activity获取群聊列表
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ImListProvider) {
            listener = (ImListProvider) activity;
        }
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
        // The first start only sets the flag, since onCreate already filled the list from the
        // host; every later start, such as returning from a chat, reloads from the database.
        if (loaded) {
            refreshDiscussList(); // 刷新列表
        }
        loaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 更新内存中的聊天列表
     *
     * @param item 需要更新到列表的ImListVo
     */
    @Override
    public void addOrUpdateItem(ImListVO item) {
        if (item != null) { // 解析加入列表条目的分类
            try {
                // A null relatedInfo leaves chatType unchanged; malformed JSON is printed and the
                // item is still added with its previous chatType.
                if (item.group.relatedInfo != null) { // 解析群的关联信息
                    JSONObject json = new JSONObject(item.group.relatedInfo);
                    item.chatType = DiscussHelper.resolveGroupType(json);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Hands the item to the inherited addOrUpdateItem only after chatType is resolved, so
            // the stored entry already carries its type.
            super.addOrUpdateItem(item);
        }
    }

    /**
     * 查询本地群聊数据库，刷新群聊列表
     */
    public void refreshDiscussList() {
        // Each call builds and starts a new task and the field keeps only the latest; each
        // finishing task clears and refills the list, so overlapping refreshes end with the last
        // one to finish.
        loadTask = new BackgroundTask<Void, Void, List<ImListVO>>() {
            @Override
            protected List<ImListVO> doInBackground(Void... params) {
                ImGroupMessageService svc = new ImGroupMessageService();
                List<IMGroupChatMessage> groups = svc.loadLocalGroupMessages();

                // Filtering happens before conversion, so groups the contact does not belong to
                // never become ImListVO items.
                filterByContact(groups); // 按群成员过滤列表
                if (helper == null) { // 解析群聊数据为ImListVO列表
                    helper = new DiscussHelper();
                }
                return helper.convertMessages(groups);
            }

            @Override
            protected void onPostExecute(List<ImListVO> result) {
                super.onPostExecute(result);
                // Results are dropped if the fragment is detached or the activity is finishing,
                // and a null result keeps the current list; otherwise the list is cleared and
                // refilled item by item so each entry gets its chatType resolved.
                if (getActivity() != null && !getActivity().isFinishing() && result != null) {
                    imListVoList.clear(); // 清空内存列表
                    for (ImListVO item : result) {
                        addOrUpdateItem(item); // 创建列表项
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.start();
    }


    /**
     * 按当前登录联系人是否为群成员过滤列表
     */
    private void filterByContact(List<IMGroupChatMessage> groups) {
        ContactGroupDao dao = new ContactGroupDao();
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        // 未取得登录联系人时不做过滤
        if (contact == null) {
            AppLogger.info("AbsMsgFragment", "filtNotIn: Login contact is null ");
            return;
        }

        // Removal goes through the ListIterator so the list can shrink during the walk; a
        // SQLException on one group keeps that group in the list.
        ListIterator<IMGroupChatMessage> iterator = groups.listIterator();
        while (iterator.hasNext()) {
            IMGroupChatMessage group = iterator.next();
            try {
                if (!dao.isMember(contact.serverId, group.group.serverId)) {
                    iterator.remove();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 构造群聊item对象集合
     */
    private void buildDiscussItems() {
        // Reads the host's list; a null list leaves the fragment empty until a broadcast or
        // refresh fills it.
        List<ImListVO> result = listener.getItems(); // 从所在Activity获取内存对象
        if (result != null) {
            // Server ids of the non-null items are collected so DiscussHelper can fill message
            // counts for all of them in one call; duplicate ids collapse in the set.
            Set<Long> sids = new HashSet<Long>(result.size());
            for (ImListVO item : result) {
                addOrUpdateItem(item);
                if (item != null) {
                    sids.add(item.sid);
                }
            }

            DiscussHelper helper = new DiscussHelper();
            helper.fillMessageCounts(sids, result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtils2.hideKeyboard(getActivity());
        // Header rows shift positions, so the header count is subtracted before asking the
        // adapter; for example, with one header, tapping position 3 reads adapter item 2.
        position -= listView.getHeaderViewsCount();
        Object object = adapter.getItem(position);
        if (object instanceof ImListVO) {
            ImListVO vo = (ImListVO) object;
            // The badge is saved before it is reset, so openChat receives the unread count while
            // the list immediately shows zero and clears extraOne.
            int count = vo.badgeCount;
            vo.badgeCount = 0; // 将此项列表的badge_count置0
            vo.extraOne = "";
            adapter.notifyDataSetChanged(); // 通知列表数据改变
            openChat(vo, count);
        } else if (object instanceof MsgItemVo) {
            MsgItemVo vo = (MsgItemVo) object;
            Intent intent = null;
            if (vo.msgType != null) {
                // Only WORKFLOW and NOTIFY lead to a screen; other or null types leave intent null
                // and nothing is started.
                switch (vo.msgType) {
                    case WORKFLOW: // 审批
                        intent = new Intent(getActivity(), WorkflowMainActivity.class);
                        break;
                    case NOTIFY: // 公告
                        intent = new Intent(getActivity(), NotifyContentListActivity.class);
                    default:
                        break;
                }
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void openChat(ImListVO vo, int msgCount) {
        Group groupTemp = vo.group;
        ChatNavigator navigator = new ChatNavigator();
        // Only the group is passed on; msgCount is not forwarded to the navigator.
        navigator.openGroupChatWithOptions(getActivity(), groupTemp, null, true, true, null, null);
    }

    /**
     * The same rebuild as the database refresh, but synchronous with a supplied list, which must
     * be non-null.
     */
    public void replaceItems(List<ImListVO> list) {
        imListVoList.clear();
        for (ImListVO item : list) {
            addOrUpdateItem(item);
        }
        adapter.notifyDataSetChanged();
    }
}
