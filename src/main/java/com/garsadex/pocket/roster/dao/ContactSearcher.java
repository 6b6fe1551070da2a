package com.garsadex.pocket.roster.dao;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.SearchDefinition;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/** 联系人搜索索引（t_search）：每个联系人一行，按列保存可搜索的文字。 */
public interface ContactSearcher {

    void add(Contact contact) throws SQLException;

    void update(Contact contact) throws SQLException;

    void remove(long contactServerId) throws SQLException;

    /**
     * 在某一列里找含有全部关键字的联系人。
     *
     * @param column   column1 姓名与拼音，column2 电话，column3 职位、工号、邮箱
     * @param cursor   跳过的行数
     * @param excluded 不要的联系人 serverId，可为 null
     * @param only     只在这些联系人里找，null 或空为不限
     */
    List<SearchDefinition> search(String column, long cursor, int limit, Collection<Long> excluded,
            Collection<Long> only, String[] keywords) throws SQLException;
}
