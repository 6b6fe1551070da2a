/*
 * Lets a user edit the company homepage as an ordered list of sections, each with a title, text
 * and at most nine pictures. A tap opens a text editor, a long press opens an options dialog, and
 * the list footer adds a section. Each child screen's result comes back through onActivityResult,
 * which uses editingIndex to find the section it belongs to. Every change goes through refresh,
 * which renumbers positions and redraws the list. Finishing builds upload infos for all pictures,
 * passes them with the items to the file upload service, and returns the items to the caller with
 * result code 41.
 */
package com.garsadex.pocket.mine.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.file.relation.FileHashRelevanceService;
import com.garsadex.pocket.mine.activity.ContactExtendActivity;
import com.garsadex.pocket.mine.activity.homepageedit.HomepageEditAdapter;
import com.garsadex.pocket.mine.vo.HomepageVo;
import com.garsadex.pocket.mine.vo.WebItemVo;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 编辑企业主页: 点一段编辑其文字, 长按一段添加或删除图片、上移、下移或删除, 列表末尾添加一段;
 * 完成后先上传图片再保存 (FileNetService → DataSender.sendHomepage) 并把内容交回主页界面.
 */
public class HomepageEditActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /** 与 HomepageMainActivity 约定的 extra 与结果码. */
    private static final String EXTRA_HOMEPAGE = "extra_homepage";
    /**
     * Result code set only by save; its value differs from both RESULT_OK and RESULT_CANCELED.
     */
    private static final int RESULT_EDITED = 41;
    /**
     * Request codes that tell the three child screens apart in onActivityResult.
     */
    private static final int REQUEST_EDIT_CONTENT = 1;
    private static final int REQUEST_ADD_SECTION = 2;
    private static final int REQUEST_PICTURES = 3;
    /**
     * Limits passed to the text editor: 2000 characters for section text and 20 for a new section
     * title.
     */
    private static final int MAX_CONTENT_LENGTH = 2000;
    private static final int MAX_TITLE_LENGTH = 20;
    /**
     * Pictures allowed per section; the picker is asked only for the remainder, e.g. 9 - 4 = 5
     * when a section already has four.
     */
    private static final int MAX_PICTURES = 9;

    /**
     * The sections shown and saved; the adapter gets this same list, and refresh keeps each
     * section's position equal to its index.
     */
    private ArrayList<WebItemVo> items;
    private HomepageEditAdapter adapter;
    /**
     * Index of the section that a text edit or picture pick was started for; -1 when nothing is
     * pending.
     */
    private int editingIndex = -1;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_homepage_edit);
        TitleBar.create(this, this, this, this, R.string.mine_homepage_edit, this, TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        ArrayList<WebItemVo> given = getIntent().getParcelableArrayListExtra(EXTRA_HOMEPAGE);
        items = given == null ? new ArrayList<WebItemVo>() : given;
        // A homepage with no sections starts with one intro section at position 0.
        if (items.isEmpty()) {
            WebItemVo intro = new WebItemVo();
            intro.title = getString(R.string.mine_homepage_intro);
            items.add(intro.setPosition(0));
        }
        listView = (ListView) findViewById(R.id.mine_homepage_list);
        TextView add = new TextView(this);
        add.setId(R.id.add_content);
        add.setText(R.string.mine_homepage_add_section);
        add.setOnClickListener(this);
        // The footer row comes after the items, so its position equals items.size(); the range
        // checks in the item handlers keep it from indexing items.
        listView.addFooterView(add);
        adapter = new HomepageEditAdapter(this, items, imageCache);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Rejects the footer row and out-of-range positions; returning false leaves the long press
        // unhandled.
        if (position < 0 || position >= items.size()) {
            return false;
        }
        new MoaSelectDialog(this, items.get(position).title,
                getResources().getStringArray(R.array.mine_homepage_section_options),
                new MoaSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index, String text) {
                        // Acts on the position captured when the dialog was opened.
                        onSectionOption(position, index);
                    }
                }).showDialog();
        return true;
    }

    /** 长按菜单: 0 添加图片, 1 删除图片, 2 上移, 3 下移, 4 删除. */
    private void onSectionOption(int position, int option) {
        WebItemVo item = items.get(position);
        int count = item.imageList == null ? 0 : item.imageList.size();
        // Picking is offered only while room remains; at nine pictures this option falls through
        // the chain and only refreshes.
        if (option == 0 && count < MAX_PICTURES) {
            // Remembered so the pictures returned in onActivityResult are added to this section.
            editingIndex = position;
            AppRouter.PhotoPickerIntents.startCompressMultiplePhoto(this, MAX_PICTURES - count,
                    false, null, null, true, REQUEST_PICTURES);
            // Returns without a refresh; the list is redrawn when the pictures arrive.
            return;
        } else if (option == 1) {
            // Removes all of the section's pictures at once, not a single one.
            item.imageList = null;
        } else if (option == 2 && position > 0) {
            Collections.swap(items, position, position - 1);
        } else if (option == 3 && position < items.size() - 1) {
            Collections.swap(items, position, position + 1);
        } else if (option == 4) {
            items.remove(position);
        }
        refresh();
    }

    private void refresh() {
        // Positions are rewritten after every swap, removal or addition so that they follow list
        // order; HomepageService sorts loaded items before use.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Remembered so the edited text returned in onActivityResult goes to this section.
        editingIndex = position;
        WebItemVo item = items.get(position);
        Intent intent = new Intent(this, ContactExtendActivity.class);
        intent.putExtra("title", item.title);
        intent.putExtra("content", item.content);
        intent.putExtra("max_length", MAX_CONTENT_LENGTH);
        // Passes the section title, its current text, the 2000-character limit and an initial
        // height of eight lines.
        intent.putExtra("default_lines", 8);
        startActivityForResult(intent, REQUEST_EDIT_CONTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A text result is applied only while editingIndex still points inside the list.
        if (requestCode == REQUEST_EDIT_CONTENT && resultCode == RESULT_OK && data != null
                && editingIndex >= 0 && editingIndex < items.size()) {
            items.get(editingIndex).content = data.getStringExtra("content");
            refresh();
        } else if (requestCode == REQUEST_ADD_SECTION && resultCode == RESULT_OK && data != null
                && data.getStringExtra("content") != null && !data.getStringExtra("content").trim().isEmpty()) {
            WebItemVo section = new WebItemVo();
            section.title = data.getStringExtra("content").trim();
            // Appended at the end; refresh then gives it position items.size() - 1.
            items.add(section);
            refresh();
        } else if (requestCode == REQUEST_PICTURES && resultCode == RESULT_OK && data != null
                && editingIndex >= 0 && editingIndex < items.size()) {
            List<BitmapUtils.CompResult> results = data.getParcelableArrayListExtra("extra_photo_comp_result");
            WebItemVo item = items.get(editingIndex);
            if (item.imageList == null) {
                item.imageList = new ArrayList<ImJsonParser.ImPictureOrFile>();
            }
            // A missing result list is treated as empty, and null entries are skipped.
            for (BitmapUtils.CompResult result : results == null ? new ArrayList<BitmapUtils.CompResult>() : results) {
                if (result != null) {
                    TransTypeJsonParser.TransTypePicture picture = TransTypeJsonParser.TransTypePicture.fromCompResult(result);
                    item.imageList.add(AttachmentConverter.toPictureFile(picture));
                    // the picture's file under its key, where the upload (AttachmentService.toUploadInfo) finds it
                    new FileHashRelevanceService().saveFile(picture.fileKey, picture.cachedPath, RichAttachment.RichAttachmentType.FILE);
                }
            }
            refresh();
        }
        // Cleared after every result, cancelled ones included, so a later result cannot land on a
        // stale section.
        editingIndex = -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                // Cancel closes without setting a result.
                finish();
                break;
            case R.id.view_title_right:
                save();
                break;
            case R.id.add_content: {
                Intent intent = new Intent(this, ContactExtendActivity.class);
                intent.putExtra("title", getString(R.string.mine_homepage_section_title));
                intent.putExtra("max_length", MAX_TITLE_LENGTH);
                startActivityForResult(intent, REQUEST_ADD_SECTION);
                break;
            }
            default:
                break;
        }
    }

    private void save() {
        // 图片先上传, 全部上传后 FileNetService 交给 DataSender.sendHomepage 保存
        Set<UploadInfo> files = new LinkedHashSet<UploadInfo>();
        for (WebItemVo item : items) {
            for (ImJsonParser.ImPictureOrFile picture : item.imageList == null
                    ? new ArrayList<ImJsonParser.ImPictureOrFile>() : item.imageList) {
                // Each picture is converted from its toString bytes; a null result skips that
                // picture instead of failing the save.
                UploadInfo info = new AttachmentService().toUploadInfo(picture.toString().getBytes());
                if (info != null) {
                    files.add(info);
                }
            }
        }
        FileNetService.getInstance().uploadFiles(files, new HomepageVo(items));
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_HOMEPAGE, items);
        // Returns the edited list under the same extra key that onCreate reads.
        setResult(RESULT_EDITED, data);
        finish();
    }
}
