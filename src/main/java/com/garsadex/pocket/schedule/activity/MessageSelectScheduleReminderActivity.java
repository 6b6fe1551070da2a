/*
 * Hosts two fragments for picking a work-circle message reminder, a selection page and a history
 * page, and swaps them in one container with slide animations that depend on direction. currentTag
 * records which page is shown and drives back navigation. The listener a fragment registers is
 * added to the dispatch list on resume and removed on pause. selectMessage returns to the
 * selection page and hands the chosen message to each listed listener, and destroying the screen
 * clears the shared message cache.
 */
package com.garsadex.pocket.schedule.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garsadex.pocket.schedule.fragment.MessageReminderHistoryFragment;
import com.garsadex.pocket.schedule.fragment.MessageSelectReminderFragment;
import com.garsadex.pocket.schedule.pojo.ShareMsg;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 工作圈选择提醒
 */

public class MessageSelectScheduleReminderActivity extends BaseActivity implements
        MessageReminderHistoryFragment.Listener,
        MessageSelectReminderFragment.Host {

    /**
     * Tag of the page on screen. It starts as the selection page and is updated by every
     * switchFragment call.
     */
    private String currentTag = MessageSelectReminderFragment.fragmentTag();

    // 选择提醒
    private final String SELECT_TAG = MessageSelectReminderFragment.fragmentTag();

    // 常用提醒
    private final String HISTORY_TAG = MessageReminderHistoryFragment.fragmentTag();

    /**
     * Both fragments are created once in onContentViewAttach and reused on every switch.
     */
    private MessageSelectReminderFragment selectFragment;
    private MessageReminderHistoryFragment historyFragment;
    public Bundle extras;

    /**
     * Filled by onResume and emptied by onPause with currentListener, then iterated by
     * selectMessage.
     */
    private ArrayList<OnShareMsgSelectedListener> listeners = new ArrayList<OnShareMsgSelectedListener>(1);
    private OnShareMsgSelectedListener currentListener;


    public static interface OnShareMsgSelectedListener {
        void onShareMsgSelected(ShareMsg msg);
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_schedule_reminder_message_select_type;
    }


    @Override
    public void onContentViewAttach(android.view.View contentView) {
        super.onContentViewAttach(contentView);
        // The intent extras are kept and returned unchanged by getSendArgs.
        extras = getIntent().getExtras();
        historyFragment = new MessageReminderHistoryFragment();
        selectFragment = new MessageSelectReminderFragment();

        showSelectFragment();
    }


    private void showSelectFragment() {
        switchFragment(selectFragment, SELECT_TAG);
    }


    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        currentTag = tag;

        // Opening history slides in from the right, and going back to selection slides in from the
        // left.
        if (tag.equals(HISTORY_TAG)) {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        } else if (tag.equals(SELECT_TAG)) {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        // The transaction tag is the fragment's class name, not the SELECT_TAG or HISTORY_TAG
        // value.
        transaction.replace(R.id.fl_frag, fragment, fragment.getClass().getName());
        FragmentUtils.commit(transaction);
    }

    @Override
    public void openFragment(String tag) {
        // Tags other than the two known ones are ignored.
        if (tag.equals(HISTORY_TAG)) {
            switchFragment(historyFragment, HISTORY_TAG);
        } else if (tag.equals(SELECT_TAG)) {
            switchFragment(selectFragment, SELECT_TAG);
        }
    }

    @Override
    public void registerMsgCallback(OnShareMsgSelectedListener listener) {
        // Only stored here; it is added to the dispatch list at the next onResume.
        currentListener = listener;
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils2.hideKeyboard(this);
    }

    @Override
    public Bundle getSendArgs() {
        return extras;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, so messages reach the listener only while the activity is resumed.
        addListener(currentListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeListener(currentListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScheduleNetService.clearShareMsgCache();
    }


    public void addListener(OnShareMsgSelectedListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(OnShareMsgSelectedListener listener) {
        this.listeners.remove(listener);
    }


    /**
     * 选择工作圈消息
     */
    @Override
    public void selectMessage(ShareMsg msg) {

        //切换
        switchFragment(selectFragment, SELECT_TAG);

        for (MessageSelectScheduleReminderActivity.OnShareMsgSelectedListener listener : listeners) {
            listener.onShareMsgSelected(msg);
        }
    }

    //back 根据当前fragment判断是切回选择页还是交给选择页处理
    @Override
    public void onBackPressed() {
        // On the history page back returns to selection; on the selection page the fragment
        // handles it, and the activity does not finish on its own here.
        if (currentTag.equals(HISTORY_TAG)) {
            switchFragment(selectFragment, SELECT_TAG);
        } else if (currentTag.equals(SELECT_TAG)) {
            selectFragment.handleBack();
        }
    }
}
