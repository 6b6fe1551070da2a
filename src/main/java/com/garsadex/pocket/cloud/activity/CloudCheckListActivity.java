/*
 * Shows a browser over cloud folders in which the user picks files or a target folder, then hands
 * the pick to a callback read from the launching intent. onCreate reads the configuration, then
 * either loads at once, first asks for a session, or first waits for the product config; each path
 * ends in loadInitialItems. That method pushes a synthetic root or asks the server on a
 * single-thread executor, and autoCheck then pushes folders on the UI thread. Each pushed folder
 * reaches onItemStart, which asks presenter2 to load it. Replies come back through setItems,
 * mergeItems and showFiles, which fill childrenCache for currentVo, while taps on files collect
 * into selectedItems.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.cloud.activity.base.CloudListAbsActivity;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.activity.presenter.CloudListPresenter;
import com.garsadex.pocket.cloud.activity.presenter.CloudListPresenterImpl;
import com.garsadex.pocket.cloud.activity.view.CloudLineView;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 微盘选择文件页面<br>
 * intent携带{@link #configure}来决定某些点击的响应事件。<br>
 * 该类主要是使用presenter进行当前目录的文件显示和跳转。请注意对{@link #selectedItems}的标记和清理
 */
public class CloudCheckListActivity extends CloudListAbsActivity<CloudLineVo> implements CloudLineView {

	/**
	 * Children lists keyed by parent folder; entries are created on first lookup by childrenOf and
	 * dropped in onBackToItem, so a folder revisited later is reloaded empty.
	 */
	private Map<CloudLineVo, List<CloudLineVo>> childrenCache = new HashMap<>();
    /**
     * Session id picked in the session chooser; stays -1 when no chooser is shown. Only the value
     * 0 matters here: with file groups off, DOMAIN entries are then not clickable and show the
     * permit label.
     */
    private int rootIndex = -1;
	/**
	 * Number of folders pushed; incremented in pushItem and decremented in onBackToItem. At 1 or less
	 * the title bar shows the cancel item instead of back.
	 */
	private int depth = 0;

	/**
	 * 配置,用于根据不同需求展示不同页面
	 */
	private CloudChooseConfigure configure;
	
	/**
	 * 当前需要展示的文件夹Vo
	 */
	private CloudLineVo currentVo;
	
	/**
	 * 已经选择的文件或文件夹
	 */
	private List<CloudLineVo> selectedItems;
	
	/**
	 * 底部容器,移动文件时的按钮容器
	 */
	private FrameLayout footerLayout;
	
	/**
	 * 点击底部按钮时使用的监听器
	 */
	private View.OnClickListener chooseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedItems.clear();
			selectedItems.add(currentVo);
			//通过回调执行选择操作
			action.onChoose(CloudCheckListActivity.this, configure, selectedItems);
		}
	};
	
	/**
	 * Created lazily in onCreate or addMoveHeader, whichever runs first, because the superclass
	 * may call setupBottomLayout before this class's onCreate body runs.
	 */
	private LayoutInflater inflater;
	
	/**
	 * Only exists when configure.displayType is 0, so every method that touches it checks for null
	 * first.
	 */
	private TextView tipView;
	
	/**
	 * 返回上一级时置为true，进入目录后复位
	 */
	private boolean skipLoad  = false;

	/**
	 * Loads folder listings and reports back through the CloudLineView callbacks. The inherited
	 * presenter is only used for the product config, file-group flags and step recording.
	 */
	private CloudListPresenter presenter2;

	/**
	 * Single worker for server queries; loadFromServer, loadItems and the retry click run on it,
	 * and finish shuts it down.
	 */
	private ExecutorService executor;
	
	/**
	 * 10dp left margin given to the file icon whenever the check box takes no space.
	 */
	private int defaultMargin;
	
	/**
	 * Receives the final selection, either from the title-bar finish button or from the footer.
	 */
	private CloudChooseConfigure.ChooseCallback action;
	/**
	 * Only written by removeItem; nothing in this class reads it back.
	 */
	private CloudLineVo pendingVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // configure and action are read before super.onCreate so that any override the superclass
	    // calls during its own setup, such as setupTopLayout, already sees them.
	    readIntent();
        super.onCreate(savedInstanceState);

		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		// Without a configuration readIntent has already shown a toast, and the page stays open
		// with nothing loaded.
		if(configure == null) return;
		titleBar.setCenterTextValue(configure.title);
		// Normalising a null hint to empty lets the setText calls below and resetTip's isEmpty
		// check treat missing and blank hints the same way.
		if(configure.hint == null) configure.hint = "";

		addMoveHeader();
		if (tipView != null) {
			tipView.setText(configure.hint);
			tipView.setSingleLine();
			tipView.setEllipsize(TextUtils.TruncateAt.END);
		}
		// On restore, depth falls back to the fragment back-stack size when no value was saved,
		// and the saved selection replaces the empty list made in initPresenter.
		if (savedInstanceState != null) {
			this.depth = savedInstanceState.getInt("STATE_DEPTH", getSupportFragmentManager().getBackStackEntryCount());
			this.selectedItems = savedInstanceState.getParcelableArrayList("SELECTED_ITEMS");
		}
		// Three routes, all ending in loadInitialItems: with file groups on, load at once; with
		// chooseSession, wait for a session id; otherwise load at once. Without a product config,
		// loadConfig answers through onProductConfigLoaded or onProductConfigFailed, which repeat
		// this routing.
		if (presenter.hasProductConfig()) {
			if (presenter.isFileGroupEnabled()) {
				loadInitialItems();
			} else if (configure.chooseSession) {
				CloudActivityUtils.showSessionChooser(this, new CloudActivityUtils.SessionCallback() {
                    @Override
                    public void onSessionChosen(int id, Contact model) {
                        rootIndex = id;
                        loadInitialItems();
                    }
                });
			} else {
				loadInitialItems();
			}
		} else {
			presenter.loadConfig(this, this);
		}
		// Left item 0 is the back image button and left item 1 is the cancel text, as listed in
		// getTitleBarButtons, so the page starts showing only cancel.
		titleBar.hideLeftItem(0);
		// A GONE finishVisibility hides the finish button; otherwise it starts disabled until
		// something is selected.
		if (configure.finishVisibility != View.GONE) titleBar.disableRightItem(0);
		else titleBar.hideRightItem(0);
		if (!TextUtils.isEmpty(configure.finishText)) titleBar.setRightItemText(0, configure.finishText);
		// Redraws the tip and the finish button state for a selection restored from the saved
		// state.
		if (savedInstanceState != null) updateSelectionTip(selectedItems);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putInt("STATE_DEPTH", depth);
			if (selectedItems != null) {
				// Copied into an ArrayList because putParcelableArrayList takes only that type.
				outState.putParcelableArrayList("SELECTED_ITEMS", new ArrayList<>(selectedItems));
			}
		}
	}

    private List<CloudLineVo> currentChildren() {
        return childrenOf(currentVo);
    }

    /**
     * Looks children up by the CloudLineVo key, so the result depends on its equals and hashCode.
     * Because getItemCount calls this, even drawing an unloaded folder creates an empty entry.
     */
    private List<CloudLineVo> childrenOf(CloudLineVo vo) {
        List<CloudLineVo> children = childrenCache.get(vo);
        if (children == null) {
            children = new ArrayList<>();
            childrenCache.put(vo, children);
        }
        return children;
    }

	@Override
	protected void pushItem(CloudLineVo item, boolean clear) {
		super.pushItem(item, clear);
		// depth drives whether onItemStart shows back or cancel. Example: root pushed gives 1
		// (cancel shown), then a subfolder gives 2 (back shown).
		depth++;
		AppLogger.info("CloudCheckListActivity", "当前层数" + depth);
		// A folderId of 0 turns this rule off. Otherwise the configured folder itself gets a grey
		// footer with no listener, so it can't be chosen as the target; any other folder gets the
		// orange, clickable footer.
		if (footerLayout != null && configure.folderId != 0) {
			footerLayout.setBackgroundColor(Color.parseColor(item.id == configure.folderId ? "#cccccc" : "#ff7f00"));
			footerLayout.setOnClickListener(item.id == configure.folderId ? null : chooseClickListener);
		}
	}

	/**
	 * requestCode为10时从服务端加载，否则进入根目录
	 */
	public void loadInitialItems() {
		if (configure.requestCode == 10) {
			loadFromServer();
		} else {
			pushItem(CloudLineVo.CloudLineConverter.createRoot(), false);
		}
	}
	
	/**
	 * The query runs on the executor and the dialog is dismissed through runOnUiThread, because
	 * views may only be touched on the main thread.
	 */
	public void loadFromServer() {
		ProgressDialogUtils.showProgress(this, 0);
		executor.execute(new Runnable() {
            @Override
            public void run() {
                Callback.CallbackInfo info;
                // The per-server query is used only when file groups are on and maxDepth is not 5;
                // every other case uses the plain permit query.
                if (presenter.isFileGroupEnabled() && configure.maxDepth != 5) {
                    info = CloudService.loadPermitDirsByServer(ApplicationUtils.getServerId());
                } else {
                    info = CloudService.loadPermitDirs();
                }

                CloudCheckListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.dismissProgress();
                    }
                });
                // The progress dialog shown above is dismissed once the query returns; an empty
                // result falls through to loadItems on the same worker thread.
                if (!info.error) {
                    final List<CloudLineVo> items = info.dataList;
                    if (CollectionUtils.isNotEmpty(items)) {
                        autoCheck(items);
                    } else {
                        loadItems(null);
                    }

                } else {
                    CloudCheckListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // info is read inside the inner class without a final modifier, which
                            // compiles because it is effectively final.
                            new ErrorMessages().showErrorToast(CloudCheckListActivity.this, info.errorCode);
                        }
                    });
                }
            }
        });
	}
	
	/**
	 * Runs on the calling thread and blocks it during the query, so it is only called from
	 * executor tasks. A null list becomes an empty one before it is passed to the service.
	 */
	public void loadItems(List<CloudLineVo> items) {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtils.showProgress(CloudCheckListActivity.this, 0);
            }
        });
		if (items == null) items = new ArrayList<>();
		Callback.CallbackInfo info;
		// File groups or plain folders are loaded depending on the product flag; both results go
		// to autoCheck on success.
		if (presenter.isFileGroupEnabled()) {
			info = CloudService.loadFileGroups(items);
		} else {
			info = CloudService.loadDirs(items);
		}
		if (!info.error) {
			runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.dismissProgress();
                }
            });
			List<CloudLineVo> list = info.dataList;
			autoCheck(list);
		} else {
			final List<CloudLineVo> finalItems = items;
			runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.dismissProgress();
                    retryView.setVisibility(View.VISIBLE);
                    retryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After finish has shut the executor down, a retry click does nothing
                            // and the retry view stays visible.
                            if (!executor.isShutdown() && !executor.isTerminated()) {
                                retryView.setVisibility(View.GONE);
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The retry reuses the same items list that the failed
                                        // call was given.
                                        loadItems(finalItems);
                                    }
                                });
                            }
                        }
                    });
                }
            });
		}
	}

	/**
	 * 根据深度限制自动点击和跳转
	 * @param items
	 */
	public void autoCheck(final List<CloudLineVo> items) {
		// Runs on the UI thread because pushItem changes views. Only maxDepth values 4, 5 and 6
		// push anything; any other value leaves the list as it is.
		runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CloudLineVo lV = null;
                switch (configure.maxDepth) {
                    // Depth 4 opens the first DOMAIN entry directly. Example: items [PERSON a,
                    // DOMAIN b, DOMAIN c] push only b.
                    case 4:
                        for (CloudLineVo iV : items) {
                            if (iV.permitType == Cloud.PermitType.DOMAIN) {
                                lV = iV;
                                break;
                            }
                        }
                        if (lV != null) pushItem(lV, false);
                        break;
                    case 5:

                        for (CloudLineVo pV : items) {
                            if (pV.permitType == Cloud.PermitType.PERSON) {
                                lV = pV;
                                break;
                            }
                        }
                        // The root is pushed before the PERSON folder so that going back from it
                        // lands on the root, and depth ends one higher than for a single push.
                        if (lV != null) {
                            pushItem(CloudLineVo.CloudLineConverter.createRoot(), false);
                            pushItem(lV, false);
                        }
                        break;
                    case 6:
                        if (action == null) {
                            AppLogger.info("CloudCheckListActivity", "action == null when check : CloudChooseConfigure.TYPE_SHOW_PERMIT_FILE_GROUP:");
                            return;
                        }
                        // Only a MoveCallback carries targetId. The entry with that id is opened
                        // under a file-group root; if no id matches, nothing is pushed.
                        if (action instanceof CloudMainListActivity.MoveCallback) {
                            for (CloudLineVo iV : items) {
                                if (iV.id == ((CloudMainListActivity.MoveCallback) action).targetId) {
                                    CloudLineVo fgV = CloudLineVo.CloudLineConverter.createFileGroupRoot();
                                    pushItem(fgV, false);
                                    pushItem(iV, false);
                                    break;
                                }
                            }
                        }

                        break;
                    default:

                }
            }
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter2 != null) presenter2.destroy();
	}

	@Override
	public void initPresenter() {
		super.initPresenter();
		// Each call makes a fresh executor, selection list and listing presenter, so anything
		// added to selectedItems before this runs is dropped.
		executor = Executors.newSingleThreadExecutor();
		presenter2 = new CloudListPresenterImpl(this, this);
		ActivityUtils.addActivity(this);
		selectedItems = new ArrayList<>();
		defaultMargin = DensityUtils.dpToPx(getResources(), 10);
	}

	@Override
	protected void retry(CloudLineVo item) {
		// With no folder shown yet, the retry starts again from a new root; otherwise it reloads
		// the folder the same way onItemStart would, without the 200 ms delay.
		if (currentVo == null) {
			enterItem(CloudLineVo.CloudLineConverter.createRoot());
		} else if (item.id == 1L) {
			presenter2.loadRootDirs(false, 0, presenter.isFileGroupEnabled());
		} else if (item.id == -1L) {
			presenter2.loadShareDirs(false, 0, isShareable());
		} else {
			presenter2.loadFiles(item, skipLoad, configure.selectMode, 0L, false, 4097, false);
		}
		setRetryVisible(false);
	}

	@Override
	public void finish() {
		// shutdownNow interrupts a running server load, and afterwards the retry click in
		// loadItems refuses to schedule more work.
		super.finish();
		ActivityUtils.removeActivity(this);
		try{
			executor.shutdownNow();
		}catch(Exception e){
			executor.shutdownNow();
			e.printStackTrace();
		}
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.none_dir);
	}

	@Override
	protected Object[] getTitleBarButtons() {
		// Left items are indexed in order, so 0 is the back button and 1 is cancel; the finish
		// text after LEFT_MARKER is right item 0.
		return new Object[] {
				ImageButton.class, R.drawable.new_back_btn, TextView.class, R.string.cancel,
				TitleBar.LEFT_MARKER,
				TextView.class, R.string.finish
		};
	}

    public void readIntent() {
        try {
            Intent i = getIntent();
            // configure is read as a Parcelable and action as a Serializable, so any
            // ChooseCallback passed in must be Serializable.
            configure = (CloudChooseConfigure) i.getParcelableExtra("configure");
            action = (CloudChooseConfigure.ChooseCallback) i.getSerializableExtra("action");
            if (configure == null) {
                Toast.makeText(this, "参数非法", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            // Any failure while reading the extras, Error types included, closes the page at once.
            this.finish();
        }

    }

	@Override
	protected void setupTopLayout(FrameLayout layout) {
		if (configure != null) {
			// The tip bar exists only for displayType 0; displayType 1 uses the footer from
			// addMoveHeader instead.
			if (configure.displayType == 0) {
				tipView = new TextView(this);
				int height = DensityUtils.dpToPx(getResources(), 36);
				LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				tipView.setLayoutParams(tipParams);
				tipView.setBackgroundColor(Color.parseColor("#322a33"));
				resetTip();
				tipView.setGravity(Gravity.CENTER);
				tipView.setTextColor(Color.parseColor("#ffffff"));
				
				layout.addView(tipView);
				
				if (configure != null) {
					// Overwrites the text resetTip just set, so the raw hint is shown here even
					// when it is empty; onCreate sets it again afterwards.
					tipView.setText(configure.hint);
				}
			}
		}
	}

	@Override
	protected void setupBottomLayout(FrameLayout layout) {
		footerLayout = layout;
		addMoveHeader();
		// The whole footer area is the tap target, and pushItem and onBackToItem later swap this
		// listener per folder.
		footerLayout.setOnClickListener(chooseClickListener);
	}

	public void addMoveHeader() {
		if (footerLayout != null && configure != null) {
			// Builds the orange footer that displayType 1 uses to choose the folder now shown. The
			// icon is replaced only when iconRes is positive, and the footer height is forced to
			// 54dp.
			if (configure.displayType == 1) {
				if (inflater == null) inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.view_file_move, footerLayout, false);
				ImageView iconView = (ImageView) view.findViewById(R.id.img_icon);
				if (configure.iconRes > 0) iconView.setImageResource(configure.iconRes);
				TextView textView = (TextView) view.findViewById(R.id.txt_tips);
				textView.setText(configure.hint);
				footerLayout.getLayoutParams().height = DensityUtils.dpToPx(getResources(), 54);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				view.setLayoutParams(params);
				footerLayout.addView(view);
				footerLayout.setBackgroundColor(Color.parseColor("#ff7f00"));
			}
		}
	}
	
	/**
	 * Text comes from items for single choice but from the selectedItems field for the count. The
	 * finish button is only touched when it is not hidden by finishVisibility.
	 */
	public void updateSelectionTip(List<CloudLineVo> items) {
		if (configure == null || tipView == null) return;
		if (CollectionUtils.isNotEmpty(items)) {
			if (configure.finishVisibility != View.GONE) titleBar.enableRightItem(0);
			tipView.setBackgroundColor(Color.parseColor("#ef7510"));
			// chooseType 1 is single choice, so the tip names the one chosen entry; any other type
			// shows how many are chosen.
			if (configure.chooseType == 1) {
				tipView.setText(getString(R.string.has_choose_alert, items.get(0).name));
			} else {
				tipView.setText(getString(R.string.has_choose_file_alert, (selectedItems == null ? 0 :selectedItems.size())+ ""));
			}
		} else {
			if (configure.finishVisibility != View.GONE) titleBar.disableRightItem(0);
			tipView.setBackgroundColor(Color.parseColor("#322a33"));
			resetTip();
		}
	}
	
	public void resetTip() {
		if (configure == null || tipView == null) return;
		// An empty hint falls back to the default prompt to choose a folder.
		if (TextUtils.isEmpty(configure.hint)) {
			tipView.setText(R.string.please_choose_dir);
		} else {
			tipView.setText(configure.hint);
		}
	}
	
	@Override
	protected void onItemClicked(final AdapterView<?> parent, final int position, CloudLineVo item) {
		// item is the parent folder whose list was tapped, so position indexes its cached
		// children; a stale position is ignored rather than thrown.
		List<CloudLineVo> children = childrenOf(item);
		if (!CollectionUtils.isValidIndex(position,children)) {
			return;
		}
		CloudLineVo child = children.get(position);
       	if (!presenter.isFileGroupEnabled()) {
			//第一个会话下的企业项不响应点击
			if (rootIndex != 0 || child.permitType != Cloud.PermitType.DOMAIN) {
				if (child.cloudType == Cloud.CloudType.DIR) {
				enterItem(child);
				} else if (child.cloudType == Cloud.CloudType.FILE && configure.requestCode != 10) {
					toggleSelect(child);
				}
 
			}
		} else {
			if (child.cloudType == Cloud.CloudType.DIR || child.cloudType == Cloud.CloudType.FAKE_CD_FILEGROUP_DIR
					|| child.cloudType == Cloud.CloudType.CD_FILEGROUP) {
				Log.i("CloudCheckListActivity", "start step info");
				// Only the file-group path records the step before opening the folder.
				presenter.recordStep(child);
				enterItem(child);
			} else if (child.cloudType == Cloud.CloudType.FILE && configure.requestCode != 10) {
				// Files that fail isSelectable are the rows drawn with the lock icon and a
				// disabled check box, and taps on them do nothing.
				if(!CloudConfigPresenter.isSelectable(presenter.isFileGroupEnabled(), child)) return;
				toggleSelect(child);
			}
		}
	}

	/**
	 * 集中对进入子目录的响应,包括主界面
	 * @param item 文件夹
	 */
	@Override
	protected void onItemStart(CloudLineVo item) {
		if (configure == null || item == null) return;
		setEmptyVisible(false);
		// id为1是根目录，-1是共享目录
		if (item.id == 1L) {
			presenter2.loadRootDirs(false, 0, presenter.isFileGroupEnabled());
		} else if(item.id == -1L){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					presenter2.loadShareDirs(false, 0, isShareable());
				}
			}, 200);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Passes configure.selectMode here, as the retry does in
					// the same position.
					presenter2.loadFiles(item, skipLoad, configure.selectMode, 0L, false, 4097, false);
				}
			}, 200);
		}

		if (footerLayout != null && configure.displayType == 1) {
			// In move mode the footer is hidden at the root and the shared folder, so only real
			// folders can be chosen as the target.
			boolean isTopDir = (item.id == 1L || item.id == -1L);
			footerLayout.setVisibility(isTopDir ? View.GONE : View.VISIBLE);
		}
		// currentVo must be set before the presenter answers, because setItems, mergeItems and
		// updateFileStatus discard replies whose parentId differs from currentVo.id.
		currentVo = item;
		if (currentVo.id != 1L) {
			// Title choice: company root shows the formatted domain name, the shared folder shows
			// its fixed label, other folders show their name, and the root shows configure.title.
			if (CloudService.isCompanyRoot(currentVo)) {
				titleBar.setCenterTextValue(getString(R.string.root_company_file_name,
                        DomainService.getDomainType()));
			} else if (currentVo.id == -1L){
				titleBar.setCenterItemResource(R.string.file_of_share_dir);
			} else {
				titleBar.setCenterTextValue(currentVo.name);
			}
		} else {
			titleBar.setCenterTextValue(configure.title);
		}

		// Example: depth 1 at the root shows cancel (left item 1), while depth 2 inside a folder
		// shows back (left item 0).
		if (depth <= 1) {
			titleBar.hideLeftItem(0);
			titleBar.showLeftItem(1);
		} else {
			titleBar.hideLeftItem(1);
			titleBar.showLeftItem(0);
		}

		// Clears the flag set by onBackToItem, so only the first load after a back step receives
		// true.
		skipLoad = false;
	}

    @Override
	protected void onBackToItem(CloudLineVo item) {
		super.onBackToItem(item);
		depth--;
		setRetryVisible(false);
		// Removing the cached list and redrawing empties the shown folder until the next listing
		// arrives. skipLoad is then passed to loadFiles by retry and by the delayed load in
		// onItemStart.
		childrenCache.remove(item);
		notifyDataChanged();

		skipLoad = true;


		// item is the folder now shown; this applies the same folderId rule as pushItem.
		if (footerLayout != null && configure.folderId != 0) {
			footerLayout.setBackgroundColor(Color.parseColor(item.id == configure.folderId ? "#cccccc" : "#ff7f00"));
			footerLayout.setOnClickListener(item.id == configure.folderId ? null : chooseClickListener);
		}
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left2:
			goBack();
			break;
		case R.id.view_title_right:
			// The finish button hands over the whole selection; the footer listener instead hands
			// over only currentVo.
			action.onChoose(this, configure, selectedItems);
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected int getItemCount(CloudLineVo item) {
		return childrenOf(item).size();
	}

	@Override
	protected CloudLineVo getItem3(int position, CloudLineVo parent) {
        return childrenOf(parent).get(position);
    }

	@Override
	protected long getItemId3(int position, CloudLineVo parent) {
		// Every row reports id 0, so row ids cannot tell entries apart.
		return 0L;
	}

	@Override
	protected int getViewTypeCount3(CloudLineVo parentItem) {
		// Three types, one per LayoutType branch in getItemViewType3, so the list only recycles a
		// row into a row of the same layout.
		return 3;
	}

	@Override
	protected int getItemViewType3(int position, CloudLineVo parentItem) {
		CloudLineVo vo = getItem3(position, parentItem);
		if (vo.cloudType == Cloud.CloudType.CD_FILEGROUP) {
			return CloudListAbsActivity.LayoutType.FILE_GROUP_LAYOUT.ordinal();
		} else if (vo.cloudType == Cloud.CloudType.FAKE_CD_FILEGROUP_DIR) {
			return CloudListAbsActivity.LayoutType.FAKE_FILE_FROUP_DIR_LAYOUT.ordinal();
		} else {
			return CloudListAbsActivity.LayoutType.FILE_LAYOUT.ordinal();
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent, CloudLineVo groupItem) {
		// The three branches build file rows, file-group rows and the fake file-group folder row.
		// Each one keeps its holder in the row's tag.
		final int layoutType = getItemViewType3(position, groupItem);
		ViewHolder holder;
		ViewHold holder2;
		if (layoutType == CloudListAbsActivity.LayoutType.FILE_LAYOUT.ordinal()) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_cloud_list_check, parent, false);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);
				holder.checkContainer = (FrameLayout) convertView.findViewById(R.id.check_container);
				holder.fileIcon = (ImageView) convertView.findViewById(R.id.img_file_type);
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_file_name);
				holder.permitText = (TextView) convertView.findViewById(R.id.txt_permit);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.img_arrow);
				holder.dividerLine = (ImageView) convertView.findViewById(R.id.img_line_not_margin);
				holder.lockIcon = (ImageView) convertView.findViewById(R.id.img_share_lock);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


            CloudLineVo vo = getItem3(position, groupItem);
			// Rows that fail isSelectable get a visible lock and a disabled check box, matching
			// the tap filter in onItemClicked.
			if(CloudConfigPresenter.isSelectable(presenter.isFileGroupEnabled(), vo)){
				holder.lockIcon.setVisibility(View.INVISIBLE);
				holder.checkBox.setEnabled(true);
			} else {
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.checkBox.setEnabled(false);
			}
			if (CloudService.isCompanyRoot(vo)) {
				holder.nameText.setText(getString(R.string.root_company_file_name,
                        DomainService.getDomainType()));
			} else {
                holder.nameText.setText(vo.name);
			}
			// The check state comes from selectedItems each time the row is drawn, because
			// recycled rows keep the previous entry's state.
			holder.checkBox.setChecked(selectedItems.contains(vo));
			
			int checkVisibility = holder.checkContainer.getVisibility();
			
			if (configure != null) {
				// Check box rule: ALL shows it for every row, otherwise only rows whose type
				// equals selectMode. Example: selectMode FILE and a DIR row gives GONE.
				if (configure.selectMode != Cloud.CloudType.ALL) {
					if (configure.selectMode == vo.cloudType) {
						checkVisibility = View.VISIBLE;
					} else {
						checkVisibility = View.GONE;
					}
				} else {
					checkVisibility = View.VISIBLE;
				}
			}
			holder.arrowIcon.setVisibility(View.GONE);
			
			if (!presenter.isFileGroupEnabled() && rootIndex == 0 && vo.permitType == Cloud.PermitType.DOMAIN) {
				
				holder.permitText.setVisibility(View.VISIBLE);
			} else {
				
				holder.permitText.setVisibility(View.GONE);
			}
			
			// The divider is hidden only for file rows when selectMode is not FILE.
			boolean showDivider = ((configure != null && configure.selectMode == Cloud.CloudType.FILE) || vo.cloudType != Cloud.CloudType.FILE);
			if(showDivider) {
				holder.dividerLine.setVisibility(View.VISIBLE);
			} else {
				holder.dividerLine.setVisibility(View.GONE);
			}
			
			// A forcedCheckVisibility of -1 means no override; any other value wins. Example:
			// computed GONE with forced VISIBLE ends VISIBLE.
			if(configure.forcedCheckVisibility != checkVisibility && configure.forcedCheckVisibility != -1) {
				checkVisibility = configure.forcedCheckVisibility;
			}
			
			switch (checkVisibility) {
			case View.VISIBLE:
				holder.checkContainer.setVisibility(View.VISIBLE);
				break;
			case View.GONE:
				holder.checkContainer.setVisibility(View.GONE);
				break;
			case View.INVISIBLE:
				holder.checkContainer.setVisibility(View.INVISIBLE);
			default:
				break;
			}
			
			ViewGroup.LayoutParams params = holder.fileIcon.getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				//如果checkBox不占用空间则需要上层布局提供margin
				((RelativeLayout.LayoutParams) params).leftMargin = (checkVisibility == View.VISIBLE) ? 0 : defaultMargin;
			}
			
			// Folders, and files lacking a picture or MIME type, get the company or folder icon.
			// Image files load a small thumbnail through imageCache; other types use the icon for
			// their MIME type.
			if (vo.picture == null || vo.cloudType != Cloud.CloudType.FILE || vo.mimeType == null) {
				holder.fileIcon.setImageResource((isDomainRoot(vo)
                        ? R.drawable.company_file : R.drawable.icon_dir));
			} else {
				switch (vo.mimeType) {
				case IMG:
					PictureInfo info = PictureInfo.newImageSmall(vo.picture.value, false);
					imageCache.displayImage(info, holder.fileIcon);
					break;
				default:
					holder.fileIcon.setImageResource(MimeTypes.getFileIconRes(vo.mimeType));
					break;
				}
			}
			
			// Move mode dims files, with 0.6 alpha and grey text, because only folders are chosen
			// there; other rows are reset because recycled rows may still carry the dimming.
			// setAlpha is guarded because View.setAlpha arrived in API 11.
			if (configure.displayType == 1) {
				if (vo.cloudType == Cloud.CloudType.FILE) {
					if (Build.VERSION.SDK_INT > 11) {
						holder.fileIcon.setAlpha(0.6f);
					}
					holder.nameText.setTextColor(Color.parseColor("#bbbbbb"));
				}  else {
					if (Build.VERSION.SDK_INT > 11) {
						holder.fileIcon.setAlpha(1f);
					}
					holder.nameText.setTextColor(Color.parseColor("#000000"));
				}
			}
		} else if (layoutType == CloudListAbsActivity.LayoutType.FILE_GROUP_LAYOUT.ordinal()){
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_file_group_layout, parent, false);
				holder2 = new ViewHold();
				holder2.iconView = (ImageView) convertView.findViewById(R.id.img_file_type);
				holder2.titleView = (TextView) convertView.findViewById(R.id.tx_file_group_name);
				holder2.detailView = (TextView) convertView.findViewById(R.id.tx_number);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHold) convertView.getTag();
			}

			CloudLineVo vo = getItem3(position, groupItem);
			// The if and else above always assign holder2, so this branch never runs.
			if (holder2 == null) {
				holder2 = (ViewHold) convertView.getTag();
			}
			if (CloudService.isCompanyRoot(vo)) {
				holder2.titleView.setText(getString(R.string.root_company_file_name,
                        DomainService.getDomainType()));
			} else {
				holder2.titleView.setText(vo.name);
			}
			// The detail count is always hidden in this chooser.
			holder2.detailView.setVisibility(View.GONE);

        }else {
			if (convertView == null) {
				// The fake shared-folder row reuses the file row layout but never uses the lock
				// icon, so this holder does not look it up.
				convertView = inflater.inflate(R.layout.item_cloud_list_check, parent, false);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);
				holder.checkContainer = (FrameLayout) convertView.findViewById(R.id.check_container);
				holder.fileIcon = (ImageView) convertView.findViewById(R.id.img_file_type);
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_file_name);
				holder.permitText = (TextView) convertView.findViewById(R.id.txt_permit);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.img_arrow);
				holder.dividerLine = (ImageView) convertView.findViewById(R.id.img_line_not_margin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			CloudLineVo vo = getItem3(position, groupItem);

			ViewGroup.LayoutParams params = holder.fileIcon.getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				//如果checkBox不占用空间则需要上层布局提供margin
				((RelativeLayout.LayoutParams) params).leftMargin = defaultMargin;
				holder.fileIcon.setLayoutParams(params);
			}
			holder.checkContainer.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			holder.arrowIcon.setVisibility(View.GONE);
			holder.permitText.setVisibility(View.GONE);
			holder.fileIcon.setImageResource(R.drawable.company_file);
			// Shows a fixed icon and the shared-folder label whatever the entry's own name is.
			holder.nameText.setText(R.string.file_of_share_dir);
			holder.dividerLine.setVisibility(View.VISIBLE);

			if (configure.displayType == 1) {
				if (vo.cloudType == Cloud.CloudType.FILE) {
					if (Build.VERSION.SDK_INT > 11) {
						holder.fileIcon.setAlpha(0.6f);
					}
					holder.nameText.setTextColor(Color.parseColor("#bbbbbb"));
				}  else {
					if (Build.VERSION.SDK_INT > 11) {
						holder.fileIcon.setAlpha(1f);
					}
					holder.nameText.setTextColor(Color.parseColor("#000000"));
				}
			}
			
		}
		return convertView;
	}

    /**
     * Holder for file-group rows, kept in the row view's tag.
     */
    private static class ViewHold {
        ImageView iconView;
        TextView titleView;
        TextView detailView;
    }

    /**
     * Holder for file and fake-folder rows, kept in the row view's tag; lockIcon is only set for
     * file rows.
     */
    private class ViewHolder {
        FrameLayout checkContainer;
        ImageView lockIcon;
        CheckBox checkBox;
        ImageView dividerLine;
        TextView nameText;
        TextView permitText;
        ImageView arrowIcon;
        ImageView fileIcon;
    }

	/**
	 * 切换文件或文件夹的选中状态
	 * @param item
	 */
	public void toggleSelect(CloudLineVo item) {
		if (item == null || configure == null) {
			return;
		}
		// In single choice (chooseType 1) a chosen entry can't be unchosen by tapping it again;
		// another tap only replaces it.
		if (selectedItems.contains(item)) {
			if (configure.chooseType != 1) {
				selectedItems.remove(item);
			}
		} else {
			// A positive limitCount caps new picks. Example: limit 3 with 3 chosen shows the toast
			// and changes nothing; 0 or less means no limit.
			if (configure.limitCount > 0 && selectedItems.size() >= configure.limitCount) {
				showCenterToast(getString(R.string.most_picture_alert, configure.limitCount));
				return;
			}
			if (configure.chooseType == 1) {
				selectedItems.clear();
			}
			selectedItems.add(item);
		}
		updateSelectionTip(selectedItems);
		// The finish button is toggled here as well, since updateSelectionTip returns early on
		// pages without a tip bar.
		if (CollectionUtils.isNotEmpty(selectedItems)) {
			titleBar.enableRightItem(0);
		} else {
			titleBar.disableRightItem(0);
		}
		// Redraws so every row's check box reads the new selection.
		notifyDataChanged();
	}

	@Override
	public void showLoading() {
		showProgressMessage("");
	}

	@Override
	public void onProductConfigLoaded(ProductConfig notUseTxt) {
		dismissLoadingSafely();
		if (presenter.isFileGroupEnabled()) {
			loadInitialItems();
		} else if(configure.chooseSession){
			CloudActivityUtils.showSessionChooser(this, new CloudActivityUtils.SessionCallback() {
                @Override
                public void onSessionChosen(int id, Contact model) {
                    rootIndex = id;
                    loadInitialItems();
                }
            });
		} else {
			loadInitialItems();
		}
	}

    @Override
	public void onProductConfigFailed(int notUseTxt) {
		dismissLoadingSafely();
		// Unlike onProductConfigLoaded, no file-group check is made, so the choice is only between
		// the session chooser and a direct load.
		if (configure.chooseSession) {
			CloudActivityUtils.showSessionChooser(this, new CloudActivityUtils.SessionCallback() {
                @Override
                public void onSessionChosen(int id, Contact model) {
                    rootIndex = id;
                    loadInitialItems();
                }
            });
		} else {
			loadInitialItems();
		}
	}

	@Override
	public void setItems(long parentId, List<CloudLineVo> items) {
		// Replies for any folder other than the one now shown are dropped.
		if (parentId == currentVo.id) {
			removeExcluded(items);
            List<CloudLineVo> children = currentChildren();
			for (CloudLineVo item : items) {
				// Appends only entries not already listed, using CloudLineVo equality.
				if (!children.contains(item)) children.add(item);
			}
			notifyDataChanged();
			// The shared folder (-1) gets scroll paging off and every other folder gets it on,
			// following the rule noted in showFiles.
			if (parentId == -1L) {
				setItemScrollLoad(true, getCurrentItem());
			} else {
				setItemScrollLoad(false, getCurrentItem());
			}
		}
	}

    /**
     * 排除已经选择过的文件夹
     * @param items
     */
    public void removeExcluded(List<CloudLineVo> items) {
        if (configure != null) {
            // Removes entries in place by id through the iterator, and does nothing when there are
            // no ids. Example: ids {5, 9} and entries [3, 5, 9, 12] leave [3, 12].
            long[] dirIds = configure.selectedIds;
            if (dirIds != null) {
                Iterator<CloudLineVo> i = items.iterator();
                while (i.hasNext()) {
                    CloudLineVo vo = i.next();
                    for (long id : dirIds) {
                        if (vo.id == id) {
                            i.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

	@Override
	public void mergeItems(long parentId, List<CloudLineVo> items, List<CloudLineVo> deletedItems) {
		if (parentId == currentVo.id) {
			removeExcluded(items);
            List<CloudLineVo> children = currentChildren();
			// Unlike setItems, the list is replaced outright, and both pull indicators are closed.
			children.clear();
			children.addAll(items);
			notifyDataChanged();
			setEmptyVisible(!CollectionUtils.isNotEmpty(children));
			finishPullUp(currentVo);
			finishPullDown(currentVo);
			if (parentId == -1L) {
				setItemScrollLoad(true, getCurrentItem());
			} else {
				setItemScrollLoad(false, getCurrentItem());
			}
		}
	}

	@Override
	public void showFiles(long parentId, long pageOffset, List<CloudLineVo> items, int loadDirection) {
		List<CloudLineVo> children = currentChildren();
		// A page is dropped when its parentId differs from that of the last listed entry, so pages
		// for a folder left behind don't mix in. An empty list accepts any page.
		if (CollectionUtils.isNotEmpty(children) && parentId != children.get(children.size() - 1).parentId) {
			return;
		}
		removeExcluded(items);
		// Appends without checking for duplicates, unlike setItems.
		children.addAll(items);
		finishPullUp(currentVo);
		// setItemScrollLoad(true) turns scroll paging off: it goes off when this page came back
		// empty and loadDirection is 0.
		setItemScrollLoad(!CollectionUtils.isNotEmpty(items) && loadDirection == 0, currentVo);
	}

	@Override
	public List<CloudLineVo> getSelectedItems() {
		return currentChildren();    //请不要混淆getSelectedItems和selectedItems的关系
	}

	@Override
	public void updateFileStatus(long parentId, long errorCode, int errorResId) {
		if (parentId == currentVo.id) {
			// An errorCode of 0 or less shows retry only when the folder is still empty; a
			// positive code shows the toast for errorResId.
			if (errorCode <= 0) {
				setRetryVisible(!CollectionUtils.isNotEmpty(currentChildren()));
			} else {
				ErrorMessages error = new ErrorMessages();
				error.showErrorToast(this, errorResId);
			}
			finishPullDown(currentVo);
		}
	}

	@Override
	public void removeItem(CloudLineVo item) {
		pendingVo = item;
	}

	@Override
	public void clearSelection() {
	}

	@Override
	protected void onPullUpRefresh(CloudLineVo parent) {
		if (configure != null) {
			List<CloudLineVo> items = childrenOf(parent);
			// Paging only starts when the folder already has entries; an empty folder just closes
			// the pull indicator.
			if (CollectionUtils.isNotEmpty(items)) {
				CloudLineVo item = items.get(items.size() - 1);
				AppLogger.info("CloudCheckListActivity", "开始分页加载:" + parent);
				// 1L is passed where the first load and the pull-down pass 0L.
				presenter2.loadFiles(parent, false, configure.selectMode, 1L, false, 4097, false);
			} else {
				finishPullDown(parent);
			}
		}
	}

	@Override
	protected boolean isDataLoaded() {
		// Always false.
		return false;
	}

	@Override
	protected void onPullDownRefresh(CloudLineVo parent) {
		if (configure != null) {
			// Turns scroll paging back on before reloading, since an empty last page may have
			// turned it off in showFiles.
			setItemScrollLoad(false, parent);
			AppLogger.info("CloudCheckListActivity", "开始下拉刷新:" + parent);
			if (parent.id == 1L) {
				presenter2.loadRootDirs(false, 0, presenter.isFileGroupEnabled());
			} else if(parent.id == -1L){
				presenter2.loadShareDirs(false, 0, isShareable());
			} else {
				// The final true is the only place loadFiles gets true in that position; every
				// other call passes false.
				presenter2.loadFiles(parent, false, configure.selectMode, 0L, false, 4097, true);
			}
		}
	}

	public boolean isShareable(){
		// requestCode 11 is the only value that loads the shared folder with shareable set to
		// false.
		return configure.requestCode != 11;
	}
}
