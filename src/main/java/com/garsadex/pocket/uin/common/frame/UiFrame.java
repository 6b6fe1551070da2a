/*
 * Wires a page's shared layout (a keyboard-aware root plus top, content, empty, retry, bottom and
 * title containers) to a ContentCallback that supplies the page-specific parts. The constructor
 * settles the view ids, starting from defaults and applying any overrides from IdProvider, and
 * then looks the views up in rootView. Later calls such as showContent, refreshContent and the
 * visibility switchers rearrange those containers and hand events back to the callback. Form
 * values are saved and restored through FormUtils and a map of StateSaveable fields. Background
 * work runs as BackgroundTask instances that carry a group id and a task id and report each stage
 * back to the callback.
 */
package com.garsadex.pocket.uin.common.frame;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.ViewCallback;
import com.garsadex.pocket.common.annotation.FormUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.login.activity.KeyboardLayout;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用的ui框架
 */
public class UiFrame {
    /**
     * Passed only to TitleBar.create in showTitleBar, together with titleStyle.
     */
    private WindowHost titleOptions;
    private TitleBar.StatusBarHost titleStyle;
    /**
     * executeTaskInternal adds every task it starts here, and the list is only appended to;
     * cancelTasks walks it.
     */
    private List<BackgroundTask> tasks = new ArrayList<BackgroundTask>();
    private Context context;
    /**
     * Supplies the layout, texts, colors and flags, and receives every lifecycle, click, restore
     * and task event raised by this class.
     */
    private ContentCallback callback;
    /**
     * The loading, retry and retry-text methods post their view changes through this rather than
     * changing the views inline.
     */
    private RunnablePoster uiRunner;
    private ViewCallback pageController;
    private ViewProvider viewFinder;
    private View rootView;
    /**
     * Set by showContent to the inflated callback layout; null until showContent runs.
     */
    private View contentView;
    private IdProvider idProvider;
    /**
     * Stored by setClickListener and handed to the title bar in refreshContent; setting a new
     * listener later does not reach a title bar that already exists.
     */
    private View.OnClickListener clickListener;

    /**
     * bindViewIds must run first, because applyViewIds finds each view by the default id it sets.
     * findViews then looks each view up by whichever id its field finally holds, default or
     * override.
     */
    public UiFrame(
            Context context,
            View rootView,
            final IdProvider idProvider,
            @NonNull ContentCallback callback,
            @NonNull RunnablePoster uiRunner,
            @NonNull ViewCallback pageController,
            ViewProvider viewFinder,
            WindowHost titleOptions,
            TitleBar.StatusBarHost titleStyle) {
        this.context = context;
        this.rootView = rootView;
        this.idProvider = idProvider;
        this.callback = callback;
        this.uiRunner = uiRunner;
        this.pageController = pageController;
        this.viewFinder = viewFinder;
        this.titleStyle = titleStyle;
        this.titleOptions = titleOptions;

        bindViewIds();
        applyViewIds();
        findViews();
        initHooks();
    }

    private void initHooks() {
    }

    /**
     * 单击事件监听器
     *
     * @param listener
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }


    public void showContent() {
        // The list color is used when the callback reports an empty list.
        int noDataColor;
        if (callback.isListEmpty()) {
            noDataColor = context.getResources().getColor(R.color.no_data_text_for_list);
        } else {
            noDataColor = context.getResources().getColor(
                    R.color.no_data_text_for_normal);
        }
        setEmptyTextColor(noDataColor);
        setRetryTextColor(noDataColor);
        if (callback.hasKeyboardListener()) {
            setKeyboardListener(new KeyboardLayout.OnKeyboardStateListener() {

                @Override
                public void onKeyboardState(int state) {
                    // State -3 goes to onPositiveClick and -2 to onNegativeClick; any other state
                    // is ignored.
                    switch (state) {
                        case -3:
                            callback.onPositiveClick();
                            break;
                        case -2:
                            callback.onNegativeClick();
                            break;
                    }
                }
            });

        }
        int layoutRes = callback.getLayoutRes();
        // Inflating with a null parent drops the layout root's own layout_ attributes, which is
        // why explicit params are built next.
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        // A width of match_parent, a height of 0 and a weight of 1 make the content take all
        // the space left in contentLayout after its other children.
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        contentLayoutParams.weight = 1;
        addLayoutViewWithParams(contentView, contentLayoutParams);
        // Stored before onContentViewAttach, so getContentView already returns the new view inside
        // that callback.
        this.contentView = contentView;
        callback.onContentViewAttach(contentView);
    }

    /**
     * Runs in a fixed order: onShowLoading, the title bar set up and shown only when isRetryable
     * is true (hidden otherwise), onResume2, setupListeners, and finally onLoadFinished2. The
     * callback therefore sees colors and listeners already applied when loading is reported
     * finished.
     */
    public void refreshContent() {
        callback.onShowLoading();
        if (callback.isRetryable()) {
            // A new TitleBar is created on every such call, replacing the one held in titleBar.
            showTitleBar(context, clickListener);
            titleContainer.setVisibility(View.VISIBLE);
        } else {
            titleContainer.setVisibility(View.GONE);
        }
        callback.onResume2();

        setupListeners();
        callback.onLoadFinished2();
    }

    /**
     * Builds the bar into the view under titleContainerId, which may be an IdProvider override,
     * passing R.string.title_null and the callback's title arguments. It then overwrites the
     * center text with getTitleText and only afterwards calls onTitleShown.
     */
    public void showTitleBar(Context context, View.OnClickListener clickListener) {
        Object[] titleArgs = callback.getTitleArgs();
        titleBar = TitleBar.create(context, viewFinder, titleStyle, titleOptions,
                callback.isTitleEnabled(), titleContainerId, R.string.title_null, clickListener, titleArgs);
        titleBar.setCenterTextValue(callback.getTitleText());
        callback.onTitleShown();
    }


    /**
     * Called from refreshContent, so every refresh reapplies the background color and empty text
     * and replaces the empty-view and retry listeners.
     */
    public void setupListeners() {
        setBackgroundColor(callback.getBackgroundColor());
        setEmptyText(callback.getEmptyText());
        // Returning true consumes every touch on the empty view, so taps there never reach the
        // views underneath it.
        setEmptyTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRetryClicked();
            }
        });
        // Focus goes to the root layout through requestInputFocus.
        if (callback.shouldFocusInput()) {
            requestInputFocus();
        }


    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Toggles titleContainer, the same view refreshContent shows or hides;
     * setBottomContainerVisible is the method that acts on bottomContainer.
     */
    public final void setBottomVisible(boolean vis) {
        titleContainer.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    public void setKeyboardListener(KeyboardLayout.OnKeyboardStateListener listener) {
        keyboardLayout.setOnKeyboardStateChangedListener(listener);
    }

    /**
     * Colors only the root layout; setAllBackgroundColor also colors the empty and retry views.
     */
    public void setBackgroundColor(int bgColor) {
        keyboardLayout.setBackgroundColor(bgColor);
    }

    public void setAllBackgroundColor(int bgColor) {
        keyboardLayout.setBackgroundColor(bgColor);
        emptyView.setBackgroundColor(bgColor);
        retryView.setBackgroundColor(bgColor);
    }

    /**
     * Sets the background colour of the bottom container.
     */
    public void setBottomBackground(int bgColor) {
        // findViewById yields null when the layout has no view under bottomViewId, and this check
        // lets such pages call the method without a crash.
        if (bottomContainer != null) {
            bottomContainer.setBackgroundColor(bgColor);
        }
    }

    /**
     * View.post and postDelayed queue the Runnable on the root view, so it runs on the UI thread.
     */
    public void postDelayedRun(Runnable r, long delay) {
        keyboardLayout.postDelayed(r, delay);
    }

    public void postRun(Runnable r) {
        keyboardLayout.post(r);
    }

    /**
     * Without setFocusableInTouchMode(true), requestFocus on the root would fail while the device
     * is in touch mode.
     */
    public final void requestInputFocus() {
        keyboardLayout.setFocusableInTouchMode(true);
        keyboardLayout.requestFocus();
    }

    /**
     * Rereads getEmptyText on every call, so an updated empty text appears even when the call only
     * switches visibility.
     */
    public void setEmptyVisible(boolean vis) {
        emptyView.setText(callback.getEmptyText());
        emptyView.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the same four views as hideContentArea and then shows the empty text; contentContainer
     * and the retry view keep their state.
     */
    public void showEmptyState() {
        topContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentTop.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);

        setEmptyVisible(true);
    }

    public void hideContentArea() {
        topContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        contentTop.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Reverses hideContentArea only; the empty view keeps whatever visibility it had.
     */
    public void showContentArea() {
        topContainer.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        contentTop.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * With null params, the child's own FrameLayout params are reused. Missing params or params of
     * any other type are replaced by MATCH_PARENT width and WRAP_CONTENT height. Example: a child
     * still holding LinearLayout params is added full width and as tall as its content.
     */
    public final void addTopView(View child, FrameLayout.LayoutParams params) {
        if (params == null) {
            ViewGroup.LayoutParams viewParams = child.getLayoutParams();
            FrameLayout.LayoutParams contentParams;
            if (viewParams instanceof FrameLayout.LayoutParams) {
                contentParams = (FrameLayout.LayoutParams) viewParams;
            } else {
                contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            params = contentParams;
        }

        topContainer.addView(child, params);
    }

    public final void clearTopViews() {
        topContainer.removeAllViews();
    }

    public FrameLayout getTopContainer() {
        return topContainer;
    }

    /**
     * The top container stays visible only while isListLoaded is true, and
     * pageController.showError is then called with an empty string, all inside one Runnable posted
     * through uiRunner.
     */
    public final void showLoadingState() {
        uiRunner.post(new Runnable() {
            @Override
            public void run() {
                topContainer.setVisibility(callback.isListLoaded() ? View.VISIBLE : View.GONE);
                contentContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);

                pageController.showError("");
            }
        });
    }

    /**
     * Makes the same visibility switch as showLoadingState but runs synchronously on the calling
     * thread, and it ends with pageController.showMessage rather than showError.
     */
    public final void showEmptyContent() {
        topContainer.setVisibility(callback.isListLoaded() ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);

        pageController.showMessage("");
    }

    /**
     * pageController.onRefresh runs before the three containers become visible again, inside one
     * posted Runnable.
     */
    public final void showRetryState() {
        uiRunner.post(new Runnable() {
            @Override
            public void run() {
                pageController.onRefresh();

                topContainer.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    public ViewGroup getContentTop() {
        return contentTop;
    }

    /**
     * Adds to contentContainer, not to contentLayout, which is where showContent puts the inflated
     * page.
     */
    public void addContentView(View child) {
        contentContainer.addView(child);
    }

    public void addContentViewWithParams(View child, FrameLayout.LayoutParams params) {
        contentContainer.addView(child, params);
    }

    public void removeContentView(View child) {
        contentContainer.removeView(child);
    }

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    public void addLayoutView(View child) {
        contentLayout.addView(child);
    }

    /**
     * showContent uses this to add the page layout with its weighted params.
     */
    public void addLayoutViewWithParams(View child, LinearLayout.LayoutParams params) {
        contentLayout.addView(child, params);
    }

    public View getContentLayout() {
        return contentLayout;
    }

    /**
     * Applies the same default-params rule as addTopView, but adds the child to contentTop.
     */
    public void addContentTopView(View child, FrameLayout.LayoutParams params) {
        if (params == null) {
            ViewGroup.LayoutParams viewParams = child.getLayoutParams();
            FrameLayout.LayoutParams contentParams;
            if (viewParams instanceof FrameLayout.LayoutParams) {
                contentParams = (FrameLayout.LayoutParams) viewParams;
            } else {
                contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            params = contentParams;
        }

        contentTop.addView(child, params);
    }

    public void setEmptyTextColor(int color) {
        emptyView.setTextColor(color);
    }

    public void setEmptyText(String content) {
        emptyView.setText(content);
    }

    public void setEmptyTouchListener(View.OnTouchListener l) {
        emptyView.setOnTouchListener(l);
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both return false; isRetryShown follows the same
     * rule.
     */
    public final boolean isEmptyShown() {
        return emptyView.getVisibility() == View.VISIBLE;
    }

    public final void setEmptyBackgroundColor(int bgColor) {
        emptyView.setBackgroundColor(bgColor);
    }

    public void setRetryTextColor(int color) {
        retryView.setTextColor(color);
    }

    public void setRetryClickListener(View.OnClickListener l) {
        retryView.setOnClickListener(l);
    }

    public final boolean isRetryShown() {
        return retryView.getVisibility() == View.VISIBLE;
    }

    /**
     * Posted through uiRunner like the other retry setters; the enabled state of the retry view is
     * left unchanged.
     */
    public final void setRetryVisible(final boolean visible) {
        uiRunner.post(new Runnable() {
            @Override
            public void run() {
                retryView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Disabling the view means the click listener installed by setupListeners does not fire until
     * setEnabled(true) is called on it, for example through getRetryView.
     */
    public final void showRetryMessage(final int stringId) {
        uiRunner.post(new Runnable() {
            @Override
            public void run() {
                retryView.setVisibility(View.VISIBLE);
                retryView.setEnabled(false);
                retryView.setText(stringId);
            }
        });
    }

    /**
     * Works like showRetryMessage, but takes literal text instead of a string resource.
     */
    public final void showRetryText(final CharSequence text) {
        uiRunner.post(new Runnable() {
            @Override
            public void run() {
                retryView.setVisibility(View.VISIBLE);
                retryView.setEnabled(false);
                retryView.setText(text);
            }
        });
    }

    public TextView getRetryView() {
        return retryView;
    }

    public FrameLayout getBottomContainer() {
        return bottomContainer;
    }

    /**
     * Applies the same default-params rule as addTopView, but adds the child to bottomContainer.
     */
    public final void addBottomView(View child, FrameLayout.LayoutParams params) {
        if (params == null) {
            ViewGroup.LayoutParams viewParams = child.getLayoutParams();
            FrameLayout.LayoutParams contentParams;
            if (viewParams instanceof FrameLayout.LayoutParams) {
                contentParams = (FrameLayout.LayoutParams) viewParams;
            } else {
                contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            params = contentParams;
        }

        bottomContainer.addView(child, params);
    }

    /**
     * The null check covers layouts that have no view under bottomViewId.
     */
    public void setBottomContainerVisible(boolean vis) {
        if (bottomContainer != null) {
            if (vis) {
                bottomContainer.setVisibility(View.VISIBLE);
            } else {
                bottomContainer.setVisibility(View.GONE);
            }
        }

    }

    public final void removeBottomView(View child) {
        bottomContainer.removeView(child);
    }

    /** The view list pages use for their title hint: the empty-state text view. */
    public TextView getHintView() {
        return emptyView;
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    /**
     * findViews fills these layout views using the current *Id fields; each one is null if
     * rootView has no view with that id.
     */
    private KeyboardListenLinearLayout keyboardLayout;
    private FrameLayout topContainer;
    private FrameLayout contentContainer;
    private LinearLayout contentLayout;
    private FrameLayout contentTop;
    private TextView emptyView;
    private TextView retryView;
    private FrameLayout bottomContainer;
    private ViewGroup titleContainer;

    /**
     * Created by showTitleBar; getTitleBar returns null until that has run, either directly or
     * through a refreshContent with isRetryable true.
     */
    private TitleBar titleBar;

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Saves each registered field, in insertion order, under the key formPrefix@name. Example:
     * with form key "order" and field key "date", the Bundle key is "order@date". Nothing is saved
     * if putForm was never called.
     */
    private void saveForms(Bundle state) {
        if (_formFields != null) {
            String formPrefix = callback.getFormKey();
            for (Map.Entry<String, StateSaveable> e : _formFields.entrySet()) {
                String key = formPrefix + "@" + e.getKey();
                StateSaveable value = e.getValue();
                value.save(key, state);
            }
        }
    }

    /**
     * Builds keys the same way as saveForms, so the callback's form key and each field key must
     * match their values at save time for the stored state to be found.
     */
    private void restoreForms(Bundle state) {
        if (_formFields != null) {
            String formPrefix = callback.getFormKey();
            for (Map.Entry<String, StateSaveable> e : _formFields.entrySet()) {
                String key = formPrefix + "@" + e.getKey();
                StateSaveable value = e.getValue();
                value.restore(key, state);
            }
        }
    }

    /**
     * Created lazily by the first putForm; being a LinkedHashMap, it keeps save and restore in
     * registration order.
     */
    private LinkedHashMap<String, StateSaveable> _formFields;

    /**
     * A null Bundle, as on first creation, skips everything, including all three restore
     * callbacks. Otherwise FormUtils restores the form object before the StateSaveable fields,
     * with onRestoreBegin, onRestoreStart and onRestoreEnd around the two steps.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            callback.onRestoreBegin();
            Object formData = callback.getFormData();
            FormUtils.restoreInstanceState(formData, savedInstanceState);
            callback.onRestoreStart();
            restoreForms(savedInstanceState);
            callback.onRestoreEnd();
        }
    }

    /**
     * Follows the same order as restoreState but has no null check: onSaveStart, then FormUtils on
     * the form object, then the registered fields.
     */
    public void saveState(Bundle outState) {
        callback.onSaveStart();
        Object formData = callback.getFormData();
        FormUtils.saveInstanceState(formData, outState);
        saveForms(outState);

    }

    /** Marks a failed task result; runTask returns it and onTaskResult tests it with isErrorResult. */
    private static final Object ERROR_RESULT = new Object();

    /**
     * Every call returns the same shared object, so identity comparison in isErrorResult is
     * enough; null or any other object is not an error.
     */
    public Object createErrorResult() {
        return ERROR_RESULT;
    }

    public boolean isErrorResult(Object result) {
        return result == ERROR_RESULT;
    }

    /**
     * Null views are ignored. A repeated key replaces the earlier field while keeping its original
     * position in the map.
     */
    public void putForm(StateSaveable view, String key) {
        if (view != null) {
            if (_formFields == null) {
                _formFields = new LinkedHashMap<String, StateSaveable>();
            }

            _formFields.put(key, view);
        }
    }

    public void removeForm(String key) {
        if (_formFields != null) {
            _formFields.remove(key);
        }
    }

    /**
     * Trace: executeTask(2, 5, x) calls executeTaskWithFlags(true, 2, 5, x), which calls
     * executeTaskWithOptions(false, true, 2, 5, x), which builds FlagSet(false, true, true).
     */
    public final void executeTask(int groupId, int taskId, Object... args) {
        executeTaskWithFlags(true, groupId, taskId, args);
    }

    public void executeTaskWithFlags(boolean cancelable, int groupId, int taskId, Object... args) {
        executeTaskWithOptions(false, cancelable, groupId, taskId, args);
    }

    public void executeTaskWithOptions(boolean order, boolean cancelable, int groupId, int taskId, Object... args) {
        // Passes order, cancelable and a constant true to FlagSet; executeTaskInternal then reads
        // its checked, enabled and visible fields as cancelable, order and parallel.
        executeTaskInternal(groupId, taskId, new FlagSet(order, cancelable, true), args);
    }

    public void executeTaskInternal(int groupId, int taskId, FlagSet flags, Object... args) {
        // Used when flags is null: the task is cancelable, unordered, and started with plain
        // execute.
        boolean cancelable = true;
        boolean order = false;
        boolean parallel = true;
        if (flags != null) {
            cancelable = flags.checked;
            order = flags.enabled;
            parallel = flags.visible;
        }

        // Each of the three stages looks up the attached TaskRequest and forwards its group id and
        // task id to the callback. When getRequest yields no TaskRequest, the stage logs a warning
        // and skips the callback.
        BackgroundTask bgTask = new BackgroundTask<Object, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Object requestObject = getRequest();
                if (requestObject instanceof TaskRequest) {
                    TaskRequest request = (TaskRequest) requestObject;
                    callback.onTaskPreExecute(request.key.groupId, request.key.taskId);
                } else {
                    AppLogger.warn("UiFrame", "Cannot find taskId when execute onPreExecute");
                }
            }

            @Override
            protected Object doInBackground(Object... args) {
                Object requestObject = getRequest();
                Object result = null;
                if (requestObject instanceof TaskRequest) {
                    TaskRequest request = (TaskRequest) requestObject;
                    // runTask receives the args passed to execute; with no TaskRequest, the result
                    // stays null.
                    result = callback.runTask(request.key.groupId, request.key.taskId, args);
                } else {
                    AppLogger.warn("UiFrame", "Cannot find taskId when execute doInBackground");
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Object requestObject = getRequest();
                if (requestObject instanceof TaskRequest) {
                    TaskRequest request = (TaskRequest) requestObject;
                    // onTaskResult receives the result first; onTaskResultWithArgs then receives
                    // it again, together with the args array stored in the request.
                    callback.onTaskResult(request.key.groupId, request.key.taskId, result);
                    callback.onTaskResultWithArgs(request.key.groupId, request.key.taskId, result, request.args);
                } else {
                    AppLogger.warn("UiFrame", "Cannot find taskId when execute onPostExecute");
                }
            }
        };

        bgTask.setCancelable(cancelable);
        // Added before execution, so cancelTasks can reach the task even before it starts.
        tasks.add(bgTask);
        TaskKey taskKey = new TaskKey(groupId, taskId);
        // Attached before any execute call, so onPreExecute can already find the group id and task
        // id.
        bgTask.setTaskRequest(new TaskRequest(taskKey, args));

        // Ordering wins over the other flags: an ordered task always goes to SERIAL_EXECUTOR.
        // Otherwise parallel selects plain execute, and false selects DEFAULT_EXECUTOR.
        if (order) {
            bgTask.executeOnExecutor(BackgroundTask.SERIAL_EXECUTOR, args);
        } else if (parallel) {
            bgTask.execute(args);
        } else {
            bgTask.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR, args);
        }
    }

    /**
     * Calls cancel(true) on every task this frame ever started, including finished ones.
     */
    public void cancelTasks() {
        if (tasks != null && tasks.size() > 0) {
            for (BackgroundTask task : tasks) {
                task.cancel(true);
            }
        }
    }

    /**
     * Pairs a TaskKey with the args array given to executeTaskInternal, so onPostExecute can pass
     * both to the callback.
     */
    private class TaskRequest {
        TaskKey key;

        Object[] args;

        public TaskRequest(TaskKey key, Object[] args) {
            this.key = key;
            this.args = args;
        }
    }

    /**
     * Holds the caller's group id and task id; the callback receives them as tag and taskId.
     */
    private class TaskKey {
        public TaskKey(int groupId, int taskId) {
            this.groupId = groupId;
            this.taskId = taskId;
        }

        public int groupId;
        public int taskId;
    }

    /**
     * The page-specific side of the frame. It supplies the layout, title, texts, colors and form
     * objects, and answers the flags that choose branches here. It receives click, restore, save,
     * refresh and task-stage events; runTask is the only one called from a task's doInBackground.
     */
    public interface ContentCallback {
        Object[] getTitleArgs();

        boolean hasKeyboardListener();

        boolean shouldFocusInput();

        Object getFormData();

        void onPositiveClick();

        void onNegativeClick();

        String getFormKey();

        void onRestoreEnd();

        void onRestoreStart();

        void onRestoreBegin();

        void onSaveStart();

        String getTitleText();

        String getEmptyText();

        int getBackgroundColor();

        int getLayoutRes();

        boolean isTitleEnabled();

        boolean isListEmpty();

        void onShowLoading();

        void onRetryClicked();

        void onTitleShown();

        void onResume2();

        void onLoadFinished2();

        void onContentViewAttach(View contentView);

        Object runTask(int tag, int taskId, Object... params);

        boolean isListLoaded();

        void onTaskPreExecute(int tag, int taskId);

        void onTaskResult(int tag, int taskId, Object result);

        void onTaskResultWithArgs(int tag, int taskId, Object result, Object... params);

        boolean isRetryable();

        boolean isCustomContentEnabled();

        boolean isSpecialModeEnabled();
    }

    /**
     * Each *Id field starts as the layout's R.id value set by bindViewIds and may be replaced by
     * applyViewIds; findViews and showTitleBar use the current value.
     */
    private int rootViewId;

    private int topViewId;

    private int contentViewId;

    private int contentLayoutId;

    private int contentTopId;

    private int emptyViewId;

    private int retryViewId;

    private int bottomViewId;

    private int titleContainerId;

    private void bindViewIds() {
        rootViewId = R.id.ll_base_activity_root;
        topViewId = R.id.fl_top;
        contentViewId = R.id.fl_content;
        contentLayoutId = R.id.ll_content;
        contentTopId = R.id.fl_content_top;
        emptyViewId = R.id.tv_empty_view;
        retryViewId = R.id.tv_touch_to_retry;
        bottomViewId = R.id.fl_bottom;
        titleContainerId = R.id.title_container;
    }

    private void findViews() {
        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(rootViewId);
        topContainer = (FrameLayout) rootView.findViewById(topViewId);
        contentContainer = (FrameLayout) rootView.findViewById(contentViewId);
        contentLayout = (LinearLayout) rootView.findViewById(contentLayoutId);
        contentTop = (FrameLayout) rootView.findViewById(contentTopId);
        emptyView = (TextView) rootView.findViewById(emptyViewId);
        retryView = (TextView) rootView.findViewById(retryViewId);
        bottomContainer = (FrameLayout) rootView.findViewById(bottomViewId);
        titleContainer = (ViewGroup) rootView.findViewById(titleContainerId);
    }

    /**
     * For each override that is not null, the view currently under the default id gets the new id,
     * and the field records it. Example: if rootId returns 42, the view found under
     * R.id.ll_base_activity_root now has id 42, and findViews looks up 42. A null provider keeps
     * every default.
     */
    private void applyViewIds() {
        if (idProvider != null) {
            Integer rootId = idProvider.rootId();
            if (rootId != null) {
                viewFinder.getView2(rootViewId).setId(rootId);
                rootViewId = rootId;
            }

            Integer topId = idProvider.topId();
            if (topId != null) {
                viewFinder.getView2(topViewId).setId(topId);
                topViewId = topId;
            }

            Integer contentId = idProvider.contentId();
            if (contentId != null) {
                viewFinder.getView2(contentViewId).setId(contentId);
                contentViewId = contentId;
            }

            Integer contentLayoutId = idProvider.contentLayoutId();
            if (contentLayoutId != null) {
                viewFinder.getView2(this.contentLayoutId).setId(contentLayoutId);
                this.contentLayoutId = contentLayoutId;
            }

            Integer contentTopId = idProvider.contentTopId();
            if (contentTopId != null) {
                viewFinder.getView2(this.contentTopId).setId(contentTopId);
                this.contentTopId = contentTopId;
            }

            Integer emptyId = idProvider.emptyId();
            if (emptyId != null) {
                viewFinder.getView2(emptyViewId).setId(emptyId);
                emptyViewId = emptyId;
            }

            Integer retryId = idProvider.retryId();
            if (retryId != null) {
                viewFinder.getView2(retryViewId).setId(retryId);
                retryViewId = retryId;
            }

            Integer bottomId = idProvider.bottomId();
            if (bottomId != null) {
                viewFinder.getView2(bottomViewId).setId(bottomId);
                bottomViewId = bottomId;
            }

            Integer titleId = idProvider.titleId();
            if (titleId != null) {
                viewFinder.getView2(titleContainerId).setId(titleId);
                titleContainerId = titleId;
            }
        }
    }

    /**
     * Created lazily once; the second null check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static class Singleton {

        private Singleton() {
        }

        private static Singleton instance;

        public static Singleton getInstance() {
            if (instance == null) {
                synchronized (Singleton.class) {
                    if (instance == null) {
                        instance = new Singleton();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Every UiFrame returns the same process-wide Singleton.
     */
    public Singleton getInstance() {
        return Singleton.getInstance();
    }

    /**
     * True only for that exact Singleton object, by identity; null or any other object gives
     * false.
     */
    public boolean isInstance(Object object) {
        return object == Singleton.getInstance();
    }
}
