/*
 * Keeps a FlexiblePictureLayout of picture tiles in step with a list of pictures, up to maxCount
 * tiles. In modes 1 and 3 a trailing placeholder tile is kept: a default tile when no picture is
 * shown, and an add tile after pictures that is dropped once they fill the layout. Mode 2 shows
 * pictures only. Clicks on either placeholder open a selection dialog. The pictures list is saved
 * to a Bundle, and restore re-adds each picture through addPicture.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/** 图片布局管理类 <br>
 * 图片布局组件的图片管理类在其他图片布局组件所在的界面增加布局组件以后，使用此类提供的函数快捷管理图片。 */
public class PictureLayoutController implements StateSaveable {

	/** 已加入/待加入的图片 */
	private ArrayList<ImJsonParser.ImPictureOrFile> pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();

	/** 最大可容纳图片数 */
	private int maxCount;
	/**
	 * 显示模式：<br>
	 * 1、3：显示默认图标和加号
	 * 2：不显示默认图标和加号
	 * */
	private int mode;
	/** 图片布局 */
	private FlexiblePictureLayout layout;

	private Gson gson;

	/**
	 * 创建一个用于管理图片布局组件的工具类，当参数mode不确定时使用这个构造器，默认为1
	 * 
	 * @param layout
	 *            图片布局组件
	 * @param maxCount
	 *            最大可容纳图片数
	 */
	public PictureLayoutController(FlexiblePictureLayout layout, int maxCount) {
		// Mode 1 keeps the placeholder tiles.
		this(layout, maxCount, 1);
	}
	
	/** 创建一个用于管理图片布局组件的工具类 */
	public PictureLayoutController(FlexiblePictureLayout layout, int maxCount, int mode) {
		this.layout = layout;
		this.maxCount = maxCount;
		this.mode = mode;
	}

	/** 重置并用默认图片初始化布局 */
	public void resetLayout() {
		layout.removeAll();
		if (mode == 1 || mode == 3) {
			layout.add(
					"garsadex_hash_default_img",
					"garsadex_hash_default_img");
		}
	}

	/** 增加图片 */
	public void addPicture(ImJsonParser.ImPictureOrFile pic) {
		addPictureMaybeWatermarked(pic, false);
	}

	/** 可能带水印地增加图片 */
	public void addPictureMaybeWatermarked(ImJsonParser.ImPictureOrFile pic, boolean bWithWatermark) {
		if (pic == null)
			return;
		String label = pic.fileKey;
		if (gson == null)
			gson = new Gson();
		// The picture is recorded before the capacity check, so it is kept for saving even when
		// the layout has no room to show it.
		pictures.add(pic);
		String content = bWithWatermark ? pic.toStringWithWatermark() : pic.toString();

		int childCount = layout.getChildCount();
		// childCount includes any placeholder tile.
		if (childCount > maxCount) {
			return;
		}

		if (mode == 2) {
			layout.add(label, content);
		} else {
			String hash = layout.getHash(childCount - 1);
			boolean isDefaultHash = "garsadex_hash_add_img".equals(hash);
			boolean isDefaultHash2 = "garsadex_hash_default_img".equals(hash);
			boolean needReplacedLast = isDefaultHash || isDefaultHash2;
			// At capacity the placeholder gives up its slot: with maxCount 3, [p1, p2, add]
			// becomes [p1, p2, p3] and no add tile remains.
			if (childCount == maxCount) {
				if (needReplacedLast) {
					layout.remove(hash);
					layout.add(label, content);
				}
			} else {
				// Inserted before the last tile so a placeholder stays at the end.
				layout.add(label, content, childCount - 1);
				// 增加过图片就不再显示默认图标
				int newChildCount = layout.getChildCount();
				String lastHash = layout.getHash(newChildCount - 1);
				if (mode == 3 || mode == 1) {
					// After the first picture, a default tile at the end is swapped for an add
					// tile.
					if ("garsadex_hash_default_img".equals(lastHash)) {
						if (!"garsadex_hash_add_img".equals(lastHash)) {
							layout.remove(lastHash);
							layout.add("garsadex_hash_add_img",
									"garsadex_hash_add_img");
						}
					}
				}
			}
		}
	}

	/** 删除图片 */
	public void removePicture(int pos) {
		if (layout != null) {
			// The same index is removed from the layout and, when in range, from pictures.
			layout.remove(pos);
		}
		if (pos < pictures.size())
			pictures.remove(pos);

		// 如果删除之后最后一张是图片而不是加号的话通过模式和childCount判断是否需要显示
		if (mode == 1 || mode == 3) {
			int childCount = layout.getChildCount();
			if (childCount == 0) {
				// 此时需要显示一个默认的图标
				layout.add("garsadex_hash_default_img",
						"garsadex_hash_default_img");
			} else {
				String hash = layout.getHash(childCount - 1);
				boolean isDefaultHash = "garsadex_hash_add_img".equals(hash);
				boolean isDefaultHash2 = "garsadex_hash_default_img".equals(hash);
				boolean needFirst = isDefaultHash || isDefaultHash2;
				if (!needFirst)
					layout.add("garsadex_hash_add_img",
							"garsadex_hash_add_img");
				else {
					// 如果只剩下一个加号，则将其remove掉并换成一个默认图标
					if (isDefaultHash && childCount == 1) {
						layout.remove(0);
						layout.add("garsadex_hash_default_img",
								"garsadex_hash_default_img");
					}
				}
			}
		}
	}

	/** 清空图片 */
	public void clear() {
		pictures.clear();
		resetLayout();
	}

	/** 返回图片key的列表 */
	public List<String> getPictureKeys() {
		// null when there is no layout; List.remove(Object) drops one occurrence of each
		// placeholder label.
		List<String> list = layout == null ? null : layout.getLabels();
		if (list != null) {
			list.remove("garsadex_hash_default_img");
			list.remove("garsadex_hash_add_img");
		}
		return list;
	}

	/**
	 * 用以处理占位符被点击的按钮，即“+”区域和一开始黑色区域<br>
	 * 
	 * @return 是否进行了处理，没有处理（参数即没有hash）的话点击为一般的点击，可能出现无反应的情况
	 */
	public boolean onPlaceholderClick(Context context, String hash, MoaSelectDialog.OnItemSelectListener onSelectListener) {
		// 占位图的选项只有camera/gallary
		return onPlaceholderClickWithOptions(context, R.string.photo, null, hash, onSelectListener);
	}

	/**
	 * 用以处理占位符被点击的按钮（带自定义选项），即“+”区域和一开始黑色区域

	 * @param context
	 * @param options
	 *            显示的选项（camera/gallary/这里的options）
	 * @param hash
	 *            占位符的hash
	 * @param onSelectListener
	 *            选择某一项时的回调
	 * @return 是否进行了处理，没有处理（参数即没有hash）的话点击为一般的点击，可能出现无反应的情况
	 */
	public boolean onPlaceholderClickWithOptions(Context context, int title, int[] options, String hash,
			MoaSelectDialog.OnItemSelectListener onSelectListener) {
		if ("garsadex_hash_default_img".equals(hash)
				|| "garsadex_hash_add_img".equals(hash)) {
			// A null options array means camera and gallery.
			if (options == null)
				options = new int[] { R.string.camera, R.string.gallery };
			new MoaSelectDialog(context, title, options, onSelectListener).show();
			// true only for the two placeholder hashes, after the dialog is shown.
			return true;
		}
		return false;
	}

	@Override
	public void save(String prefix, Bundle outState) {
		// Stored under prefix + "@pics", so controllers with different prefixes can share one
		// Bundle.
		outState.putParcelableArrayList(prefix + "@pics", pictures);
	}

	@Override
	public void restore(String prefix, Bundle savedState) {
		ArrayList<ImJsonParser.ImPictureOrFile> pics = savedState.getParcelableArrayList(prefix + "@pics");
		if (CollectionUtils.isNotEmpty(pics)) {
			for (ImJsonParser.ImPictureOrFile pic : pics) {
				// Adds to whatever pictures are already present, without watermark, rebuilding the
				// tiles as it goes.
				addPicture(pic);
			}
		}
	}

}
