/*
 * Base class that attaches stored text-reply and like counts to list items of any type, for the
 * one reply module each subclass names through getModule. dispatchList keys the items by the id a
 * CommentCallback extracts and loads the counts for those ids in one ReplyCountDaoImpl query. It
 * then writes the counts back through the callback's setters; dispatch wraps a single object in a
 * list first. The save methods write through ReplyCountDaoImpl.instance. Every SQLException is
 * printed and swallowed, so callers see a default or nothing. Subclasses also supply titles,
 * subtitles, extras and footers by id.
 */
package com.garsadex.pocket.reply.callback2;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.dao.ReplyCountDaoImpl;
import com.garsadex.pocket.reply.data.SubReplyCount;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.pojo.Reply.ReplyKind;
import com.garsadex.pocket.reply.pojo.ReplyCount;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据回复列表符合条件添加对应列表字段
 *
 */
public abstract class ReplyDispatcher {

    public boolean isCountEnabled() {
        return true;
    }

    /**
     * Returns the stored text-reply count for one id in this module, or 0 when no row exists or
     * the query throws.
     */
    public int countTxt(long subSid) {
        try {
            ReplyCountDaoImpl dao = new ReplyCountDaoImpl();
            ReplyCount rc = dao.findReplyCount(subSid, getModule(), Reply.ReplyKind.TXT);
            if (rc != null) {
                return rc.count;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void saveTxtCount(long subSid, int count) {
        ReplyCount rc = new ReplyCount(subSid, count, getModule(), Reply.ReplyKind.TXT);
        try {
            ReplyCountDaoImpl.instance.saveReplyCount(rc);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveLikeCount(long subSid, int count) {
        ReplyCount rc = new ReplyCount(subSid, count, getModule(), Reply.ReplyKind.LIKE);
        try {
            ReplyCountDaoImpl.instance.saveReplyCount(rc);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each SubReplyCount into a ReplyCount of the given kind, taking likeCount for LIKE and
     * txtCount for any other kind; returns null, not an empty list, when subInfos is null.
     */
    private List<ReplyCount> buildCounts(List<SubReplyCount> subInfos, Reply.ReplyKind kind) {
        List<ReplyCount> rcs = null;
        if (subInfos != null) {
            rcs = new ArrayList<ReplyCount>();

            for (SubReplyCount info : subInfos) {
                ReplyCount rc = new ReplyCount(info.subSid, kind == ReplyKind.LIKE ? info.likeCount : info.txtCount, getModule(), kind);
                rcs.add(rc);
            }
        }
        return rcs;
    }

    /**
     * Stores text and like counts in one batch: two SubReplyCount entries give four rows, the two
     * TXT rows first, then the two LIKE rows. A null input leads to a batch call with an empty
     * list.
     */
    public void saveCounts(List<SubReplyCount> subInfos) {
        try {
            List<ReplyCount> rcs = new ArrayList<ReplyCount>();

            List<ReplyCount> rcsOfTxt = buildCounts(subInfos, ReplyKind.TXT);
            if (rcsOfTxt != null) {
                rcs.addAll(rcsOfTxt);
            }

            List<ReplyCount> rcsOfLike = buildCounts(subInfos, ReplyKind.LIKE);
            if (rcsOfLike != null) {
                rcs.addAll(rcsOfLike);
            }

            ReplyCountDaoImpl.instance.batchSaveReplyCounts(rcs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理单个，<b>回调可以传null</b>，会自动用getCommentLike兜底，如果getCommentLike也没实现，动作会被无视
     *
     * @param type    回复类型
     */
    public <T> void dispatch(Object obj/* 一个 */, ReplyKind type, CommentCallback<T> outside) {
        // obj must be of the type the callback handles; the cast is unchecked, so a mismatch
        // surfaces as a ClassCastException inside the callback's methods.
        List<T> lt = new ArrayList<T>();
        lt.add((T) obj);

        dispatchList(lt, type, outside);
    }

    /**
     * 处理列表。
     *
     * @param type    回复类型
     */
    public <T> void dispatchList(List<T> list/* 任意多个 */, ReplyKind type, CommentCallback<T> outside) {
        if (list == null) {
            return;
        }

        // The caller's callback is preferred; otherwise the subclass fallback is used, and if that
        // is null the call only logs and fills nothing.
        CommentCallback<T> callback = outside != null ? outside : (CommentCallback) getCommentLike();
        if (callback == null) {
            AppLogger.info("ReplyDispatcher", "commentLike == null and getCommentLike not implemented and return a non-null value");
        } else {

            // subSid --> obj
            Map<Long, T> kvs = new LinkedHashMap<Long, T>();
            for (T item : list) {
                kvs.put(callback.getSid(item), item);
            }

            try {
                ReplyCountDaoImpl dao = new ReplyCountDaoImpl();
                List<ReplyCount> counts = dao.findReplyCountsByIds(new ArrayList<Long>(kvs.keySet()), getModule(), type);
                if (counts != null) {

                    for (ReplyCount count : counts) {
                        if (count != null) {
                            T obj = kvs.get(count.subSid);
                            if (obj != null) {
                                // Each returned row fills the text or like count by its own type;
                                // rows whose id matches no item, and rows of any other type, are
                                // skipped.
                                if (count.type == ReplyKind.TXT) {
                                    callback.setTxtCount(obj, count.count);
                                } else if (count.type == ReplyKind.LIKE) {
                                    callback.setLikeCount(obj, count.count);
                                }
                            }
                        }
                    }

                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract Reply.ReplyModule getModule();

    public abstract String getTitle(long subId);

    public abstract Map<Long, String> getTitles(Set<Long> subSids);

    public abstract String getSubtitle(long subId);

    public abstract Map<Long, String> getSubtitles(Set<Long> subSids);

    public abstract boolean hasSubtitle();

    public abstract String getExtra(long subId);

    public abstract Map<Long, String> getExtras(Set<Long> subSids);

    public abstract boolean hasExtra();

    public abstract String getFooter(long subId);

    public abstract Map<Long, String> getFooters(Set<Long> subSids);

    /**
     * Default fallback callback is null; subclasses override it so dispatch can be called with a
     * null callback.
     */
    protected CommentCallback getCommentLike() {
        return null;
    }


    /**
     * 填写评论数和点赞数回调函数
     *
     * @param <T>
     */
    public interface CommentCallback<T> {
        void setTxtCount(T obj, int count);

        void setLikeCount(T obj, int count);

        long getSid(T obj);
    }
}
