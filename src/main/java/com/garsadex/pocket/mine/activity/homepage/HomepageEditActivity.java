package com.garsadex.pocket.mine.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.mine.activity.ContactExtendActivity;
import com.garsadex.pocket.mine.activity.homepageedit.HomepageEditAdapter;
import com.garsadex.pocket.mine.data.HomepageRepository;
import com.garsadex.pocket.mine.vo.HomepageVo;
import com.garsadex.pocket.mine.vo.WebItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 编辑企业主页: 逐段编辑内容文字, 完成后保存 (HomepageRepository) 并把内容交回主页界面.
 */
public class HomepageEditActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** 与 HomepageMainActivity 约定的 extra 与结果码. */
    private static final String EXTRA_HOMEPAGE = "extra_homepage";
    private static final int RESULT_EDITED = 41;
    private static final int REQUEST_EDIT_CONTENT = 1;
    private static final int MAX_CONTENT_LENGTH = 2000;

    private ArrayList<WebItemVo> items;
    private HomepageEditAdapter adapter;
    private int editingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_homepage_edit);
        TitleBar.create(this, this, this, this, R.string.mine_homepage_edit, this, TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        ArrayList<WebItemVo> given = getIntent().getParcelableArrayListExtra(EXTRA_HOMEPAGE);
        items = given == null ? new ArrayList<WebItemVo>() : given;
        if (items.isEmpty()) {
            WebItemVo intro = new WebItemVo();
            intro.title = getString(R.string.mine_homepage_intro);
            items.add(intro.setPosition(0));
        }
        ListView listView = (ListView) findViewById(R.id.mine_homepage_list);
        adapter = new HomepageEditAdapter(this, items, imageCache);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        editingIndex = position;
        WebItemVo item = items.get(position);
        Intent intent = new Intent(this, ContactExtendActivity.class);
        intent.putExtra("title", item.title);
        intent.putExtra("content", item.content);
        intent.putExtra("max_length", MAX_CONTENT_LENGTH);
        intent.putExtra("default_lines", 8);
        startActivityForResult(intent, REQUEST_EDIT_CONTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_CONTENT && resultCode == RESULT_OK && data != null
                && editingIndex >= 0 && editingIndex < items.size()) {
            items.get(editingIndex).content = data.getStringExtra("content");
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        editingIndex = -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        HomepageRepository.syncHomepage(new HomepageVo(items), false);
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_HOMEPAGE, items);
        setResult(RESULT_EDITED, data);
        finish();
    }
}
