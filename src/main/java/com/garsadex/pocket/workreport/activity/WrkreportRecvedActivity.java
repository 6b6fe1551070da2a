/*
 * Shows the work reports a user has received, split over three tabs (all, uncommented, commented),
 * with one fragment swapped into a frame per tab. onResume2 builds the tab bar and a fragments
 * array whose order matches the tabs. onLoadFinished2 selects the first tab and dispatches action
 * 101. runTask ignores its arguments and resets an unread count in the message cache. Tapping the
 * title centre reloads the list of the fragment last shown. The right title button opens the
 * subscription view for the pid taken from the intent.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.SubscribeHelper;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TabBar;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.workreport.fragment.WrkreportCommentedFragment;
import com.garsadex.pocket.workreport.fragment.WrkreportRecvedAllFragment;
import com.garsadex.pocket.workreport.fragment.WrkreportRecvedBaseFragment;
import com.garsadex.pocket.workreport.fragment.WrkreportUncommentedFragment;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;

public class WrkreportRecvedActivity extends BaseActivity implements TabBar.TabSelectListener {
  /**
   * Read from the "extra_pid" extra, 0 when absent, and passed on by onRightButtonClick.
   */
  private long pid;
  private TabBar tabBar;
  private WrkreportRecvedBaseFragment[] fragments;
  /**
   * Assigned only inside showFragment, so it holds the fragment of the most recently selected tab.
   */
  private WrkreportRecvedBaseFragment currentFragment;
  private String[] tabTitles;

  @Override
  protected Intent parseIntentExtras(Intent intent) {
    super.parseIntentExtras(intent);
    pid = intent.getLongExtra("extra_pid", 0L);
    return intent;
  }

  @Override
  protected String getLoggingTag() {
    return "WrkreportRecvedActivity";
  }

  @Override
  public int getLayoutRes() {
    return R.layout.activity_wrkreport_recved;
  }

  @Override
  public void onResume2() {
    super.onResume2();
    // Inflated without attaching to the parent; addViewOnFrame below adds it.
    tabBar =
        (TabBar) getLayoutInflater().inflate(R.layout.view_tab_bar, getContentLayout(), false);
    tabBar.addTab(getString(R.string.all_of));
    tabBar.addTab(getString(R.string.uncommented));
    tabBar.addTab(getString(R.string.commented));
    tabBar.setOnTabSelectChangedListener(this);
    addViewOnFrame(tabBar, (FrameLayout.LayoutParams) null);
    // Built in the same order as the tabs above, so a tab position indexes both this array and
    // tabTitles.
    fragments = new WrkreportRecvedBaseFragment[] {new WrkreportRecvedAllFragment(),// 继承自WrkreportRecvedBaseFragment
        new WrkreportUncommentedFragment(), new WrkreportCommentedFragment()};
    // These strings become the fragment tags in showFragment, not visible titles.
    tabTitles =
        new String[] {"WrkreportRecvedAllFragment", "WrkreportUncommentedFragment",
            "WrkreportCommentedFragment",};
  }

  @Override
  public void onLoadFinished2() {
    super.onLoadFinished2();
    // Start on position 0, the all-reports tab.
    tabBar.setSelectedTab(0);
    dispatchAction(101, 0, new Object[0]);
    // Makes the title centre clickable, which enables the refresh branch in onClick.
    titleBar.setCenterClickable(true);
  }

  @Override
  public void onTabSelected(int position, boolean selected) {
    // Deselection events for the tab being left are ignored; only the newly selected tab causes a
    // swap.
    if (selected) {
      showFragment(position);
    }
  }

  private void showFragment(int index) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // replace removes whatever fragment occupies the container, so only one tab's fragment is
    // attached at a time.
    ft.replace(R.id.fl_frag_of_wrkreport_recved, currentFragment = fragments[index],
        tabTitles[index]);

    FragmentUtils.commit(ft);
  }

  @Override
  public Object[] getTitleArgs() {
    // Left side gets a back image button, then the marker, then an image button with the
    // person-chat icon.
    return new Object[] {ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
        ImageButton.class, R.drawable.im_person_chat};
  }

  @Override
  public String getTitleText() {
    return getString(R.string.title_wrkreport_recved);
  }

  @Override
  protected void onRightButtonClick() {
    new SubscribeHelper().openSubscribeByContact(this, pid);
  }

  @Override
  public Object runTask(int what, int arg2, Object... args) {
    try {
      // Sets the unread count of a fixed USER entry to 0; the what, arg2 and args parameters play
      // no part.
      new MessageCacheDaoImpl().updateUnReadCount(2297990L, ImListVO.ImType.USER, 0);
      return null;
    } catch (SQLException e) {
      AppLogger.error("exception", e);
      return null;
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The title centre refreshes the current list and stops there; all other clicks go to the base
    // class.
    if (id == R.id.view_title_center) {
      currentFragment.refreshList();
      return;
    }
    super.onClick(v);
  }

}
