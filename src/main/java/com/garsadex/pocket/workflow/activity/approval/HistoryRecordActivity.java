/*
 * Shows the approval history of one process instance as a list that loads further pages on
 * pull-up. onCreate reads the process id and name from the Intent, sets the title, wires the list
 * and requests the first page. loadHistory sends a GET with the lastRecord cursor. Its callback
 * stores the server's new cursor, and parseRecords turns each item's form array into a RecordItem
 * of text fields and images. appendRecords then adds these to records on the UI thread and
 * refreshes RecordAdapter. isFirstPage decides whether a request shows the loading indicator and
 * switches between list and empty view; later pages only extend the list.
 */
package com.garsadex.pocket.workflow.activity.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.ImageInfoEntity;
import com.garsadex.pocket.workflow.widget.HistoryRecordInfoView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 审批流程-列表历史审批记录界面
 */
public class HistoryRecordActivity extends BaseWorkflowActivity {

    protected PullListView listView;
    protected TextView emptyView;

    protected LayoutInflater inflater;
    protected RecordAdapter adapter;
    /**
     * Page size sent to the server and also the last-page threshold: a reply shorter than this
     * turns pull-up loading off.
     */
    public static int pageSize = 15;

    protected String processInstanceId;
    protected String processName;
    /**
     * Cursor returned by the server and sent with the next request. It is null for the first
     * request and is kept across later ones, including a retry from the empty view.
     */
    protected String lastRecord;//最后一个记录下标
    /**
     * True for the initial load and empty-view retries, false for pull-up loads.
     */
    protected boolean isFirstPage = true;

    /**
     * Backing list for RecordAdapter; it is only appended to, inside appendRecords on the UI
     * thread.
     */
    protected List<RecordItem> records = new ArrayList<RecordItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_record);

        // readIntent must run first because the title text uses processName. initViews must run
        // before loadHistory because the request callbacks touch listView and emptyView.
        readIntent();
        setupTitleBar();
        initViews();

        loadHistory();
    }


    protected void setupTitleBar() {
        // The centre text is the title string formatted with processName.
        TitleBar.create(this, this, this, this, R.string.someone_history_record,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the left title button is handled; it closes the screen.
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                finish();
                                break;
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn).setCenterTextValue(getString(R.string.someone_history_record, processName));
    }


    protected void initViews() {
        inflater = getLayoutInflater();

        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView = (PullListView) findViewById(R.id.listview);
        // The adapter goes on the inner ListView that PullListView wraps.
        ListView refreListview = listView.getRefreshableView();
        adapter = new RecordAdapter(this);
        refreListview.setAdapter(adapter);

        listView.setOnRefreshListener(refreshListener);
        // Only pull-up loading is on, so further pages come from refreshListener's
        // onPullUpToRefresh; pull-down and scroll-triggered loading are off.
        listView.setPullLoadEnabled(true);
        listView.setScrollLoadEnabled(false);
        listView.setPullRefreshEnabled(false);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry counts as a first page, so the loading indicator and the list/empty
                // switching apply again.
                isFirstPage = true;
                loadHistory();
            }
        });
    }

    /**
     * 解析intent
     */
    protected void readIntent() {
        Intent intent = getIntent();
        // Without an Intent or its extras, the id and name stay null.
        if (intent != null) {
            processInstanceId = intent.getStringExtra("extra_process_instance_id");
            processName = intent.getStringExtra("extra_process_name");
        }
    }

    /**
     * Takes View visibility constants for the list and the empty view and applies them on the UI
     * thread, whichever thread calls it.
     */
    private void setLoadingState(final int recordState, final int noneState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(recordState);
                emptyView.setVisibility(noneState);
            }
        });
    }

    protected void loadHistory() {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        // The lastRecord cursor selects which page the server returns.
        builder.setUrl(WorkflowUrls.getProcessHistoryUrl(processInstanceId, 0, pageSize, lastRecord));
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.setCallback(new HttpAsyncThread.Callback() {
            @Override
            public void onStart() {
                // For a first page, both the list and the empty view are hidden while loading
                // shows; pull-up loads keep the list visible.
                if (isFirstPage) {
                    showLoading("");
                    setLoadingState(View.GONE, View.GONE);
                }
            }

            @Override
            public void onFinish(String json) {
                // Stops before touching the views of an activity that is closing or already
                // destroyed.
                if(isFinishing() || isActivityDestroyed()){
                    return;
                }
                // An empty reply counts as a failure. appendRecords(null) then only ends the
                // pull-up animation and leaves records unchanged.
                if (TextUtils.isEmpty(json)) {
                    onRefresh();
                    showCenterToastById(R.string.load_failed);
                    if (isFirstPage) {
                        setLoadingState(View.GONE, View.VISIBLE);
                    }
                    appendRecords(null);
                    return;
                }

                JsonParser parser = new JsonParser();
                try {
                    JsonObject json1 = parser.parse(json).getAsJsonObject();
                    // There are three outcomes. success true parses the page, success false shows
                    // the server's msg, and anything else, including a reply without success,
                    // shows the generic failure text. A parse error, or a success reply whose data
                    // is not an object, falls into the catch and is handled like a generic
                    // failure.
                    if (json1 != null && json1.has("success") && json1.get("success").getAsBoolean()) {
                        JsonObject data = json1.get("data").getAsJsonObject();
                        if (data.has("lastRecord")) {
                            // The cursor is stored before parsing, so the next request sends the
                            // value from this reply.
                            lastRecord = data.get("lastRecord").getAsString();
                        }

                        if (data.has("items")) {
                            JsonArray array = data.get("items").getAsJsonArray();
                            // parseRecords hands the page to appendRecords itself, and that update
                            // is posted to the UI thread rather than done inline.
                            parseRecords(array);
                        }
                        onRefresh();
                        if (isFirstPage) {
                            setLoadingState(View.VISIBLE, View.GONE);
                        }
                    } else if (json1 != null && json1.has("success") && !json1.get("success").getAsBoolean()) {
                        onRefresh();
                        showCenterToast(json1.get("msg").getAsString());
                        if (isFirstPage) {
                            setLoadingState(View.GONE, View.VISIBLE);
                        }
                    } else {
                        onRefresh();
                        showCenterToastById(R.string.load_failed);
                        if (isFirstPage) {
                            setLoadingState(View.GONE, View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onRefresh();
                    showCenterToastById(R.string.load_failed);
                    if (isFirstPage) {
                        setLoadingState(View.GONE, View.VISIBLE);
                    }
                }
            }
        });
        builder.start();
    }

    /**
     * 解析历史记录
     *
     * @param array
     */
    private void parseRecords(JsonArray array) {
        // Builds one RecordItem per history item and appends the page only after every item is
        // parsed. If an item lacks a JSON array under "form", or a form entry has no xtype, the
        // exception reaches the outer catch and none of the page is appended.
        try {
            List<RecordItem> recordItems = new ArrayList<RecordItem>();
            if (array != null) {
                for (JsonElement element : array) {
                    RecordItem item = new RecordItem();
                    JsonArray formArray = element.getAsJsonObject().get("form").getAsJsonArray();
                    if (formArray != null) {
                        item.formItems = new ArrayList<FormItem2>();
                        for (JsonElement formElement : formArray) {
                            JsonObject formObject = formElement.getAsJsonObject();
                            if (formObject != null) {
                                // A photofield entry supplies the item's images and is not added
                                // to formItems; every other entry becomes a FormItem2.
                                if ("photofield".equals(formElement.getAsJsonObject().get("xtype").getAsString())) {
                                    JsonArray picArray = formObject.get("value").getAsJsonArray();
                                    if (picArray != null) {
                                        Gson gson = new Gson();
                                        try {
                                            // First reads the value as a list of image objects. An
                                            // array of plain strings makes this throw, which
                                            // leaves images unset, and the fallback below then
                                            // wraps each string.
                                            item.images = gson.fromJson(picArray.toString(), new TypeToken<ArrayList<ImageInfoEntity>>() {
                                            }.getType());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (item.images == null) {
                                            try {
                                                // Each string becomes an ImageInfoEntity with only
                                                // fileKey set, so ["a.jpg", "b.jpg"] gives two
                                                // entities with those keys. An empty list is not
                                                // stored.
                                                ArrayList<String> urls = gson.fromJson(picArray.toString(), new TypeToken<ArrayList<String>>() {
                                                }.getType());
                                                if (urls != null) {
                                                    ArrayList<ImageInfoEntity> images = new ArrayList<ImageInfoEntity>();
                                                    for (String url : urls) {
                                                        ImageInfoEntity entity = new ImageInfoEntity();
                                                        entity.fileKey = url;
                                                        images.add(entity);
                                                    }

                                                    if (images != null && images.size() > 0) {
                                                        item.images = images;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                } else {
                                    FormItem2 formItem2 = new FormItem2();
                                    // Each key is optional. label and value are also skipped when
                                    // the JSON holds null, which leaves the field null.
                                    if (formObject.has("itemId")) {
                                        formItem2.itemId = formObject.get("itemId").getAsString();
                                    }

                                    if (formObject.has("label") && !formObject.get("label").isJsonNull()) {
                                        formItem2.label = formObject.get("label").getAsString();
                                    }

                                    if (formObject.has("xtype")) {
                                        formItem2.xtype = formObject.get("xtype").getAsString();
                                    }

                                    if (formObject.has("value") && !formObject.get("value").isJsonNull()) {
                                        formItem2.value = formObject.get("value").getAsString();
                                    }

                                    item.formItems.add(formItem2);
                                }
                            }
                        }
                        recordItems.add(item);
                    } else {
                        return;
                    }
                }
                // Reached only when every item has parsed, so a page is added whole or not at all.
                appendRecords(recordItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加记录到列表
     *
     * @param recordItems
     */
    private void appendRecords(final List<RecordItem> recordItems) {
        // Always ends the pull-up animation. A page shorter than pageSize turns further pull-up
        // loading off: with pageSize 15, a reply of 9 items is treated as the last page, while
        // exactly 15 items leave loading on until a later, shorter reply. A null page changes
        // nothing else.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.onPullUpRefreshComplete();

                if (recordItems != null && recordItems.size() < pageSize) {
                    listView.setPullLoadEnabled(false);
                    listView.setScrollLoadEnabled(false);
                }
                if (recordItems != null) {
                    records.addAll(recordItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    class RecordAdapter extends BaseAdapter {
        private ImageWorker imageWorker;
        private Gson gson = new Gson();

        public RecordAdapter(Context context) {
            // One image fetcher serves the picture layouts of every row.
            imageWorker = new ImageWorker2(context).getImageFetcher();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused; the holder keeps the child views found here.
            if (v == null) {
                v = inflater.inflate(R.layout.item_history_record, null);

                holder = new ViewHolder();
                holder.lineTop = v.findViewById(R.id.view_line01);
                holder.lineBottom = v.findViewById(R.id.view_line02);

                holder.infoView = (HistoryRecordInfoView) v.findViewById(R.id.historyRecordInfoView);
                holder.pictureLayout = (FlexiblePictureLayout) v.findViewById(R.id.fpl_picture_layout);

                v.setTag(holder);
            }

            holder = (ViewHolder) v.getTag();

            // The position tag and image fetcher are set on every bind because a recycled view may
            // have belonged to another row.
            holder.pictureLayout.setTag(position);
            holder.pictureLayout.setImageWorker(imageWorker);

            if (records != null && records.size() > 0) {
                final RecordItem item = records.get(position);
                holder.infoView.setData(item.formItems);
                // Clears pictures left over from the previous use of a recycled row.
                holder.pictureLayout.removeAll();
                // Any non-null list takes this branch, including an empty list parsed from an
                // empty photofield array.
                if (item.images != null) {
                    // With pictures, the top divider shows and the bottom one hides; without
                    // pictures, the reverse.
                    holder.lineTop.setVisibility(View.VISIBLE);
                    holder.lineBottom.setVisibility(View.GONE);

                    // Only a row with exactly one picture turns on free image sizing.
                    holder.pictureLayout.setImageSizeFree(item.images.size() == 1);
                    holder.pictureLayout.setVisibility(View.VISIBLE);

                    for (int i = 0; i < item.images.size(); i++) {
                        ImJsonParser.ImPictureOrFile imPic = ImageInfoEntity.convertToImPictureOrFile(item.images.get(i));
                        holder.pictureLayout.add(imPic, i);
                    }

                    // The viewer gets each entity's toString() value. The list is captured per
                    // bind, so a click opens this row's pictures at the tapped index.
                    final ArrayList<String> pictureUrls = new ArrayList<String>();
                    for (int i = 0; i < item.images.size(); i++) {
                        pictureUrls.add(item.images.get(i).toString());
                    }
                    holder.pictureLayout.enableClick();
                    holder.pictureLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {

                        @Override
                        public void onClick(int position, String originalUrl, List<String> originalUrlList) {
                            AppRouter.MiscIntents.startImageShow(HistoryRecordActivity.this, pictureUrls, true, position);
                        }
                    });
                } else {
                    holder.pictureLayout.setVisibility(View.GONE);
                    holder.lineTop.setVisibility(View.GONE);
                    holder.lineBottom.setVisibility(View.VISIBLE);
                }
            }

            return v;
        }
    }

    private static class ViewHolder {
        HistoryRecordInfoView infoView;
        FlexiblePictureLayout pictureLayout;

        View lineTop;
        View lineBottom;
    }

    /**
     * formItems is set whenever the item's form array is read. images stays null unless a
     * photofield supplied pictures.
     */
    public static class RecordItem {
        List<FormItem2> formItems;

        List<ImageInfoEntity> images = null;
    }

    public static class FormItem2 {
        public String itemId;
        public String label;
        public String xtype;
        public String value;
    }


    /**
     * Pull-down is ignored and is also disabled in initViews. Pull-up marks the request as a later
     * page, so loadHistory leaves the loading indicator and the empty view alone and continues
     * from lastRecord.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            //不处理
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            isFirstPage = false;
            loadHistory();
        }
    };

    /**
     * onScroll records the visible range. When scrolling stops, each visible position's view
     * tagged with that position is refilled with that row's pictures from records, if it is an
     * ImageGridView.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int firstVisibleItem;
        private int lastVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    break;
                case SCROLL_STATE_IDLE:
                    // lastVisibleItem is exclusive: a first item of 3 with 5 visible covers
                    // positions 3 to 7.
                    for (int position = firstVisibleItem; position < lastVisibleItem; position++) {
                        View v = listView.findViewWithTag(position);
                        if (v instanceof ImageGridView) {
                            ImageGridView imageGridView = (ImageGridView) v;

                            RecordItem item = records.get(position);
                            if (item == null) {
                                // A null row ends the refill for the rest of the visible range.
                                break;
                            }

                            // Old pictures are cleared before the row's current ones are added, so
                            // pictures do not pile up across refills.
                            imageGridView.clearPictures();

                            List<ImJsonParser.ImPictureOrFile> pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
                            if (item.images != null) {
                                for (ImageInfoEntity imageInfo : item.images) {
                                    if (imageInfo != null) {
                                        pictures.add(ImageInfoEntity.convertToImPictureOrFile(imageInfo));
                                    }
                                }
                            }
                            imageGridView.addPictures(pictures);
                        }
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        }
    };
}
