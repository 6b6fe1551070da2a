package com.garsadex.pocket.notepad.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.notepad.pojo.Note;

import java.sql.SQLException;
import java.util.List;

public abstract class NoteDao extends BaseDao2<Note> {
    /**
     * 根据服务器ID删除Note
     *
     * @param serverIded 后台正式提交后为服务器分配的ID
     * @return 受影响行数
     * @throws java.sql.SQLException
     */
    public abstract long deleteByServerId(long serverIded) throws SQLException;

    /**
     * 根据服务器ID更新Note对应的点赞状态和赞数量
     *
     * @param likeIt true-点赞，false-取消点赞
     * @return 受影象行数
     * @throws java.sql.SQLException
     */
    public abstract int updateLikeState(long serverId, boolean likeIt) throws SQLException;

    /**
     * 根据服务器ID查询Note
     * 备注：对于不存在的数据，返回null
     *
     * @param serverIded 后台正式提交后为服务器分配的ID
     * @return Note
     * @throws java.sql.SQLException
     */
    public abstract Note queryNote(long serverIded) throws SQLException;

    /**
     * 分页获取某个归属客户的所有记事信息
     * 注：返回的结果会根据发送成功失败状态以及创建时间降序排序
     *
     * @param custmerId 所属客户ID
     * @param offset    第一项在所有符合条件项中的索引，值不小于0
     * @param count     请求的之后N项数据，N <= 0则会获取之后所有数据
     * @return 获取到的记事集合
     * @throws java.sql.SQLException
     */
    public abstract List<Note> queryNotes(long custmerId, long offset, long count) throws SQLException;

    /**
     * Declared for inserting a note at a position given by myoffset; the implementation routes it
     * to updateById.
     */
    public abstract long createNoteAt(Note note, int myoffset) throws SQLException;

    /**
     * Declared for writing a note under a known server ID; the implementation routes it to
     * updateByServerId.
     */
    public abstract long createNoteWithId(Note note, long serveridKey) throws SQLException;

}
