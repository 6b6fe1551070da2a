/*
 * Shared list screen for teams: a PullListView with pull-refresh, pull-load and scroll-load all
 * turned off, a count header and an empty-state panel. Subclasses adjust the views through
 * initViews and addCountHeader, react to taps through onItemClick and onClickEmptyRefresh, and
 * feed data through the adapter's clearItems and addGroups. The adapter applies every list change
 * on the UI thread and parses each group's thumbLabel as JSON picture metadata. It binds rows
 * through ViewHolder tags, so tap handlers can get the Group back from the row view.
 */
package com.garsadex.pocket.roster.activity.team.show;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 团队显示Fragment
 */
public class BaseTeamShowFragment extends BaseImageCacheFragment implements AdapterView.OnItemClickListener {


    /**
     * data Source
     */
    protected TeamAdapter adapter;

    /**
     * Created the first time addGroups runs and reused after that.
     */
    private Gson gson = null;

    protected PullListView listView;

    /**
     * Taken from the activity in onCreate, so it is ready before onCreateView inflates the
     * headers.
     */
    protected LayoutInflater inflater;

    protected LinearLayout emptyLayout;
    protected TextView emptyTitle;
    protected TextView emptyTip;
    protected TextView noDataTip;
    /**
     * Set by addCountHeader; an override that skips super leaves it null.
     */
    protected TextView countText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageCacheLoader.setLoadingImageForActivity(getActivity());
        inflater = getActivity().getLayoutInflater();
        // The adapter constructor calls getActivity, which is available by onCreate.
        adapter = new TeamAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_show_team, container, false);
            listView = (PullListView) v.findViewById(R.id.listview);

            // initViews runs before addCountHeader and setAdapter, so overrides can use the
            // empty-state views. Headers are added before the adapter is set, which older ListView
            // versions require.
            initViews(v);

            addCountHeader();

            // Click positions count the header rows too, so subclasses read the row's tag instead
            // of indexing the adapter.
            listView.getRefreshableView().setAdapter(adapter);
            listView.getRefreshableView().setOnItemClickListener(this);

            listView.setPullRefreshEnabled(false);
            listView.setPullLoadEnabled(false);
            listView.setScrollLoadEnabled(false);

            setupEmptyRefresh();
        } catch (Exception e) {
            e.printStackTrace();
            v = super.onCreateView(inflater, container, savedInstanceState);
        }
        return v;
    }

    protected void initViews(View v) {
        emptyLayout = (LinearLayout) v.findViewById(R.id.img_no_data);
        emptyTitle = (TextView) v.findViewById(R.id.no_data_title);
        emptyTip = (TextView) v.findViewById(R.id.empty_bg_tip);
        noDataTip = (TextView) v.findViewById(R.id.no_data_tip);
    }

    protected void setupEmptyRefresh() {
        // A tap on emptyTip is passed to onClickEmptyRefresh, which does nothing here.
        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEmptyRefresh();
            }
        });
    }

    protected void onClickEmptyRefresh() {
        // sub-class can override

    }

    protected void addCountHeader() {
        View header = inflater.inflate(R.layout.view_header_team_count_section, null);
        countText = (TextView) header.findViewById(R.id.public_team_count);
        // Starts at zero until a subclass updates it when data arrives.
        countText.setText(getString(R.string.joined_group, 0));
        listView.getRefreshableView().addHeaderView(header);
    }

    /**
     * Adapter类,用于构造数据
     */
    protected class TeamAdapter extends BaseAdapter {

        private List<GroupItem> items;

        private LayoutInflater inflater;

        public TeamAdapter() {
            items = new ArrayList<GroupItem>();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * runOnUiThread runs the block at once when already on the UI thread, so clearItems
         * followed by addGroups from the UI thread keeps that order.
         */
        public void clearItems() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Null entries are skipped. The collection is iterated when the runnable runs, so it
         * should stay unchanged until then.
         */
        public void addGroups(final Collection<Group> groups) {
            if (gson == null) {
                gson = new Gson();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Group g : groups) {
                        if (g != null) {
                            GroupItem ti = new GroupItem();
                            ti.group = g;
                            final String thumbLabel = g.thumbLabel;
                            ti.picture = PictureInfo.newGroupSmall(thumbLabel);

                            // A parse failure is logged, and the item is still added with no
                            // fileHashEntity on its picture.
                            if (!TextUtils.isEmpty(thumbLabel)) {
                                try {
                                    ImJsonParser.ImPictureOrFile imgFile = gson.fromJson(thumbLabel,
                                            ImJsonParser.ImPictureOrFile.class);
                                    ti.picture.fileHashEntity = imgFile;
                                } catch (Exception e) {
                                    AppLogger.logException("exception", e);
                                }
                            }
                            items.add(ti);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A reused row keeps its ViewHolder in the tag, and a new row inflates
            // item_show_public_team and stores a new holder.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_show_public_team, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.team_photo);
                holder.nameText = (TextView) convertView.findViewById(R.id.team_name);
                convertView.setTag(holder);
            }
            bindView(position, holder, convertView, parent);

            return convertView;
        }

        private void bindView(int position, ViewHolder holder, View convertView, ViewGroup parent) {
            GroupItem item = (GroupItem) getItem(position);
            if (item != null) {
                holder.nameText.setText(item.group.name);
                // The cache key is the parsed file key, or null when thumbLabel was empty or
                // failed to parse.
                String key = item.picture != null && item.picture.fileHashEntity != null ? item.picture.fileHashEntity.fileKey
                        : null;
                imageCache.displayImage(item.picture, holder.photo, position, convertView, parent, key);
                // Storing the Group in the holder lets tap handlers recover it from view.getTag().
                holder.group = item.group;
            }
        }
    }

    /**
     * The base class ignores taps; subclasses override this.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // nothing

    }

    /**
     * 团队item的类型
     */
    class GroupItem {
        Group group;
        PictureInfo picture;
    }

    /**
     * Static holder kept in each row's tag to skip repeated findViewById calls.
     */
    static class ViewHolder {
        ImageView photo;
        TextView nameText;
        Group group;
    }
}
