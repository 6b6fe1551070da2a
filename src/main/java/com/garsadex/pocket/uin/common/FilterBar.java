/*
 * Lays out a row of filter faces, each keyed by an int fkey, and opens a drop-down under the
 * tapped face. The drop-down holds either a single-choice list or a two-pane view of pages and
 * checkable items. A tap goes through onFaceClick, which builds the key's ViewManager on first
 * use, shows the popup through openDropDown and asks the registered listener to load; the listener
 * answers through holder and callback objects that find the manager by fkey and fill it, or mark
 * it as loading or failed. Maps keyed by fkey hold the faces, listeners and managers, and
 * openedIndex names the face whose drop-down is open. An optional cover bar mirrors this bar's
 * face texts, colours, icons and highlight, and taps on it are routed back here; multiple-choice
 * state is kept per page as current selections, a baseline that commitSelections restores, and
 * marks in the page column, with CheckCallback deciding how checks interact.
 */
package com.garsadex.pocket.uin.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A vertical LinearLayout whose first child is the horizontal face row; the bottom divider, when
 * added, comes after it. The bar is itself the click listener of faces added through addSingleFace
 * and addMultiFace, so both kinds reach onFaceClick.
 */
public class FilterBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Typed marker for setVerticalFillMode. The managers test the value for 1 and 2: 1 adds a
	 * placeholder of 18% of the screen height under full-height content, 2 makes the content wrap
	 * its height, and any value other than 1 gives the placeholder zero height.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface VERTICAL_FILL_MODE {
	}

	/**
	 * Typed marker for setHorizontalFillMode. With 2 the drop-down content is as wide as the bar's
	 * visible rect, padded like the bar and aligned right; any other value lets it fill the
	 * popup's width.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface HORIZONTAL_FILL_MODE {
	}

	// 下面是各个face-item的分割线高度要被放置的地方
	private int faceDividerHeight;

	/**
	 * Left margin of the face icon, applied in setupFaceViews when a standard face is added, so a
	 * later setter call only changes faces added after it. Resources give the default and the XML
	 * attribute overrides it.
	 */
	private int faceInnerMargin;

	/**
	 * Left and right padding of each standard face, read at the moment the face is set up.
	 */
	private int faceSidePadding;

	/**
	 * Label size in pixels, applied with COMPLEX_UNIT_PX when a standard face is set up.
	 */
	private int faceTextSize;

	/**
	 * Built once by addBottomDivider and reused; removeBottomDivider detaches it but keeps the
	 * instance.
	 */
	private View bottomDivider;

	/**
	 * When false, each popup created afterwards gets a null background drawable; a popup that
	 * already exists keeps its background.
	 */
	boolean showBackground = true;

	/**
	 * Read in each ViewManager constructor: true gives the content frame a gray rounded shape with
	 * 1dp padding and hides the top divider; false gives it a white background and shows the
	 * divider. Set it before a face is first opened.
	 */
	private boolean grayBlock = false;

	/**
	 * Decides on click which kind of ViewManager a key gets.
	 */
	private enum FaceType {
		SINGLE, MULTIPLE
	}

	/**
	 * Reverse lookup from a face view to its key, used by onFaceClick to find the tapped face and
	 * read from the cover bar in setCover.
	 */
	private Map<View, Integer> viewIndex = new HashMap<View, Integer>();

	/**
	 * A key present here makes later add calls for that key add nothing and return null, and makes
	 * the set...Listener and set...Binder methods replace listeners instead of adding a face.
	 */
	private Map<Integer, View> faceViews = new HashMap<Integer, View>();
	/**
	 * Label and icon of each standard face, filled only by bindFaceViews; faces inflated by the
	 * caller have no entry, and updateFaceState treats those as non-standard.
	 */
	private Map<Integer, TextView> faceTexts = new HashMap<Integer, TextView>();
	private Map<Integer, ImageView> faceIcons = new HashMap<Integer, ImageView>();
	private Map<Integer, FaceType> faceTypes = new HashMap<Integer, FilterBar.FaceType>();
	/**
	 * Loader of each single-choice face; asked to load on every open and to reload when the
	 * options are cleared.
	 */
	private Map<Integer, FilterEventListener> singleListeners = new HashMap<Integer, FilterEventListener>();
	/**
	 * Per-page item loader of each multiple-choice face, called with the page number whose items
	 * are wanted.
	 */
	private Map<Integer, MultipleEventListener> multipleHolders = new HashMap<Integer, FilterBar.MultipleEventListener>();
	/**
	 * Loader of the page column of each multiple-choice face; a null entry makes requestFirstPage
	 * fall back to defaultListener.
	 */
	private Map<Integer, FilterEventListener> multipleListeners = new HashMap<Integer, FilterEventListener>();
	/**
	 * Drop-down content per key, created on the face's first open and kept until clearFaces, so
	 * list state and selections survive closing.
	 */
	private Map<Integer, ViewManager> viewManagers = new HashMap<Integer, FilterBar.ViewManager>();

	/**
	 * A header view handed to appendToManager before the key's manager exists; the manager's
	 * constructor adds it to its list and removes the entry. One view per key is parked, so a
	 * second call for the same key replaces the first.
	 */
	private Map<Integer, View> pendingViews = new LinkedHashMap<Integer, View>();

	/**
	 * Created on the first setEllipsize call and read once per manager in its constructor, so the
	 * value must be set before the face is first opened.
	 */
	private Map<Integer, TextUtils.TruncateAt> ellipsizeMap;

	protected Context context;
	private LinearLayout faceContainer;
	/**
	 * Key of the face whose shared drop-down is open, or null when none is; hideDropDown and
	 * clearFaces reset it.
	 */
	private Integer openedIndex;
	/**
	 * Drawables for the face icon: shown while closed, dismiss while open, and rotate while closed
	 * with a choice other than item 0 under a CheckController. A missing attribute leaves 0, which
	 * init replaces with the built-in drawable.
	 */
	private int faceShowIcon;
	private int faceDismissIcon;
	private int faceShowRotateIcon;
	/**
	 * Count of faces added, custom ones included; only the first face gets no divider before it.
	 * clearFaces sets it back to 0.
	 */
	private int faceCount;
	private boolean leftBtnShow;
	/**
	 * Called for every face as it is added, before it joins the row.
	 */
	private FaceDecorator faceDecorator;
	private Map<View, DropdownPopupWindow> separateWindows = new HashMap<View, DropdownPopupWindow>();
	/**
	 * Label colour of a face while its drop-down is open; faceNormalColor is used while it is
	 * closed. Styled attributes 0 and 1 override both.
	 */
	private int faceDottingColor = 0xffff5000;
	private int faceNormalColor = 0xff333333;

	private int pageDottingColor = 0xffff5000;
	private int pageNormalColor = 0xff333333;

	/**
	 * Text colour of a checked row and an unchecked row in the multiple-choice item list.
	 */
	private int dataDottingColor = 0xffff5000;
	private int dataNormalColor = 0xff333333;

	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;

	/**
	 * May take over styling of a face on open and close; a false return lets the default styling
	 * run.
	 */
	private FilterDecorator filterDecorator;

	/**
	 * Told the index chosen in a single-choice list; its return value 0 closes the drop-down and
	 * any other value leaves it open.
	 */
	private OnFilterItemListener singleItemListener;

	private MultiSelectListener multiItemListener;

	/**
	 * Rules for the multiple-choice checks; while null, a row tap simply toggles that row and the
	 * left button clears the page.
	 */
	private CheckCallback checkController;

	private int verticalFillMode = 1;

	private int horizontalFillMode = 1;

	/**
	 * Each face of this bar mapped to the face of coverBar with the same key; built by setCover
	 * and used to anchor the drop-down under the cover face.
	 */
	private Map<View, View> coverViewMap;

	/**
	 * A second bar that mirrors this one: face texts, colours, icons and highlight are copied to
	 * it, and its face taps open this bar's drop-down.
	 */
	private FilterBar coverBar;

	/**
	 * Asked for every face after the first whether a divider goes before it; while null every such
	 * face gets one.
	 */
	private DividerDecider dividerDecider;

	/**
	 * The one popup shared by all faces in shared mode, created on the first face tap and reused
	 * afterwards.
	 */
	private DropdownPopupWindow dropDownWindow;

	/**
	 * Turned on by init through enableDropDownShare and off by initFloatingMode; read by managers
	 * and adapters to pick row click listeners, so it must be settled before faces are opened.
	 */
	private boolean sharedDropDown;

	private boolean initialized;

	/**
	 * Row text size in dip for single-choice lists, applied when a row is first inflated.
	 */
	private float singleItemTextSize = 16f;

	private OnSingleItemDecorator singleItemDecorator;

	private OnSingleItemSelectListener singleDiyClick;

	/**
	 * Each constructor lets the superclass build the view and then runs init once; the flag guards
	 * against a second run on the same instance.
	 */
	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FilterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	/**
	 * Applies a single-choice face's loading results to that key's SingleViewManager; data for a
	 * key with no manager, or with a multiple-choice manager, is dropped, while the loading,
	 * failure and clear calls work on either kind.
	 */
	private FilterOptionsHolder singleCallbacks = new FilterOptionsHolder() {
		public void onDataLoaded(List<Object> items, Integer selectedIndex, int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if ((vm != null) && (vm instanceof SingleViewManager)) {
				final SingleViewManager inst = (SingleViewManager) vm;
				// A null index clears the choice, a negative one keeps the previous choice and 0
				// or more selects that row. Example: null gives -1, -1 leaves the old choice, 3
				// selects row 3.
				if (selectedIndex != null) {
					if (selectedIndex >= 0) {
						inst.setSelectedIndex(selectedIndex);
					}
				} else {
					inst.setSelectedIndex(-1);
				}

				inst.setLoading(false);

				// The index is stored before setItems, whose notifyDataSetChanged then draws the
				// new rows already showing the choice.
				inst.setItems(items);
				// The scroll is posted 100 ms later so the list can lay out the new rows first; it
				// runs for any non-null index, so a negative one scrolls to the choice that was
				// kept.
				if (null != selectedIndex) {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							inst.scrollToSelected();
						}
					}, 100);
				}

				vm.showContent();
			}

		}

		// The int overload never clears the choice and never scrolls: a negative index keeps the
		// previous choice and the list stays where it is.
		public void onDataLoaded(List<Object> items, int selectedIndex, int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if ((vm != null) && (vm instanceof SingleViewManager)) {
				SingleViewManager inst = (SingleViewManager) vm;
				if (selectedIndex >= 0) {
					inst.setSelectedIndex(selectedIndex);
				}

				inst.setLoading(false);

				inst.setItems(items);
				vm.showContent();
			}
		}

		@Override
		public void onFailed(int failedType, int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if (vm != null) {
				vm.setLoading(false);
				vm.setRetry(true);
			}
		}

		@Override
		public void setLoading(int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if (vm != null) {
				vm.setLoading(true);
			}
		}

		@Override
		public void onLoadComplete(int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if (vm != null) {
				vm.setLoading(false);
			}
		}

		// Empties and hides the list, shows the spinner, then asks the face's listener to reload
		// through these same callbacks, so the new data arrives through onDataLoaded.
		public void onClear(int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if (vm != null) {
				vm.hideContent();
				vm.setItems(null);
				vm.setLoading(true);
			}

			FilterEventListener listener = singleListeners.get(fkey);
			if (listener != null) {
				listener.onReload(singleCallbacks, fkey);
			}
		}
	};

	private MultipleCallbacks multipleCallbacks = new MultipleCallbacks() {
		// Data for a key without a registered MultipleViewManager is ignored.
		public void onDataLoaded(List<Object> items, Set<Integer> selectedIndexes, int currentPage, int fkey) {
			ViewManager registered = viewManagers.get(fkey);
			if (!(registered instanceof MultipleViewManager)) {
				return;
			}
			MultipleViewManager vm = (MultipleViewManager) registered;

			// The given selections are stored before setPage, so the new rows are built checked
			// from them and an existing baseline is kept.
			if (null != selectedIndexes) {
				vm.setPageSelection(selectedIndexes, currentPage);
			}

			vm.showControls();
			vm.setPage(items, currentPage);
		}

		// Same as onDataLoaded but also hides the data spinner, which onLoadStart showed; use it
		// to answer a reload.
		public void onDataRefreshed(List<Object> items, Set<Integer> selectedIndexes, int currentPage, int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if ((vm != null) && (vm instanceof MultipleViewManager)) {
				MultipleViewManager inst = (MultipleViewManager) vm;

				if (null != selectedIndexes) {
					inst.setPageSelection(selectedIndexes, currentPage);
				}

				inst.setDataLoading(false);
				inst.setPage(items, currentPage);
				inst.showControls();
			}

		}

		// Hides the item pane and buttons, empties the list and shows the data spinner, then asks
		// the page loader's onReload for the current page, so the items come back through
		// onDataRefreshed or onDataLoaded.
		public void onLoadStart(int currentPage, int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if ((vm != null) && (vm instanceof MultipleViewManager)) {
				MultipleViewManager inst = (MultipleViewManager) vm;
				inst.hideControls();
				inst.setPage((List<Object>) null, currentPage);
				inst.setDataLoading(true);
				inst.reloadCurrent();
			}
		}

		@Override
		public void onLoadFailed(int failedType, int currentPage, int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if ((vm != null) && (vm instanceof MultipleViewManager)) {
				MultipleViewManager inst = (MultipleViewManager) vm;
				inst.hideControls();
				inst.setDataLoading(false);
				inst.setDataRetry(true);
			}
		}
	};

	/**
	 * Applies the page column of a multiple-choice face. A non-empty list fills the column and
	 * then asks the page loader for the current page's items; a null or empty list hides the
	 * column and asks the page loader for page 0, so the face works as one flat list.
	 */
	private FilterOptionsHolder multipleOptionsHolder = new FilterOptionsHolder() {
		public void onDataLoaded(List<Object> items, Integer selectedPageIndex, int fkey) {
			if ((items != null) && (items.size() > 0)) {
				ViewManager vm = viewManagers.get(fkey);
				if (vm instanceof MultipleViewManager) {
					MultipleViewManager inst = (MultipleViewManager) vm;

					inst.setLoading(false);
					inst.showList();
					// Only 0 or more moves to that page; a negative index keeps the current page.
					if (selectedPageIndex >= 0) {
						inst.setCurrentPage(selectedPageIndex);
					}

					inst.showContent();

					inst.setPages(items);

					// Calls the page loader's onLoad for currentPage, whose answer arrives through
					// multipleCallbacks.
					inst.reloadPage();
				}
			} else {
				ViewManager vm = viewManagers.get(fkey);
				if ((vm != null) && (vm instanceof MultipleViewManager)) {
					MultipleViewManager mvm = (MultipleViewManager) vm;
					mvm.setLoading(false);
					mvm.hideList();
					mvm.showContent();
				}

				MultipleEventListener listener = multipleHolders.get(fkey);
				if (listener != null) {
					// With no page column the items are requested for page 0 directly. Example:
					// defaultListener answers with null pages, so this branch runs and page 0 is
					// loaded.
					listener.onLoad(multipleCallbacks, 0, fkey);
				}
			}
		}

		// Same as the Integer overload except that showList is not called, so a page column hidden
		// by an earlier empty answer stays hidden.
		public void onDataLoaded(List<Object> items, int selectedPageIndex, int fkey) {
			if ((items != null) && (items.size() > 0)) {
				ViewManager vm = viewManagers.get(fkey);
				if (vm instanceof MultipleViewManager) {
					MultipleViewManager inst = (MultipleViewManager) vm;

					vm.setLoading(false);

					if (selectedPageIndex >= 0) {
						inst.setCurrentPage(selectedPageIndex);
					}

					inst.showContent();

					inst.setPages(items);

					inst.reloadPage();
				}
			} else {
				ViewManager vm = viewManagers.get(fkey);
				if ((vm != null) && (vm instanceof MultipleViewManager)) {
					MultipleViewManager inst = (MultipleViewManager) vm;
					inst.hideList();
					inst.showContent();
				}

				if (vm != null) {
					vm.setLoading(false);
				}

				MultipleEventListener listener = multipleHolders.get(fkey);
				if (listener != null) {
					listener.onLoad(multipleCallbacks, 0, fkey);
				}
			}
		}

		// Drops the pages, hides the content and shows the spinner, then asks the page-column
		// listener to reload through this holder.
		public void onClear(int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if (vm != null) {
				((MultipleViewManager) vm).setPages((List<Object>) null);
				vm.hideContent();
				vm.setLoading(true);
			}

			FilterEventListener listener = multipleListeners.get(fkey);
			if (listener != null) {
				listener.onReload(multipleOptionsHolder, fkey);
			}
		}

		@Override
		public void onFailed(int failedType, int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if (vm != null) {
				vm.setLoading(false);
				vm.setRetry(true);
			}
		}

		@Override
		public void setLoading(int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if (vm != null) {
				vm.setLoading(true);
			}
		}

		@Override
		public void onLoadComplete(int fkey) {
			ViewManager vm = viewManagers.get(fkey);
			if (vm != null) {
				vm.setLoading(false);
			}
		}
	};

	/**
	 * Used by requestFirstPage when a multiple-choice face has no page-column listener. Its onLoad
	 * answers null pages with index 0, which sends the holder down the no-pages path that hides
	 * the column and loads page 0; retry and onReload do nothing.
	 */
	private FilterEventListener defaultListener = new FilterEventListener() {

		@Override
		public void retry(FilterOptionsHolder holder, int fkey) {
		}

		@Override
		public void onReload(FilterOptionsHolder holder, int fkey) {
		}

		@Override
		public void onLoad(FilterOptionsHolder holder, int fkey) {
			holder.onDataLoaded((List<Object>) null, Integer.valueOf(0), fkey);
		}
	};

	/**
	 * Resource defaults; init calls this before readAttributes, so XML attributes override these
	 * values.
	 */
	private void loadDimens() {
		Resources res = context.getResources();

		faceInnerMargin = res.getDimensionPixelSize(R.dimen.filter_bar_inner_margin_when_has_3_items);
		faceSidePadding = res.getDimensionPixelSize(R.dimen.filter_bar_item_side_padding_when_has_3_items);
		faceTextSize = res.getDimensionPixelSize(R.dimen.filter_bar_default_face_text_size);

		faceDividerHeight = res.getDimensionPixelSize(R.dimen.filter_bar_face_divider_height);
	}

	/**
	 * Leaves displayMetrics null when there are no Resources; the managers call this again and
	 * skip the size work while it stays null.
	 */
	private void getDisplayMetrics() {
		Resources res = getResources();
		if (null == res) {
			return;
		}

		displayMetrics = res.getDisplayMetrics();
	}

	/**
	 * Order matters: resource defaults, then XML attributes, then fallbacks for icons the
	 * attributes left unset. The face row gets height 0 and weight 1, so it takes the bar's height
	 * left over after fixed children such as the bottom divider.
	 */
	protected void init(Context context, AttributeSet attrs) {
		this.context = context;
		loadDimens();
		getDisplayMetrics();
		if (attrs != null) {
			readAttributes(attrs);
		}

		// readAttributes stores 0 for a missing icon attribute, so 0 (or any value not above 0)
		// selects the built-in drawable.
		if (faceShowIcon <= 0) {
			faceShowIcon = R.drawable.filter_show;
		}

		if (faceDismissIcon <= 0) {
			faceDismissIcon = R.drawable.filter_dismiss;
		}

		if (faceShowRotateIcon <= 0) {
			faceShowRotateIcon = R.drawable.filter_show_rotate;
		}

		setOrientation(LinearLayout.VERTICAL);

		faceContainer = new LinearLayout(context);
		faceContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams faceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		faceParams.weight = 1;

		addView(faceContainer, faceParams);

		// Every bar starts in shared mode; initFloatingMode can turn it off afterwards.
		enableDropDownShare();
	}

	/**
	 * Reads the FilterBar styleable by index. Colours, the left-button flag and the dimensions
	 * keep their current value when the attribute is absent; the three icon ids become 0 when
	 * absent.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.FilterBar);
		if (ta != null) {
			faceDottingColor = ta.getColor(0, faceDottingColor);
			faceNormalColor = ta.getColor(1, faceNormalColor);

			pageDottingColor = ta.getColor(2, pageDottingColor);
			pageNormalColor = ta.getColor(3, pageNormalColor);

			dataDottingColor = ta.getColor(4, dataDottingColor);
			dataNormalColor = ta.getColor(5, dataNormalColor);

			faceShowIcon = ta.getResourceId(6, 0);
			faceDismissIcon = ta.getResourceId(7, 0);
			faceShowRotateIcon = ta.getResourceId(8, 0);

			leftBtnShow = ta.getBoolean(9, leftBtnShow);

			faceInnerMargin = ta.getDimensionPixelSize(10, faceInnerMargin);
			faceSidePadding = ta.getDimensionPixelSize(11, faceSidePadding);
			faceTextSize = ta.getDimensionPixelSize(12, faceTextSize);
		}
	}

	public FilterBar(Context context) {
		super(context);
		if (!initialized) {
			initialized = true;
			init(context, null);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FilterBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	/**
	 * Records the label and icon of a standard face. An existing entry for the key is kept, so a
	 * second face built for a key that addSingleFace then rejects does not replace the first
	 * face's views.
	 */
	private void bindFaceViews(View face, int fkey) {
		TextView tv = (TextView) face.findViewById(R.id.tv);
		ImageView iv = (ImageView) face.findViewById(R.id.iv);

		if (!faceTexts.containsKey(fkey)) {
			faceTexts.put(fkey, tv);
		}

		if (!faceIcons.containsKey(fkey)) {
			faceIcons.put(fkey, iv);
		}
	}

	/**
	 * Vertical line between faces, as wide as public_height_line and centred vertically. Its
	 * height is faceDividerHeight at the moment of creation, so setFaceDividerHeight only changes
	 * dividers created afterwards.
	 */
	private View createDivider() {
		View dv = new View(context);
		dv.setBackgroundColor(0xffe3e3e3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.public_height_line), faceDividerHeight);
		params.gravity = Gravity.CENTER_VERTICAL;
		dv.setLayoutParams(params);
		return dv;
	}

	public void setDividerDecider(DividerDecider dividerDecider) {
		this.dividerDecider = dividerDecider;
	}

	/**
	 * Builds a standard face, styles it with the current margin, padding and text size, binds its
	 * label and icon, then registers it like a caller-made face.
	 */
	public View addSingleFace(FilterEventListener listener, int fkey) {
		View face = createFaceView();

		setupFaceViews(face);

		bindFaceViews(face, fkey);

		return addSingleFace(face, listener, fkey);
	}

	/**
	 * A face inflated from resId is not bound, so the face-look methods that work through
	 * faceTexts and faceIcons leave it unchanged and updateFaceState passes only the face itself
	 * to the decorator.
	 */
	public View addSingleFace(int resId, FilterEventListener listener, int fkey) {
		return addSingleFace(inflate(resId, this), listener, fkey);
	}

	/**
	 * Registers the face under fkey unless the key already has one; then nothing is added and null
	 * is returned. The decorator sees the face before it joins the row, and the listener replaces
	 * any single listener held for the key.
	 */
	public View addSingleFace(View face, FilterEventListener listener, int fkey) {
		if (faceViews.containsKey(fkey)) {
			face = null;
		} else {
			faceViews.put(fkey, face);
			viewIndex.put(face, fkey);
			faceTypes.put(fkey, FaceType.SINGLE);
			face.setOnClickListener(this);
			// The post-increment compares the old count, so the divider step is skipped only for
			// the first face. Example: the third face with a decider returning false for its key
			// gets no divider before it, and the count still becomes 3.
			if (faceCount++ > 0) {
				if (dividerDecider == null) {
					faceContainer.addView(createDivider());
				} else if (dividerDecider.shouldDivide(fkey)) {
					faceContainer.addView(createDivider());
				}
			}

			if (faceDecorator != null) {
				faceDecorator.decorate(face, fkey);
			}

			faceContainer.addView(face, createFaceParams());

			singleListeners.put(fkey, listener);
		}
		return face;
	}

	/**
	 * No page-column listener is given, so requestFirstPage falls back to defaultListener and the
	 * face shows one list of items for page 0 without a page column.
	 */
	public View addMultiFace(MultipleEventListener listener, int fkey) {
		return addMultiFace(null, listener, fkey);
	}

	public View addMultiFace(FilterEventListener listener, MultipleEventListener holder, int fkey) {
		View face = createFaceView();

		setupFaceViews(face);

		bindFaceViews(face, fkey);

		return addMultiFace(face, listener, holder, fkey);
	}

	/**
	 * Same registration as addSingleFace but marked MULTIPLE; the page-column listener and the
	 * per-page loader are both stored under the key, and either may be null.
	 */
	public View addMultiFace(View face, FilterEventListener listener, MultipleEventListener holder, int fkey) {
		if (faceViews.containsKey(fkey)) {
			face = null;
		} else {
			faceViews.put(fkey, face);
			viewIndex.put(face, fkey);
			faceTypes.put(fkey, FaceType.MULTIPLE);
			face.setOnClickListener(this);
			if (faceCount++ > 0) {
				if (dividerDecider == null) {
					faceContainer.addView(createDivider());
				} else if (dividerDecider.shouldDivide(fkey)) {
					faceContainer.addView(createDivider());
				}
			}

			if (faceDecorator != null) {
				faceDecorator.decorate(face, fkey);
			}

			faceContainer.addView(face, createFaceParams());

			multipleListeners.put(fkey, listener);
			multipleHolders.put(fkey, holder);
		}

		return face;
	}

	/**
	 * A custom face takes its own click listener and is not entered in faceViews or viewIndex, so
	 * it opens no drop-down and keeps no key-based state. fkey only goes to the divider decider,
	 * and the face decorator receives a null key.
	 */
	public View addCustomFace(View face, OnClickListener listener, int fkey) {
		if (faceCount++ > 0) {
			if (dividerDecider == null) {
				faceContainer.addView(createDivider());
			} else if (dividerDecider.shouldDivide(fkey)) {
				faceContainer.addView(createDivider());
			}
		}

		face.setOnClickListener(listener);

		if (faceDecorator != null) {
			faceDecorator.decorate(face, null);
		}

		faceContainer.addView(face, createFaceParams());

		return face;
	}

	/**
	 * Changes the icon's LinearLayout margin in place rather than through setLayoutParams; the
	 * face is not yet laid out, so the margin takes effect at its first layout.
	 */
	private void setupFaceViews(View face) {
		View iv = face.findViewById(R.id.iv);
		LinearLayout.LayoutParams lpIv = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
		lpIv.leftMargin = faceInnerMargin;

		face.setPadding(faceSidePadding, 0, faceSidePadding, 0);

		TextView tv = (TextView) face.findViewById(R.id.tv);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, faceTextSize);
	}

	public void enableDropDownShare() {
		sharedDropDown = true;
	}

	/**
	 * Removing first lets repeated calls move the same divider to the end, since adding a view
	 * that already has a parent throws.
	 */
	public void addBottomDivider() {
		if (null == bottomDivider) {
			bottomDivider = new View(context);
			bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.form_divider_color));
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources()
					.getDimensionPixelSize(R.dimen.public_height_line));
			bottomDivider.setLayoutParams(params);
		}

		removeView(bottomDivider);

		addView(bottomDivider);
	}

	public void removeBottomDivider() {
		if (null != bottomDivider) {
			removeView(bottomDivider);
		}
	}

	/**
	 * Adds v as a header of the key's data list when the manager exists; otherwise parks it until
	 * the face is first opened and its manager is built.
	 */
	public void appendToManager(View v, Integer key) {
		ViewManager vm = viewManagers.get(key);
		if (null != vm) {
			vm.appendView(v);
		} else {
			pendingViews.put(key, v);
		}
	}

	/**
	 * Loads a face's content again without opening anything: a multiple-choice face requests its
	 * page column, any other key with a single listener loads its options.
	 */
	public void openFace(Integer fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager mvm = (MultipleViewManager) vm;
			mvm.requestFirstPage();
		} else {
			FilterEventListener listener = singleListeners.get(fkey);
			if (listener != null) {
				listener.onLoad(singleCallbacks, fkey);
			}
		}
	}

	public void setFaceDividerHeight(int newHeightPixel) {
		this.faceDividerHeight = newHeightPixel;
	}

	/**
	 * Sets the label on this bar and on the cover's face with the same key; faces without a bound
	 * label change nothing here, and a missing cover label is only logged.
	 */
	public void setFaceText(int resId, int fkey) {
		TextView tv = faceTexts.get(fkey);
		if (null != tv) {
			tv.setText(resId);
			tv.requestLayout();
		}

		if ((coverBar != null) && (coverBar.faceTexts != null)) {
			final TextView coverTv = coverBar.faceTexts.get(fkey);
			if (null != coverTv) {
				coverTv.setText(resId);
				coverTv.requestLayout();
			} else {
				AppLogger.info("FilterBar", "coverTv == null");
			}
		}
	}

	public void setFaceText(String txt, int fkey) {
		TextView tv = faceTexts.get(fkey);
		if (null != tv) {
			tv.setText(txt);
			tv.requestLayout();
		}

		if ((coverBar != null) && (coverBar.faceTexts != null)) {
			final TextView coverTv = coverBar.faceTexts.get(fkey);
			if (null != coverTv) {
				coverTv.setText(txt);
				coverTv.requestLayout();
			} else {
				AppLogger.info("FilterBar", "coverTv == null");
			}
		}
	}

	public void setFaceDecorator(FaceDecorator faceDecorator) {
		this.faceDecorator = faceDecorator;
	}

	public void setFaceInnerMargin(int faceInnerMargin) {
		this.faceInnerMargin = faceInnerMargin;
	}

	public void setFaceSidePadding(int faceSidePadding) {
		this.faceSidePadding = faceSidePadding;
	}

	public void setFaceTextSize(int faceTextSize) {
		this.faceTextSize = faceTextSize;
	}

	public void setLeftBtnShow(boolean leftBtnShow) {
		this.leftBtnShow = leftBtnShow;
	}

	public void setFaceDottingColor(int faceDottingColor) {
		this.faceDottingColor = faceDottingColor;
	}

	public void setFaceNormalColor(int faceNormalColor) {
		this.faceNormalColor = faceNormalColor;
	}

	public void setPageDottingColor(int pageDottingColor) {
		this.pageDottingColor = pageDottingColor;
	}

	public void setPageNormalColor(int pageNormalColor) {
		this.pageNormalColor = pageNormalColor;
	}

	public void setDataDottingColor(int dataDottingColor) {
		this.dataDottingColor = dataDottingColor;
	}

	public void setDataNormalColor(int dataNormalColor) {
		this.dataNormalColor = dataNormalColor;
	}

	/**
	 * Pairs each face with the cover's face of the same key and makes a tap on the cover face act
	 * as a tap on this bar's face. Both bars need their faces before this runs; faces added later
	 * are not paired.
	 */
	public void setCover(final FilterBar cover) {
		this.coverBar = cover;
		Set<Map.Entry<Integer, View>> faces = faceViews.entrySet();
		if (faces.size() > 0) {
			coverViewMap = new HashMap<View, View>();
			for (Map.Entry<Integer, View> entry : faces) {
				View face = entry.getValue();
				View coverFace = cover.faceViews.get(entry.getKey());
				coverViewMap.put(face, coverFace);
				coverFace.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The key comes from the cover's viewIndex and this bar's face with that
						// key is used, so the drop-down and its state belong to this bar.
						if (cover.viewIndex != null) {
							Integer key = cover.viewIndex.get(v);
							View face = faceViews.get(key);
							onFaceClick(face);
						}
					}
				});
			}
		}
	}

	/**
	 * Stored per key and read when the key's manager is built.
	 */
	public void setEllipsize(TextUtils.TruncateAt value, int key) {
		if (this.ellipsizeMap == null) {
			this.ellipsizeMap = new HashMap<Integer, TextUtils.TruncateAt>();
		}
		this.ellipsizeMap.put(key, value);
	}

	public boolean isDropDownShowing() {
		return (dropDownWindow != null) && dropDownWindow.isShowing();
	}

	public void dismissDropDown() {
		hideDropDown();
	}

	/**
	 * Marked pages show the decoration image beside their name in the page column; calls for
	 * single-choice or never-opened keys do nothing.
	 */
	public void markPage(int page, int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager mvm = (MultipleViewManager) vm;
			mvm.markPage(page);
		}
	}

	/**
	 * Replaces all marks of the face with the given pages and redraws the page column.
	 */
	public void setMarked(Set<Integer> pages, int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager mvm = (MultipleViewManager) vm;
			mvm.setMarked(pages);
		}
	}

	public void clearMarks(int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager mvm = (MultipleViewManager) vm;
			mvm.clearMarks();
		}
	}

	public void unmarkPage(int page, int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager mvm = (MultipleViewManager) vm;
			mvm.unmarkPage(page);
		}
	}

	/**
	 * Goes back to page 0 and drops every page's selection and baseline, then every mark;
	 * single-choice faces are unaffected.
	 */
	public void clearSelections(int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager mvm = (MultipleViewManager) vm;
			mvm.clearSelections();
			mvm.clearMarks();
		}
	}

	/**
	 * Only stores the index; the list shows it at its next redraw.
	 */
	public void setSelectedIndex(int index, int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof SingleViewManager) {
			SingleViewManager inst = (SingleViewManager) vm;
			inst.setSelectedIndex(index);
		}

	}

	public void setOnSingleItemSelectListener(OnFilterItemListener listener) {
		this.singleItemListener = listener;
	}

	public void setOnMultipleItemsSelectListener(MultiSelectListener listener) {
		this.multiItemListener = listener;
	}

	public void setCheckController(CheckCallback controller) {
		this.checkController = controller;
	}

	/**
	 * Forwards to the multiple-choice manager, which updates both the shown row and the page's
	 * selection set.
	 */
	public void setItemChecked(int index, boolean checked, int page, int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager inst = (MultipleViewManager) vm;
			inst.setItemChecked(index, checked, page);
		}
	}

	/**
	 * Leaves only index selected on that page; a page with no selection set yet is left alone.
	 */
	public void selectOnly(int index, int page, int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager inst = (MultipleViewManager) vm;
			inst.selectOnly(index, page);
		}
	}

	/**
	 * Sets each page's selection back to its baseline and lets the controller recompute the marks.
	 */
	public void commitSelections(int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm instanceof MultipleViewManager) {
			MultipleViewManager inst = (MultipleViewManager) vm;
			inst.commitSelections();
		}
	}

	public void resetFace(int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		if (vm != null) {
			vm.resetFace();
		}
	}

	/**
	 * The bar is passed as parent only so the inflated face gets fitting layout params; it is not
	 * attached here.
	 */
	protected View createFaceView() {
		return inflate(R.layout.view_filter_standard_face, this);
	}

	/**
	 * Zero width with equal weight shares the row's width equally among faces once the dividers
	 * are measured. Example: three faces and two 1 px dividers in a 1081 px row get 359 px each.
	 */
	protected LayoutParams createFaceParams() {
		LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		return params;
	}

	/**
	 * Creates the inflater on first use and never attaches the result to parent.
	 */
	private View inflate(int resId, ViewGroup parent) {
		if (null == inflater) {
			inflater = LayoutInflater.from(context);
		}

		return inflater.inflate(resId, parent, false);
	}

	/**
	 * Gives a face its closed look after its drop-down hides. The decorator gets the face, label
	 * and icon for a standard face, or the face alone otherwise, plus the matching cover views
	 * (each null when the cover lacks the key). The default closed look is applied only when the
	 * decorator is absent or returns false, and only for standard faces.
	 */
	private void updateFaceState(int fkey) {
		ViewManager vm = viewManagers.get(fkey);
		TextView tv = faceTexts.get(fkey);
		ImageView iv = faceIcons.get(fkey);
		View face = faceViews.get(fkey);
		View[] faceList;
		View[] coverFaceList = null;
		boolean isFaceNormal = true;
		if ((tv == null) || (iv == null)) {
			faceList = new View[] { face };
			View coverFace = coverBar == null ? null : (coverBar.faceViews == null ? null : coverBar.faceViews
					.get(fkey));
			coverFaceList = new View[] { coverFace };
			isFaceNormal = false;
		} else {
			faceList = new View[] { face, tv, iv };
			if (coverBar != null) {
				TextView cfTv = coverBar.faceTexts == null ? null : coverBar.faceTexts.get(fkey);
				ImageView cfIv = coverBar.faceIcons == null ? null : coverBar.faceIcons.get(fkey);
				View coverFace = coverBar.faceViews == null ? null : coverBar.faceViews.get(fkey);
				coverFaceList = new View[] { coverFace, cfTv, cfIv };
			}
		}

		// A manager exists only after the face's first open, so a face never opened keeps its look
		// unchanged.
		if (vm instanceof SingleViewManager) {
			SingleViewManager svm = (SingleViewManager) vm;
			if (filterDecorator == null || !filterDecorator.onHide(faceList, coverFaceList, svm.getSelectedIndex(), fkey)) {
				if (isFaceNormal) {
					svm.setFaceShownState();
				}
			}
		} else if (vm instanceof MultipleViewManager) {
			MultipleViewManager mvm = (MultipleViewManager) vm;

			// Null selections are passed to the decorator as an empty map.
			if ((filterDecorator == null)
					|| !filterDecorator.onHide(faceList, coverFaceList, mvm.getSelections() != null ? mvm.getSelections()
							: new HashMap<Integer, Set<Integer>>(), fkey)) {
				if (isFaceNormal) {
					mvm.setFaceShown();
				}
			}
		}
	}

	/**
	 * Counterpart of updateFaceState for opening: onShow gets the same view arrays, and the open
	 * look (dotting colour, dismiss icon) is applied when the decorator declines. For a
	 * multiple-choice face the open look is applied even when the face is not standard, since its
	 * setFaceDismissed checks each lookup for null.
	 */
	private void notifyFaceState(int fkey, ViewManager vm) {
		TextView tv = faceTexts.get(fkey);
		ImageView iv = faceIcons.get(fkey);

		View face = faceViews.get(fkey);
		View[] faceList;
		View[] coverFaceList = null;
		boolean isFaceNormal = true;
		if ((tv == null) || (iv == null)) {
			faceList = new View[] { face };
			View coverFace = coverBar == null ? null : (coverBar.faceViews == null ? null : coverBar.faceViews
					.get(fkey));
			coverFaceList = new View[] { coverFace };
			isFaceNormal = false;
		} else {
			faceList = new View[] { face, tv, iv };
			if (coverBar != null) {
				TextView cfTv = coverBar.faceTexts == null ? null : coverBar.faceTexts.get(fkey);
				ImageView cfIv = coverBar.faceIcons == null ? null : coverBar.faceIcons.get(fkey);
				View coverFace = coverBar.faceViews == null ? null : coverBar.faceViews.get(fkey);
				coverFaceList = new View[] { coverFace, cfTv, cfIv };
			}
		}

		if (vm instanceof SingleViewManager) {
			SingleViewManager svm = (SingleViewManager) vm;
			if (filterDecorator == null || !filterDecorator.onShow(faceList, coverFaceList, svm.getSelectedIndex(), fkey)) {
				if (isFaceNormal) {
					svm.setFaceDismissed();
				}
			}
		} else if (vm instanceof MultipleViewManager) {
			MultipleViewManager mvm = (MultipleViewManager) vm;

			if ((filterDecorator == null)
					|| !filterDecorator.onShow(faceList, coverFaceList, mvm.getSelections() != null ? mvm
							.getSelections() : new HashMap<Integer, Set<Integer>>(), fkey)) {
				mvm.setFaceDismissed();
			}
		}
	}

	/**
	 * Highlights the new face, clears retry and loading views left from an earlier open, closes
	 * out the face that was open, shows the shared window under anchor and then gives the new face
	 * its open look. onFaceClick sets the window's content after this returns.
	 */
	protected void openDropDown(View anchor, Integer fkey) {
		highlightFace(fkey);

		ViewManager topManager = viewManagers.get(fkey);
		if (topManager != null) {
			topManager.setRetry(false);
			topManager.setLoading(false);

			if (topManager instanceof MultipleViewManager) {
				MultipleViewManager mvm1 = (MultipleViewManager) topManager;
				mvm1.setDataRetry(false);
				mvm1.setDataLoading(false);
			}
		}

		// Switching faces while the window is up: the old face's controller commit and closed look
		// run here, but the window is not dismissed, so the old content is neither hidden nor has
		// its scroll saved.
		if (openedIndex != null) {
			ViewManager vm = viewManagers.get(openedIndex);
			if ((null != checkController) && (vm instanceof MultipleViewManager)) {
				MultipleViewManager mvm = (MultipleViewManager) vm;
				checkController.onDismiss(this, mvm.getSelections(), openedIndex);
			}

			updateFaceState(openedIndex);
		}

		dropDownWindow.showAsDropDown(anchor);
		// Set after the old face was closed out, since updateFaceState above needs the old key in
		// openedIndex.
		openedIndex = fkey;

		notifyFaceState(fkey, topManager);
	}

	/**
	 * Closes the shared drop-down. openedIndex is cleared before dismiss, every manager saves its
	 * scroll so each list can come back to its position, the closed face's content is hidden, the
	 * controller commits its selections, and the face gets its closed look. With nothing open the
	 * key is null, HashMap.get(null) finds no manager, and only the window is dismissed.
	 */
	public void hideDropDown() {
		if (dropDownWindow == null) {
			AppLogger.info("FilterBar", "dropDownShared is null when hideDropDown is called");
		} else {
			Integer dismissKey = openedIndex;
			unhighlightFace();
			openedIndex = null;
			dropDownWindow.dismiss();

			Collection<ViewManager> vmList = viewManagers.values();
			if (vmList != null) {
				for (ViewManager vm : vmList) {
					vm.saveScroll();
				}
			}

			ViewManager vm = viewManagers.get(dismissKey);
			if (vm != null) {
				vm.hideContent();

				if ((null != dismissKey) && (null != checkController) && (vm instanceof MultipleViewManager)) {
					MultipleViewManager mvm = (MultipleViewManager) vm;
					checkController.onDismiss(this, mvm.getSelections(), dismissKey);
				}

				if (dismissKey != null) {
					updateFaceState(dismissKey);
				}
			}
		}
	}

	/**
	 * Moves the selected state from the face that was open to fkey on this bar and on the cover.
	 */
	private void highlightFace(Integer fkey) {
		if ((openedIndex != null) && (openedIndex != fkey)) {
			View old = faceViews.get(openedIndex);
			if (old != null) {
				old.setSelected(false);
			}

			// 这里是被覆盖的情况
			if ((coverBar != null) && (coverBar.faceViews != null)) {
				View overlayOld = coverBar.faceViews.get(openedIndex);
				if (null != overlayOld) {
					overlayOld.setSelected(false);
				}
			}
		}

		View selected = faceViews.get(fkey);
		if (selected != null) {
			selected.setSelected(true);
		}

		// 这里是被覆盖的情况
		if ((coverBar != null) && (coverBar.faceViews != null)) {
			View overlaySelected = coverBar.faceViews.get(fkey);
			if (null != overlaySelected) {
				overlaySelected.setSelected(true);
			}
		}
	}

	/**
	 * Clears the selected state of the open face on both bars; hideDropDown calls it before
	 * openedIndex becomes null.
	 */
	private void unhighlightFace() {
		View face = faceViews.get(openedIndex);
		if (null != face) {
			face.setSelected(false);
		}

		// 这里是被覆盖的情况
		if ((coverBar != null) && (coverBar.faceViews != null)) {
			View overlayOld = coverBar.faceViews.get(openedIndex);
			if (null != overlayOld) {
				overlayOld.setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		onFaceClick(v);
	}

	/**
	 * In shared mode the popup is built once, with a touch-outside callback that hides the
	 * drop-down. A tap on a registered face builds that key's manager if needed, opens the window
	 * under the right anchor, sets the manager's view as content and starts the load.
	 */
	protected void onFaceClick(View v) {
		if (sharedDropDown) {
			if (null == dropDownWindow) {
				dropDownWindow = new DropdownPopupWindow(context);

				if (!showBackground) {
					dropDownWindow.setBackgroundDrawable(null);
				}

				dropDownWindow.setTouchListener(new DropdownPopupWindow.OnTouchOutsideListener() {

					@Override
					public void onTouchOutside() {
						hideDropDown();
					}
				});

				dropDownWindow.setOutsideTouchable(false);
				dropDownWindow.disableFocus();
			}

			// v is a face of this bar; a cover-face tap arrives here already translated to this
			// bar's face by setCover.
			Integer k = viewIndex.get(v);
			if (k == openedIndex) {
				hideDropDown();
			} else if (k != null) {
				// The manager kind follows faceTypes, so a key added through addMultiFace gets the
				// two-pane view and every other key the single list.
				FaceType t = faceTypes.get(k);
				ViewManager vm = viewManagers.get(k);
				if (t == FaceType.MULTIPLE) {
					if (vm == null) {
						vm = new MultipleViewManager(context, k);
						viewManagers.put(k, vm);
					}

					// While the cover bar is visible the window hangs under the cover's face,
					// since that is the one on screen.
					if ((null != coverBar) && (coverBar.getVisibility() == View.VISIBLE) && (null != coverViewMap)
							&& (coverViewMap.get(v) != null)) {
						openDropDown(coverViewMap.get(v), k);
					} else {
						openDropDown(v, k);
					}

					// Content is set after opening, then the page column is requested, through
					// defaultListener when no page-column listener is registered.
					View view = vm.getRootView();
					dropDownWindow.setCustomView(view);

					MultipleViewManager mvm = (MultipleViewManager) vm;
					mvm.requestFirstPage();
				} else {
					if (vm == null) {
						vm = new SingleViewManager(context, k);
						viewManagers.put(k, vm);
					}

					if ((null != coverBar) && (coverBar.getVisibility() == View.VISIBLE) && (null != coverViewMap)
							&& (coverViewMap.get(v) != null)) {
						openDropDown(coverViewMap.get(v), k);
					} else {
						openDropDown(v, k);
					}

					View view = vm.getRootView();
					dropDownWindow.setCustomView(view);

					// Single faces ask their listener on every open, so the options are fetched
					// again each time the drop-down shows.
					FilterEventListener listener = singleListeners.get(k);
					if (listener != null) {
						listener.onLoad(singleCallbacks, k);
					}
				}
			}
		} else {
			if (null == separateWindows) {
				separateWindows = new HashMap<View, DropdownPopupWindow>();
			}

			DropdownPopupWindow dropdown = separateWindows.get(v);
			if (null == dropdown) {
				dropdown = new DropdownPopupWindow(context);

				if (!showBackground) {
					dropdown.setBackgroundDrawable(null);
				}

				dropdown.setOutsideTouchable(true);

				separateWindows.put(v, dropdown);
			}

			if (dropdown.isShowing()) {
				dropdown.dismiss();
			}
		}
	}

	public void setDecorator(final FilterDecorator filterDecorator) {
		this.filterDecorator = filterDecorator;
	}

	public void setSingleSelectItemDecorator(OnSingleItemDecorator onSingleItemDecorator) {
		this.singleItemDecorator = onSingleItemDecorator;
	}

	public void setSingleDiyClick(OnSingleItemSelectListener onSingleItemClick) {
		this.singleDiyClick = onSingleItemClick;
	}

	// Hides the shared drop-down when the touch lies outside every face.
	public void dismissIfTouchOutside(MotionEvent event) {
		if (sharedDropDown && (dropDownWindow != null) && dropDownWindow.isShowing() && (faceViews != null)) {
			float y = event.getY();
			float x = event.getX();
			// The touch is tested against each face's rectangle in window coordinates, so event
			// must be in those coordinates too; a touch on a face is left to that face's own click
			// handling. Faces of the cover bar are tested while it is visible.
			int[] location = new int[2];
			Iterator<View> iterator = ((coverBar != null) && (coverBar.getVisibility() == View.VISIBLE) ? coverBar.faceViews
					.values() : faceViews.values()).iterator();
			boolean inside = false;
			while (iterator.hasNext()) {
				View face = iterator.next();
				face.getLocationInWindow(location);
				int width = face.getWidth();
				int height = face.getHeight();
				if (x >= location[0] && x <= width + location[0] && y >= location[1] && y <= height + location[1]) {
					inside = true;
					break;
				}
			}

			if (!inside) {
				hideDropDown();
			}
		}
	}

	/**
	 * Rules where item 0 of every page means the whole page: it starts checked, checking another
	 * item unchecks it and marks the page, and unchecking the last other item checks it again.
	 * Example: page 2 holds {0}; tapping item 3 gives {3} and marks page 2; tapping 3 again
	 * empties the set, so item 0 is rechecked and the mark removed.
	 */
	public static class CheckController implements CheckCallback {

		@Override
		public Set<Integer> defaultSelection(FilterBar bar, int page, int fkey) {
			Set<Integer> resultSet = new HashSet<Integer>();
			resultSet.add(0);
			return resultSet;
		}

		@Override
		public boolean onItemClick(FilterBar bar, int index, boolean checked, int currentPage, int fkey) {
			if (index == 0) {
				if (!checked) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}

		@Override
		public void onCheckChanged(FilterBar bar, int index, boolean checked, Set<Integer> selections, int currentPage,
				int fkey) {
			if ((index == 0) && checked) {
				bar.selectOnly(0, currentPage, fkey);
				bar.setItemChecked(0, true, currentPage, fkey);
				bar.unmarkPage(currentPage, fkey);
			} else {
				if (index != 0) {
					bar.setItemChecked(index, checked, currentPage, fkey);
					if (checked) {
						bar.setItemChecked(0, false, currentPage, fkey);
						bar.markPage(currentPage, fkey);
					} else {
						// Empty after an uncheck means the page has no choice left, so it falls
						// back to item 0.
						if (selections.size() <= 0) {
							bar.setItemChecked(0, true, currentPage, fkey);
							bar.unmarkPage(currentPage, fkey);
						}
					}
				}
			}
		}

		@Override
		public void onDismiss(FilterBar bar, Map<Integer, Set<Integer>> selections, int fkey) {
			bar.commitSelections(fkey);
		}

		@Override
		public void onPageSelected(FilterBar bar, Map<Integer, Set<Integer>> selections, int index, int fkey) {
			if (null != selections) {
				Set<Integer> pages = selections.keySet();
				for (Integer page : pages) {
					bar.selectOnly(0, page, fkey);
					bar.setItemChecked(0, true, page, fkey);

					bar.clearMarks(fkey);
				}
			}
		}

		@Override
		public void onReset(FilterBar bar, Map<Integer, Set<Integer>> selections, int currentPage, int fkey) {
			if (null != selections) {
				Set<Map.Entry<Integer, Set<Integer>>> entries = selections.entrySet();
				Set<Integer> pageSet = new HashSet<Integer>();
				for (Map.Entry<Integer, Set<Integer>> entry : entries) {
					Set<Integer> pageItems = entry.getValue();
					if ((null != pageItems) && ((pageItems.size() != 1) || !pageItems.contains(0))) {
						pageSet.add(entry.getKey());
					}
				}
				bar.setMarked(pageSet, fkey);
			}
		}
	}

	/**
	 * Adapters call it with each position they bind; the managers use position 0 to restore a
	 * saved scroll once after each save.
	 */
	private static interface ItemPositionListener {
		void onScrollReady(int firstVisiblePosition);
	}

	/**
	 * Content of one key's drop-down: a root view laid out for a FrameLayout, an item list and the
	 * adapter that shares it. Subclasses supply the loading, retry and content visibility, and
	 * load handling goes through the bar's callback objects.
	 */
	private abstract class ViewManager {

		protected View topDivider;
		public BaseAdapter adapter;
		protected boolean hasData;
		public List<Object> items;
		protected View rootView;
		protected int key;
		protected TextUtils.TruncateAt ellipsize;

		public ViewManager(View rootView, int key) {
			items = new ArrayList<Object>();
			this.rootView = rootView;
			this.key = key;

			// Captured once here, so a later setEllipsize for this key does not reach an existing
			// manager.
			if (FilterBar.this.ellipsizeMap != null) {
				ellipsize = FilterBar.this.ellipsizeMap.get(Integer.valueOf(key));
			}

			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			int gravity = 0;

			// Mode 2 example: the bar's visible rect spans x 40 to 1040, so the content is 1000 px
			// wide, padded like the bar and aligned right.
			if (FilterBar.this.horizontalFillMode == 2) {
				Rect reference = new Rect();
				FilterBar.this.getGlobalVisibleRect(reference);
				width = reference.right - reference.left;
				rootView.setPadding(FilterBar.this.getPaddingLeft(), 0, FilterBar.this.getPaddingRight(), 0);
				gravity = Gravity.RIGHT;
			}

			if (FilterBar.this.verticalFillMode == 2) {
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			// Inflated without a parent the root has no params, so new FrameLayout params are
			// made; existing ones must be FrameLayout ones.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(width, height, gravity);
			} else {
				lp.width = width;
				lp.height = height;
				lp.gravity = gravity;
			}
			rootView.setLayoutParams(lp);

		}

		public void saveScroll() {
		}

		/**
		 * Copies into the list the adapter holds, so the adapter sees the change after
		 * notifyDataSetChanged; null just empties the list.
		 */
		public void setItems(List<Object> items) {
			this.items.clear();
			if (items != null) {
				this.items.addAll(items);
				hasData = true;
			}
			adapter.notifyDataSetChanged();
		}

		public abstract void appendView(View view);

		public abstract void setLoading(boolean loading);

		public abstract void setRetry(boolean retry);

		public abstract void showContent();

		public abstract void hideContent();

		public abstract void resetFace();

		public View getRootView() {
			return this.rootView;
		}

		public int getKey() {
			return this.key;
		}

		/**
		 * Keeps the manager's own items list rather than a copy, which is why setItems edits that
		 * list in place.
		 */
		protected abstract class ManagerAdapter extends BaseAdapter {
			public ManagerAdapter(List<Object> items, Context context) {
				data = items;
				this.context = context;
				this.inflater = LayoutInflater.from(context);
			}

			protected List<Object> data;
			protected Context context;
			protected LayoutInflater inflater;
			protected ItemPositionListener positionListener;

			/**
			 * @param listener
			 *            the positionListener to set
			 */
			public void setPositionListener(ItemPositionListener listener) {
				positionListener = listener;
			}
		}
	}

	/**
	 * Single-choice list. A row tap selects the row, tells singleItemListener and closes the
	 * drop-down unless the listener returns a value other than 0.
	 */
	private class SingleViewManager extends ViewManager implements View.OnClickListener,
			AdapterView.OnItemClickListener, ItemPositionListener {
		private FreeListView dataList;
		private View contentView;
		private View retryView;
		private ProgressBar loadingBar;
		private int selectedIndex;
		private boolean restored;
		private long scrollState;
		private OnClickListener pageClickListener;

		private View whiteBlock;
		private View placeHolder;

		public SingleViewManager(Context context, int key) {
			super(FilterBar.this.inflate(R.layout.view_filter_dropdown_single, (ViewGroup) null), key);

			dataList = ((FreeListView) rootView.findViewById(R.id.lv_data));

			topDivider = rootView.findViewById(R.id.view_top_divider);

			whiteBlock = rootView.findViewById(R.id.fl_white_block);

			// A header parked by appendToManager before this manager existed is attached now and
			// its entry removed.
			View pending = pendingViews.get(key);
			if (null != pending) {
				dataList.appendHeader(pending);

				pendingViews.remove(key);
			}

			if (grayBlock) {
				whiteBlock.setBackgroundResource(R.drawable.shape_gray_rect);
				int px = DensityUtils.dpToPx(FilterBar.this.getContext().getResources(), 1.0f);
				whiteBlock.setPadding(px, 0, px, px);
				topDivider.setVisibility(View.GONE);
			} else {
				whiteBlock.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
				topDivider.setVisibility(View.VISIBLE);
			}

			placeHolder = rootView.findViewById(R.id.view_place_holder);
			if (null == displayMetrics) {
				getDisplayMetrics();
			}

			// Mode 1 reserves a placeholder of 18% of the screen height, e.g. 360 px on a 2000 px
			// screen; every other mode gives it height 0.
			if (verticalFillMode == 1) {
				if (null != displayMetrics) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) placeHolder.getLayoutParams();
					if (null == lp) {
						lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								(int) (displayMetrics.heightPixels * 0.18f));
					}
					lp.height = (int) (displayMetrics.heightPixels * 0.18f);
					placeHolder.setLayoutParams(lp);
				}
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) placeHolder.getLayoutParams();
				if (null == lp) {
					lp = new LinearLayout.LayoutParams(0, 0);
				} else {
					lp.height = 0;
				}

				placeHolder.setLayoutParams(lp);
			}

			contentView = dataList;

			retryView = rootView.findViewById(R.id.tv_touch_to_retry);
			retryView.setOnClickListener(this);
			loadingBar = ((ProgressBar) rootView.findViewById(R.id.pb_loading));

			// In shared mode each row gets this click listener in getView instead of an item
			// listener on the list. It adds the header count back to the row position, so
			// onItemClick's subtraction yields the adapter index again. Example: one header and
			// row 4 give position 5, then index 4.
			if (FilterBar.this.sharedDropDown) {
				pageClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object holder = v.getTag();
						if ((null != holder) && (holder instanceof ItemAdapter.ViewHolder)) {
							ItemAdapter.ViewHolder vh = (ItemAdapter.ViewHolder) holder;
							onItemClick(dataList, v, vh.position + dataList.getHeaderViewsCount(), vh.itemId);
						}
					}
				};
			} else {
				dataList.setOnItemClickListener(this);
			}

			// The adapter shares items and reports each bound position back here for scroll
			// restoring.
			adapter = new ItemAdapter(items, context);
			((ItemAdapter) adapter).setPositionListener(this);
			dataList.setAdapter(adapter);
		}

		public void scrollToSelected() {
			dataList.setSelection(this.selectedIndex);
		}

		/**
		 * Packs the scroll: the first visible position in the high 32 bits, the top offset of the
		 * first child in the low 32 bits. The offset is masked so a negative value does not fill
		 * the high bits. Example: position 5 with top -40 gives (5 << 32) | 0xFFFFFFD8.
		 */
		@Override
		public void saveScroll() {
			super.saveScroll();
			restored = false;

			int fpvp = dataList.getFirstVisiblePosition();
			if (fpvp < 0) {
				fpvp = 0;
			}
			this.scrollState = ((dataList.getChildCount() > 0 ? dataList.getChildAt(0).getTop() : 0) & 0xffffffffL)
					| ((fpvp & 0xffffffffL) << 32);
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		/**
		 * The index is stored and the list redrawn before the listener is told, so the listener
		 * sees the new choice through the bar.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int realIndex = position - ((ListView) parent).getHeaderViewsCount();

			// When singleDiyClick reports the index as handled, nothing changes and the drop-down
			// stays open.
			if (singleDiyClick == null || !singleDiyClick.isItemDisabled(realIndex, key)) {
				this.selectedIndex = realIndex;
				adapter.notifyDataSetChanged();

				int relevantResult = 0;
				if (singleItemListener != null) {
					relevantResult = singleItemListener.onItemSelected(this.selectedIndex, key);
				}

				if (relevantResult == 0) {
					hideDropDown();
				}
			}
		}

		@Override
		public void showContent() {
			this.contentView.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideContent() {
			this.contentView.setVisibility(View.GONE);
		}

		/**
		 * Rows show each item's toString, with a check mark and a different colour on the selected
		 * row.
		 */
		private class ItemAdapter extends ViewManager.ManagerAdapter {

			private class ViewHolder {
				public TextView nameText;
				public ImageView decorImage;
				public int position;
				public long itemId;
			}

			/**
			 * Row colours are fixed here and not taken from the bar's colour setters.
			 */
			private int selectedColor = Color.parseColor("#FF5000");
			private int normalColor = Color.parseColor("#333333");

			public ItemAdapter(List<Object> items, Context context) {
				super(items, context);
			}

			@Override
			public int getCount() {
				return this.data.size();
			}

			@Override
			public Object getItem(int position) {
				return this.data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemAdapter.ViewHolder holder;
				if (convertView == null) {
					holder = new ItemAdapter.ViewHolder();
					convertView = inflater.inflate(R.layout.item_common_select, parent, false);
					holder.nameText = ((TextView) convertView.findViewById(R.id.tv_name));
					holder.nameText.setSingleLine(true);
					// Size, single line and ellipsize are applied only when a row is inflated, so
					// recycled rows keep the values of their creation time.
					holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, singleItemTextSize);
					if (ellipsize != null) {
						holder.nameText.setEllipsize(ellipsize);
					}
					holder.decorImage = (ImageView) convertView.findViewById(R.id.iv_decor);
					convertView.setTag(holder);

					if (FilterBar.this.sharedDropDown) {
						convertView.setOnClickListener(pageClickListener);
					}
				} else {
					holder = (ItemAdapter.ViewHolder) convertView.getTag();
				}

				// Called for every bound position; the manager restores the saved scroll the first
				// time position 0 is bound after a save.
				if (positionListener != null) {
					positionListener.onScrollReady(position);
				}

				holder.position = position;
				holder.itemId = getItemId(position);
				Object value = getItem(position);
				if (selectedIndex == position) {
					holder.nameText.setTextColor(selectedColor);
					// decorateItem returning true leaves the decoration image to the decorator;
					// otherwise the selected row shows the default check and other rows hide it.
					if (singleItemDecorator == null
							|| !singleItemDecorator.decorateItem(holder.decorImage, position, selectedIndex, key)) {
						holder.decorImage.setImageResource(R.drawable.list_item_check);
						holder.decorImage.setVisibility(View.VISIBLE);
					}
				} else {
					holder.nameText.setTextColor(normalColor);
					if (singleItemDecorator == null
							|| !singleItemDecorator.decorateItem(holder.decorImage, position, selectedIndex, key)) {
						holder.decorImage.setVisibility(View.GONE);
					}
				}
				holder.nameText.setText(value.toString());
				// compactItems forces one line with an end ellipsis on every bind, after the
				// per-key ellipsize set at inflation.
				if (compactItems) {
					holder.nameText.setSingleLine(true);
					holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
				}

				return convertView;
			}
		}

		/**
		 * Open look of the face on both bars: dotting colour and dismiss icon.
		 */
		public void setFaceDismissed() {
			TextView tv = faceTexts.get(Integer.valueOf(this.key));
			if (null != tv) {
				tv.setTextColor(faceDottingColor);
			}

			ImageView iv = faceIcons.get(Integer.valueOf(this.key));
			if (null != iv) {
				iv.setImageResource(faceDismissIcon);
			}

			if (coverBar != null) {
				if (null != coverBar.faceTexts) {
					TextView tvCover = coverBar.faceTexts.get(Integer.valueOf(this.key));
					if (null != tvCover) {
						tvCover.setTextColor(faceDottingColor);
					}
				}

				if (null != coverBar.faceIcons) {
					ImageView ivCover = coverBar.faceIcons.get(Integer.valueOf(this.key));
					if (null != ivCover) {
						ivCover.setImageResource(faceDismissIcon);
					}
				}
			}
		}

		/**
		 * Closed look of the face on both bars: normal colour and show icon.
		 */
		public void setFaceShownState() {
			TextView tv = faceTexts.get(Integer.valueOf(this.key));
			if (null != tv) {
				tv.setTextColor(faceNormalColor);
			}

			ImageView iv = faceIcons.get(Integer.valueOf(this.key));
			if (null != iv) {
				iv.setImageResource(faceShowIcon);
			}

			if (coverBar != null) {
				if ((coverBar != null) && (null != coverBar.faceTexts)) {
					TextView tvCover = coverBar.faceTexts.get(Integer.valueOf(this.key));
					if (null != tvCover) {
						tvCover.setTextColor(faceNormalColor);
					}
				}

				if (null != coverBar.faceIcons) {
					ImageView ivCover = coverBar.faceIcons.get(Integer.valueOf(this.key));
					if (null != ivCover) {
						ivCover.setImageResource(faceShowIcon);
					}
				}
			}
		}

		@Override
		public void setLoading(boolean loading) {
			this.loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setRetry(boolean retry) {
			this.retryView.setVisibility(retry ? View.VISIBLE : View.GONE);
		}

		public void retryLoad() {
			FilterBar.FilterEventListener listener = singleListeners.get(Integer.valueOf(this.key));
			if (listener != null) {
				listener.retry(singleCallbacks, this.key);
			}
		}

		@Override
		public void onClick(View v) {
			// Retry tap: hides the retry view, shows the spinner and asks the listener's retry
			// with singleCallbacks.
			if (v == this.retryView) {
				setRetry(false);
				setLoading(true);

				retryLoad();
			}
		}

		@Override
		public void onScrollReady(int firstVisiblePosition) {
			if ((!this.restored) && (firstVisiblePosition == 0)) {
				this.restored = true;
				int pos = (int) ((this.scrollState & 0xffffffff00000000L) >> 32);
				int y = (int) (this.scrollState & 0xffffffffL);
				this.dataList.setSelectionFromTop(pos, y);
			}
		}

		@Override
		public void resetFace() {
		}

		@Override
		public void appendView(View v) {
			dataList.appendHeader(v);
		}
	}

	/**
	 * Two-pane multiple choice: a page column on the left and checkable items on the right.
	 * selectedItems holds each page's current choice, initialSelections each page's baseline that
	 * commitSelections restores and submitSelection replaces, and markedPages the pages showing a
	 * decoration in the column.
	 */
	private class MultipleViewManager extends ViewManager implements View.OnClickListener, View.OnTouchListener,
			AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
		public Button leftButton;
		public Button rightButton;
		private int currentPage;
		public List<Object> pageItems;
		public ListView pageList;
		public FreeListView dataList;
		protected Set<Integer> selectedPages;
		private Map<Integer, Set<Integer>> selectedItems;
		private Set<Integer> markedPages;
		private Map<Integer, Set<Integer>> initialSelections;
		private View contentLayout;
		private View retryView;
		private ProgressBar loadingBar;
		private ProgressBar dataLoadingBar;
		private View dataContainer;
		public ViewGroup btnWrapper;
		private View dataRetryView;
		public MultipleViewManager.PageAdapter pageAdapter;
		private long listScrollState;
		private OnClickListener pageClickListener;
		private OnClickListener itemClickListener;
		private long dataScrollState;
		private boolean listRestored;
		private boolean dataRestored;

		private View whiteBlock;
		private View placeHolder;

		public MultipleViewManager(Context context, int key) {
			super(FilterBar.this.inflate(R.layout.view_filter_dropdown_multiple, (ViewGroup) null), key);
			this.currentPage = 0;
			this.markedPages = new HashSet<Integer>();
			this.initialSelections = new HashMap<Integer, Set<Integer>>();
			this.pageItems = new ArrayList<Object>();

			this.pageList = ((ListView) this.rootView.findViewById(R.id.lv_page));

			topDivider = rootView.findViewById(R.id.view_top_divider);

			whiteBlock = rootView.findViewById(R.id.fl_white_block);

			placeHolder = rootView.findViewById(R.id.view_place_holder);
			if (null == displayMetrics) {
				getDisplayMetrics();
			}

			if (grayBlock) {
				whiteBlock.setBackgroundResource(R.drawable.shape_gray_rect);
				int px = DensityUtils.dpToPx(FilterBar.this.getContext().getResources(), 1.0f);
				whiteBlock.setPadding(px, 0, px, px);
				topDivider.setVisibility(View.GONE);
			} else {
				whiteBlock.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
				topDivider.setVisibility(View.VISIBLE);
			}

			// The screen width, or the bar's visible width in mode 2; the page column gets 39% of
			// it. Example: 1080 px gives 421 px.
			int pageWidth = null != displayMetrics ? displayMetrics.widthPixels : 0;
			if (horizontalFillMode == 2) {
				Rect reference = new Rect();
				FilterBar.this.getGlobalVisibleRect(reference);
				pageWidth = reference.right - reference.left;
			}

			// Same placeholder rule as the single list: 18% of the screen height in mode 1, zero
			// otherwise.
			if (verticalFillMode == 1) {
				if (null != displayMetrics) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) placeHolder.getLayoutParams();
					if (null == lp) {
						lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								(int) (displayMetrics.heightPixels * 0.18f));
					}
					lp.height = (int) (displayMetrics.heightPixels * 0.18f);
					placeHolder.setLayoutParams(lp);
				}
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) placeHolder.getLayoutParams();
				if (null == lp) {
					lp = new LinearLayout.LayoutParams(0, 0);
				} else {
					lp.height = 0;
				}

				placeHolder.setLayoutParams(lp);
			}

			if (null != displayMetrics) {
				FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) this.pageList.getLayoutParams();
				if (null == lp1) {
					lp1 = new FrameLayout.LayoutParams((int) (pageWidth * 0.39f),
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				lp1.width = (int) (pageWidth * 0.39f);
				this.pageList.setLayoutParams(lp1);
			}

			this.dataList = ((FreeListView) this.rootView.findViewById(R.id.lv_data));

			// A header parked before this manager existed is attached to the item list now.
			View pending = pendingViews.get(key);
			if (null != pending) {
				dataList.appendHeader(pending);

				pendingViews.remove(key);
			}
			this.loadingBar = ((ProgressBar) this.rootView.findViewById(R.id.pb_loading));
			this.retryView = this.rootView.findViewById(R.id.tv_touch_to_retry);
			this.retryView.setOnClickListener(this);
			this.dataContainer = this.dataList;

			this.contentLayout = this.rootView.findViewById(R.id.rl_content);
			this.btnWrapper = ((ViewGroup) this.rootView.findViewById(R.id.rl_btn_wrapper));
			this.dataLoadingBar = ((ProgressBar) this.rootView.findViewById(R.id.pb_data_loading));
			this.dataRetryView = this.rootView.findViewById(R.id.tv_data_touch_to_retry);
			this.dataRetryView.setOnClickListener(this);
			this.leftButton = ((Button) this.rootView.findViewById(R.id.btn_left));
			this.rightButton = ((Button) this.rootView.findViewById(R.id.btn_right));
			// The left button is shown and wired only when leftBtnShow is set before the face is
			// first opened.
			if (leftBtnShow) {
				this.leftButton.setVisibility(View.VISIBLE);
				this.leftButton.setOnClickListener(this);
			}
			this.rightButton.setOnClickListener(this);
			this.adapter = new MultipleViewManager.CheckAdapter(this.items, context);
			this.pageAdapter = new MultipleViewManager.PageAdapter(context, this.pageItems);
			// One restore listener per list, each tied to its own packed state and restored flag.
			this.pageAdapter.setPositionListener(new ItemPositionListener() {

				@Override
				public void onScrollReady(int firstVisiblePosition) {
					if ((!listRestored) && (firstVisiblePosition == 0)) {
						listRestored = true;
						int pos = (int) ((listScrollState & 0xffffffff00000000L) >> 32);
						int y = (int) (listScrollState & 0xffffffffL);
						pageList.setSelectionFromTop(pos, y);
					}
				}
			});
			((CheckAdapter) this.adapter).setPositionListener(new ItemPositionListener() {

				@Override
				public void onScrollReady(int firstVisiblePosition) {
					if ((!dataRestored) && (firstVisiblePosition == 0)) {
						dataRestored = true;
						int pos = (int) ((dataScrollState & 0xffffffff00000000L) >> 32);
						int y = (int) (dataScrollState & 0xffffffffL);
						dataList.setSelectionFromTop(pos, y);
					}
				}
			});
			this.pageList.setAdapter(this.pageAdapter);
			this.dataList.setAdapter(this.adapter);

			// In shared mode rows get click listeners in getView instead of list item listeners;
			// the header count is added back as in the single list.
			if (FilterBar.this.sharedDropDown) {
				pageClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object holder = v.getTag();
						if ((null != holder)
								&& (holder instanceof MultipleViewManager.PageAdapter.PageViewHolder)) {
							MultipleViewManager.PageAdapter.PageViewHolder vh = (MultipleViewManager.PageAdapter.PageViewHolder) holder;
							onItemClick(pageList, v, vh.position + pageList.getHeaderViewsCount(), vh.itemId);
						}
					}
				};

				itemClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object holder = v.getTag();
						if ((null != holder)
								&& (holder instanceof MultipleViewManager.CheckAdapter.ViewHolder)) {
							MultipleViewManager.CheckAdapter.ViewHolder vh = (MultipleViewManager.CheckAdapter.ViewHolder) holder;
							onItemClick(dataList, v, vh.position + dataList.getHeaderViewsCount(), vh.itemId);
						}
					}
				};
			} else {
				this.pageList.setOnItemClickListener(this);
				this.dataList.setOnItemClickListener(this);
			}
		}

		/**
		 * Packs both lists' scroll the same way as the single list and clears both restored flags.
		 */
		@Override
		public void saveScroll() {
			super.saveScroll();
			listRestored = false;
			dataRestored = false;

			int fpvp = pageList.getFirstVisiblePosition();
			if (fpvp < 0) {
				fpvp = 0;
			}
			this.listScrollState = ((pageList.getChildCount() > 0 ? pageList.getChildAt(0).getTop() : 0) & 0xffffffffL)
					| ((fpvp & 0xffffffffL) << 32);

			int fpvp2 = dataList.getFirstVisiblePosition();
			if (fpvp2 < 0) {
				fpvp2 = 0;
			}
			this.dataScrollState = ((dataList.getChildCount() > 0 ? dataList.getChildAt(0).getTop() : 0) & 0xffffffffL)
					| ((fpvp2 & 0xffffffffL) << 32);
		}

		/**
		 * Goes back to page 0 and empties selections and baselines; the next setPage builds a
		 * page's defaults again.
		 */
		public void clearSelections() {
			this.currentPage = 0;

			if (null != selectedItems) {
				selectedItems.clear();
			}

			if (null != initialSelections) {
				initialSelections.clear();
			}
		}

		/**
		 * Each page in selectedItems is set back to its baseline, or emptied when it has none; the
		 * controller then gets a copy of the map to recompute marks. Example: baseline {0}, user
		 * checked 2 giving {2}; after this the page holds {0}.
		 */
		public void commitSelections() {
			if (selectedItems != null) {
				Set<Map.Entry<Integer, Set<Integer>>> entries = selectedItems.entrySet();
				for (Map.Entry<Integer, Set<Integer>> entry : entries) {
					Set<Integer> initials = initialSelections.get(entry.getKey());
					Set<Integer> selected = entry.getValue();
					if (null != selected) {
						selected.clear();
						if (null != initials) {
							selected.addAll(initials);
						}
					}
				}

				if (null != checkController) {
					checkController.onReset(FilterBar.this, new HashMap<Integer, Set<Integer>>(selectedItems),
							currentPage, key);
				}
			}
		}

		/**
		 * Starts a load of the page column, which then leads to the current page's items.
		 */
		public void requestFirstPage() {
			FilterBar.FilterEventListener listener = multipleListeners.get(this.key);
			if (listener != null) {
				listener.onLoad(multipleOptionsHolder, this.key);
			} else {
				defaultListener.onLoad(multipleOptionsHolder, key);
			}
		}

		public void retryLoad() {
			FilterBar.FilterEventListener listener = multipleListeners.get(this.key);
			if (listener != null) {
				listener.retry(multipleOptionsHolder, this.key);
			}
		}

		public void hideList() {
			this.pageList.setVisibility(View.GONE);
		}

		public void showList() {
			this.pageList.setVisibility(View.VISIBLE);
		}

		public void reloadPage() {
			requestPage(this.currentPage);
		}

		/**
		 * Calls the page loader's onLoad for page; the items come back through multipleCallbacks.
		 */
		public void requestPage(int page) {
			FilterBar.MultipleEventListener holder = multipleHolders.get(this.key);
			if (null != holder) {
				holder.onLoad(multipleCallbacks, page, this.key);
			}
		}

		public void retryPage() {
			FilterBar.MultipleEventListener holder = multipleHolders.get(this.key);
			if (null != holder) {
				holder.retry(multipleCallbacks, this.currentPage, this.key);
			}
		}

		/**
		 * Calls the page loader's onReload rather than onLoad for the current page.
		 */
		public void reloadCurrent() {
			notifyPage(this.currentPage);
		}

		public void notifyPage(int page) {
			FilterBar.MultipleEventListener holder = multipleHolders.get(this.key);
			if (null != holder) {
				holder.onReload(multipleCallbacks, page, this.key);
			}
		}

		@Override
		public void showContent() {
			this.contentLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideContent() {
			this.contentLayout.setVisibility(View.GONE);
		}

		/**
		 * True when any page's selection lacks item 0; under CheckController that means some page
		 * holds a choice other than the whole page.
		 */
		private boolean hasSelection(int key) {
			boolean result = false;

			Collection<Set<Integer>> values = selectedItems.values();

			for (Set<Integer> selections : values) {
				if (!selections.contains(0)) {
					result = true;
					break;
				}
			}
			return result;
		}

		@Override
		public void resetFace() {
			updateFace(true);
		}

		@Override
		public void appendView(View v) {
			this.dataList.appendHeader(v);
		}

		/**
		 * Closed look: normal colour on both bars and an icon picked by the rules below. The
		 * rotate icon is used only when modification is allowed, the controller is a
		 * CheckController or subclass, and a page holds a choice other than item 0; resetFace
		 * passes true, so it always gets the plain show icon.
		 */
		private void updateFace(boolean forceNoModification) {
			TextView tv = faceTexts.get(Integer.valueOf(this.key));
			if (null != tv) {
				tv.setTextColor(faceNormalColor);
			}

			if (coverBar != null) {
				if (null != coverBar.faceTexts) {
					TextView coverTv = coverBar.faceTexts.get(Integer.valueOf(this.key));
					if (null != coverTv) {
						coverTv.setTextColor(faceNormalColor);
					}
				}
			}

			ImageView iv = faceIcons.get(Integer.valueOf(this.key));
			if (null != iv) {
				if ((!forceNoModification) && (checkController instanceof CheckController)
						&& (selectedItems != null) && (selectedItems.size() > 0) && hasSelection(0)) {
					iv.setImageResource(faceShowRotateIcon);

					if (coverBar != null) {
						if (null != coverBar.faceIcons) {
							ImageView ivCover = coverBar.faceIcons.get(Integer.valueOf(this.key));
							if (null != ivCover) {
								ivCover.setImageResource(faceShowRotateIcon);
							}
						}
					}
				} else {
					iv.setImageResource(faceShowIcon);

					if (coverBar != null) {
						if (null != coverBar.faceIcons) {
							ImageView ivCover = coverBar.faceIcons.get(Integer.valueOf(this.key));
							if (null != ivCover) {
								ivCover.setImageResource(faceShowIcon);
							}
						}
					}
				}
			}
		}

		public void setFaceDismissed() {
			TextView tv = faceTexts.get(Integer.valueOf(this.key));
			if (null != tv) {
				tv.setTextColor(faceDottingColor);
			}

			ImageView iv = faceIcons.get(Integer.valueOf(this.key));
			if (null != iv) {
				iv.setImageResource(faceDismissIcon);
			}

			if (coverBar != null) {
				if (null != coverBar.faceTexts) {
					TextView tvCover = coverBar.faceTexts.get(Integer.valueOf(this.key));
					if (null != tvCover) {
						tvCover.setTextColor(faceDottingColor);
					}
				}

				if (null != coverBar.faceIcons) {
					ImageView ivCover = coverBar.faceIcons.get(Integer.valueOf(this.key));
					if (null != ivCover) {
						ivCover.setImageResource(faceDismissIcon);
					}
				}
			}
		}

		public void setFaceShown() {
			updateFace(false);
		}

		/**
		 * Marks redraw the page column at once through notifyDataSetChanged.
		 */
		public void markPage(int page) {
			this.markedPages.add(page);
			this.pageAdapter.notifyDataSetChanged();
		}

		public void setMarked(Set<Integer> pages) {
			this.markedPages.clear();
			this.markedPages.addAll(pages);

			this.pageAdapter.notifyDataSetChanged();
		}

		public void clearMarks() {
			this.markedPages.clear();

			this.pageAdapter.notifyDataSetChanged();
		}

		public void unmarkPage(int page) {
			this.markedPages.remove(page);
			this.pageAdapter.notifyDataSetChanged();
		}

		/**
		 * Shows the item pane and the buttons; the left button only when leftBtnShow is set.
		 */
		public void showControls() {
			this.dataContainer.setVisibility(View.VISIBLE);
			if (FilterBar.this.leftBtnShow) {
				this.leftButton.setVisibility(View.VISIBLE);
			}

			this.rightButton.setVisibility(View.VISIBLE);
		}

		public void hideControls() {
			this.dataContainer.setVisibility(View.GONE);
			if (FilterBar.this.leftBtnShow) {
				this.leftButton.setVisibility(View.GONE);
			}
			this.rightButton.setVisibility(View.GONE);
		}

		public void setDataLoading(boolean loading) {
			this.dataLoadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		}

		public void setDataRetry(boolean retry) {
			this.dataRetryView.setVisibility(retry ? View.VISIBLE : View.GONE);
		}

		/**
		 * Wraps the items in CheckItems checked from the page's selection. The first load of a
		 * page with a controller present sets its selection and baseline from defaultSelection;
		 * later loads keep what the user chose. Null or empty items just empty the list. Example:
		 * first load of page 2 under CheckController gives {0}, so row 0 is drawn checked.
		 */
		public void setPage(List<Object> items, int page) {
			if ((items != null) && (items.size() > 0)) {
				if (selectedPages == null) {
					selectedPages = new HashSet<Integer>();
				}
				selectedPages.add(page);

				if (selectedItems == null) {
					selectedItems = new HashMap<Integer, Set<Integer>>();
				}

				if (FilterBar.this.checkController != null) {
					Set<Integer> initialSelection = FilterBar.this.checkController.defaultSelection(
							FilterBar.this, page, getKey());

					// An existing selection, such as one set by setPageSelection, wins over the
					// default.
					Set<Integer> selection = selectedItems.get(page);
					if (selection == null) {
						selection = new HashSet<Integer>();
						selectedItems.put(page, selection);
						selection.addAll(initialSelection);

						Set<Integer> initials = initialSelections.get(page);
						if (null == initials) {
							initials = new HashSet<Integer>();
							initialSelections.put(page, initials);
						}
						initials.clear();
						initials.addAll(initialSelection);
					}
				}

				List<Object> itemList = new ArrayList<Object>();
				Set<Integer> selections = selectedItems.get(page);
				for (int i = 0; i < items.size(); i++) {
					CheckItem item = new CheckItem(items.get(i));
					// Without a controller or given selections the page has no set, so every row
					// starts unchecked.
					if ((selections != null) && (selections.contains(i))) {
						item.checked = true;
					}
					itemList.add(item);
				}

				super.setItems(itemList);
			} else {
				super.setItems(items);
			}
		}

		@Override
		public void setLoading(boolean loading) {
			this.loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setRetry(boolean retry) {
			this.retryView.setVisibility(retry ? View.VISIBLE : View.GONE);
		}

		public Map<Integer, Set<Integer>> getSelections() {
			return selectedItems;
		}

		public void setPageSelection(Set<Integer> selections, int currentPage) {
			// Replaces the selection of currentPage, creating it when the page has none yet. A page
			// without a baseline takes the given selection as its baseline.
			if (this.selectedItems == null) {
				this.selectedItems = new HashMap<Integer, Set<Integer>>();
			}

			Set<Integer> targetSelection = this.selectedItems.get(currentPage);
			if (null == targetSelection) {
				targetSelection = new HashSet<Integer>();
				this.selectedItems.put(currentPage, targetSelection);
			}

			targetSelection.clear();
			if (null != selections) {
				targetSelection.addAll(selections);
			}

			// An existing baseline is kept, so selections passed with later loads change only the
			// current choice.
			if (!initialSelections.containsKey(currentPage)) {
				initialSelections.put(currentPage, new HashSet<Integer>(targetSelection));
			}
		}

		public void setCurrentPage(int pageIndex) {
			currentPage = pageIndex;
		}

		/**
		 * Replaces the page column's entries and redraws it.
		 */
		public void setPages(List<Object> items) {
			this.pageItems.clear();
			if (items != null) {
				this.pageItems.addAll(items);
				hasData = true;
			}
			this.pageAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}

		/**
		 * Left button: with a controller its onPageSelected runs; without one, selectOnly(-1)
		 * unchecks every row of the current page and empties its set, when the page has a set.
		 */
		private void confirmSelection() {
			FilterBar.CheckCallback controller = FilterBar.this.checkController;
			if (controller != null) {
				controller.onPageSelected(FilterBar.this, selectedItems, this.currentPage, this.key);
			} else {
				selectOnly(-1, this.currentPage);
			}
		}

		/**
		 * Right button: reports each page's choice as an array, makes the choices the new
		 * baselines and closes. With a listener but no selections at all, dismissDropDown runs
		 * instead of the report.
		 */
		private void submitSelection() {
			if (FilterBar.this.multiItemListener != null) {
				Map<Integer, Integer[]> selections = null;
				if ((selectedItems != null) && (selectedItems.size() > 0)) {
					selections = new HashMap<Integer, Integer[]>();
					Set<Map.Entry<Integer, Set<Integer>>> entries = selectedItems.entrySet();
					for (Map.Entry<Integer, Set<Integer>> entry : entries) {
						selections.put(entry.getKey(), entry.getValue().toArray(new Integer[0]));
					}
				}

				if (null != selections) {
					FilterBar.this.multiItemListener.onItemsSelected(selections, this.currentPage, this.getKey());
				} else {
					dismissDropDown();
				}
			}

			// Take the submitted selections as the new initial selections.
			Set<Map.Entry<Integer, Set<Integer>>> entries = initialSelections.entrySet();
			for (Map.Entry<Integer, Set<Integer>> entry : entries) {
				Set<Integer> selections = entry.getValue();
				selections.clear();
				Set<Integer> newSelections = selectedItems.get(entry.getKey());
				if (null != newSelections) {
					selections.addAll(newSelections);
				}
			}

			if (FilterBar.this.sharedDropDown) {
				FilterBar.this.hideDropDown();
			} else {
				DropdownPopupWindow window = separateWindows.get(this.getKey());
				if (null != window) {
					window.dismiss();
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (v == this.leftButton) {
				confirmSelection();
			} else if (v == this.rightButton) {
				submitSelection();
			} else if (v == this.retryView) {
				setRetry(false);
				setLoading(true);

				retryLoad();
			} else if (v == this.dataRetryView) {
				setDataRetry(false);
				setDataLoading(true);
				retryPage();
			} else if ((v instanceof CheckBox) && (FilterBar.this.checkController != null)) {
				Object holder = v.getTag();
				if ((null != holder) && (holder instanceof MultipleViewManager.CheckAdapter.ViewHolder)) {
					MultipleViewManager.CheckAdapter.ViewHolder vh = (MultipleViewManager.CheckAdapter.ViewHolder) holder;
					FilterBar.this.checkController.onCheckChanged(FilterBar.this, vh.position, vh.checkBox
							.isChecked(), this.selectedItems.get(Integer.valueOf(this.currentPage)),
							this.currentPage, this.getKey());
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch, so the checkbox does not toggle when the
			// controller rejects the click.
			if ((event.getAction() == MotionEvent.ACTION_UP) && ((v instanceof CheckBox))
					&& (FilterBar.this.checkController != null)) {
				boolean intercept = false;
				CheckBox cb = (CheckBox) v;
				Object holder = v.getTag();
				// On ACTION_UP the box has not toggled yet, so checked is the state before the
				// tap, which is what onItemClick expects.
				boolean checked = cb.isChecked();
				if (!((holder == null) | !(holder instanceof MultipleViewManager.CheckAdapter.ViewHolder))) {
					MultipleViewManager.CheckAdapter.ViewHolder vh = (MultipleViewManager.CheckAdapter.ViewHolder) holder;
					intercept = !FilterBar.this.checkController.onItemClick(FilterBar.this, vh.position, checked,
							this.currentPage, this.getKey());
				}

				return intercept;
			}
			return false;
		}

		/**
		 * Sets the row's flag in the list on screen and adds or removes index in page's set; the
		 * row is taken from the current items while the set is the one for page. Nothing happens
		 * before selectedItems exists or when index is past the list.
		 */
		public void setItemChecked(int index, boolean checked, int page) {
			if ((this.items != null) && (this.items.size() > index) && (this.selectedItems != null)) {
				CheckItem item = (CheckItem) this.items.get(index);
				item.checked = checked;
				this.adapter.notifyDataSetChanged();

				Set<Integer> selections = this.selectedItems.get(page);
				if (null == selections) {
					selections = new HashSet<Integer>();
					this.selectedItems.put(page, selections);
				}

				if (checked) {
					selections.add(index);
				} else {
					selections.remove(index);
				}
			}
		}

		/**
		 * Empties the page's set, then unchecks every row except index, which is added back; an
		 * index outside the list leaves the set empty.
		 */
		public void selectOnly(int index, int page) {
			if ((this.items != null) && (this.selectedItems != null) && (this.selectedItems.get(page) != null)) {
				CheckItem item = null;

				Set<Integer> selections = this.selectedItems.get(page);
				selections.clear();
				for (int i = 0; i < this.items.size(); i++) {
					item = (CheckItem) this.items.get(i);
					if (index != i) {
						item.checked = false;
					} else {
						selections.add(i);
					}
				}
				this.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A page tap switches page only when the page changes: the column redraws its
			// highlight, the data retry view hides and the new page is requested.
			if (parent == this.pageList) {
				int lastPage = this.currentPage;

				this.currentPage = (position - ((ListView) parent).getHeaderViewsCount());
				if (this.currentPage != lastPage) {
					this.pageAdapter.notifyDataSetChanged();

					setDataRetry(false);

					reloadPage();
				}
			} else if (parent == this.dataList) {
				Object holder = view.getTag();
				if ((null != holder) && (holder instanceof MultipleViewManager.CheckAdapter.ViewHolder)) {
					MultipleViewManager.CheckAdapter.ViewHolder vh = (MultipleViewManager.CheckAdapter.ViewHolder) holder;
					// The controller first decides whether the tap is accepted, then gets the
					// toggled state; without a controller the row just toggles.
					boolean originChecked = vh.checkBox.isChecked();
					if (FilterBar.this.checkController != null) {
						if (FilterBar.this.checkController.onItemClick(FilterBar.this, vh.position, originChecked,
								this.currentPage, this.getKey())) {
							FilterBar.this.checkController.onCheckChanged(FilterBar.this, vh.position,
									!originChecked, this.selectedItems.get(Integer.valueOf(this.currentPage)),
									this.currentPage, this.getKey());
						}
					} else {
						FilterBar.this.setItemChecked(vh.position, !originChecked, this.currentPage, this.getKey());
					}
				}
			}
		}

		/**
		 * Page column adapter: highlights currentPage and shows the decoration on marked pages.
		 */
		private class PageAdapter extends BaseAdapter {
			private List<Object> pages;
			private Context context;
			private LayoutInflater inflater;
			private ItemPositionListener positionListener;

			/**
			 * @param listener
			 *            the positionListener to set
			 */
			public void setPositionListener(ItemPositionListener listener) {
				positionListener = listener;
			}

			private PageAdapter(Context context, List<Object> pages) {
				this.context = context;
				this.pages = pages;
				this.inflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return this.pages.size();
			}

			@Override
			public Object getItem(int position) {
				return this.pages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MultipleViewManager.PageAdapter.PageViewHolder holder;
				if (convertView == null) {
					holder = new MultipleViewManager.PageAdapter.PageViewHolder();
					convertView = this.inflater.inflate(R.layout.item_filter_page,
							MultipleViewManager.this.pageList, false);
					holder.rootLayout = ((RelativeLayout) convertView.findViewById(R.id.rl_content));
					holder.nameText = ((TextView) convertView.findViewById(R.id.tv_name));
					holder.decorImage = ((ImageView) convertView.findViewById(R.id.iv_decor));
					convertView.setTag(holder);
					if (FilterBar.this.sharedDropDown) {
						convertView.setOnClickListener(MultipleViewManager.this.pageClickListener);
					}
				} else {
					holder = (MultipleViewManager.PageAdapter.PageViewHolder) convertView.getTag();
				}

				if (positionListener != null) {
					positionListener.onScrollReady(position);
				}

				holder.position = position;
				holder.itemId = getItemId(position);
				Object name = getItem(position);
				holder.nameText.setText(name.toString());
				// Highlight and marks are drawn from the manager's state at bind time, so they
				// change only after notifyDataSetChanged.
				if (position == MultipleViewManager.this.currentPage) {
					holder.rootLayout.setSelected(true);
				} else {
					holder.rootLayout.setSelected(false);
				}
				if (MultipleViewManager.this.markedPages.contains(Integer.valueOf(position))) {
					holder.decorImage.setVisibility(View.VISIBLE);
				} else {
					holder.decorImage.setVisibility(View.GONE);
				}
				return convertView;
			}

			private class PageViewHolder {
				public RelativeLayout rootLayout;
				public TextView nameText;
				public ImageView decorImage;
				public int position;
				public long itemId;
			}
		}

		/**
		 * Item adapter of the right pane; rows render CheckItems, so setPage must have wrapped the
		 * items.
		 */
		private class CheckAdapter extends ViewManager.ManagerAdapter {
			public CheckAdapter(List<Object> items, Context context) {
				super(items, context);
			}

			@Override
			public int getCount() {
				return this.data.size();
			}

			@Override
			public Object getItem(int position) {
				return this.data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MultipleViewManager.CheckAdapter.ViewHolder holder;
				if (convertView == null) {
					holder = new MultipleViewManager.CheckAdapter.ViewHolder();
					convertView = this.inflater.inflate(R.layout.item_common_multi_select,
							MultipleViewManager.this.dataList, false);
					holder.checkBox = ((CheckBox) convertView.findViewById(R.id.cb_checked));
					holder.nameText = ((TextView) convertView.findViewById(R.id.tv_name));
					if (ellipsize != null) {
						holder.nameText.setEllipsize(ellipsize);
					}
					// The touch listener can veto a tap before the box toggles, and the click
					// listener delivers the new state to the controller.
					holder.checkBox.setOnTouchListener(MultipleViewManager.this);

					holder.checkBox.setOnCheckedChangeListener(MultipleViewManager.this);
					holder.checkBox.setOnClickListener(MultipleViewManager.this);

					convertView.setTag(holder);

					if (FilterBar.this.sharedDropDown) {
						convertView.setOnClickListener(MultipleViewManager.this.itemClickListener);
					}
				} else {
					holder = (MultipleViewManager.CheckAdapter.ViewHolder) convertView.getTag();
				}

				if (positionListener != null) {
					positionListener.onScrollReady(position);
				}

				CheckItem item = (CheckItem) this.data.get(position);
				holder.nameText.setTextColor(item.checked ? dataDottingColor : dataNormalColor);
				holder.nameText.setText(item.value.toString());
				holder.checkBox.setChecked(item.checked);
				holder.item = item;
				holder.position = position;
				// The holder is also put on the checkbox so its touch and click handlers can find
				// the row.
				holder.checkBox.setTag(holder);
				return convertView;
			}

			private class ViewHolder {
				public CheckBox checkBox;
				public TextView nameText;
				public MultipleViewManager.CheckItem item;
				public int position;
				public long itemId;
			}
		}

		/**
		 * One row of the item list: the loaded value and whether it is checked.
		 */
		private class CheckItem implements Serializable {
			public boolean checked;
			public Object value;

			private CheckItem(Object value) {
				this.value = value;
			}

			@Override
			public String toString() {
				return this.value.toString();
			}
		}
	}

	/**
	 * Rules for multiple-choice checks: defaultSelection fills a page's first load, onItemClick
	 * may veto a tap, onCheckChanged applies it, onPageSelected handles the left button, onDismiss
	 * runs on close and onReset after a commit.
	 */
	public static interface CheckCallback {
		public Set<Integer> defaultSelection(FilterBar bar, int index, int fkey);

		public void onCheckChanged(FilterBar bar, int index, boolean checked, Set<Integer> selection, int currentPage,
				int fkey);

		public void onDismiss(FilterBar bar, Map<Integer, Set<Integer>> selections, int fkey);

		public void onPageSelected(FilterBar bar, Map<Integer, Set<Integer>> selections, int currentPage, int fkey);

		public boolean onItemClick(FilterBar bar, int index, boolean checked, int currentPage, int fkey);

		public void onReset(FilterBar bar, Map<Integer, Set<Integer>> selections, int currentPage, int fkey);
	}

	/**
	 * Fills one page of a multiple-choice face. Same three steps as FilterEventListener; callers
	 * implement each step with the callbacks or with the section, group or child holder, which are
	 * one object over the callbacks.
	 */
	public static abstract interface MultipleEventListener {
		/**
		 * Each default wraps the callbacks once in a ChildOptionsHolder and then casts down the
		 * chain; as that one object is also a FilterSection and a GroupOptionsHolder, every cast
		 * succeeds and an override at any level is reached. Overriding none does nothing.
		 */
		default void onLoad(FilterBar.MultipleCallbacks callbacks, int page, int fkey) {
			onLoad((FilterSection) new ChildOptionsHolder(callbacks), page, fkey);
		}

		default void onLoad(FilterSection section, int page, int fkey) {
			onLoad((GroupOptionsHolder) section, page, fkey);
		}

		default void onLoad(GroupOptionsHolder group, int page, int fkey) {
			onLoad((ChildOptionsHolder) group, page, fkey);
		}

		default void onLoad(ChildOptionsHolder holder, int page, int fkey) {
		}

		default void onReload(FilterBar.MultipleCallbacks callbacks, int page, int fkey) {
			onReload((FilterSection) new ChildOptionsHolder(callbacks), page, fkey);
		}

		default void onReload(FilterSection section, int page, int fkey) {
			onReload((GroupOptionsHolder) section, page, fkey);
		}

		default void onReload(GroupOptionsHolder group, int page, int fkey) {
			onReload((ChildOptionsHolder) group, page, fkey);
		}

		default void onReload(ChildOptionsHolder holder, int page, int fkey) {
		}

		default void retry(FilterBar.MultipleCallbacks callbacks, int page, int fkey) {
			retry((FilterSection) new ChildOptionsHolder(callbacks), page, fkey);
		}

		default void retry(FilterSection section, int page, int fkey) {
			retry((GroupOptionsHolder) section, page, fkey);
		}

		default void retry(GroupOptionsHolder group, int page, int fkey) {
			retry((ChildOptionsHolder) group, page, fkey);
		}

		default void retry(ChildOptionsHolder holder, int page, int fkey) {
		}
	}

	/**
	 * Alias of MultipleEventListener used as a parameter type of setMultipleBinder.
	 */
	public static interface MultipleItemsBinder extends MultipleEventListener {
	}

	public static interface FilterSectionListener extends MultipleItemsBinder {
	}

	public static interface GroupEventListener extends MultipleItemsBinder {
	}

	public static interface ChildOptionsLoader extends MultipleItemsBinder {
	}

	/** Hands a page's options of a multiple-choice face to the bar. */
	public static class FilterSection {
		private final MultipleCallbacks callbacks;

		private FilterSection(MultipleCallbacks callbacks) {
			this.callbacks = callbacks;
		}

		/**
		 * Copies into a List<Object>; null stays null so the callbacks take their empty path.
		 */
		private static List<Object> objects(List<?> items) {
			return items == null ? null : new ArrayList<Object>(items);
		}

		/**
		 * Leads to onLoadStart: the item pane hides and the data spinner shows.
		 */
		public void showLoading(int page, int fkey) {
			callbacks.onLoadStart(page, fkey);
		}

		public void showError(int failedType, int page, int fkey) {
			callbacks.onLoadFailed(failedType, page, fkey);
		}

		/**
		 * Answer to onLoad; updateOptions is the answer to onReload and also hides the data
		 * spinner.
		 */
		public void showOptions(List<?> items, Set<Integer> selectedIndexes, int page, int fkey) {
			callbacks.onDataLoaded(objects(items), selectedIndexes, page, fkey);
		}

		public void updateOptions(List<?> items, Set<Integer> selectedIndexes, int page, int fkey) {
			callbacks.onDataRefreshed(objects(items), selectedIndexes, page, fkey);
		}
	}

	public static class GroupOptionsHolder extends FilterSection {
		private GroupOptionsHolder(MultipleCallbacks callbacks) {
			super(callbacks);
		}
	}

	public static class ChildOptionsHolder extends GroupOptionsHolder {
		private ChildOptionsHolder(MultipleCallbacks callbacks) {
			super(callbacks);
		}
	}

	/** Told the choices of a multiple-choice face. */
	public static abstract interface MultiSelectListener {
		public abstract void onItemsSelected(Map<Integer, Integer[]> selections, int currentPage, int fkey);
	}

	public static interface OnItemsSelectListener extends MultiSelectListener {
	}

	/**
	 * Implemented by multipleCallbacks, which applies each call to the key's manager and ignores
	 * keys without a multiple-choice manager.
	 */
	public static abstract interface MultipleCallbacks {
		public abstract void onLoadStart(int currentPage, int fkey);

		public abstract void onLoadFailed(int failedType, int currentPage, int fkey);

		public abstract void onDataLoaded(List<Object> items, Set<Integer> selectedIndexes, int currentPage, int fkey);

		public abstract void onDataRefreshed(List<Object> items, Set<Integer> selectedIndexes, int currentPage,
				int fkey);
	}

	/**
	 * Called for each face before it joins the row; custom faces receive a null key.
	 */
	public static interface FaceDecorator {
		public void decorate(View face, Integer fkey);
	}

	/**
	 * The return value decides closing: 0 closes the drop-down, anything else keeps it open.
	 */
	public static abstract interface OnFilterItemListener {
		public abstract int onItemSelected(int index, int fkey);
	}

	public static interface OnItemSelectListener extends OnFilterItemListener {
	}

	/**
	 * Told when a face's drop-down opens (show) or closes (hide); true means the faces were styled
	 * here.
	 */
	public static interface FilterDecorator {
		public boolean onShow(View[] faceViews, View[] coverViews, int selectedIndex, int fId);

		public boolean onShow(View[] faceViews, View[] coverViews, Map<Integer, Set<Integer>> selections, int fId);

		public boolean onHide(View[] faceViews, View[] coverViews, int selectedIndex, int fId);

		public boolean onHide(View[] faceViews, View[] coverViews, Map<Integer, Set<Integer>> selections, int fId);
	}

	public static interface ItemDecorator extends FilterDecorator {
	}

	/**
	 * Fills a single-choice face's drop-down. Three steps: load (the drop-down opens), reload (its
	 * options were cleared) and retry (after a failure). Callers implement each step with the holder
	 * or with one of the callback types, which are one object over the holder.
	 */
	public static interface FilterEventListener {
		/**
		 * Each default wraps the holder once in a LoadContainer and then casts down the chain;
		 * since LoadContainer extends every callback class, each cast succeeds and an override at
		 * any level is reached. onLoad passes through OptionPanel, while onReload and retry go
		 * from LoadContainer straight to OptionsCallback.
		 */
		default void onLoad(FilterBar.FilterOptionsHolder holder, int fkey) {
			onLoad(new LoadContainer(holder, fkey), fkey);
		}

		default void onLoad(LoadContainer container, int fkey) {
			onLoad((OptionPanel) container, fkey);
		}

		default void onLoad(OptionPanel panel, int fkey) {
			onLoad((OptionsCallback) panel, fkey);
		}

		default void onLoad(OptionsCallback cb, int fkey) {
			onLoad((ChoiceCallback) cb, fkey);
		}

		default void onLoad(ChoiceCallback cb, int fkey) {
		}

		default void onReload(FilterBar.FilterOptionsHolder holder, int fkey) {
			onReload(new LoadContainer(holder, fkey), fkey);
		}

		default void onReload(LoadContainer container, int fkey) {
			onReload((OptionsCallback) container, fkey);
		}

		default void onReload(OptionsCallback cb, int fkey) {
			onReload((ChoiceCallback) cb, fkey);
		}

		default void onReload(ChoiceCallback cb, int fkey) {
		}

		default void retry(FilterBar.FilterOptionsHolder holder, int fkey) {
			retry(new LoadContainer(holder, fkey), fkey);
		}

		default void retry(LoadContainer container, int fkey) {
			retry((OptionsCallback) container, fkey);
		}

		default void retry(OptionsCallback cb, int fkey) {
			retry((ChoiceCallback) cb, fkey);
		}

		default void retry(ChoiceCallback cb, int fkey) {
		}
	}

	/** The names the face listeners go by; all of them are FilterEventListeners. */
	public static interface ItemBinder extends FilterEventListener {
	}

	public static interface OnSectionBinder extends ItemBinder {
	}

	public static interface OptionsProvider extends OnSectionBinder {
	}

	public static interface FilterSelectListener extends OnSectionBinder {
	}

	/**
	 * Hands a face's options to the bar; it stands for the holder of one face. All the callback
	 * names (ChoiceCallback, OptionsCallback, OptionPanel, LoadContainer) are this one object.
	 */
	public static class ChoiceCallback {
		/**
		 * The holder of the face and its key; the key passed to setOptions is given to the holder
		 * as is.
		 */
		private final FilterOptionsHolder holder;
		private final int fkey;

		private ChoiceCallback(FilterOptionsHolder holder, int fkey) {
			this.holder = holder;
			this.fkey = fkey;
		}

		/** Shows the options; selectedIndex below 0 keeps the current choice. */
		public void setOptions(List<?> items, int selectedIndex, int key) {
			holder.setOptions(items, selectedIndex, key);
		}

		/** A null selectedIndex clears the choice and the list is not scrolled to it. */
		public void setOptions(List<?> items, Integer selectedIndex, int key) {
			holder.setOptions(items, selectedIndex, key);
		}

		/** Stops the loading and offers a retry. */
		public void showChoiceError(int errorCode, int failedType) {
			holder.onFailed(failedType, fkey);
		}
	}

	public static class OptionsCallback extends ChoiceCallback {
		private OptionsCallback(FilterOptionsHolder holder, int fkey) {
			super(holder, fkey);
		}
	}

	public static class OptionPanel extends OptionsCallback {
		private OptionPanel(FilterOptionsHolder holder, int fkey) {
			super(holder, fkey);
		}
	}

	public static class LoadContainer extends OptionPanel {
		private LoadContainer(FilterOptionsHolder holder, int fkey) {
			super(holder, fkey);
		}
	}

	/**
	 * Implemented by singleCallbacks for single-choice faces and by multipleOptionsHolder for page
	 * columns; either finds its manager by fkey.
	 */
	public static abstract interface FilterOptionsHolder {
		public abstract void onClear(int fkey);

		public abstract void onFailed(int failedType, int fkey);

		public abstract void onDataLoaded(List<Object> items, int selectedIndex, int fkey);

		public abstract void onDataLoaded(List<Object> items, Integer selectedIndex, int fkey);

		/** Shows the loading state of the face's drop-down. */
		public abstract void setLoading(int fkey);

		/** The loading ended; the data came (or comes) through onDataLoaded. */
		public abstract void onLoadComplete(int fkey);

		/**
		 * Copies the list into a List<Object>; the int and Integer overloads lead to onDataLoaded
		 * overloads whose handling of null and negative indexes differs.
		 */
		default void setOptions(List<?> items, int selectedIndex, int fkey) {
			onDataLoaded(items == null ? null : new ArrayList<Object>(items), selectedIndex, fkey);
		}

		default void setOptions(List<?> items, Integer selectedIndex, int fkey) {
			onDataLoaded(items == null ? null : new ArrayList<Object>(items), selectedIndex, fkey);
		}
	}

	/**
	 * Asked for each face after the first; false leaves out the divider before that face.
	 */
	public static interface DividerDecider {
		public boolean shouldDivide(int fkey);
	}

	/** true: the click on the item was handled here and the bar does not select it. */
	public static interface OnSingleItemSelectListener {
		public boolean isItemDisabled(int index, int fkey);
	}

	/**
	 * true means the decorator handled the row's decoration image, so the default check and its
	 * hiding are skipped.
	 */
	public static interface OnSingleItemDecorator {
		public boolean decorateItem(ImageView decorator, int itemIndex, int selectedIndex, int fkey);
	}

	/** An OnSingleItemDecorator; true means the mark was drawn here. */
	public static interface OnCheckListener extends OnSingleItemDecorator {
	}

	public float getSingleItemTextSize() {
		return singleItemTextSize;
	}

	public void setSingleItemTextSize(float singleItemTextSize) {
		this.singleItemTextSize = singleItemTextSize;
	}

	public int getVerticalFillMode() {
		return verticalFillMode;
	}

	/**
	 * @param verticalFillMode
	 *            the verticalFillMode to set
	 */
	public void setVerticalFillMode(@VERTICAL_FILL_MODE int verticalFillMode) {
		this.verticalFillMode = verticalFillMode;
	}

	public int getHorizontalFillMode() {
		return horizontalFillMode;
	}

	/**
	 * @param horizontalFillMode
	 *            the horizontalFillMode to set
	 */
	public void setHorizontalFillMode(@HORIZONTAL_FILL_MODE int horizontalFillMode) {
		// Read when a manager is built, so it must be set before the face's first open.
		this.horizontalFillMode = horizontalFillMode;
	}

	/**
	 * Only popups created after this call are affected.
	 */
	public void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
	}

	public void setGrayBlock(boolean grayBlock) {
		this.grayBlock = grayBlock;
	}

	// ///////////////////////////////////////////////////////////
	// Sections: the names the screens use for faces
	// ///////////////////////////////////////////////////////////

	/** Drop-down items keep to one line (the compact style of the trend screens). */
	private boolean compactItems;

	/** Removes every face and turns on the shared drop-down, ready for new faces. */
	public void clearFaces() {
		// The drop-down is hidden while managers and openedIndex still exist, so the open face
		// gets its closed look and the scrolls are saved before everything is dropped. The popup
		// window and coverViewMap are kept.
		dismissPopup();
		faceContainer.removeAllViews();
		viewIndex.clear();
		faceViews.clear();
		faceTexts.clear();
		faceIcons.clear();
		faceTypes.clear();
		singleListeners.clear();
		multipleHolders.clear();
		multipleListeners.clear();
		viewManagers.clear();
		pendingViews.clear();
		faceCount = 0;
		openedIndex = null;
		enableDropDownShare();
	}

	/** Brings every face to the look of its current selection and lays the bar out again. */
	public void refreshFaces() {
		// Faces never opened have no manager and keep their look.
		for (Integer key : new ArrayList<Integer>(faceViews.keySet())) {
			updateFaceState(key);
		}
		requestLayout();
	}

	/** This bar only mirrors another bar (through setCover) and opens no drop-down itself. */
	public void initFloatingMode() {
		sharedDropDown = false;
	}

	/** Shows the button that clears the choices of a multiple-choice drop-down. */
	public void showClearButton() {
		setLeftBtnShow(true);
	}

	public void setItemsSingleLine(boolean singleLine) {
		compactItems = singleLine;
	}

	// ---- adding faces ----

	/** A null face gets the standard face. */
	public View addSection(View face, FilterEventListener listener, int fkey) {
		return face == null ? addSingleFace(listener, fkey) : addSingleFace(face, listener, fkey);
	}

	/** Gives the face its listener, adding a standard face when there is none for the key. */
	public void setFilterEventListener(FilterEventListener listener, int fkey) {
		// For a key that has a face the listener replaces the single listener; otherwise a
		// standard single face is added for it.
		if (faceViews.containsKey(fkey)) {
			singleListeners.put(fkey, listener);
		} else {
			addSingleFace(listener, fkey);
		}
	}

	/** Gives the multiple-choice face its listeners, adding one when there is none for the key. */
	public void setMultipleBinder(ItemBinder pages, MultipleItemsBinder items, int fkey) {
		// For a key that has a face both listeners are replaced; otherwise a standard
		// multiple-choice face is added with them.
		if (faceViews.containsKey(fkey)) {
			multipleListeners.put(fkey, pages);
			multipleHolders.put(fkey, items);
		} else {
			addMultiFace(pages, items, fkey);
		}
	}

	/**
	 * Replaces only the per-page loader; a face added here has no page-column listener, so
	 * defaultListener supplies empty pages and page 0 is loaded.
	 */
	public void setGroupEventListener(MultipleEventListener listener, int fkey) {
		if (faceViews.containsKey(fkey)) {
			multipleHolders.put(fkey, listener);
		} else {
			addMultiFace(listener, fkey);
		}
	}

	/**
	 * Changes only this bar's face.
	 */
	public void setMenuEnabled(boolean enabled, int fkey) {
		View face = faceViews.get(fkey);
		if (face != null) {
			face.setEnabled(enabled);
			face.setClickable(enabled);
		}
	}

	// ---- face texts ----

	/**
	 * Sets the text of the view with the given id in the face (and its cover face); faces without
	 * such a view show the text in their standard text view.
	 */
	private void setSectionViewText(int viewId, String text, int fkey) {
		View face = faceViews.get(fkey);
		TextView tv = face == null ? null : (TextView) face.findViewById(viewId);
		if (tv == null) {
			setFaceText(text, fkey);
			return;
		}
		tv.setText(text);
		// The cover's text is set only when this face had the view; the setFaceText fallback
		// updates the cover by itself.
		View coverFace = coverBar == null ? null : coverBar.faceViews.get(fkey);
		TextView coverTv = coverFace == null ? null : (TextView) coverFace.findViewById(viewId);
		if (coverTv != null) {
			coverTv.setText(text);
		}
	}

	/** The section's title: the name line of a section layout. */
	public void setSectionTitle(String title, int fkey) {
		setSectionViewText(R.id.tv_section_name, title, fkey);
	}

	public void setSectionTitle(int resId, int fkey) {
		setSectionTitle(context.getString(resId), fkey);
	}

	/** The section's current choice: the sub text line of a section layout. */
	public void setSectionText(String text, int fkey) {
		setSectionViewText(R.id.tv_section_sub_text, text, fkey);
	}

	public void setSectionText(int resId, int fkey) {
		setSectionText(context.getString(resId), fkey);
	}

	public void dismissPopup() {
		if (isDropDownShowing()) {
			hideDropDown();
		}
	}

	/**
	 * Clears both kinds of choice; each call ignores managers of the other kind.
	 */
	public void clearSelection(int fkey) {
		setSelectedIndex(-1, fkey);
		clearSelections(fkey);
	}

	/** Clears the section's choice and brings its face back to the unchosen look. */
	public void resetSection(int fkey) {
		// Clearing first means updateFaceState sees empty selections, so a multiple-choice face
		// keeps the plain show icon set by resetFace.
		clearSelection(fkey);
		resetFace(fkey);
		updateFaceState(fkey);
	}

	/**
	 * Iterates over a copy of the keys and resets every face, opened or not.
	 */
	public void reset() {
		for (Integer key : new ArrayList<Integer>(faceViews.keySet())) {
			resetSection(key);
		}
	}

	/** The section's options changed: an open drop-down of it loads them again. */
	public void markDataChanged(int fkey) {
		// Only the open face reloads at once; closed faces load again on their next open in any
		// case.
		if (openedIndex != null && openedIndex == fkey) {
			openFace(fkey);
		}
	}

	public void reloadChoices(Integer fkey) {
		if (fkey != null) {
			markDataChanged(fkey);
		}
	}

	public void refreshSection(int fkey) {
		markDataChanged(fkey);
		updateFaceState(fkey);
	}

	/**
	 * CheckController under another name, with its rules unchanged.
	 */
	public static class DefaultCheckController extends CheckController {
	}
}
