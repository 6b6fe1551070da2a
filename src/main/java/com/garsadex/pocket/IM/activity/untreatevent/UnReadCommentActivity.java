package com.garsadex.pocket.IM.activity.untreatevent;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 未读评论：评论账号推送给我的评论消息列表（extra_module 给出时只列该模块的），点一条打开所评论的工作报告或外勤；
 * 进入后清掉所列评论的未读数。
 */
public class UnReadCommentActivity extends BaseFragmentActivity {

    private static final String TAG = "UnReadCommentActivity";

    /**
     * 发送评论消息的系统账号
     */
    public static final long COMMENT_ACCOUNT_ID = 1055495L;

    private static final int PAGE_SIZE = 100;

    private long sid;
    private Reply.ReplyModule module;
    private ArrayAdapter<String> adapter;
    private final List<Reply> replies = new ArrayList<Reply>();

    /**
     * 评论消息的JSON内容
     */
    private static class CommentJson {
        public String type; // "wrkReport" 工作报告, "legwork" 外勤
        public String sid; // 所评论的条目
        public long subUid; // 条目的作者
        public Reply.ContentJsonData content;
        public String pubName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sid = getIntent().getLongExtra("sid", COMMENT_ACCOUNT_ID);
        if (sid <= 0) {
            sid = COMMENT_ACCOUNT_ID;
        }
        String moduleName = getIntent().getStringExtra("extra_module");
        module = moduleName == null ? null : Reply.ReplyModule.valueOf(moduleName);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Reply reply = replies.get(position);
                if (reply.notificationId == null) {
                    return;
                }
                if (reply.module == Reply.ReplyModule.WORK_REPORT) {
                    AppRouter.WorkReportIntents.startWrkReportDetails(UnReadCommentActivity.this, reply.notificationId, false);
                } else if (reply.module == Reply.ReplyModule.LEGWORK) {
                    AppRouter.LegworkIntents.startLegWrkDetail(UnReadCommentActivity.this, reply.notificationId, reply.subUid);
                }
            }
        });
        setContentView(listView);
        new LoadTask().execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, List<Reply>> {
        private final List<String> lines = new ArrayList<String>();

        @Override
        protected List<Reply> doInBackground(Void... params) {
            List<Reply> list = new ArrayList<Reply>();
            try {
                List<IMUserChatMessage> messages = IMUserMessageDaoImpl.INSTANCE.queryMessagesBefore(sid, 0, PAGE_SIZE);
                MessageCacheDaoImpl caches = new MessageCacheDaoImpl();
                MessageCache cache = caches.findByChatIdAndType(sid, ImListVO.ImType.USER);
                int unread = cache == null ? 0 : cache.unReadCount;
                EntityConvert convert = new EntityConvert();
                // 最新的在上面；未读的是最新的 unread 条，其中别的模块的仍未读
                int left = 0;
                for (int i = messages.size() - 1; i >= 0; i--) {
                    IMUserChatMessage message = messages.get(i);
                    Reply reply = toReply(message);
                    if (module != null && reply.module != module) {
                        left += i >= messages.size() - unread ? 1 : 0;
                        continue;
                    }
                    list.add(reply);
                    String what = reply.module == Reply.ReplyModule.WORK_REPORT ? getString(R.string.wrkreport_reply)
                            : reply.module == Reply.ReplyModule.LEGWORK ? getString(R.string.legwrk_reply) : "";
                    lines.add(TimeUtils.formatTipsTime(message.createdTime) + "  " + what + "\n" + commentText(message, convert));
                }
                caches.updateUnReadCount(sid, ImListVO.ImType.USER, left);
            } catch (SQLException e) {
                AppLogger.logException(TAG, e);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Reply> list) {
            if (isFinishing()) {
                return;
            }
            replies.clear();
            replies.addAll(list);
            adapter.clear();
            adapter.addAll(lines);
            adapter.notifyDataSetChanged();
        }
    }

    /** 评论消息所说的评论：模块、所评论的条目 (notificationId) 与其作者 (subUid)。 */
    private Reply toReply(IMUserChatMessage message) {
        Reply reply = new Reply();
        CommentJson comment = parse(message);
        if (comment != null) {
            reply.module = "wrkReport".equals(comment.type) ? Reply.ReplyModule.WORK_REPORT
                    : "legwork".equals(comment.type) ? Reply.ReplyModule.LEGWORK : null;
            reply.notificationId = comment.sid == null ? null : Long.valueOf(comment.sid);
            reply.subUid = comment.subUid;
            reply.setContextJsonData(comment.content);
            reply.setCreatedBy(comment.pubName);
        }
        reply.setCreatedTime(message.createdTime);
        return reply;
    }

    private static CommentJson parse(IMUserChatMessage message) {
        String json = null;
        if (message.contents != null && !message.contents.isEmpty()) {
            IMChatContent content = message.contents.get(0);
            json = content == null ? null : content.text;
        }
        try {
            return json == null ? null : new Gson().fromJson(json, CommentJson.class);
        } catch (JsonSyntaxException e) {
            AppLogger.logException(TAG, e);
            return null;
        }
    }

    /**
     * 评论消息显示为"评论人:内容"，解析不了时显示消息摘要
     */
    private String commentText(IMUserChatMessage message, EntityConvert convert) {
        CommentJson comment = parse(message);
        if (comment != null && comment.content != null) {
            return comment.pubName + ":" + comment.content.text;
        }
        String digest = convert.messageDigest(message);
        return digest == null ? "" : digest;
    }
}
