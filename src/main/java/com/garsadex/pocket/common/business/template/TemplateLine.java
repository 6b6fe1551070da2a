/*
 * Turns ComTemplate records into display lines. Each line holds the server id, the creation time,
 * the resolved Group objects and the ItemField list parsed from the template's JSON attachment.
 * TemplateLineBuilder.buildLines does the conversion and runs normalizeFields on each parsed list.
 * The comparator orders lines newest first, and two lines are equal when their server ids match.
 */
package com.garsadex.pocket.common.business.template;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.parsejson.ItemFieldAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemplateLine {

    public long serverId;

    //领域对象
    public List<Group> groups = new ArrayList<Group>();
    public List<ItemField> fields = new ArrayList<ItemField>();

    public long createdTime;

    /**
     * Equality uses only serverId, so two lines for the same template are equal even with
     * different groups or fields. hashCode folds that same long into an int to stay consistent
     * with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TemplateLine that = (TemplateLine) o;

        if(that.serverId == this.serverId){
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return (int) (serverId ^ (serverId >>> 32));
    }

    @Override
    public String toString() {
        return "ComTemplateLineVo{" +
                "serverId=" + serverId +
                '}';
    }

    /**
     * 创建时间降序排序
     */
    public static class TemplateLineTimeComparator implements Comparator<TemplateLine> {

        @Override
        public int compare(@NonNull TemplateLine lhs, @NonNull TemplateLine rhs) {
            return compareByCreatedTime(lhs, rhs);
        }

        /**
         * Lines with the same serverId return 0 without comparing times. Otherwise the later
         * createdTime sorts first; for example, times 200 and 100 give -1.
         */
        public int compareByCreatedTime(@NonNull TemplateLine lhs, @NonNull TemplateLine rhs) {
            if (lhs == rhs || lhs.equals(rhs)) {
                return 0;
            }
            return lhs.createdTime > rhs.createdTime ? -1 : (lhs.createdTime < rhs.createdTime ? 1 : 0);
        }
    }

    /**
     * Gives every field a fieldId from its position, starting at 10000. The counter also advances
     * past null entries, so the third entry always gets "10002". Fields with an empty type or the
     * text "null" become textareafield and take value and label from valueText and labelText.
     */
    public static void normalizeFields(List<ItemField> fields) {
        if (fields == null) {
            return;
        }
        int i = 10000;
        for (ItemField field : fields) {
            if (field != null) {
                field.fieldId = String.valueOf(i);
                if (TextUtils.isEmpty(field.fieldType)|| "null".equalsIgnoreCase(field.fieldType)) {
                    // 当类型不存在或者为空时，设置为文字类型
                    field.fieldType = "textareafield";
                    field.value = field.valueText;
                    field.label = field.labelText;
                }
            }
            i++;
        }
    }

    public static class TemplateLineBuilder {
        public static List<TemplateLine> buildLines(List<ComTemplate> comTemplates) {
            List<TemplateLine> lines;
            if (comTemplates == null) {
                lines = new ArrayList<TemplateLine>();
            } else {
                lines = new ArrayList<TemplateLine>();
                Set<Long> groupIds = new HashSet<Long>();
                for (ComTemplate comTemplate : comTemplates) {
                    if (comTemplate.groupIds != null) {
                        groupIds.addAll(comTemplate.groupIds);
                    }
                }
                // Group ids from all templates are gathered first so that one EntityCache serves
                // every line. The Gson instance with ItemFieldAdapter is also built only once.
                EntityCache<Group> cache = new EntityCache<Group>(Group.class, groupIds);
                Gson gson = new GsonBuilder().registerTypeAdapter(ItemField.class, new ItemFieldAdapter()).create();
                for (ComTemplate comTemplate : comTemplates) {
                    TemplateLine line = new TemplateLine();
                    line.serverId = comTemplate.serverId;
                    line.createdTime = comTemplate.createdTime;
                    if (CollectionUtils.isNotEmpty(comTemplate.groupIds)) {
                        for (Long gid : comTemplate.groupIds) {
                            line.groups.add(cache.getActive(gid));
                        }
                    }
                    if (comTemplate.attachment != null && comTemplate.attachment.attachValue != null) {
                        // The attachment bytes are read with the platform default charset as a
                        // JSON list of fields. On malformed JSON the error is printed and the line
                        // keeps its empty field list. A JSON null gives a null list, which
                        // normalizeFields ignores.
                        String fieldDesc = new String(comTemplate.attachment.attachValue);
                        try {
                            line.fields = gson.fromJson(fieldDesc, new TypeToken<List<ItemField>>() {
                            }.getType());
                            normalizeFields(line.fields);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    lines.add(line);
                }
            }
            return lines;
        }
    }

}
