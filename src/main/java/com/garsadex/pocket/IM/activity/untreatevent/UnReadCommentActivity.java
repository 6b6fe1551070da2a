package com.garsadex.pocket.IM.activity.untreatevent;

import android.os.AsyncTask;
import android.os.Bundle;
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
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.utils.TimeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 未读评论：评论账号推送给我的评论消息列表，进入后清掉该会话的未读数。
 */
public class UnReadCommentActivity extends BaseFragmentActivity {

    private static final String TAG = "UnReadCommentActivity";

    /**
     * 发送评论消息的系统账号
     */
    public static final long COMMENT_ACCOUNT_ID = 1055495L;

    private static final int PAGE_SIZE = 100;

    private long sid;
    private ArrayAdapter<String> adapter;

    /**
     * 评论消息的JSON内容
     */
    private static class CommentJson {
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
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        new LoadTask().execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> lines = new ArrayList<String>();
            try {
                List<IMUserChatMessage> messages = IMUserMessageDaoImpl.INSTANCE.queryMessagesBefore(sid, 0, PAGE_SIZE);
                EntityConvert convert = new EntityConvert();
                // 最新的在上面
                for (int i = messages.size() - 1; i >= 0; i--) {
                    IMUserChatMessage message = messages.get(i);
                    lines.add(TimeUtils.formatTipsTime(message.createdTime) + "  " + commentText(message, convert));
                }
                new MessageCacheDaoImpl().updateUnReadCount(sid, ImListVO.ImType.USER, 0);
            } catch (SQLException e) {
                AppLogger.logException(TAG, e);
            }
            return lines;
        }

        @Override
        protected void onPostExecute(List<String> lines) {
            if (isFinishing()) {
                return;
            }
            adapter.clear();
            for (String line : lines) {
                adapter.add(line);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 评论消息显示为"评论人:内容"，解析不了时显示消息摘要
     */
    private String commentText(IMUserChatMessage message, EntityConvert convert) {
        String json = null;
        if (message.contents != null && !message.contents.isEmpty()) {
            IMChatContent content = message.contents.get(0);
            json = content == null ? null : content.text;
        }
        if (json != null) {
            try {
                CommentJson comment = new Gson().fromJson(json, CommentJson.class);
                if (comment != null && comment.content != null) {
                    return comment.pubName + ":" + comment.content.text;
                }
            } catch (JsonSyntaxException e) {
                AppLogger.logException(TAG, e);
            }
        }
        String digest = convert.messageDigest(message);
        return digest == null ? "" : digest;
    }
}
