/*
 * Vertical LinearLayout that shows one inflated row per attachment, reusing rows across updates
 * and hiding extras instead of removing them. setAttachment or setAnnex stores the rows and calls
 * refreshItems, which binds each AnnexViewItemVo by index. In compact mode, read from the first
 * styleable attribute, each row gets a delete button; deleting updates both the row list and the
 * source attachment list, sets changed, and rebinds. A static list of at most five views, most
 * recently refreshed last, is kept while they are attached to a window.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件显示试图<br>
 * 支持compact模式，显示（true：压缩模式，false：标准模式）<br>
 * @see #setAttachment(List)
 */
public class AnnexView extends LinearLayout {
    /** 最多缓存实例个数 */
    private static final int kMaxCacheInstance = 5;
    /** 保存正在使用中的实例 */
    private static List<AnnexView> instances = new ArrayList<AnnexView>(kMaxCacheInstance);

    /**
     * 视图中所对应的附件信息<br>
     * 仅供 <code>set/getAttachment()</code> 使用
     * @see #setAttachment(List)
     * @see #getAttachment()
     */
    private List<Attachment> attachments;

    /** 附件信息显示item */
    private List<AnnexViewItemVo> annexItems;

    private LayoutInflater inflater;
    /**
     * Row views in display order; rows are only ever added, so its size is the largest row count
     * bound so far.
     */
    private List<View> itemViews;

    /** <code>Compact</code> 模式:用于显示每一项都有删除按钮 */
    private boolean compact;

    /** 是否进行了由外部触发的逻辑层改变用;例如compact=true下：删除了某个item的事件 */
    private boolean changed = false;

    /** 选中时候使用的背景 */
    private int selectedBackground = 0;
    /** 数据为空的回调 */
    private OnNullDataListener onNullDataListener;

    /**
     * 设置选中的时候显示的Drawable Resource;
     * <p>
     * 必须在<code>{@link #setAnnex(List)}</code>之前调用
     * @param resId
     */
    public void setSelectedDrawable(int resId) {
        this.selectedBackground = resId;
    }

    /**
     * 用于在<code>compact</code>模式下，用户操作后，数据是否被改变了<br>
     * 一般建议刷新页面<br>
     * @return true：改变了逻辑数据并更新
     */
    public boolean isChanged() {
        return changed;
    }

    public void setOnNullDataListener(OnNullDataListener onNullDataListener) {
        this.onNullDataListener = onNullDataListener;
    }

    public AnnexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public AnnexView(Context context) {
        super(context);
        init();
    }

    /**
     * 读取属性
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 of the AnnexView styleable is read as compact, default false; the Context-only
        // constructor leaves compact false.
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.AnnexView);
        compact = array.getBoolean(0, false);
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        itemViews = new ArrayList<View>();
        // Fills the parent's width and wraps its rows' height; a parent may replace these params
        // when adding the view.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(params);

        // The container itself takes no clicks; each row gets its own listener in bindItem.
        setClickable(false);
        setOnClickListener(null);
    }

    /**
     *将附件信息封装成组件
     * @desp_cn 设置附件内容
     * @param attachments 附件列表
     */
    public void setAttachment(List<Attachment> attachments) {
        this.attachments = attachments;
        // Keeps the original list so a delete in compact mode can remove the matching Attachment
        // by index.
        setAnnex(AnnexViewItemVo.AnnexConverter.fromAttachments(attachments));
    }

    /**
     * 获得组件内的附件信息
     */
    public List<Attachment> getAttachment() {
        return attachments;
    }

    /**
     * @desp_cn 获取附件信息
     */
    public List<AnnexViewItemVo> getAnnex() {
        return annexItems;
    }

    /**
     * @desp_cn 设置附件信息
     */
    public void setAnnex(List<AnnexViewItemVo> contents) {
        this.annexItems = contents;
        refreshItems();
    }

    private void refreshItems() {
        registerInstance();
        // A null list counts as zero rows, so every existing row is hidden and nothing is bound.
        int count = annexItems != null ? annexItems.size() : 0;
        // Example: with 5 cached rows and 3 items, rows 3 and 4 are hidden and rows 0 to 2 are
        // rebound.
        hideExtraViews(count);
        if (CollectionUtils.isNotEmpty(annexItems)) {
            int i = 0;
            for (AnnexViewItemVo vo : annexItems) {
                bindItem(vo, i);
                i++;
            }
        }
    }

    /**
     *将实例注册到instances列表中
     */
    private void registerInstance() {
        // Example: with five registered views and a new one, the oldest at index 0 is dropped; a
        // view already present moves to the end instead.
        int existsIndex = instances.indexOf(this);
        if (existsIndex != -1) {
            instances.remove(existsIndex);
        } else if (instances.size() == kMaxCacheInstance) {
            instances.remove(0);
        }
        instances.add(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers on reattach only once data has been set, so views without data do not enter
        // the list.
        if (annexItems != null) {
            registerInstance();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the view on detach means the static list holds only views attached to a window.
        instances.remove(this);
        super.onDetachedFromWindow();
    }

    /**
     *将itemViews从第count项开始到结束的行隐藏
     *@param count 行数
     */
    private void hideExtraViews(int count) {
        int i = 0;
        for (View v : itemViews) {
            // i++ counts every row, so rows from index count onward are hidden; earlier rows are
            // made visible again in bindItem.
            if (i++ >= count) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     *将附件信息封装成组件
     *@param vo 附件
     *@param index 序号
     */
    private void bindItem(AnnexViewItemVo vo, int index) {
        // create or reuse item view
        View view = null;
        // Reuses the row at this index if one exists, otherwise inflates a new one and appends it
        // both to itemViews and as a child.
        if (index < itemViews.size()) {
            view = itemViews.get(index);
            view.setVisibility(View.VISIBLE);
        } else {
            view = inflater.inflate(R.layout.item_annex_view, null);
            itemViews.add(view);
            addView(view);
        }

        LinearLayout llMainContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        // 0 means no background was set, and the background is only ever applied, never cleared,
        // so a row keeps it once given.
        if (selectedBackground != 0 && llMainContainer != null) {
            llMainContainer.setBackgroundResource(selectedBackground);
        }
        TextView tv_name = (TextView) view.findViewById(R.id.txt_name);
        TextView tv_size = (TextView) view.findViewById(R.id.txt_size);
        FrameLayout fl_deleteLayout = (FrameLayout) view.findViewById(R.id.fl_delete);
        ImageView imgv_delete = (ImageView) view.findViewById(R.id.imgvi_delete);
        ImageView iv_line = (ImageView) view.findViewById(R.id.imgvi_line);

        // the delete button is shown only in compact mode
        view.setTag(vo);

        if (!compact) {
            llMainContainer
                    .setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.annex_view_min_height));
            tv_name.setSingleLine(true);
            tv_name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            fl_deleteLayout.setVisibility(View.GONE);
            iv_line.setVisibility(View.GONE);
        } else {
            llMainContainer.setMinimumHeight(getResources().getDimensionPixelOffset(
                    R.dimen.annex_list_item_min_height));
            tv_name.setSingleLine(false);
            tv_name.setMaxLines(3);
            tv_name.setEllipsize(TextUtils.TruncateAt.END);
            fl_deleteLayout.setVisibility(View.VISIBLE);
            iv_line.setVisibility(View.VISIBLE);

            imgv_delete.setTag(vo);
            // The delete icon and the row share this listener class; onClick tells them apart by
            // the icon's view id.
            imgv_delete.setOnClickListener(new AnnexItemOnClickListener());
        }
        tv_name.setText(vo.name);
        tv_size.setText(vo.size);

        // The row's tag holds its vo, which the click handler reads to open the file detail.
        view.setOnClickListener(new AnnexItemOnClickListener());
    }

    /**
     * 附件项及删除按钮的单击事件
     */
    class AnnexItemOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Delete path: the vo in the icon's tag gives the index, which is removed from
            // annexItems and, if in range, from attachments, then all rows are rebound. Example:
            // deleting the second of three rows gives index 1, attachments loses its item 1, and
            // refreshItems hides row 2.
            if (v.getId() == R.id.imgvi_delete) {
                AnnexViewItemVo maxItem = (AnnexViewItemVo) v.getTag(); // vo
                try {
                    long index = annexItems.indexOf(maxItem); // 序号
                    annexItems.remove(maxItem); // 删除

                    // The index check relies on annexItems and attachments sharing order, as when
                    // both came from setAttachment.
                    if (attachments != null && index < attachments.size()) { // 移除原始数据
                        Attachment att = attachments.get((int) index);
                        attachments.remove(att);
                        changed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 更新UI
                refreshItems();
            } else {
                AnnexViewItemVo vo = (AnnexViewItemVo) v.getTag(); // vo
                // 打开文件详请
                AppRouter.startFileDetail(v.getContext(), vo);
            }

            // Runs after either kind of click; it fires whenever attachments is null or empty, so
            // a view filled by setAnnex alone reports empty data on any click.
            if (onNullDataListener != null && (attachments == null || attachments.size() == 0)) {
                onNullDataListener.onNullData();
            }
        }
    }

    /**
     * 设置数据为空的回调接口
     *
     */
    public interface OnNullDataListener {
        void onNullData();
    }
}
