/*
 * Lists apps grouped by class, with a checkbox per app that opens or closes it on the server.
 * onCreate builds the adapter and a group of list logics that share one AppListHolder; the
 * analysis logic doubles as the notifier used for red-dot icons. Each onResume starts the logics
 * and fetches the full app list on a worker thread, then, on the UI thread, dispatches it to the
 * logics and shows it; the group logic can also push a list through onApps. Ticking a checkbox
 * calls openApp directly, and unticking calls closeApp after a confirmation dialog. A failure
 * re-renders the list so the checkbox returns to the stored state.
 */
package com.garsadex.pocket.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.app.common.AppResources;
import com.garsadex.pocket.app.dao.AppDaoImpl;
import com.garsadex.pocket.app.notifier.AppNotifier;
import com.garsadex.pocket.app.data.AppCenterCodec;
import com.garsadex.pocket.app.item.AppItem;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.pojo.BuiltInAppInfo;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.logics.app.AnalysisAppLogic;
import com.garsadex.pocket.logics.app.AppListGroupLogic;
import com.garsadex.pocket.logics.app.AppListHolder;
import com.garsadex.pocket.logics.app.WorkTrackAppLogic;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.FieldDialogBuilder;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 应用管理 */
public class AppManagerActivity extends BaseImageCacheActivity implements AppListGroupLogic.AppsCallback {
    public static final String TAG = AppManagerActivity.class.getSimpleName();
    /**
     * Kept so closeApp's callback can dismiss the confirmation dialog that started it.
     */
    private FieldDialogBuilder dialog;
    private ListView listView;
    private AppListAdapter adapter;

    /**
     * Set by closeApp's callback on success. The dialog's dismiss listener reads it to decide
     * whether to redraw the list and undo the unticked checkbox.
     */
    private boolean closeSucceeded = false;
    /**
     * The analysis logic, held as a notifier. bindBuiltInIcon checks whether it is enabled to pick
     * the red-dot icon variant.
     */
    private AppNotifier appFilter;
    private AppListGroupLogic listLogic;
    private AppDaoImpl appDao = AppDaoImpl.INSTANCE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        setupTitleBar();
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);

        // Cached icons are stored as PNG, which keeps transparency.
        getImageCache().setCompressFormat(Bitmap.CompressFormat.PNG);

        List<com.garsadex.pocket.logics.app.AppListLogic> logicList = new ArrayList<com.garsadex.pocket.logics.app.AppListLogic>();
        AppListHolder holder = AppListHolder.create();
        // Both logics and the group receive the same holder instance, so they share one list
        // holder.
        AnalysisAppLogic analysisLogic = new AnalysisAppLogic(this, this, holder).chainAnalysis();
        appFilter = analysisLogic;
        logicList.add(analysisLogic);
        logicList.add(new WorkTrackAppLogic(this, this, holder).chainWorkTrack());

        // setCallback(this) makes the group logic deliver its result through onApps.
        listLogic = new AppListGroupLogic(this, this, logicList, holder).chainGroup().setCallback(this);

        // The adapter gets the same analysis logic as its filter.
        adapter.setFilter(appFilter);
    }

    /**
     * Sets up the title bar; the back button finishes the activity.
     */
    private void setupTitleBar() {
        TitleBar.create(this, this, this, this, R.string.app_manage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logics are started before each reload, so every return to this screen fetches the
        // list from the server again.
        listLogic.startAll();
        loadApps();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadApps() {
        // The fetch runs off the UI thread. The callback's thread is not assumed, so list changes
        // are posted with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                showError("");
                AppCenterService.getAllAppLine(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {
                        // Results that arrive for a finishing or destroyed activity are dropped.
                        if (!isFinishing() && !isActivityDestroyed()) {
                            if (!callbackInfo.error) {
                                onRefresh();
                                final List<T> dataList = callbackInfo.dataList;
                                if (dataList != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The logics get the raw list before the adapter shows
                                            // it. The cast assumes the service delivers App
                                            // objects.
                                            listLogic.dispatchApps((List<App>) dataList);
                                            showApps((List<App>) dataList);
                                        }
                                    });
                                }
                            } else {
                                new ErrorMessages().showError(AppManagerActivity.this, callbackInfo.errorCode);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void showApps(List<App> apps) {
        this.adapter.clearApps();
        // Apps are wrapped into AppItem rows before the adapter receives them.
        List<AppItem> items = AppItem.AppItemBuilder.buildItems(apps);
        this.adapter.setApps(items);
    }

    /** 关闭应用或者动态应用 */
    private void closeApp(final App app) {
        // Reset so the dismiss listener treats this close as failed until the server confirms it.
        closeSucceeded = false;
        showProgress(R.string.closing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The service takes a list of ids; here the list holds just this one app.
                List<Long> ids = new ArrayList<Long>();
                ids.add(app.appID);
                AppCenterCodec.closeApps(ids, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {
                        if (!callbackInfo.error) {
                            // Set before the dialog is dismissed below, so the dismiss listener
                            // sees success and skips redrawing.
                            closeSucceeded = true;
                            try {
                                // The in-memory flags change first, so the app shows as closed
                                // even if the database update throws.
                                app.isOpened = false;
                                app.isAdd = false;
                                appDao.updateAppState(app, false, false);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            onRefresh();
                        } else {
                            new ErrorMessages().showError(AppManagerActivity.this, callbackInfo.errorCode);
                        }
                        // The dialog is only dismissed while the activity is not finishing.
                        if (!isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks before closing. Moment apps get the "function" wording and other apps the "app"
     * wording, each with the app name filled in.
     */
    private void confirmRemove(final App app) {
        if (app != null) {
            // Cleared so a success from an earlier close cannot stop this dialog's cancel from
            // restoring the checkbox.
            closeSucceeded = false;
            String message = "";
            String title = "";
            if (AppCenterService.isMomentApp(app)) {
                message = getString(R.string.confirm_remove_function, app.appName);
                title = getString(R.string.close_function);
            } else {
                message = getString(R.string.confirm_remove_app, app.appName);
                title = getString(R.string.close_app);
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(message);
            dialog = new FieldDialogBuilder(this, false).finishSelf();
            dialog.getTitlePart().setTitle(title);
            dialog.getFieldPart().setText(ssb.toString());
            dialog.getButtonPart().setNegativeVisible(true);
            // Only the confirm button starts the close; any other way of dismissing leaves
            // closeSucceeded false.
            dialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeApp(app);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Close failed, restore checkbox.
                    if (!closeSucceeded) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rebinding sets each checkbox from app.isAdd, which is still
                                // true, so the tick the user removed comes back.
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
            });
            dialog.show();
        }
    }

    /** 打开应用或者动态应用；失败时刷新列表以恢复复选框 */
    private void openApp(App app) {
        // Apps without a positive id are ignored, and their checkbox keeps the state the click
        // gave it.
        if (app != null && app.appID > 0) {
            final List<Long> ids = new ArrayList<Long>();
            ids.add(app.appID);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgress(R.string.opening);
                    AppCenterCodec.openApps(ids, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> callbackInfo) {
                            if (!isFinishing() && !isActivityDestroyed()) {
                                if (!callbackInfo.error) {
                                    /* 更新到数据库 */
                                    try {
                                        // Marks the app as added and persists that state. The
                                        // in-memory flags stay set even if the update throws.
                                        app.isOpened = false;
                                        app.isAdd = true;
                                        appDao.updateAppState(app, true, false);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    onRefresh();
                                } else {
                                    // Open failed, restore checkbox.
                                    new ErrorMessages().showError(AppManagerActivity.this, callbackInfo.errorCode);
                                    // isAdd is still false here, so rebinding unticks the checkbox
                                    // the user ticked.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Callback from the group logic; it replaces the shown list with the list it delivers.
     */
    @Override
    public void onApps(List<App> apps) {
        showApps(apps);
    }

    /**
     * Row adapter over AppItem wrappers. Each row shows one app's icon, name, description and
     * checkbox, plus a class separator and a divider line.
     */
    public class AppListAdapter extends BaseAdapter {
        private List<AppItem> apps = new ArrayList<AppItem>();
        private Context context;
        private LayoutInflater inflater;
        private AppNotifier filter;

        public AppListAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setFilter(AppNotifier filter) {
            this.filter = filter;
        }

        public void clearApps() {
            this.apps.clear();
            notifyDataSetChanged();
        }

        public void setApps(List<AppItem> apps) {
            this.apps.clear();
            this.apps.addAll(apps);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.apps.size();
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = null;
            AppViewHolder holder = null;
            // A new row inflates the layout and caches its views in a holder stored as the tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                holder = new AppViewHolder();
                view = this.inflater.inflate(R.layout.item_app_manager, null);
                holder.icon = (ImageView) view.findViewById(R.id.app_icon);
                holder.name = (TextView) view.findViewById(R.id.app_name);
                holder.desc = (TextView) view.findViewById(R.id.app_desc);
                holder.shortLine = (ImageView) view.findViewById(R.id.short_line);
                holder.separator = (ListSeparator) view.findViewById(R.id.list_separator_class_name);
                holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox_choose);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AppViewHolder) convertView.getTag();
            }

            // Each row reads the App inside its AppItem and records it in the holder.
            final App app = this.apps.get(position).app;
            holder.app = app;

            // The checkbox always mirrors the stored isAdd flag, so notifyDataSetChanged resets
            // any tick the user made.
            if (app.isAdd) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }

            // A new listener is attached on every bind so it refers to this row's app, not the app
            // of a recycled view.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CheckBox toggles before its click listener runs, so isChecked is already the
                    // new state: unticking asks to remove, and ticking opens.
                    CheckBox checkBox = (CheckBox) v;
                    boolean isChecked = checkBox.isChecked();
                    if (!isChecked) {
                        confirmRemove(app);
                    } else {
                        openApp(app);
                    }
                }
            }

            );

            // Icons are bound before the text; for attachment pictures this may start a load
            // through the image cache.
            bindAppView(holder, position, view, parent, app);
            holder.name.setText(app.appName);
            holder.desc.setText(app.appDesc);
            view.setVisibility(View.VISIBLE);
            BuiltInAppInfo info = null;
            if (app.appType == App.AppType.BUILTIN) {
                info = app.builtInAppInfo;
            }
            // A separator with the class name heads the first row and every row whose class
            // differs from the row above. After the first row, a null class never starts a new
            // group. For classes A, A, B the separator shows on rows 0 and 2.
            if (position == 0) {
                holder.separator.setVisibility(View.VISIBLE);
                String className = app.className;
                if (TextUtils.isEmpty(className)) {
                    holder.separator.setText(className);
                } else {
                    holder.separator.setText(className);
                }
            } else {
                String currentClassName = app.className;
                String prevClassName = this.apps.get(position - 1).app.className;
                if (currentClassName == null || currentClassName.equals(prevClassName)) {
                    holder.separator.setVisibility(View.GONE);
                } else {
                    holder.separator.setVisibility(View.VISIBLE);
                    String className = app.className;
                    if (TextUtils.isEmpty(className)) {
                        holder.separator.setText(className);
                    } else {
                        holder.separator.setText(className);
                    }
                }
            }

            // The divider line is hidden on the last row of a class group and shown everywhere
            // else, including the final row. For classes A, A, B it is hidden only on row 1.
            if (position < apps.size() - 1) {
                String className = app.className;
                String nextClassName = this.apps.get(position + 1).app.className;
                if (className == null || className.equals(nextClassName)) {
                    holder.shortLine.setVisibility(View.VISIBLE);
                } else {
                    holder.shortLine.setVisibility(View.GONE);
                }
            } else {
                holder.shortLine.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    /**
     * Cached row views plus the app the row is currently bound to.
     */
    public static class AppViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView desc;
        public ListSeparator separator;
        public ImageView shortLine;
        public CheckBox checkbox;
        public App app;
    }

    /**
     * Sets the built-in or default icon first, then lets the attachment override it. "bin"
     * attachments are decoded from bytes at once; others are parsed as a picture reference and
     * shown through the image cache.
     */
    private void bindAppView(AppViewHolder holder, final int position, View view, final ViewGroup parent, App app) {
        if (app.appType == App.AppType.BUILTIN) {
            bindBuiltInIcon(holder, app);
        } else {
            BitmapDrawable drawable = loadIcon(R.drawable.v2__apps_ic__default);
            holder.icon.setImageDrawable(drawable);
        }
        if (app.attachment != null && app.attachment.attachInfo != null) {
            if (new String(app.attachment.attachInfo).equals("bin") && app.attachment.attachValue != null) {
                Bitmap bitmap = BitmapUtils.bytes2Bimap(app.attachment.attachValue);
                holder.icon.setImageBitmap(bitmap);
            } else {
                if (app.attachment.attachValue != null) {
                    // The attachment value is read as text and parsed. A null parse result leaves
                    // the icon set above.
                    ImJsonParser.ImPictureOrFile pic = ImJsonParser.ImPictureOrFile.parse(new String(app.attachment.attachValue));
                    if (pic != null) {
                        final PictureInfo info = PictureInfo.newImageSmall(pic.toString(), false);
                        info.isARGB8888 = true;
                        getImageCache().displayImage(info, holder.icon, position, view, parent, info.label);
                    }
                }
            }
        }
    }

    /** 加载内置应用图片 */
    private void bindBuiltInIcon(AppViewHolder holder, App app) {
        BuiltInAppInfo info = app.builtInAppInfo;
        if (info != null) {
            int iconResId = 0;
            if (info.servertype == 85) {
                short needRedDot = appFilter != null && appFilter.isEnabled() ? (short) 1 : (short) 0;
                iconResId = AppResources.getAppIcon((short) info.servertype, needRedDot);
            } else {
                iconResId = AppResources.getAppIcon((short) info.servertype);
            }
            BitmapDrawable drawable = loadIcon(iconResId);
            holder.icon.setImageDrawable(drawable);
        }
    }

    /** 加载背景图片 */
    public BitmapDrawable loadIcon(int resId) {
        BitmapDrawable drawable = null;
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inPurgeable = true;
        mOptions.inInputShareable = true;
        Bitmap bitmap = BitmapUtils.decodeResource(getResources(), resId, mOptions);
        drawable = new BitmapDrawable(getResources(), bitmap);
        return drawable;
    }
}
