/*
 * A support Fragment that shows its content inside a UiFrame built over R.layout.activity_base,
 * and serves as that frame's ContentCallback with default answers for subclasses to override.
 * onCreateView inflates the layout once, builds the frame with the host BaseActivity filling four
 * of its slots, then shows and refreshes the content. onResume2, a ContentCallback hook, runs
 * initContent, initViews and initData in that order. loadData is called from onViewCreated when
 * the first onCreateView had no saved state, and otherwise from onViewStateRestored after the
 * frame has restored its own state.
 */
package com.garsadex.pocket.uin.common.fragment.activitylike;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.frame.FrameViewIds;
import com.garsadex.pocket.uin.common.frame.UiFrame;
import com.garsadex.procuratorate.R;

/**
 * fragment基类
 * <p/>
 * 备注： android.support.v4.app.Fragment
 */
public abstract class BaseFragment
        extends Fragment
        implements View.OnClickListener, LogicListener, UiFrame.ContentCallback {

    /**
     * restored records whether the first onCreateView received saved state, and decides which
     * callback calls loadData.
     */
    private boolean restored, detached, viewCreated;

    /**
     * Null until onCreateView builds it, which is why onDestroy and onSaveInstanceState check for
     * null.
     */
    private UiFrame frame;

    /**
     * Kept for the life of the instance, so the layout is inflated and the frame is built only on
     * the first onCreateView.
     */
    private View rootView;

    private Bundle savedArguments = new Bundle();

    private BaseActivity activity;

    public UiFrame getFrame() {
        return frame;
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * The field initializers have already run, so savedArguments is not null here, and even a
     * fragment created with no arguments gets an arguments Bundle.
     */
    public BaseFragment() {
        setArguments(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host is not a BaseActivity. This field must be set
        // before onCreateView, which passes it to the frame.
        this.activity = (BaseActivity) activity;
        detached = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
        // The host is told the fragment is gone, e.g. to restore its own title.
        if (activity instanceof BaseFragmentListener) {
            ((BaseFragmentListener) activity).onFragmentDismissed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // frame is created only in onCreateView, so a fragment destroyed before its view was ever
        // created has no tasks to cancel.
        if (frame != null)
            frame.cancelTasks();
        super.onDestroy();
    }

    @Override
    public void setArguments(Bundle args) {
        // A null argument becomes an empty Bundle, so the saved-arguments entry is present
        // whatever the caller passes.
        if (args == null)
            args = new Bundle();
        // The same savedArguments instance is stored on every call, so replacing the arguments
        // keeps it under this key.
        args.putBundle("BaseFragment_saved_arguments", savedArguments);
        super.setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the view already exists, the stored view is returned without rebuilding the frame or
        // touching restored.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_base, container, false);
            // ViewIdProvider tells the frame which ids its regions use in this layout, and
            // ViewFinder looks those ids up only under rootView.
            frame = new UiFrame(getContext(), rootView, new ViewIdProvider(), this, activity, activity, new ViewFinder(rootView), activity, activity);
            frame.setClickListener(this);
            // restored is set only here, so it reflects the state passed to the first onCreateView
            // of this instance.
            if (savedInstanceState != null) {
                restored = true;
            }
            viewCreated = true;
            frame.showContent();
            frame.refreshContent();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh fragment loads now; a restored one waits for onViewStateRestored so that the
        // frame's state comes back first.
        if (!restored) {
            loadData();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // frame is not null here because onCreateView always builds it before this callback; for a
        // fresh fragment restoreState receives null.
        frame.restoreState(savedInstanceState);
        if (restored) {
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This can run for a fragment whose view was never created, so the frame may still be
        // null.
        if (frame != null)
            frame.saveState(outState);
    }

    @Override
    public void onClick(View v) {
        // Only the two title-bar ids are handled; the frame sends clicks here through
        // setClickListener, and any other id is ignored.
        switch (v.getId()) {
            case R.id.view_title_left:
                onTitleLeftClick();
                break;
            case R.id.view_title_right:
                onTitleRightClick();
                break;
        }
    }

    public void onTitleLeftClick() {

    }

    public void onTitleRightClick() {

    }

    /**
     * Works only after onCreateView has built the frame; before that, frame is null and this
     * throws NullPointerException.
     */
    public View getContentView() {
        return frame.getContentView();
    }

    /**
     * This and the defaults that follow describe a fragment with no list, an enabled title and no
     * retry, custom content or special mode.
     */
    @Override
    public boolean isListLoaded() {
        return false;
    }

    @Override
    public boolean isListEmpty() {
        return false;
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.no_data);
    }

    @Override
    public void onShowLoading() {

    }

    @Override
    public void onRetryClicked() {

    }

    @Override
    public void onTitleShown() {

    }

    @Override
    public Object[] getTitleArgs() {
        return null;
    }

    @Override
    public boolean isTitleEnabled() {
        return true;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public boolean isCustomContentEnabled() {
        return false;
    }

    @Override
    public boolean isSpecialModeEnabled() {
        return false;
    }

    @Override
    public void onSaveStart() {

    }

    @Override
    public boolean hasKeyboardListener() {
        return false;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public void onResume2() {
        // Runs after the frame has built the title bar, which initContent may already use.
        initContent();
        initViews(getContentView());
        initData();
    }

    /** Finds the content's views in the inflated layout; runs after initContent. */
    protected void initViews(View rootView) {
    }

    /** Fills the views initViews found; runs right after it. */
    protected void initData() {
    }

    @Override
    public boolean shouldFocusInput() {
        return false;
    }

    @Override
    public void onRestoreStart() {

    }

    @Override
    public void onLoadFinished2() {

    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onContentViewAttach(View contentView) {
    }

    /** Sets up the content views; getContentView() already returns the inflated layout here. */
    public void initContent() {
    }

    @Override
    public int getLayoutRes() {
        // BaseListFragment makes getLayoutRes final, so its subclasses never reach getLayoutId.
        return getLayoutId();
    }

    /** The content layout; a fragment gives it here or overrides getLayoutRes() directly. */
    public int getLayoutId() {
        throw new IllegalStateException(getClass().getName() + " gives no content layout");
    }

    @Override
    public void onTaskPreExecute(int groupId, int childId) {

    }

    @Override
    public Object runTask(int groupId, int childId, Object... args) {
        return null;
    }

    @Override
    public void onTaskResult(int groupId, int childId, Object result) {

    }

    @Override
    public void onTaskResultWithArgs(int groupId, int childId, Object result, Object... args) {

    }

    @Override
    public void onPositiveClick() {

    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onRestoreBegin() {

    }

    @Override
    public void onRestoreEnd() {

    }

    @Override
    public String getFormKey() {
        // By default the key is the class name, so two instances of one fragment class share it
        // unless getFragmentTag is overridden.
        return getFragmentTag();
    }

    /** The tag naming this fragment; its saved form state is kept under it. */
    public String getFragmentTag() {
        return getClass().getName();
    }

    @Override
    public Object getFormData() {
        // The fragment itself is handed out as the form data object.
        return this;
    }

    /**
     * Called once per view setup, from onViewCreated or from onViewStateRestored depending on
     * restored; it does nothing unless overridden.
     */
    public void loadData() {

    };

    private class ViewFinder implements ViewProvider {
        private View view;

        public ViewFinder(View view) {
            this.view = view;
        }

        @Override
        public View getView2(int id) {
            // Looks only inside the fragment's inflated layout, never in the activity's view tree.
            return view.findViewById(id);
        }
    }

    /**
     * Gives the frame the ids of its regions inside R.layout.activity_base; ViewFinder then
     * resolves them under rootView.
     */
    private class ViewIdProvider implements FrameViewIds {

        @Override
        public Integer getRootId() {
            return R.id.root_id_for_fragment;
        }

        @Override
        public Integer getTitleContainerId() {
            return R.id.title_container_id_for_fragment;
        }

        @Override
        public Integer getTopId() {
            return R.id.top_id_for_fragment;
        }

        @Override
        public Integer getFrameContentId() {
            return R.id.frame_content_id_for_fragment;
        }

        @Override
        public Integer getLinearContentId() {
            return R.id.linear_content_id_for_fragment;
        }

        @Override
        public Integer getContentTopId() {
            return R.id.content_top_id_for_fragment;
        }

        @Override
        public Integer getEmptyViewId() {
            return R.id.empty_view_id_for_fragment;
        }

        @Override
        public Integer getRetryViewId() {
            return R.id.retry_view_id_for_fragment;
        }

        @Override
        public Integer getBottomId() {
            return R.id.bottom_id_for_fragment;
        }
    }

    /** Implemented by a host activity that wants to know when the fragment goes away. */
    public interface BaseFragmentListener {
        void onFragmentDismissed();
    }

    /** Marks the fragments that refresh their content by pulling (see BaseRefreshFragment). */
    public interface RefreshCallback {
    }
}
