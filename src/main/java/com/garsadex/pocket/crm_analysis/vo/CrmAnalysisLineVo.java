/*
 * Describes the rows of a CRM analysis screen: each row carries a type constant, a title, an icon
 * resource and a list of sub-items, and every sub-item is a two-slot array of label and value.
 * buildLineVos creates the rows from localized strings. For personal analysis it follows the order
 * of the permission list; for subordinate analysis it builds five rows in a fixed order. Values
 * start empty, setSubValues fills them later by position, and getSubItem hands each pair back for
 * display.
 */
package com.garsadex.pocket.crm_analysis.vo;

import android.content.Context;

import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.procuratorate.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据分析
 */
public class CrmAnalysisLineVo {

    //权限类型
    public static final int TYPE_CUSTOMER = 1;//客户
    public static final int TYPE_OPPS = 2;//销售机会
    public static final int TYPE_ORDER = 3;//订单
    public static final int TYPE_BP = 4;//回款
    public static final int TYPE_PRODUCT_SALES = 5;//产品销售额

    /**
     * Holds one of the TYPE_ constants above; unlike the other fields it is public and can be
     * reassigned.
     */
    public int type;//权限类型
    protected String title;
    protected int iconRes;
    protected int subCount;
    private List<String[]> subItems;


    protected CrmAnalysisLineVo(int type, String title, int iconRes, String... sub) {

        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
        // subCount is fixed at construction and equals the number of sub labels; a call with no
        // labels gives zero and an empty list.
        this.subCount = sub.length;

        subItems = new ArrayList<>(subCount);
        for (String s : sub) {
            // Slot 0 is the label and slot 1 the value, which stays an empty string until
            // setSubValues writes it.
            subItems.add(new String[]{s, ""});
        }
    }


    /**
     * With SOURCE retention the annotation only marks int parameters, such as the type argument of
     * buildLineVos, for compile-time checks; the code compares against the constants themselves.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnalysisType {
        int TYPE_MY = 1;//我的分析
        int TYPE_SUB = 2;//下属分析
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnalysisRange {
    }

    public String[] getSubItem(int index) {
        // An index at or past the end gives null instead of throwing, but a negative index passes
        // the check and get throws. The array returned is the stored one, so writing into it
        // changes the row.
        return (subItems != null && index < subItems.size()) ? subItems.get(index) : null;
    }

    public void setSubValues(String[] values) {
        int index = 0;
        for (String v : values) {
            // Values are matched to sub-items by position: for the customer row, {"12", "30"} sets
            // the new-customer value to "12" and the follow-up-customer value to "30". Fewer
            // values leave the rest unchanged; more values than sub-items make get throw
            // IndexOutOfBoundsException.
            subItems.get(index)[1] = v;
            index++;
        }
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSubCount() {
        return subCount;
    }

    /**
     * 构建数据列表
     */
    public static List<CrmAnalysisLineVo> buildLineVos(Context context, @AnalysisType int type,
                                                       List<LegWorkPermission.PermissionType> permissionTypeList) {
        // The size is only a starting capacity: the order permission adds two rows, so the list
        // can grow past it, and a null permission list starts at five.
        List<CrmAnalysisLineVo> result = new ArrayList<>(permissionTypeList == null ? 5 : permissionTypeList.size());

        // A null permission list here, or a type that matches neither constant, gives an empty
        // list.
        if (type == AnalysisType.TYPE_MY) {//我的分析，根据权限顺序添加子项

            if (permissionTypeList != null) {
                String title;
                for (LegWorkPermission.PermissionType t : permissionTypeList) {
                    // A permission listed twice adds its rows twice, since nothing checks for
                    // duplicates.
                    switch (t) {

                        case PERMISSION_CUSTOMER:
                            String[] s = new String[]{context.getString(R.string.title_crm_analysis_new_customer), context.getString(R.string.title_crm_analysis_fp_customer)};
                            result.add(new CrmAnalysisLineVo(TYPE_CUSTOMER, context.getString(R.string.title_crm_analysis_customer), R.drawable.v2__apps_ic__customer, s));
                            break;

                        case PERMISSION_SALES_CHANGE:
                            String title2 = context.getString(R.string.title_crm_analysis_sale_opps);
                            String[] s2 = new String[]{context.getString(R.string.title_crm_analysis_new_opps), context.getString(R.string.title_crm_analysis_over_opps)};
                            result.add(new CrmAnalysisLineVo(TYPE_OPPS, title2, R.drawable.v2__apps_ic__salesopp, s2));
                            break;

                        // The order permission yields two rows, order then product sales, so in
                        // this branch product sales only appears together with the order row.
                        case PERMISSION_CRM_ORDER:
                            title = context.getString(R.string.title_crm_analysis_order);
                            s = new String[]{context.getString(R.string.title_crm_analysis_new_order)};
                            result.add(new CrmAnalysisLineVo(TYPE_ORDER, title, R.drawable.v2__apps_ic__crm_order, s));

                            title = context.getString(R.string.title_crm_analysis_product);
                            s = new String[]{context.getString(R.string.title_crm_analysis_product_sales)};
                            result.add(new CrmAnalysisLineVo(TYPE_PRODUCT_SALES, title, R.drawable.v2__apps_ic__crm_product, s));
                            break;

                        case PERMISSION_CRM_BACKPAY:
                            title = context.getString(R.string.title_crm_analysis_bp);
                            s = new String[]{context.getString(R.string.title_crm_analysis_new_bp)};
                            result.add(new CrmAnalysisLineVo(TYPE_BP, title, R.drawable.v2__apps_ic__crm_bp, s));
                            break;

                        // Any other permission adds no row.
                        default:
                            break;
                    }
                }
            }

        } else if (type == AnalysisType.TYPE_SUB) {//下属分析

            // Subordinate analysis ignores the permission list and always builds five rows in the
            // order customer, backpay, order, product sales, sales opportunities.
            String title = context.getString(R.string.title_crm_analysis_customer);
            String[] s = new String[]{context.getString(R.string.title_crm_analysis_new_customer), context.getString(R.string.title_crm_analysis_fp_customer)};
            result.add(new CrmAnalysisLineVo(TYPE_CUSTOMER, title, R.drawable.v2__apps_ic__customer, s));

            title = context.getString(R.string.title_crm_analysis_bp);
            s = new String[]{context.getString(R.string.title_crm_analysis_new_bp)};
            result.add(new CrmAnalysisLineVo(TYPE_BP, title, R.drawable.v2__apps_ic__crm_bp, s));

            title = context.getString(R.string.title_crm_analysis_order);
            s = new String[]{context.getString(R.string.title_crm_analysis_new_order)};
            result.add(new CrmAnalysisLineVo(TYPE_ORDER, title, R.drawable.v2__apps_ic__crm_order, s));

            title = context.getString(R.string.title_crm_analysis_product);
            s = new String[]{context.getString(R.string.title_crm_analysis_product_sales)};
            result.add(new CrmAnalysisLineVo(TYPE_PRODUCT_SALES, title, R.drawable.v2__apps_ic__crm_product, s));

            title = context.getString(R.string.title_crm_analysis_sale_opps);
            String[] s2 = new String[]{context.getString(R.string.title_crm_analysis_new_opps), context.getString(R.string.title_crm_analysis_over_opps)};
            result.add(new CrmAnalysisLineVo(TYPE_OPPS, title, R.drawable.v2__apps_ic__salesopp, s2));

        }

        return result;
    }
}
