/*
 * Shows a help list whose rows are help topics read from string-array resources, picked by whether
 * the current contact is an admin and by the intent extra si_come_from_app. initView picks the
 * arrays, adds either a common-problem footer or a quick-intro header, then sets HelpAdapter. Rows
 * form one flat index: all appHelpTitles first, then commonProblemTitles. HelpAdapter and
 * onItemClick both follow that order, and a row click opens WebBrowserActivity with the URL at the
 * same index. Clicks on the title bar, header and footer go through onClick.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.task.ChatTask;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SimpleCallback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.procuratorate.R;

import java.util.HashSet;
import java.util.List;

/**
 * 帮助和反馈界面
 */
public class HelpAndFeetBackSettingActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TitleBarHelper titleBar;

    private ListView listView;

    private View headerView;

    private View footerView;

    private TextView showAllAppText;

    private View quickIntroLayout;

    private View moreClassLayout;

    private View showAllAppLayout;

    private String[] appHelpTitles;

    private String[] appHelpUrls;

    private String[] commonProblemTitles;

    private String[] commonProblemUrls;

    /**
     * Set once in initView from si_come_from_app. It chooses header or footer and the screen
     * title, and getView reads it again to decide how the first section title looks.
     */
    private Boolean comeFromApp=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_feetback);

        initView();
    }

    private void initView() {
        // Passing this as the listener sends title-bar presses to onClick, where the left item
        // finishes the screen and the right item opens the feedback chat.
        titleBar = TitleBarHelper.create(this, R.string.use_help, this,
                ImageButton.class, R.drawable.new_back_btn,
                TitleBarHelper.NONE,
                TextView.class, R.string.feek_back
        );

        //是否是聊天界面绑定的
        Boolean threadBind=getIntent().getBooleanExtra("hitConversation",true);

        comeFromApp =getIntent().getBooleanExtra("si_come_from_app",false);

        // hitConversation defaults to true when absent, so the feedback item is hidden only when a
        // caller passes false explicitly, or in a private deployment.
        if (!threadBind) {
            titleBar.hideRightItem(0);
        }

        if (AppConfig.isPrivateDeployment()) {
            titleBar.hideRightItem(0);
        }

        // A null pidType is treated as a normal user and gets the user arrays.
        PidType pidType = MoaApplication.getInstance2().getCurrentContact().pidType;

        listView = (ListView) findViewById(android.R.id.list);

        // Titles and URLs are read by the same index (onItemClick bounds the index by
        // appHelpTitles.length, then reads appHelpUrls), so each title array and its URL array
        // must have the same length and order.
        if (pidType!=null&&pidType == PidType.ADMIN) {
            //管理员菜单
            appHelpTitles = getResources().getStringArray(R.array.admin_app_help);
            appHelpUrls = getResources().getStringArray(R.array.admin_app_help_url);
        } else {
            appHelpTitles = getResources().getStringArray(R.array.user_app_help);
            appHelpUrls = getResources().getStringArray(R.array.user_app_help_url);
        }

        // In the from-app mode the common-problem arrays are empty, not null. getCount then equals
        // appHelpTitles.length, and getView can still read their length safely.
        if (!comeFromApp) {
            titleBar.setTitle(R.string.help);
            commonProblemTitles = getResources().getStringArray(R.array.common_problem);
            commonProblemUrls = getResources().getStringArray(R.array.common_problem_url);
            //底部增加常见问题按钮
            addCommonProblemFooter();
        } else {
            titleBar.setTitle(R.string.use_help);
            commonProblemTitles = new String[0];
            commonProblemUrls = new String[0];
            addQuickIntroHeader();
        }

        // The header or footer is attached before the adapter is set, because older ListView
        // versions reject addHeaderView after setAdapter.
        listView.setAdapter(new HelpAdapter(this));
        listView.setOnItemClickListener(this);
    }

    /** barTitleView上左边点击返回按键  */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                //点击意见反馈增加联系管家
                HashSet<Long> ids = new HashSet<Long>();
                // The contact set holds a single server id. The result is delivered through a
                // callback, and the chat is launched with runOnUiThread because that callback may
                // run off the UI thread.
                ids.add(645983L);
                ContactService.loadContacts(ids, new SimpleCallback() {
                    @Override
                    public <T> void onResult(Callback.Result<T> result) {
                        if (!result.hasError && result.list != null) {
                            final List<Contact> contacts = (List<Contact>) result.list;
                            final Contact contact = contacts.get(0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(HelpAndFeetBackSettingActivity.this, MoaChatActivity.class);
                                    intent.putExtra("type", "contact");
                                    intent.putExtra("entity",contact);
                                    intent.putExtra("from", "message");
                                    startActivity(intent);
                                }
                            });
                            // Runs as soon as the chat launch is posted, without waiting for the
                            // chat screen to open.
                            new ChatTask().execute();
                        }
                    }
                });
                break;
            case R.id.more_class_layout:
                startActivity(new Intent(this,CommonProblemActivity.class));
                break;
            // The member header (quick_class_layout) and the admin header (show_all_app_layout)
            // lead to the same quick-introduction screen.
            case R.id.quick_class_layout:
            case R.id.show_all_app_layout:
                ActivityRouter.startQuickIntroduceSetting(this);
                break;
            default:
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (view != null) {
            // List positions count header rows, so the header count is removed first. With the
            // quick-intro header, position 1 gives realPosition 0. A tap on the header itself
            // gives -1, which the clamp below turns into 0.
            int realPosition = position - listView.getHeaderViewsCount();
            if (realPosition < 1) {
                realPosition = 0;
            }
            // Indexes below appHelpTitles.length map to help URLs, and the rest are offset into
            // the common-problem URLs. With 3 help titles, realPosition 4 reads
            // commonProblemUrls[1].
            if (realPosition < appHelpTitles.length) {
                Intent intent = new Intent(this, WebBrowserActivity.class);
                intent.putExtra("key_url", appHelpUrls[realPosition]);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, WebBrowserActivity.class);
                intent.putExtra("key_url",commonProblemUrls[realPosition - appHelpTitles.length]);
                startActivity(intent);
            }
        }
    }


    /**
     * Cached on each row through setTag, so recycled rows skip findViewById.
     */
    private class ViewHolder{

        private TextView content;

        private TextView title;

        private View topTitleLine; //上方的线

        private View bottomTitleLine; //下方的线

        private View divider;

        private View topSpace;
    }

    private class HelpAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public HelpAdapter(Context context) {
           inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (appHelpTitles != null) {
                count += appHelpTitles.length;
            }
            if (commonProblemTitles != null) {
                count += commonProblemTitles.length;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Uses the same flat order as getView: help titles first, then common problems shifted
            // by the help count.
            Object ret = null;
            if (appHelpTitles != null) {
                //先显示帮助
                if (position < appHelpTitles.length) {
                    ret = appHelpTitles[position];
                } else if (commonProblemTitles != null) {
                    //显示常见问题
                    ret = commonProblemTitles[position - appHelpTitles.length];
                }
            } else {
                if (commonProblemTitles != null) {
                    //显示常见问题
                    ret = commonProblemTitles[position];
                }
            }
            return ret;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old visibility, so every view whose visibility can change
            // is set explicitly on each bind, starting with topSpace reset to GONE.
            ViewHolder viewHolder;
            if (convertView == null) {
                 viewHolder = new ViewHolder();
                 convertView = inflater.inflate(R.layout.help_introduce_item,null);
                 viewHolder.content = (TextView)convertView.findViewById(R.id.help_content);
                 viewHolder.divider = convertView.findViewById(R.id.help_line);
                 viewHolder.title = (TextView)convertView.findViewById(R.id.help_title);
                 viewHolder.topTitleLine = convertView.findViewById(R.id.help_top_title_line);
                 viewHolder.bottomTitleLine = convertView.findViewById(R.id.help_bottom_title_line);
                 viewHolder.topSpace = convertView.findViewById(R.id.top_space);
                 convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.topSpace.setVisibility(View.GONE);
            // Rows 0 and appHelpTitles.length start the two sections and show a section title.
            // With 4 help titles these are rows 0 and 4. When there are no common problems, row 4
            // never exists.
            if ((position == 0 || position == appHelpTitles.length)) {
                viewHolder.bottomTitleLine.setVisibility(View.VISIBLE);
                viewHolder.title.setVisibility(View.VISIBLE);
                //设置标题名称
                if (position == 0) {
                    PidType pidType = MoaApplication.getInstance2().getCurrentContact().pidType;
                    viewHolder.topTitleLine.setVisibility(View.GONE);
                    // Users, non-admins and the non-app mode get the "use help" title. An admin in
                    // from-app mode gets no title, and a top spacer takes its place when showQuick
                    // is true (its default).
                    if (!comeFromApp || pidType==null ||pidType != PidType.ADMIN) {
                        viewHolder.title.setText(R.string.use_help);
                    }else{
                        Boolean showQuick = getIntent().getBooleanExtra("showQuick",true);
                        viewHolder.title.setVisibility(View.GONE);
                        if (showQuick) {
                            viewHolder.topSpace.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    viewHolder.topTitleLine.setVisibility(View.VISIBLE);
                    viewHolder.title.setText(R.string.common_problem);
                }
            } else {
                viewHolder.topTitleLine.setVisibility(View.GONE);
                viewHolder.bottomTitleLine.setVisibility(View.GONE);
                viewHolder.title.setVisibility(View.GONE);

            }
            if (position < appHelpTitles.length) {
                 //设置对应的内容
                 viewHolder.content.setText(appHelpTitles[position]);
            } else {
                 viewHolder.content.setText(commonProblemTitles[position - appHelpTitles.length]);
            }
            //消失分隔线
            viewHolder.divider.setVisibility(View.VISIBLE);
            // Hides the divider on the last row of each section. With 4 help and 3 common rows,
            // rows 3 and 6 have no divider. With no common rows, both tests point at row 3.
            if (position == appHelpTitles.length - 1 || position == appHelpTitles.length - 1 + commonProblemTitles.length) {
                viewHolder.divider.setVisibility(View.GONE);
            }
            return convertView;
        }


    }

    /**增加快速入门View*/
    public void addQuickIntroHeader() {
        // Admins get a header with a separate show-all-apps row that has its own listener. Members
        // get a single quick-class row, and that same row serves as quickIntroLayout.
        Contact self = MoaApplication.getInstance2().getCurrentContact();

        PidType pidType = self.pidType;
        Boolean showQuick = getIntent().getBooleanExtra("showQuick",true);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (pidType!=null&&pidType == PidType.ADMIN) {
            headerView = inflater.inflate(R.layout.view_admin_quick_intruction_setting,null);
            quickIntroLayout = headerView.findViewById(R.id.quick_intro_layout);
            showAllAppText = (TextView)headerView.findViewById(R.id.show_all_app);
            showAllAppText.setText(R.string.quick_introduction_all_app_admin);
            showAllAppLayout = headerView.findViewById(R.id.show_all_app_layout);
            showAllAppLayout.setOnClickListener(this);
        } else {
            //默认成员各种框架
            headerView = inflater.inflate(R.layout.help_introcdution_solid_item_top,null);
            quickIntroLayout = headerView.findViewById(R.id.quick_class_layout);
            showAllAppText = (TextView)headerView.findViewById(R.id.quick_class);
            showAllAppText.setText(R.string.quick_introduction_all_app);
        }

        // The shared background and click listener apply to whichever layout was chosen above.
        quickIntroLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg2));
        quickIntroLayout.setOnClickListener(this);
        listView.addHeaderView(headerView);
        // For an admin with showQuick true, the quick-intro row is hidden after the header is
        // attached, so only the show-all-apps row stays visible.
        if (showQuick) {
            if (pidType != null && pidType == PidType.ADMIN) {
                //加载后消失
                quickIntroLayout.setVisibility(View.GONE);
            }
        }
    }

    /** 增加底部按钮*/
    public void addCommonProblemFooter() {
        // The footer's more-class row opens CommonProblemActivity through onClick.
        LayoutInflater inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.help_introcdution_solid_item_bottom,null);
        listView.addFooterView(footerView);
        moreClassLayout = footerView.findViewById(R.id.more_class_layout);
        moreClassLayout.setOnClickListener(this);
    }
}
