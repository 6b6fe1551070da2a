/*
 * Shows a paged list of contacts for one attendance category chosen by action_type (0 not signed
 * in, 1 early leave, 2 absent, 3 normal), and opens a contact's detail on tap. Person ids come
 * either from the intent as list_pids or, when that list is empty or missing, from a sign result
 * loaded with the date, serverid and wa_type extras. The ids are split into groups held in
 * pidGroups. Each newPageResult call turns one group into a page of Contact items, and groupIndex
 * counts the groups loaded so far. createItemView renders each contact, showing deleted or missing
 * contacts as an untitled placeholder.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.data.ContactGroupUtils;
import com.garsadex.pocket.workattendance.pojo.PersonNotSignDetail;
import com.garsadex.pocket.workattendance.pojo.WaSignResult;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 考勤 未签到/早退/缺勤/正常 人员列表 界面
 */
public class AttendanceAnalysisPersonListActivity extends BaseListTemplateNetActivity<Contact> {

    /** 标题中显示的人数 */
    public int personNumber;

    /** 0 --未签到  1--早退 2--缺勤 3--正常 */
    public int actionType = 0;

    /** 当前加载到的分组序号，每组 30 人 */
    public int groupIndex = 0;

    /**
     * Day of the sign result to load, or -1 when the extra is absent; it is read only on the path
     * where no ids came in the intent.
     */
    private long date;

    /**
     * Passed with date and waType to AttendanceDataLoader.loadSignResult; -1 when the extra is
     * absent.
     */
    private long serverId;

    private int waType;


    /**
     * Ids of the people to list, either read from the intent or replaced by buildPage from the
     * loaded sign result; while non-empty, newPageResult skips fetching the sign result.
     */
    public List<Long> pids ;

    /**
     * pids split by ContactGroupUtils with a group size of 30; it stays null until
     * parseIntentExtras or buildPage assigns it, and loadGroupPage must not run before then.
     */
    private List<List<Long>> pidGroups;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Reads from getIntent() rather than the intent parameter; the unchecked cast expects a
        // serializable list of Long, as AttendanceAnalysisTwoActivity sends with an
        // ArrayList<Long>.
        pids = (List<Long>) getIntent().getSerializableExtra("list_pids");

        // A missing extra leaves -1, which buildTitle then shows as "(-1)".
        personNumber= getIntent().getIntExtra("person_number", -1);
        actionType = getIntent().getIntExtra("action_type", -1);
        if (CollectionUtils.isNotEmpty(pids)) {
            // Groups are built here only for ids passed in; otherwise buildPage builds them after
            // the sign result loads.
            pidGroups = ContactGroupUtils.splitIntoGroups(pids, 30);
        }

        date = getIntent().getLongExtra("date", -1);
        waType = getIntent().getIntExtra("wa_type", -1);
        serverId = getIntent().getLongExtra("serverid", -1);
        return super.parseIntentExtras(intent);
    }

    @Override
    public String getTitleText() {
        return buildTitle();
    }


    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }


    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // A recycled row brings its holder in the view tag; a new row inflates view_pw_report_item
        // and stores its holder as the tag, so later calls skip the findViewById lookups.
        ContactItemHolder holder ;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_pw_report_item, parent, false);
            holder = new ContactItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactItemHolder) convertView.getTag();
        }

        Contact contact = getItem2(position);

        if(contact != null){
            // Deleted contacts keep their row but show the same placeholder as a null contact: the
            // untitled text, an empty detail line and the default avatar with rounded corners.
            if(contact.isDelete == IsDelete.YES){
                holder.nameView.setText(getString(R.string.no_title));
                holder.detailView.setText("");
                Bitmap bmp = BitmapUtils.decodeResource(getResources(),
                        R.drawable.ic_user_default);
                bmp = BitmapUtils.getRoundedCornerBitmap(bmp);
                holder.avatarView.setImageBitmap(bmp);
            }else{
                holder.nameView.setText(contact.name);
                String department = contact.department;
                String p = contact.post;
                // Null or empty department and post become empty strings, so the detail line never
                // shows "null"; with both empty it is a single space.
                department = TextUtils.isEmpty(department) ? "" : department;
                p = TextUtils.isEmpty(p) ? "" : p;
                String detail = department + " " + p;
                holder.detailView.setText(detail);

                // The thumb label is wrapped in a small-contact PictureInfo and serialised to JSON
                // with Gson. That JSON string then becomes the label of the PictureInfo handed to
                // imageCache, together with the contact's name.
                PictureInfo pi = PictureInfo.newContactSmall(contact.getThumbLabel());
                String memInfo = new Gson().toJson(pi);
                imageCache.displayImage(PictureInfo.newContactSmall(memInfo), contact.name, holder.avatarView);

                // Only this branch sets the arrow's visibility.
                holder.arrowView.setVisibility(View.GONE);
            }
        }else{
            holder.nameView.setText(getString(R.string.no_title));
            holder.detailView.setText("");
            Bitmap bmp = BitmapUtils.decodeResource(getResources(), R.drawable.ic_user_default);
            bmp = BitmapUtils.getRoundedCornerBitmap(bmp);
            holder.avatarView.setImageBitmap(bmp);
        }
        // The divider is hidden under the last row only; with 5 items, position 4 has no line.
        // Setting it visible on every other row also resets recycled rows.
        if (position == getCount2() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        holder.prefectView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    protected Object getItemKey(@NonNull Contact unit) {
        // The key comes from groupIndex, not from the contact.
        return getGroupIndex(unit);
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }


    /**
     * 重写onResume2方法
     */
    @Override
    public void onResume2() {
        super.onResume2();
    }

    private class ContactItemHolder {
        public ImageView lineView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView detailView;
        public TextView prefectView;
        public ImageView arrowView;

        public ContactItemHolder(View convertView) {

            avatarView = (ImageView) convertView
                    .findViewById(R.id.contact_item_head);
            nameView = (TextView) convertView.findViewById(R.id.item_name);
            detailView = (TextView) convertView
                    .findViewById(R.id.item_detail);
            prefectView = (TextView) convertView
                    .findViewById(R.id.normal_prefect);
            arrowView = (ImageView) convertView
                    .findViewById(R.id.contact_item_arrow);
            lineView = (ImageView) convertView.findViewById(R.id.img_line);


        }
    }



    /**
     * Ignores its argument and returns groupIndex boxed as an Integer, the type loadGroupPage
     * expects for a non-null page key. Because loadGroupPage increments groupIndex after each
     * group, a value read after a page arrives is the index of the next group.
     */
    protected Object getGroupIndex(@NonNull Contact contact) {
        Object res = null;
        res = groupIndex;
        return res;
    }

    @Override
    protected String getLoggingTag() {
        return null;
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                               long id) {
        // The item is looked up one position before the clicked one. When nothing is found, the
        // click does nothing, and a deleted contact opens the detail screen with -1 as its id.
        Contact c = (Contact) getItem2(position - 1);
        if(c!= null){
            if(c.isDelete == IsDelete.YES){
                RosterNavigator.openPersonDetail(this, -1L);
            }else{
                RosterNavigator.openPersonDetail(this, c.serverId);
            }
        }

    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }


    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    @Override
    protected TaskResult newPageResult(Object pageKey) {
        // Either serves the next id group directly or, when no ids are known yet, loads the sign
        // result and derives the ids first. Once buildPage fills pids, later calls take the direct
        // path. If the result yields no ids, pids stays empty and the next call loads the sign
        // result again.
        Callback.CallbackInfo<WaSignResult> info;
        TaskResult resultPage;
        // 已带入人员id，直接分组加载
        if (CollectionUtils.isNotEmpty(pids)) {
            resultPage = loadGroupPage(pageKey);
        } else {
            // 否则先加载考勤结果，再从中取出人员id
            info = AttendanceDataLoader.loadSignResult(date, serverId, waType);
            // A load error gives an error page whatever pageKey was.
            if (info.error) {
                resultPage = createErrorPage();
            } else {
                resultPage = buildPage(pageKey, info);
            }
        }
        return resultPage;
    }

    @NonNull
    private TaskResult buildPage(Object pageKey, Callback.CallbackInfo<WaSignResult> info) {
        WaSignResult result = info.data;
        TaskResult resultPage;
        if (result != null) {
            // pids is replaced only when a result exists. Its source depends on actionType, and
            // for any other value it stays this empty list.
            pids = new ArrayList<Long>();

            // 未签到 或者 早退
            if(actionType == 0 || actionType == 1){
                if (CollectionUtils.isNotEmpty(result.notSignDetails)) {
                    for (PersonNotSignDetail notSignDetail : result.notSignDetails) {
                        // For types 0 and 1, each detail's time field is taken as the person id.
                        pids.add(notSignDetail.time);
                    }
                }
            }else if(actionType == 2){
                if (CollectionUtils.isNotEmpty(result.unsignedIds)) {
                    // Types 2 and 3 assign the result's own list rather than copying it; a null or
                    // empty list leaves pids as the fresh empty list.
                    pids = result.unsignedIds;
                }
            }else if(actionType == 3){
                if (CollectionUtils.isNotEmpty(result.signedIds)) {
                    pids = result.signedIds;
                }
            }


            pidGroups = ContactGroupUtils.splitIntoGroups(pids, 30);
            // An empty group list gives the no-data page without calling loadGroupPage.
            resultPage = CollectionUtils.isNotEmpty(pidGroups) ? loadGroupPage(pageKey) : createNoDataPage();
        } else {
            resultPage = createNoDataPage();
        }
        return resultPage;
    }

    @NonNull
    private TaskResult createErrorPage() {
        // An error page carries error true, the errorCode of a freshly created CallbackInfo and an
        // empty list.
        Callback.CallbackInfo<Contact> pageInfo  = new Callback.CallbackInfo<Contact>();
        pageInfo.error = true;
        pageInfo.dataList = new ArrayList<Contact>();
        return new TaskResult(pageInfo.error, pageInfo.errorCode, pageInfo.dataList);
    }


    @NonNull
    private TaskResult loadGroupPage(Object pageKey) {
        TaskResult resultPage;
        Callback.CallbackInfo<Contact> pageInfo = new Callback.CallbackInfo<Contact>();
        // Pages end once groupIndex passes the last group. With 3 groups, indexes 0 to 2 load, and
        // the fourth call, with groupIndex at 3, gets the no-data page.
        int groupSize = pidGroups.size();
        if (groupIndex > groupSize - 1) {
            resultPage = createNoDataPage();
        } else {
            // The group fetched is picked by pageKey, with null meaning the first group. Any other
            // pageKey must be an Integer within pidGroups, or the cast or get throws.
            int index = pageKey == null ? 0 : ((Integer) pageKey).intValue();
            List<Long> pidGroup = pidGroups.get(index);
            // The set removes duplicate ids for the contact load, and toContactList also receives
            // the ordered group.
            Set<Long> cids = new HashSet<Long>(pidGroup);
            ContactService.loadContacts(cids);
            pageInfo.dataList = ContactGroupUtils.toContactList(pidGroup, cids);
            // groupIndex advances once per loaded group, which is what the end test above counts.
            groupIndex++;
            resultPage = new TaskResult(pageInfo.error, pageInfo.errorCode, pageInfo.dataList);
        }
        return resultPage;
    }

    @NonNull
    private TaskResult createNoDataPage() {
        TaskResult resultPage;
        Callback.CallbackInfo<Contact> pageInfo = new Callback.CallbackInfo<Contact>();
        pageInfo.error = false;
        // A null data list with no error is how "no data" is reported, as opposed to createErrorPage,
        // which reports an error with an empty list.
        pageInfo.dataList = null;
        resultPage = new TaskResult(pageInfo.error, pageInfo.errorCode, pageInfo.dataList);
        return resultPage;
    }


    @Override
    protected String getEmptyListText() {
        return getString(R.string.no_data);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        getListView().setSelector(R.color.transparent);
    }

    /**
     * Maps actionType to its title and appends the count in ASCII brackets. Type 2 with
     * personNumber 12 gives the absenteeism title followed by "(12)"; an unknown type gives only
     * "(12)".
     */
    private String buildTitle() {
        String title = "";
        switch (actionType) {
            case 0:
                title = getString(R.string.sign_unsign);
                break;
            case 1:
                title =  getString(R.string.sign_early);
                break;
            case 2 :
                title = getString(R.string.planwork_absenteeism_title);
                break;
            case 3 :
                title = getString(R.string.normal_wrk);
                break;
            default:
                break;
        }
        return title + "(" + personNumber + ")";
    }


}
