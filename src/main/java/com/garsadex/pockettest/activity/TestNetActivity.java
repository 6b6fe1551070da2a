/*
 * Hosts an AppTestCase, built with this activity's handler, and lists its menu items. Tapping a
 * row runs that item, and every message the test case posts to the handler with a non-null obj is
 * appended as a new line in the result view. The title shows the test case's log tag, or the
 * fallback text when the tag is null or empty. When there are no menu items, the list and the
 * result view are both hidden.
 */
package com.garsadex.pockettest.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pockettest.testmodel.base.AppTestCase;
import com.garsadex.pockettest.testmodel.base.DebugTestCase;
import com.garsadex.procuratorate.R;

/**
 * 网络测试view
 */
public class TestNetActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
        ViewProvider, WindowHost {

    private ListView listView;
    private TextView resultView;
    private DebugTestCase model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_net);
        // The test case must exist before initViews, which reads its log tag and menu items.
        model = new AppTestCase(handler,this);
        initViews();
    }

    private void initViews(){
        // This activity is the title's click listener; onClick closes it when the left title view
        // is tapped.
        TitleBar titleBar = TitleBar.create(this, this, null, this, R.string.location_test, this, ImageButton.class, R.drawable.new_back_btn);
        if(model != null && model.getLogTag() != null && !model.getLogTag().isEmpty()){
            titleBar.setCenterTextValue(model.getLogTag());
        }else{
            titleBar.setCenterTextValue("测试");
        }
        listView = (ListView)findViewById(R.id.lv_test);
        resultView = (TextView)findViewById(R.id.result);
        if(model != null && model.getMenuItems() != null){
            listView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.VISIBLE);
            // Each row shows the string form of one menu item, so the tapped position is the same
            // index that runMenuItem receives.
            ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,model.getMenuItems());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }else{
            listView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

    @Override
    public View getView2(int id) {
        return findViewById(id);
    }

    @Override
    public Window getWindow2() {
        return getWindow();
    }

    @Override
    public WindowManager getWindowManager2() {
        return getWindowManager();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(model != null){
            model.runMenuItem(position);
        }
    }

    /**
     * Only msg.obj is used, and msg.what is ignored. Each message adds "\n" plus the text, so the
     * first result is preceded by an empty line.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj != null){
                String text = resultView.getText() + "\n" + msg.obj.toString();
                resultView.setText(text);
            }
        }
    };
}
