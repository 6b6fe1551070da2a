package com.garsadex.pocket.uin.common.model;

/**
 * 表示选择控制的实体
 *
 */
public class ChooserItem {
    public String text;
    public String code = "0";
    public String subCode = "0";
    public int position = -1;
    public int startIndex = -1;
    public int endIndex = -1;
    /** The same values as some screens name them: startTime/startValue = code, endTime/endValue = subCode, year = position, name = text. */
    public String startTime = "0";
    public String startValue = "0";
    public String endTime = "0";
    public String endValue = "0";
    public int year = -1;
    public String name;

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal only when both texts are non-null and match; other fields such as
        // code and position are ignored, and hashCode is not overridden to agree.
        if (o != null && o instanceof ChooserItem) {
            return text != null && ((ChooserItem) o).text != null && text.equals(((ChooserItem) o).text);
        } else {
            // default equals
            return super.equals(o);
        }
    }
}
