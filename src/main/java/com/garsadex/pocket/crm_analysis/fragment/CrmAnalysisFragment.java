/*
 * Builds a list of analysis categories for one scope, which is set by the fragment arguments. The
 * scope, permission and permission types are read once in onCreateView, and the visible lines come
 * from CrmAnalysisLineVo.buildLineVos. A tap passes the scope and permission to the analysis
 * screen of the tapped category. The scope codes are not the same for every screen: the customer
 * screen gets 1 or 2, while the order, payment and product screens get 0 or 1.
 */
package com.garsadex.pocket.crm_analysis.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.crm_analysis.adapter.CrmAnalysisAdapter;
import com.garsadex.pocket.crm_analysis.vo.CrmAnalysisLineVo;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.customer.CustomerNavigator;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;

import java.util.List;

/**
 * 客户分析的一页: 我的分析 (EXTRA_ANALYSIS_RANGE 1) 或全部/下属分析 (2)。
 * 每一行是一类分析, 点击进入该类分析的主界面。
 */
public class CrmAnalysisFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String EXTRA_ANALYSIS_RANGE = "EXTRA_ANALYSIS_RANGE";
    public static final String EXTRA_PERMISSION = "extra_permission";
    public static final String EXTRA_PERMISSION_TYPE_LIST = "extra_permission_type_list";

    private static final int RANGE_MINE = 1;

    /**
     * Stays 2 when there are no arguments. Any value other than RANGE_MINE is treated as the all
     * or subordinate scope.
     */
    private int range = 2;
    private int permission;
    private CrmAnalysisAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        List<LegWorkPermission.PermissionType> permissionTypes = null;
        if (args != null) {
            range = args.getInt(EXTRA_ANALYSIS_RANGE, 2);
            permission = args.getInt(EXTRA_PERMISSION, 0);
            // Null when the arguments lack it; it is passed as is to buildLineVos.
            permissionTypes = (List<LegWorkPermission.PermissionType>) args.getSerializable(EXTRA_PERMISSION_TYPE_LIST);
        }
        // Also decides the scope codes chosen later in onItemClick.
        int type = range == RANGE_MINE ? CrmAnalysisLineVo.AnalysisType.TYPE_MY : CrmAnalysisLineVo.AnalysisType.TYPE_SUB;
        List<CrmAnalysisLineVo> lines = CrmAnalysisLineVo.buildLineVos(getActivity(), type, permissionTypes);

        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new CrmAnalysisAdapter(getActivity(), lines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Skips any row that is not a category line, including a null item.
        if (!(item instanceof CrmAnalysisLineVo)) {
            return;
        }
        Activity activity = getActivity();
        boolean mine = range == RANGE_MINE;
        switch (((CrmAnalysisLineVo) item).type) {
            case CrmAnalysisLineVo.TYPE_CUSTOMER:
                // The customer screen is the only one whose scope codes start at 1.
                CustomerNavigator.openAnalysisMain(activity, mine ? 1 : 2, permission);
                break;
            case CrmAnalysisLineVo.TYPE_ORDER:
                CrmOrderLauncher.startAnalysisMain(activity, mine ? 0 : 1, permission);
                break;
            case CrmAnalysisLineVo.TYPE_BP:
                CrmBpNavigator.openBpAnalysisMain(activity, mine ? 0 : 1, permission);
                break;
            case CrmAnalysisLineVo.TYPE_PRODUCT_SALES:
                // Here the permission comes before the scope, unlike the other three calls.
                CrmProductNavigator.openAnalysis(activity, permission, mine ? 0 : 1);
                break;
            // A line type not listed here does nothing on tap.
            default:
                break;
        }
    }
}
