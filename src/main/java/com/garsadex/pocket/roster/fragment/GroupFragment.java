/*
 * Lists the groups the user has joined, sorted by name, under a header that shows their count. An
 * empty-state image appears when none are found. Lifecycle order matters here. onCreate, through
 * the base class, creates pictureLoader. onCreateView finds the list and empty views.
 * onActivityCreated attaches the header and adapter. onResume reloads the groups and resumes image
 * loading, and onPause pauses it. When the fragment is opened as a chooser with a "choose_param"
 * ChooserParamHolder, tapping a group hands it to ChooserFragmentFactory in one of several ways.
 */
package com.garsadex.pocket.roster.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 群组列表界面
 */
public class GroupFragment extends BaseImageCacheFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    //user header view
    private View headerView = null;

    private GroupService2 groupService = new GroupService2();
    /**
     * Shared by the adapter, the picture provider and item clicks. Its order after sortGroups
     * defines list positions.
     */
    private List<Group> groups = new ArrayList<Group>();
    /**
     * Bound to the looper of the thread that creates the fragment; reloadGroups posts its work to
     * it.
     */
    private Handler handler = new Handler();

    private ListView listView;
    private ImageView emptyView;
    private GroupAdapter adapter;
    private ChooserParamHolder paramHolder;

    /**
     * Receives adapter positions, which exclude the header, so they index groups directly.
     */
    public final ImageWorker.PictureProvider pictureProvider = new ImageWorker.PictureProvider() {

        @Override
        public PictureInfo getPictureInfo(int position) {
            Group group = groups.get(position);
            return PictureInfo.newGroupSmall(group.thumbLabel);
        }

    };

    private ImageWorker pictureLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments paramHolder stays null, and tapping a group does nothing.
            paramHolder = (ChooserParamHolder) getArguments().getParcelable("choose_param");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.gc();
        View layout = inflater.inflate(R.layout.layout_listview, container, false);
        listView = (ListView) layout.findViewById(android.R.id.list);
        emptyView = (ImageView) layout.findViewById(R.id.img_no_data);
        // Stays hidden until a load finds no groups.
        emptyView.setVisibility(View.GONE);
        emptyView.setImageResource(R.drawable.tip_no_group);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new GroupAdapter();
        // The header is inflated again for each new view; it is removed first so it is never added
        // twice.
        if (this.headerView == null) {
            this.headerView = inflater.inflate(R.layout.new_sections_layout, listView, false);
        }
        // The header's top divider line is hidden in this list.
        View topline = this.headerView.findViewById(R.id.img_sections_line_top);
        if (topline != null) {
            topline.setVisibility(View.GONE);
        }
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(headerView);
        }
        listView.addHeaderView(headerView);
        // On a fresh fragment this shows 0 until reloadGroups finishes.
        updateHeaderCount(groups.size());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // pictureLoader already exists because setupImageCache ran in onCreate.
        pictureLoader.setPaused(false);
        reloadGroups();
    }

    private void reloadGroups() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Group> loaded = null;
                try {
                    // Returns early if the views or adapter are not ready yet.
                    if (GroupFragment.this.adapter == null || GroupFragment.this.groupService == null || emptyView == null) {
                        return;
                    }
                    loaded = GroupFragment.this.groupService.queryJoinedGroups();
                    // The list is replaced by the groups just loaded, so a group left elsewhere is dropped.
                    groups.clear();
                    // addGroups skips any group already present, by equals.
                    addGroups(loaded);
                    final List<Group> finalLoaded = loaded;
                    final Activity activity = getActivity();
                    // If the activity is gone the list is updated but the UI is not refreshed.
                    if (activity == null || activity.isFinishing()) {
                    	return;
                    }
                    activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (finalLoaded != null) {
				                // The header shows the number of listed groups.
				                updateHeaderCount(groups.size());
				            }

				            // The empty image shows whenever the load returned no groups.
				            if (finalLoaded != null && finalLoaded.size() > 0) {
				                emptyView.setVisibility(View.GONE);
				            } else {
				                emptyView.setVisibility(View.VISIBLE);
				            }
				            // Sorting before notifyDataSetChanged keeps adapter positions and the
				            // picture provider in step.
				            sortGroups();
				            adapter.notifyDataSetChanged();
						}
					});
                } catch (SQLException e) {
                    // On a database error the list keeps whatever state it had before the failure.
                    e.printStackTrace();
                }
            }
        });

    }

    private void addGroups(List<Group> newGroups) {
        for (Group g : newGroups) {
            if (!groups.contains(g)) {
                groups.add(g);
            }
        }
    }

    private void sortGroups() {
        Collections.sort(groups, new GroupNameComparator());
    }

    /**
     * Formats the joined_group template with the count and stretches the label to the screen
     * width.
     */
    private void updateHeaderCount(int count) {
        if (getActivity() != null && headerView != null) {
            String contactHeaderTemplate = getActivity().getResources().getString(R.string.joined_group);
            TextView txt = (TextView) headerView.findViewById(R.id.txt_sections);
            txt.setText(String.format(contactHeaderTemplate, count));
            if (txt.getLayoutParams() != null) {
            	txt.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_search:
                //开始搜索
                listView.smoothScrollBy(v.getHeight(), 400);
                intent = new Intent(getActivity(), ChooserFragmentFactory.getSearchActivity(paramHolder));
                intent.putExtra("type", 1);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null) {
            return;
        }
        // position counts header rows. With one header, position 3 maps to groups index 2.
        int headerCount = listView.getHeaderViewsCount();
        if (position < headerCount) {
            return;
        }
        if (paramHolder != null) {
            Group group = groups.get(position - headerCount);
            //选择成员，并直接返回结果
            if (ChooserFragmentFactory.shouldReturnDirectly(paramHolder)) {
                if (paramHolder != null && paramHolder.finishOnSelect && !NetChangeReciver.isNetworkAvailable()) {
                    toast(R.string.netwrk_error);
                    return;
                }
                paramHolder.getSelectedGroups().clear();
                paramHolder.getSelectedGroups().add(group);
                paramHolder.getChoiceMode().reset();
                ChooserFragmentFactory.finishChoose((Context) getActivity(), true, paramHolder);
            } else {
                // A max count of 8 returns this group at once and closes the activity.
                if (paramHolder.getMaxNum() == 8) {
                    ChooserFragmentFactory.returnGroupResult(getActivity(), true, paramHolder, group);
                    getActivity().finish();
                    return;
                } else {
                    // 组合返回
                    if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_MIX) {
                        paramHolder.getSelectedGroups().clear();
                        paramHolder.getSelectedGroups().add(group);
                        paramHolder.getChoiceMode().reset();
                        paramHolder.setRecentEnabled(false);
                        ChooserFragmentFactory.finishChoose((Context) getActivity(), true, paramHolder);
                    } else {
                        //选择成员，并直接返回结果
                        paramHolder.getChoiceMode().reset();
                        paramHolder.getCachedContacts().clear();
                        ChooserFragmentFactory.returnGroupResult(getActivity(), true, paramHolder, group);
                        getActivity().finish();
                    }
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops image loading while the fragment is not visible.
        pictureLoader.setPaused(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next onActivityCreated inflates a header for the new list view.
        headerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groups != null) {
            groups.clear();
        }
    }

    class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change after each re-sort.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // Recycled rows reuse the ViewHolder stored in the tag, and new rows create and store
            // one.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.layout_group_listview_item, null);
                holder.photoView = (ImageView) view.findViewById(R.id.img_photo);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.descView = (TextView) view.findViewById(R.id.tv_desc);
                holder.checkBox = (CheckBox) view.findViewById(R.id.check_choose);
                holder.arrowView = (ImageView) view.findViewById(R.id.item_arrow);
                view.setTag(holder);
            }
            // 群组全部隐藏箭头
            holder.arrowView.setVisibility(View.GONE);

            bindItem(holder, position, view, parent);

            return view;
        }

        private void bindItem(final ViewHolder holder, int position, View convertView, ViewGroup parent) {
            Group group = (Group) getItem(position);
            if (group != null) {
                holder.nameView.setText(group.name);
                // The provider maps the same position to this group's small thumbnail.
                pictureLoader.displayImage(pictureLoader.getProvider().getPictureInfo(position), holder.photoView, position, convertView, parent, group.thumbLabel);
            }
        }

        class ViewHolder {
            ImageView photoView;
            TextView nameView;
            TextView descView;
            CheckBox checkBox;
            ImageView arrowView;
        }
    }

    private class GroupNameComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByName((Group) lhs, (Group) rhs);
        }

        public int compareByName(Group a, Group b) {
            return a.name.compareTo(b.name);
        }
    }

    @Override
    public void setupImageCache() {
        // Runs from onCreate, before any view exists, and needs the activity to be attached.
        pictureLoader = new ImageWorker2(getActivity()).getImageFetcher();
        pictureLoader.setProvider(pictureProvider);
    }
}
