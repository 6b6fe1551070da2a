/*
 * Turns bracketed markup in an editable field into inline pictures: image tags get a sized
 * placeholder bitmap at once and the real picture later, and GPS tags get a drawn location bitmap.
 * The insert methods write one tag at the cursor and span only that tag, while setRichText
 * normalizes the whole text and spans every tag. Image downloads end in loader callbacks, which
 * post a message carrying the image's index. EditImageHandler then finds that image's placeholder
 * in the current text and lays the scaled picture, or a failure bitmap, over the same range.
 * spanBounds and imageIndex are the state the two sides share.
 */
package com.garsadex.pocket.notify.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.utils.KeyboardUtils2;

import java.util.HashMap;
import java.util.List;

public class NotifyRichEditText extends EditText
{

	private static final String logTag = NotifyRichEditText.class.getSimpleName();

	// 图片加载器
	private ImageWorker	pictureLoader;

	// 所有图片标签的起始位置
	private HashMap<Integer, ImageSpanBounds> spanBounds;

	// 图片的索引
	private int				imageIndex	= 0;

	// XML解释器
	private RichTextCodec	codec;

	// 编辑图片的Handler
	private EditImageHandler handler; // 查看图片来处理消息的handler

	/**
	 * Used only by loadImageSpans to serialize the picture request.
	 */
	private Gson gson;
	
	/**
	 * 图片上下文对象
	 * 
	 */
	class ImageSpanBounds
	{
		private int	start;
		private int	end;
		/**
		 * The tag's declared size, truncated to int, reused to draw a failure bitmap of matching
		 * size.
		 */
		private int	width;
		private int	height;
		/**
		 * Set right after the entry is stored. The handler looks up this exact span object, so the
		 * range it finds follows any later edits of the text.
		 */
		private ImageSpan	placeholder;


		public ImageSpanBounds(final int start, final int end, final int width, final int height)
		{
			this.start = start;
			this.end = end;
			this.width = width;
			this.height = height;
		}
	}


	/**
	 * Built with no looper argument, so it handles messages on the thread that created the view,
	 * and setText runs there rather than in loader callbacks.
	 */
	private class EditImageHandler extends Handler
	{

		public Object	lock	= new Object();


		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 256 carries a scaled bitmap under key_path and 257 marks a failed download; both
			// carry the spanBounds key under key_index.
			if (msg.what == 256)
			{
				synchronized (lock)
				{
					final Bitmap bitMap = msg.getData().getParcelable("key_path");
					final int index = msg.getData().getInt("key_index");

					// 贴上Image
					ImageSpan imageSpan = new ImageSpan(getContext(), bitMap);
					// The copy holds the same span objects, so the stored placeholder can be found
					// in it by identity.
					SpannableStringBuilder imgSpannable = new SpannableStringBuilder(getText());
					int spanStart = imgSpannable.getSpanStart(spanBounds.get(index).placeholder);
					int spanEnd = imgSpannable.getSpanEnd(spanBounds.get(index).placeholder);
					// Both positions are -1 once the placeholder is no longer in the text, for
					// example after the tag was deleted or the text replaced, and the late result
					// is then dropped.
					if (spanStart < 0 || spanEnd < 0)
					{
						return;
					}
					// The placeholder stays attached, so its range is still what a later message
					// for this index would look up.
					imgSpannable.setSpan(imageSpan, spanStart, spanEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					setText(imgSpannable);
					setSelection(spanEnd);

					// 重绘（强制刷新界面？查看源码重绘使用的两个函数都没有看出强制刷新的手段）
					KeyboardUtils2.refresh(getContext(), NotifyRichEditText.this);
				}
			}
			// 下载失败
			else if (msg.what == 257)
			{
				synchronized (lock)
				{
					final int index = msg.getData().getInt("key_index");

					// 修改图片
					SpannableStringBuilder imgSpannable = new SpannableStringBuilder(getText());
					int spanStart = imgSpannable.getSpanStart(spanBounds.get(index).placeholder);
					int spanEnd = imgSpannable.getSpanEnd(spanBounds.get(index).placeholder);
					if (spanStart < 0 || spanEnd < 0)
					{
						return;
					}
					// The failure bitmap is sized from the recorded tag dimensions and then scaled
					// to the field width, the same way the placeholder was.
					Bitmap bitmapFromUrl = codec.scaleForEdit(codec.createFailedPlaceholder(spanBounds.get(index).width,
							spanBounds.get(index).height, editWidth), editWidth);
					ImageSpan imageSpan = new ImageSpan(getContext(), bitmapFromUrl);
					imgSpannable.setSpan(imageSpan, spanStart, spanEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					setText(imgSpannable);
					setSelection(spanEnd);

					// 重绘（强制刷新界面？查看源码重绘使用的两个函数都没有看出强制刷新的手段）
					KeyboardUtils2.refresh(getContext(), NotifyRichEditText.this);
				}
			}
		}


	}


	/**
	 * setText receives a plain String here, so any spans already on the text are dropped before
	 * the passes that follow rebuild them.
	 */
	private void normalizeText()
	{
		String content = getText().toString();
		setText(RichTextCodec.toEditMarkup(RichTextCodec.normalizeMarkup(content)));
	}


	// 所转圈编辑框的宽度
	private int	editWidth;


	/**
	 * Does not call super, so the view's own width is unchanged. It only records the width that
	 * placeholders, failure bitmaps and GPS bitmaps are fitted to: 720 becomes 715. The value
	 * stays 0 until this is called.
	 */
	@Override
	public void setWidth(int width)
	{
		editWidth = width - 5;
	}


	public NotifyRichEditText(Context context)
	{
		super(context);
		init();
	}


	public NotifyRichEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}


	/**
	 * pictureLoader is created only when the context is a FragmentActivity; the other members are
	 * created every time.
	 */
	private void init()
	{
		if (getContext() instanceof FragmentActivity)
		{
			pictureLoader = new ImageWorker2((FragmentActivity)getContext(), false).getImageFetcher();
		}

		spanBounds = new HashMap<Integer, ImageSpanBounds>();
		codec = new RichTextCodec();
		handler = new EditImageHandler();
		gson = new Gson();
	}


	/**
	 * Replaces the selection with an image tag; for example, key k1 at 300 by 200 with size 5120
	 * gives [img hash=k1 width=300 height=200 size=5120][/img]. A newline is put in front when the
	 * character before the cursor is not one, and never at offset 0. applyImageSpan then searches
	 * from the original cursor offset.
	 */
	public void insertImage(String fileKey, int width, int height, long size)
	{
		int start = getSelectionStart();
		int end = getSelectionEnd();
		Editable text = getText();
		text.delete(start, end);
		String textContent = "[img hash=" + fileKey + " width=" + width + " height=" + height
				+ " size=" + size
				+ "][/img]";
		if (start > 0)
		{
			if (text.charAt(start - 1) != '\n')
				textContent = "\n" + textContent;
		}
		text.insert(start, textContent);
		applyImageSpan(start);
	}


	/**
	 * Returns with no change when loc is empty or either coordinate fails Double.parseDouble; a
	 * null coordinate also throws there and is caught. Otherwise it writes, for example, [gps
	 * lon=121.5 lat=31.2]Park[/gps] at the cursor, with the same newline rule as insertImage.
	 */
	public void insertGps(String loc, String lon, String lat)
	{
		if (TextUtils.isEmpty(loc))
		{
			return;
		}
		try
		{
			Double.parseDouble(lon);
			Double.parseDouble(lat);
		}
		catch (Exception e)
		{
			return;
		}

		int start = getSelectionStart();
		int end = getSelectionEnd();
		Editable text = getText();
		text.delete(start, end);
		String textContent = "[gps lon=" + lon + " lat=" + lat + "]" + loc + "[/gps]";
		if (start > 0)
		{
			if (text.charAt(start - 1) != '\n')
				textContent = "\n" + textContent;
		}
		text.insert(start, textContent);
		applyGpsSpan(start);
	}


	public void setRichText(String htmlString)
	{
		setText(htmlString);
		refreshSpans();
	}


	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}


	/**
	 * Normalizing comes first because it replaces the text, so tag offsets found afterwards refer
	 * to the final string. The image pass and then the GPS pass each copy the current text with
	 * its spans, so the GPS pass keeps the image spans.
	 */
	private void refreshSpans()
	{
		normalizeText();
		loadImageSpans();
		loadGpsSpans();
	}


	/**
	 * Spans the single image tag the codec finds at start, registers it under the next imageIndex
	 * and starts its download. If an OutOfMemoryError is thrown while the placeholder is built, it
	 * is printed and the text is still set, with no span for that tag.
	 */
	private void applyImageSpan(int start)
	{
		String text = getText().toString();
		ImageTagSpan imSpan = codec.findImageTagAt(text, start);
		// When no tag is found at that offset, nothing is spanned and no download starts.
		if (imSpan == null)
		{
			return;
		}

		SpannableStringBuilder imgSpannable = new SpannableStringBuilder(getText());

		try
		{
			// 利用壓縮載入Bitmap
			Bitmap bitmapFromUrl = codec.scaleForEdit(codec.createEditPlaceholder((int)imSpan.width, (int)imSpan.height, editWidth),
					editWidth);
			ImageSpan imageSpan = new ImageSpan(getContext(), bitmapFromUrl);
			imgSpannable.setSpan(imageSpan, imSpan.getStart(), imSpan.getEnd(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setSelection(imSpan.getEnd());
			KeyboardUtils2.refresh(getContext(), this);
			// imageIndex only grows and is never reset, so every placeholder gets its own key,
			// even across setRichText calls; the value is captured before the increment so both
			// callbacks report the key this entry was stored under.
			final int index = imageIndex;
			spanBounds.put(imageIndex++, new ImageSpanBounds(imSpan.getStart(), imSpan.getEnd(),
					(int)imSpan.width, (int)imSpan.height));
			spanBounds.get(index).placeholder = imageSpan;
			// 下载图片
			ImJsonParser.ImPictureOrFile pictureOrFile = new ImJsonParser.ImPictureOrFile();
			pictureOrFile.fileKey = imSpan.fileKey;
			pictureOrFile.height = (int)imSpan.height;
			pictureOrFile.width = (int)imSpan.width;
			pictureOrFile.size = imSpan.size;
			PictureInfo info = PictureInfo.newImageLarge(pictureOrFile.toString());
			pictureLoader.displayImage(info, new ImageLoadCallback()
			{
				@Override
				public void setImage(boolean downloadSuccess)
				{
					// A true result posts nothing from this callback.
					if (!downloadSuccess)// 下载失败
					{
						Message m = Message.obtain();
						m.what = 257;
						Bundle data = new Bundle();
						data.putInt("key_index", index);
						m.setData(data);
						handler.sendMessage(m);
					}

				}


				@Override
				public void onBitmapLoaded(Bitmap bitmap)
				{
					// A null bitmap posts nothing and leaves the placeholder in place; a non-null
					// one is scaled on the callback's thread before it is handed to the handler.
					if (bitmap != null)
					{
						Bitmap bitmapFromFile = codec.scaleForEdit(bitmap, editWidth);
						Message m = Message.obtain();
						m.what = 256;
						Bundle data = new Bundle();
						data.putParcelable("key_path", bitmapFromFile);
						data.putString("key_hashcode", imSpan.fileKey);
						data.putInt("key_index", index);
						m.setData(data);
						handler.sendMessage(m);
					}

				}
			});
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		setText(imgSpannable);
	}


	/**
	 * Does what applyImageSpan does, but for every image tag: all spans are built on one copy and
	 * the text is set once, without moving the cursor or refreshing the keyboard. An
	 * OutOfMemoryError skips only that one tag.
	 */
	private void loadImageSpans()
	{
		String text = getText().toString();
		List<ImageTagSpan> imageSpanList = codec.parseImageTags(text);
		SpannableStringBuilder imgSpannable = new SpannableStringBuilder(getText());
		for (ImageTagSpan imSpan : imageSpanList)
		{
			try
			{
				// 利用壓縮載入Bitmap
				Bitmap bitmapFromUrl = codec.scaleForEdit(codec.createEditPlaceholder((int)imSpan.width, (int)imSpan.height,
						editWidth),
						editWidth);
				ImageSpan imageSpan = new ImageSpan(getContext(), bitmapFromUrl);
				imgSpannable.setSpan(imageSpan, imSpan.getStart(), imSpan.getEnd(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				final int index = imageIndex;
				spanBounds.put(imageIndex++, new ImageSpanBounds(imSpan.getStart(), imSpan.getEnd(),
						(int)imSpan.width, (int)imSpan.height));
				spanBounds.get(index).placeholder = imageSpan;
				// 下载图片
				ImJsonParser.ImPictureOrFile pictureOrFile = new ImJsonParser.ImPictureOrFile();
				// Only the file key is set here; the descriptor is serialized with Gson and is
				// also attached to the request as fileHashEntity.
				pictureOrFile.setFileKey(imSpan.fileKey);

				PictureInfo info = PictureInfo.newImageLarge(gson.toJson(pictureOrFile));
				info.fileHashEntity = pictureOrFile;
				pictureLoader.displayImage(info, new ImageLoadCallback()
				{
					@Override
					public void setImage(boolean downloadSuccess)
					{
						if (!downloadSuccess)// 下载失败
						{
							Message m = Message.obtain();
							m.what = 257;
							Bundle data = new Bundle();
							data.putInt("key_index", index);
							m.setData(data);
							handler.sendMessage(m);
						}

					}


					@Override
					public void onBitmapLoaded(Bitmap bitmap)
					{
						if (bitmap != null)
						{
							Bitmap bitmapFromFile = codec.scaleForEdit(bitmap, editWidth);
							Message m = Message.obtain();
							m.what = 256;
							Bundle data = new Bundle();
							data.putParcelable("key_path", bitmapFromFile);
							data.putString("key_hashcode", imSpan.fileKey);
							data.putInt("key_index", index);
							m.setData(data);
							handler.sendMessage(m);
						}
					}
				});
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
		}
		setText(imgSpannable);
	}


	/**
	 * Covers the GPS tag found at start with a bitmap drawn from its coordinates and address at
	 * the field width. The last argument is true here and false in NotifyRichTextView. If no tag
	 * is found, nothing changes.
	 */
	private void applyGpsSpan(int start)
	{
		String text = getText().toString();
		ImageSpanInfo info = codec.findGpsTagAt(text, start);
		if (info == null)
		{
			return;
		}

		SpannableStringBuilder imgSpannable = new SpannableStringBuilder(getText());
		// 利用壓縮載入Bitmap
		Bitmap bitmapFromUrl = codec.createGpsBitmap(editWidth, info.getLongitude(), info.getLatitude(), info.getAddress(), true);
		ImageSpan imageSpan = new ImageSpan(getContext(), bitmapFromUrl);
		imgSpannable.setSpan(imageSpan, info.getStart(), info.getEnd(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(imgSpannable);
		setSelection(info.getEnd());
		KeyboardUtils2.refresh(getContext(), this);
	}


	/**
	 * Spans every GPS tag on one copy of the text, which already carries the image spans, then
	 * sets the text once.
	 */
	private void loadGpsSpans()
	{
		String text = getText().toString();
		List<ImageSpanInfo> infoList = codec.parseGpsTags(text);
		SpannableStringBuilder imgSpannable = new SpannableStringBuilder(getText());
		for (ImageSpanInfo info : infoList)
		{
			Bitmap bitmapFromUrl = codec.createGpsBitmap(editWidth, info.getLongitude(), info.getLatitude(), info.getAddress(), true);
			ImageSpan imageSpan = new ImageSpan(getContext(), bitmapFromUrl);
			imgSpannable.setSpan(imageSpan, info.getStart(), info.getEnd(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(imgSpannable);
	}
}
