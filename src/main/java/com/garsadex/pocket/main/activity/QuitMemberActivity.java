/*
 * Shows a paged list of members who have left, fetched 30 at a time by cursor, with pull-down to
 * reload and pull-up to append. The activity owns the members list and shares it with the adapter
 * and with the picture provider that the image cache uses for avatars, so all three must refer to
 * the same list object. Each network result updates the list, the empty view, the title count and
 * the pull-to-refresh state. Tapping a row opens that person's detail, and a successful return
 * reloads from the first page.
 */
package com.garsadex.pocket.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.RosterListResponse;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class QuitMemberActivity extends BaseImageCacheActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ListView listView;
    private PullToRefreshListView refreshList;
    private TitleBar titleBar;

    /**
     * initData replaces this list on every reload. The adapter holds a reference to it and
     * pictureProvider reads the field, so reassign it only together with building a new adapter.
     */
    private List<Contact> members;
    private MemberAdapter adapter;
    /**
     * Cursor for the next page, taken from the last response; -1 means there is nothing more to
     * fetch.
     */
    private long nextCursor = 0;
    private TextView emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_quit_member);
        members = new ArrayList<Contact>();
        
        setupTitleBar();
        initViews();
        initData();
        
        listView.setOnItemClickListener(this);
    }

    
    /**
     * Looks up avatars by position in the activity's current members list, so an adapter position
     * must index the same list the adapter counts.
     */
    public final ImageWorker.PictureProvider pictureProvider = new ImageWorker.PictureProvider() {

        @Override
        public PictureInfo getPictureInfo(int pos) {
            return PictureInfo.newContactSmall(members.get(pos).thumbLabel);
        }

    };
    
    /**
     * Attaches the provider to the cache that initData hands to the adapter, where getView asks it
     * for each row's picture.
     */
    @Override
    protected void initImageCache() {
        super.initImageCache();
        imageCache.setProvider(pictureProvider);
    }

    public void setupTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.quit_member, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
    }
    
    public void initViews(){
        refreshList = (PullToRefreshListView) findViewById(R.id.pull);
        listView = refreshList.getRefreshableView();
        emptyView = (TextView) findViewById(R.id.txt_no_data);
        
        refreshList.setPullLoadEnabled(true);
        
        // Pull-down always restarts at cursor 0 with refresh set, which clears the list; pull-up
        // continues from nextCursor.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                loadMembers(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                loadMembers(nextCursor, false);
            }
        });
    }
    
    /**
     * Creates a fresh list and adapter, then loads the first page. refresh is false because no
     * pull gesture is in progress, so no pull-down completion is signalled.
     */
    public void initData(){
        members = new ArrayList<Contact>();
        
        adapter = new MemberAdapter(this, members, imageCache);

        showLoading(R.string.load_data);
        loadMembers(0l, false);
        listView.setAdapter(adapter);
    }
    
    public void loadMembers(final long cursor, final boolean refresh){
        ContactNet.getQuitContacts(cursor, 30, new CallbackWithType(0) {

            @Override
            public void onResult(int type, CallbackInfo<?> callbackInfo) {
                // Results that arrive after the activity is closing are dropped before any view is
                // touched.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                if (!callbackInfo.error) {
                    RosterListResponse rosterListResponse = (RosterListResponse) callbackInfo.data;
                    // Cursor 0 is the first page: the list is cleared and rebuilt, and pulling up
                    // is turned back on, because a fresh start can have more data again.
                    if(cursor == 0){
                        members.clear();
                        if(rosterListResponse != null && rosterListResponse.contacts != null){
                            nextCursor = rosterListResponse.nextCursor;
                            refreshList.setHasMoreData(true);
                            refreshList.setPullLoadEnabled(true);
                            for(int i = 0; i < rosterListResponse.contacts.size(); i++){
                                Contact contact = rosterListResponse.contacts.get(i);
                                // contains relies on Contact.equals, so a contact already in the
                                // list is not added twice when pages overlap.
                                if(!members.contains(contact)){
                                    members.add(contact);
                                }
                            }
                            // The empty text shows only when the rebuilt list has no members.
                            if(!CollectionUtils.isNotEmpty(members)){
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
                                emptyView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            // For example, a totalCount of 12 sets the title to the quit_member
                            // string followed by "(12)"; 0 or less shows the plain string.
                            if(rosterListResponse.totalCount > 0){
                                titleBar.setCenterTextValue(getString(R.string.quit_member) + "(" + rosterListResponse.totalCount + ")");
                            }else {
                                titleBar.setCenterItemResource(R.string.quit_member);
                            }
                        }else{
                            // A missing response or contact list on the first page shows the empty
                            // text; the cursor and title keep their previous values.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if(refresh){
                            refreshList.onPullDownRefreshComplete();
                        }
                    }else{
                        // Later pages end the pull-up gesture first, whether or not data came
                        // back.
                        refreshList.onPullUpRefreshComplete();
                        if(rosterListResponse != null && rosterListResponse.contacts != null){
                            nextCursor = rosterListResponse.nextCursor;
                            // -1 表示没有更多数据
                            if(nextCursor == -1L){
                                // Pull-up is switched off once the cursor is -1, so no request is
                                // made past the last page.
                                refreshList.setHasMoreData(false);
                                refreshList.setPullLoadEnabled(false);
                            }
                            for(int i = 0; i < rosterListResponse.contacts.size(); i++){
                                Contact contact = rosterListResponse.contacts.get(i);
                                if(!members.contains(contact)){
                                    members.add(contact);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            // With no contact list on a later page, pull-up is disabled but
                            // hasMoreData is left as it was.
                            refreshList.setPullLoadEnabled(false);
                        }
                    }
                } else if(cursor != 0){
                    refreshList.onPullUpRefreshComplete();
                } else if(refresh){
                    refreshList.onPullDownRefreshComplete();
                }
            }
        });
    }


    /**
     * Static, so it holds no reference to the activity beyond the Context passed in. It keeps the
     * list it is given rather than a copy, so notifyDataSetChanged shows the caller's changes.
     */
    public static class MemberAdapter extends BaseAdapter {
        private Context context;
        private List<Contact> members;
        private LayoutInflater inflater;
        private ImageWorker imageWorker;
        

        public MemberAdapter(Context context, List<Contact> members, ImageWorker imageWorker) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.members = members;
            this.imageWorker = imageWorker;
        }

        @Override
        public int getCount() {
            return members.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView;
            ViewHolder viewHolder;
            // Inflates and looks up child views only for a new row; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                mView = inflater.inflate(R.layout.item_circle_user, null);
                viewHolder.sections = (TextView) mView.findViewById(R.id.txt_sections);
                viewHolder.headImage = (ImageView) mView.findViewById(R.id.img_contact_head);
                viewHolder.name = (TextView) mView.findViewById(R.id.txt_contact_name);
                viewHolder.department = (TextView) mView.findViewById(R.id.txt_contact_group);
                viewHolder.line = (ImageView) mView.findViewById(R.id.img_line);
                viewHolder.sectionsContainer = (FrameLayout) mView.findViewById(R.id.frame_sections_container);
                viewHolder.quitTime = (TextView) mView.findViewById(R.id.txt_quit_time);
                mView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
                mView = convertView;
            }
            Contact p = members.get(position);
            // The section header is hidden for every row.
            viewHolder.sectionsContainer.setVisibility(View.GONE);
            
            if(position == getCount() - 1){
                viewHolder.line.setVisibility(View.VISIBLE);
            }else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            viewHolder.name.setText(p.getName());
            // Department and post are joined with no separator, so "Sales" and "Lead" give
            // "SalesLead"; an empty department hides the post as well.
            viewHolder.department.setText(TextUtils.isEmpty(p.getDepartment()) ? "" : p.getDepartment() + (TextUtils.isEmpty(p.getPost()) ? "" : p.getPost()));
            // leaveTime is formatted by TimeUtils and prefixed with the quit_at string.
            viewHolder.quitTime.setText(context.getResources().getString(R.string.quit_at) + TimeUtils.formatTime(p.leaveTime));
            // The picture info comes from the worker's provider at this position; that is the
            // activity's pictureProvider when this worker is its imageCache.
            imageWorker.displayImageInView(imageWorker.getProvider().getPictureInfo(position), p.name, viewHolder.headImage,
                        position, mView, parent, p.thumbLabel);
            return mView;
        }
        
        private class ViewHolder{
            TextView sections;
            ImageView headImage;
            TextView name;
            TextView department;
            ImageView line;
            FrameLayout sectionsContainer;
            TextView quitTime;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail with request code 1000, passing serverId, or 0 when the list holds null
        // at that position.
        RosterNavigator.openPersonDetailForResult(this, members.get(position) != null ? members.get(position).serverId : 0, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any request code reloads from the first page with a new list and adapter.
        if(resultCode == RESULT_OK){
            initData();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the left title item is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.view_title_left:
                this.finish();
                break;

            default:
                break;
        }
    }
    
}
