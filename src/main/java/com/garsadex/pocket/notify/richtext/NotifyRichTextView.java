/*
 * Shows notification markup in a read-only view. Format and link tags become styled and clickable
 * ranges, emoji become spans, image tags become clickable placeholders that downloaded pictures
 * later replace, and GPS tags become clickable location bitmaps. setRichText bumps
 * renderGeneration, clears spanBounds and runs the three passes in a fixed order. Downloads report
 * back through ViewImageHandler, which drops any message whose generation no longer matches, so
 * results for earlier content never land on new text.
 */
package com.garsadex.pocket.notify.richtext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.widget.ComRichTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class NotifyRichTextView extends ComRichTextView
{

	private static final String logTag = NotifyRichEditText.class.getSimpleName();

	// 图片加载器
	private ImageWorker					pictureLoader;

	// 所有图片标签的起始位置
	private SparseArray<ViewSpanBounds>	spanBounds;

	// XML解释器
	private RichTextCodec				codec;

	// 编辑图片的Handler
	private ViewImageHandler			handler;

	// 当前内容的代次
	private int							renderGeneration;

	/**
	 * 图片上下文对象
	 * 
	 */
	private class ViewSpanBounds
	{
		/**
		 * The tag's range in the text after markup parsing, which the handler applies as it
		 * stands; unlike in the editor, no span object is tracked.
		 */
		private int	start;
		private int	end;
		private int	width;
		private int	height;


		ViewSpanBounds(final int start, final int end, int width, int height)
		{
			this.start = start;
			this.end = end;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * 点击查看原图片
	 * 
	 */
	private class RichTextViewImageClickSpan extends ClickableSpan
	{
		/**
		 * One list is shared by every click span of a render, so tapping image i opens the viewer
		 * on the whole list at position i.
		 */
		private ArrayList<String>	imageUrls;
		private int					index;


		RichTextViewImageClickSpan(ArrayList<String> imageUrls, int index)
		{
			this.imageUrls = imageUrls;
			this.index = index;
		}


		@Override
		public void onClick(View widget)
		{
			AppRouter.MiscIntents.startImageShow(getContext(), imageUrls, true, index);
		}
	}


	/**
	 * Static and holding the view only through a weak reference, so a queued message does not keep
	 * the view reachable.
	 */
	private static class ViewImageHandler extends Handler
	{

		final Object						lock	= new Object();
		WeakReference<NotifyRichTextView>	viewRef	= null;


		ViewImageHandler(NotifyRichTextView richTextView)
		{
			this.viewRef = new WeakReference<NotifyRichTextView>(richTextView);

		}


		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// arg1 holds the generation captured when the downloads started; for example, content
			// set twice gives generations 1 and 2, and a late result from 1 returns here.
			if (viewRef.get() == null || msg.arg1 != viewRef.get().renderGeneration)
			{
				return;
			}

			// In this class 257 is a loaded bitmap and 258 a failed download, unlike the editor's
			// 256 and 257.
			if (msg.what == 257)
			{
				synchronized (lock)
				{
					final Bitmap bitMap = msg.getData().getParcelable("key_path");
					final int index = msg.getData().getInt("key_index");

					// 贴上Image
					ImageSpan imageSpan = new ImageSpan(viewRef.get().getContext(), bitMap,
							ImageSpan.ALIGN_BASELINE);
					
					Spannable imgSpannable = new SpannableStringBuilder(viewRef.get().getText());
					// A missing spanBounds entry or a range past the current text throws inside
					// this try; it is logged and the text is set again without the new span.
					try
					{
						imgSpannable.setSpan(imageSpan, viewRef.get().spanBounds.get(index).start,
								viewRef.get().spanBounds.get(index).end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					catch (Exception e)
					{
						AppLogger.error(logTag, e);
					}
					viewRef.get().setText(imgSpannable);
				}
			}
			// 下载失败
			else if (msg.what == 258)
			{
				synchronized (lock)
				{
					final int index = msg.getData().getInt("key_index");

					SpannableStringBuilder imgSpannable = new SpannableStringBuilder(viewRef.get()
							.getText());
					// 修改图片
					ImageSpan imageSpan = new ImageSpan(viewRef.get().getContext(),
							viewRef.get().codec.createFailedPlaceholder(viewRef.get().spanBounds.get(index).width,
									viewRef.get().spanBounds.get(index).height,
									viewRef.get().viewWidth));
					try
					{
						imgSpannable.setSpan(imageSpan, viewRef.get().spanBounds.get(index).start,
								viewRef.get().spanBounds.get(index).end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					catch (Exception e)
					{
						AppLogger.error(logTag, e);
					}
					viewRef.get().setText(imgSpannable);
				}
			}
		}
	}


	// 所在View的宽度
	private int	viewWidth;


	/**
	 * Does not call super and only records the width for bitmaps: 720 becomes 715, and the value
	 * stays 0 until this is called.
	 */
	@Override
	public void setWidth(int width)
	{
		viewWidth = width - 5;
	}


	public NotifyRichTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}


	public NotifyRichTextView(Context context)
	{
		super(context);
		init();
	}


	private void init()
	{
		if (getContext() instanceof FragmentActivity)
		{
			pictureLoader = new ImageWorker2(getContext(), false).getImageFetcher();
		}

		spanBounds = new SparseArray<ViewSpanBounds>();
		codec = new RichTextCodec();
		handler = new ViewImageHandler(this);
	}


	/**
	 * Incrementing first makes every pending download of earlier content stale, and clearing
	 * spanBounds drops ranges that pointed into the old text.
	 */
	public void setRichText(CharSequence content)
	{
		renderGeneration++;
		spanBounds.clear();
		setText(codec.prepareText(content), BufferType.SPANNABLE);
		renderAll();
	}


	private void renderAll()
	{
		// Markup goes first because it replaces the text with the parsed string and keeps no
		// earlier spans. The image and GPS passes then parse that string and copy its spans, so
		// their offsets match and each keeps what came before.
		applyMarkupSpans();
		applyImageSpans();
		applyGpsSpans();
	}


	/**
	 * 链接的颜色：取本控件的链接颜色
	 */
	private int getSpanColor()
	{
		// Falls back to the current text color when no link color list is set.
		return getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
	}


	private void applyMarkupSpans()
	{
		// Tags are normalized and emoji markup is rewritten before parsing, so the format and link
		// offsets refer to the parsed text.
		String value = EmojiJsonLoader.toEmojiMarkup(RichTextCodec.normalizeMarkup(getText()
				.toString()));
		RichTextParseResult result = codec.parseMarkup(value);
		Stack<FormatSpan> formats = result.getFormats();
		Stack<UrlSpan> links = result.getLinks();
		SpannableStringBuilder spannable = new SpannableStringBuilder(result.getText());

		// The stack pops the last-pushed entry first; a failed setSpan is logged and the loop
		// moves on to the next.
		while (!links.isEmpty())
		{
			try
			{
				UrlSpan link = links.pop();
				spannable.setSpan(new ImChatURLSpan(link.getUrl(), getSpanColor()),
						link.getStart(),
						link.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			catch (Exception e)
			{
				AppLogger.error(logTag, e);
			}
		}

		while (!formats.isEmpty())
		{
			try
			{
				FormatSpan format = formats.pop();
				// A null type throws in the switch, and the outer catch drops it without logging.
				switch (format.getType())
				{
					case BOLD:
						try
						{
							spannable.setSpan(new StyleSpan(Typeface.BOLD), format.getStart(),
									format.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						catch (Exception e)
						{
							AppLogger.error(logTag, e);
						}
						break;
					case COLOR:
						try
						{
							// A value that Color.parseColor cannot read throws and is logged,
							// leaving that range uncolored.
							spannable.setSpan(new ForegroundColorSpan(Color.parseColor(format
									.getValue())), format.getStart(), format.getEnd(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						catch (Exception e)
						{
							AppLogger.error(logTag, e);
						}
						break;
				}
			}
			catch (Exception e)
			{
			}
		}

		setMovementMethod(LinkMovementMethod.getInstance());
		setText(spannable);
		// Emoji spans are built from the text just set, which already carries the link and format
		// spans.
		setText(EmojiReplyParser.buildEmojiSpansFromText(getText(), getContext(),
				false));
	}


	private void applyGpsSpans()
	{
		String text = getText().toString();
		List<ImageSpanInfo> infoList = codec.parseGpsTags(text);
		SpannableStringBuilder imgSpannable = new SpannableStringBuilder(getText());

		for (ImageSpanInfo info : infoList)
		{
			Bitmap bitmapFromUrl = codec.createGpsBitmap(viewWidth, info.getLongitude(), info.getLatitude(), info.getAddress(), false);
			ImageSpan imageSpan = new ImageSpan(getContext(), bitmapFromUrl);
			// This string goes to the map screen; for example, 121.5, 31.2 and Park give
			// 121.5,31.2,Park. The context is cast to Activity at tap time.
			final String lnl = info.getLongitude() + "," + info.getLatitude() + "," + info.getAddress();
			ClickableSpan clickSpan = new ClickableSpan()
			{
				@Override
				public void onClick(View widget)
				{
					AppRouter.MiscIntents.startMapShareLocation((Activity)getContext(),
							"", lnl);
				}
			};
			try
			{
				// The click span is set before the image span on the same range, so tapping the
				// bitmap opens the map.
				imgSpannable.setSpan(clickSpan, info.getStart(), info.getEnd(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			catch (Exception e)
			{
				AppLogger.error(logTag, e);
			}
			try
			{
				imgSpannable.setSpan(imageSpan, info.getStart(), info.getEnd(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			catch (Exception e)
			{
				AppLogger.error(logTag, e);
			}
		}
		setText(imgSpannable);
		setMovementMethod(LinkMovementMethod.getInstance());
	}


	/**
	 * 应用Span
	 */
	private void applyImageSpans()
	{
		String text = getText().toString();
		List<ImageTagSpan> imageSpanList = codec.parseImageTags(text);
		SpannableStringBuilder imgSpannable = new SpannableStringBuilder(getText());
		// The first pass builds one descriptor string per image in tag order, before any span is
		// set, so every click span can point into the complete list.
		ArrayList<String> imageUrls = new ArrayList<String>();
		for (ImageTagSpan imageTagSpan : imageSpanList)
		{
			ImJsonParser.ImPictureOrFile file = new ImJsonParser.ImPictureOrFile();
			file.setHeight((int)imageTagSpan.height);
			file.setWidth((int)imageTagSpan.width);
			file.setFileKey(imageTagSpan.fileKey);
			file.setSize(imageTagSpan.size);
			imageUrls.add(file.toString());
		}
		ImJsonParser.ImPictureOrFile pictureOrFile = null;
		// Captured once, so every callback of this render carries the same generation.
		final int generation = renderGeneration;
		for (int i = 0; i < imageSpanList.size(); i++)
		{
			try
			{
				ImageTagSpan imSpan = imageSpanList.get(i);
				// The index is both the list position and the spanBounds key.
				final int index = i;

				RichTextViewImageClickSpan clickSpan = new RichTextViewImageClickSpan(imageUrls, i);
				try
				{
					imgSpannable.setSpan(clickSpan, imSpan.getStart(), imSpan.getEnd(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				catch (Exception e)
				{
					AppLogger.error(logTag, e);
				}

				// 利用壓縮載入Bitmap
				Bitmap bitmapFromUrl = codec.createEditPlaceholder((int)imSpan.width, (int)imSpan.height, viewWidth);
				ImageSpan imageSpan = new ImageSpan(getContext(), bitmapFromUrl);
				try
				{
					imgSpannable.setSpan(imageSpan, imSpan.getStart(), imSpan.getEnd(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				catch (Exception e)
				{
					AppLogger.error(logTag, e);
				}
				// The text is set on every iteration with the spans built so far.
				setText(imgSpannable);
				spanBounds.put(i,
						new ViewSpanBounds(imSpan.getStart(), imSpan.getEnd(), (int)imSpan.width,
								(int)imSpan.height));

				// 下载图片
				if (pictureOrFile == null)
				{
					pictureOrFile = new ImJsonParser.ImPictureOrFile();
				}
				pictureOrFile.fileKey = imSpan.fileKey;
				pictureOrFile.height = (int)imSpan.height;
				pictureOrFile.width = (int)imSpan.width;
				pictureOrFile.size = imSpan.size;
				PictureInfo info = PictureInfo.newImageLarge(pictureOrFile.toString());
				AppLogger.debug("notify", "通知图片，i="+i);
				pictureLoader.displayImage(info, new ImageLoadCallback()
				{
					@Override
					public void setImage(boolean downloadSuccess)
					{
						if (!downloadSuccess)// 下载失败
						{
							Message m = Message.obtain();
							m.what = 258;
							m.arg1 = generation;
							Bundle data = new Bundle();
							data.putInt("key_index", index);
							m.setData(data);
							handler.sendMessage(m);
						}

					}


					@Override
					public void onBitmapLoaded(Bitmap bitmap)
					{
						// A null bitmap posts nothing and leaves the placeholder shown.
						if (bitmap != null)
						{
							Bitmap bitmapFromFile = codec.scaleForView(bitmap, viewWidth);
							Message m = Message.obtain();
							m.what = 257;
							m.arg1 = generation;
							Bundle data = new Bundle();
							data.putParcelable("key_path", bitmapFromFile);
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
	}
}
