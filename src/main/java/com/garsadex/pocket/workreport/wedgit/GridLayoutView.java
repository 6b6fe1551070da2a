/*
 * Builds a row of statistic tiles for the work-report binding screen, one tile per selected
 * category, each showing a label and a count. init fills a fixed list of seven localized labels.
 * bindData reads the selection flags on the controller and calls addItemView for each chosen
 * category, passing a listener from createJumpListener. Each tile's tag is its label's position in
 * that list, which this view's own onClick reads. Tapping a jump tile builds an InitIntentData
 * through buildInitData, which turns the date type and reference time into a start and end time,
 * and starts MyCreateListActivity with it.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.uin.widget.CommonShowItemLayout;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.activity.workreportbinddata.InitIntentData;
import com.garsadex.pocket.workreport.activity.workreportbinddata.MyCreateListActivity;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志套用业务 列表中的GridView（有几类统计项目则显示几个）
 */
public class GridLayoutView extends CommonShowItemLayout implements View.OnClickListener {

    /**
     * Context captured in init and used to resolve the label strings and the count colors. It is
     * separate from the inherited context field that addItemView inflates with and that bindData
     * passes to the jump listeners.
     */
    Context context5;

    /**
     * Seven localized labels in a fixed order. A label's index here becomes its tile's tag and
     * decides which bindData count goes with it.
     */
    List<String> labels;


    public GridLayoutView(Context context) {
        super(context);
    }

    public GridLayoutView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public GridLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // context5 must be set before the list below is built, because the list's initializer
        // block reads it to resolve each string.
        this.context5 = context;
        // An anonymous ArrayList subclass whose instance block adds the labels at indices 0 to 6
        // in this order. bindData depends on that order through labels.get(0) to labels.get(6).
        labels = new ArrayList<String>(){
            {
                add(context5.getString(R.string.workreport_binddata_itemcustomer));
                add(context5.getString(R.string.workreport_binddata_itemcustmvis));
                add(context5.getString(R.string.workreport_binddata_itemcustmtalk));
                add(context5.getString(R.string.workreport_binddata_itemsaleopp));
                add(context5.getString(R.string.workreport_binddata_itemsosaleoppfollow));
                add(context5.getString(R.string.workreport_binddata_itemorder));
                add(context5.getString(R.string.workreport_binddata_itembp));
            }
        };
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Delegates unchanged to the superclass. The single-argument addView(v) in addItemView
        // reaches this method through the ViewGroup overloads.
        super.addView(child, index, params);
    }

    /**
     * Inflates one tile, shows the label and the count as plain text, and appends the tile after
     * any existing children. The tag is labelIndex(label), so a label that is not in labels gets
     * the tag -1.
     */
    public void addItemView(String label,long content,OnClickListener clickListener,int typeColor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because the parent is null, the root layout params from the XML are not applied; addView
        // supplies default ones instead.
        View v = inflater.inflate(R.layout.item_workreport_merge_gridview, null);
        TextView typeNameView = (TextView) v.findViewById(R.id.type_name);
        TextView typeNumView = (TextView) v.findViewById(R.id.type_num);
        typeNameView.setText(label);
        typeNumView.setText(content+"");
        // typeColor is a color resource id, not a color value; it is resolved through context5's
        // resources.
        typeNumView.setTextColor(context5.getResources().getColor(typeColor));

        v.setOnClickListener(clickListener);
        v.setTag(labelIndex(label));
        addView(v);
    }

    /**
     * Returns the label's position in labels, or -1 when it is absent; if two labels are equal,
     * the first position wins.
     */
    int labelIndex(String label){
        return labels.indexOf(label);
    }

    /**
     * Adds tiles only for the categories the controller marks, always in label order, and only
     * appends, so a second call on the same view adds a second set. Label index and item type
     * differ: index 1 gets item type 3 and index 2 gets item type 2, while every other index n
     * gets n+1. The first three tiles use the customer title color and the last four use the
     * sale-opportunity color.
     */
    public void bindData(WrkReportBindDataVo reportBindDataVo,WrkGetReportBindDataParamContoller contoller,int dateType,long time) {
        // allSelected overrides the individual flags: all seven tiles are added whatever those
        // flags hold.
        if(contoller.allSelected){
            // 全个加载
            addItemView(labels.get(0), reportBindDataVo.newCustomerCount,createJumpListener(context,1,dateType,time), R.color.workreport_binddata_customer_title);
            addItemView(labels.get(1), reportBindDataVo.newCusvisCount,createJumpListener(context, 3, dateType, time), R.color.workreport_binddata_customer_title);
            addItemView(labels.get(2), reportBindDataVo.newCustalkCount,createJumpListener(context, 2, dateType, time), R.color.workreport_binddata_customer_title);
            addItemView(labels.get(3), reportBindDataVo.newSaleOppCount,createJumpListener(context, 4, dateType, time), R.color.workreport_binddata_saleopp_title);
            addItemView(labels.get(4), reportBindDataVo.newSalefollowCount,createJumpListener(context, 5, dateType, time), R.color.workreport_binddata_saleopp_title);
            addItemView(labels.get(5), reportBindDataVo.newOrderCount,createJumpListener(context, 6, dateType, time), R.color.workreport_binddata_saleopp_title);
            addItemView(labels.get(6), reportBindDataVo.newBpCount,createJumpListener(context, 7, dateType, time), R.color.workreport_binddata_saleopp_title);
        }else{
            // Each flag is checked on its own, so any subset can be shown; with no flag set, the
            // view gets no tiles.
            if(contoller.customerCountSelected){
                addItemView(labels.get(0), reportBindDataVo.newCustomerCount,createJumpListener(context, 1, dateType, time), R.color.workreport_binddata_customer_title);
            }
            if(contoller.cusvisCountSelected){
                addItemView(labels.get(1), reportBindDataVo.newCusvisCount,createJumpListener(context, 3, dateType, time), R.color.workreport_binddata_customer_title);
            }
            if(contoller.custalkCountSelected){
                addItemView(labels.get(2), reportBindDataVo.newCustalkCount,createJumpListener(context, 2, dateType, time), R.color.workreport_binddata_customer_title);
            }
            if(contoller.saleOppCountSelected){
                addItemView(labels.get(3), reportBindDataVo.newSaleOppCount,createJumpListener(context, 4, dateType, time), R.color.workreport_binddata_saleopp_title);
            }
            if(contoller.salefollowCountSelected){
                addItemView(labels.get(4), reportBindDataVo.newSalefollowCount,createJumpListener(context, 5, dateType, time), R.color.workreport_binddata_saleopp_title);
            }
            if(contoller.orderCountSelected){
                addItemView(labels.get(5), reportBindDataVo.newOrderCount,createJumpListener(context, 6, dateType, time), R.color.workreport_binddata_saleopp_title);
            }
            if(contoller.bpCountSelected){
                addItemView(labels.get(6), reportBindDataVo.newBpCount,createJumpListener(context, 7, dateType, time), R.color.workreport_binddata_saleopp_title);
            }
        }
    }

    /** 点击事件处理 */
    @Override
    public void onClick(View view) {
        // The tag is the label index set in addItemView. Only tiles that were given this view as
        // their listener reach this method.
        int index = (Integer)view.getTag();
        // Indices 0 to 4 show the index in a long toast; 5, 6 and -1 fall through with no action.
        switch (index){
            case 0:
                Toast.makeText(context,""+index,Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(context,""+index,Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(context,""+index,Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(context,""+index,Toast.LENGTH_LONG).show();
                break;
            case 4:
                Toast.makeText(context,""+index,Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Captures the context, item type, date type and time. The InitIntentData is built when the
     * tile is clicked, not when the listener is made, and is passed under the extra key init_data.
     */
    public static View.OnClickListener createJumpListener(final Context context,final int itemType,final int dateType,final long time){
       return new OnClickListener(){

           @Override
           public void onClick(View view) {
               // 我创建的列表
               Intent intent = new Intent(context, MyCreateListActivity.class);
               intent.putExtra("init_data", buildInitData(itemType,dateType,time));
               context.startActivity(intent);
           }
       };
    }

    /**
     * Date type 1 uses TimeUtils.getDayRange, 2 uses getWeekRange and 3 uses getMonthRange; any
     * other value leaves both start and end at 0. For example, dateType 2 with time t stores
     * getWeekRange(t)[0] as startTime and getWeekRange(t)[1] as endTime.
     */
    public static InitIntentData buildInitData(int itemType,int dateType,long time){
        InitIntentData initIntentData = new InitIntentData();
        initIntentData.itemType = itemType;
        initIntentData.dateType = dateType;
        // date
        long[] times = new long[]{0,0};
        if(1 == dateType){
            //1 - 当天 2 -本周  3-本月
            times = TimeUtils.getDayRange(time);
        }else if(2 == dateType){
            times = TimeUtils.getWeekRange(time);
        }else if(3 == dateType){
            times = TimeUtils.getMonthRange(time);
        }
        // Index 0 of the range is taken as the start and index 1 as the end.
        initIntentData.startTime = times[0];
        initIntentData.endTime = times[1];
        // customer
        List<Long> ids = new ArrayList<Long>();
        // customerIds always holds exactly one entry: the id returned by
        // ApplicationUtils.getServerId().
        ids.add(ApplicationUtils.getServerId());
        initIntentData.customerIds = ids;
        return initIntentData;
    }
}
