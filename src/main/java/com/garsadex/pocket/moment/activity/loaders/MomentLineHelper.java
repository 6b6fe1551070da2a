/*
 * Fills the display-only fields of moment lines so the UI can bind them directly: formatted time,
 * unread state, emoji spans for the content and for each comment, picture size, the distinct
 * contacts who replied, and whether the current contact is among them. fillLines runs fillLine
 * over a list, and the loaders call it on their background thread before delivering results.
 */
package com.garsadex.pocket.moment.activity.loaders;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.emoji.EmojiMessageParser;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MomentLineHelper {

	public static void fillLine(Context context, MomentLineVo line) {
		int maxHeight = DensityUtils.dpToPx(context.getResources(), 31);
		
		line.timeText = TimeUtils.formatTime(line.createdTime);
		line.unread = hasUnreadFlag(line);
		
		// Rebuilt on each call, so filling a line again does not keep contacts from an earlier
		// fill.
		line.replyContacts = new ArrayList<Contact>();
		
		String emojiSourceText = EmojiMessageParser.toEmojiMarkup(line.content);
        SpannableStringBuilder s = EmojiMessageParser.buildEmojiSpans(emojiSourceText, context, false);
        line.contentSpans = s;
        
    	if (line.fileInfo != null) {
    		try {
    			ImJsonParser.ImPictureOrFile pictureOrFile = new Gson().fromJson(line.fileInfo.hashcode, ImJsonParser.ImPictureOrFile.class);
    			line.pictureOrFile = pictureOrFile;
    			if (pictureOrFile != null) {
    				BitmapUtils.PictureSize pictureSize = new BitmapUtils.PictureSize();
    				pictureSize.height = maxHeight;
    				// Pictures are scaled to a fixed height of 31dp in pixels, keeping the aspect
    				// ratio, and the multiply comes before the divide to keep integer precision.
    				// For example, with maxHeight 62 and a 400x200 picture, width is 62*400/200 =
    				// 124. A zero height throws ArithmeticException, which is caught below,
    				// leaving pictureOrFile set but pictureSize unset.
    				pictureSize.width = maxHeight * pictureOrFile.width/pictureOrFile.height;
    				line.pictureSize = pictureSize;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
        
        for (ReplyLineVo replyLine : line.replies) {
    		// Duplicates are found by equals, so each contact appears once however many replies
    		// they made.
    		if (replyLine.getContact() != null && !line.replyContacts.contains(replyLine.getContact())) {
    			line.replyContacts.add(replyLine.getContact());
    		}
        }
        
        List<ReplyLineVo> comments = line.comments;
        line.commentSpans = new HashMap<>();
        if (comments != null) {
	       	for (ReplyLineVo comment : comments) {
	       		if (comment.getContentData() != null) {
	       			s = EmojiMessageParser.buildEmojiSpans(EmojiMessageParser.toEmojiMarkup(comment.getContentData().text), context, true);
	       			// Keyed by the comment's serverId; comments without content data get no entry.
	       			line.commentSpans.put(comment.serverId, s);
	       		}
	       	}
        }

        
    	Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
    	if (currentContact != null) {
    		// When there is no current contact, the earlier value is kept.
    		line.currentUserInvolved = line.replyContacts.contains(currentContact);
    	}
		
	}
	
	public static void fillLines(Context context, List<MomentLineVo> lines) {
		for (MomentLineVo line : lines) {
			fillLine(context, line);
		}
	}
	
	/**
	 * A line is unread when any flag equals 1, and also when the list is null or empty. A
	 * non-empty list with no 1 in it means read.
	 */
	private static boolean hasUnreadFlag(MomentLineVo line) {
		List<Long> flags = line.flags;
		if (CollectionUtils.isNotEmpty(flags)) {
			for (Long v : flags) {
				if (v != null && v == 1L) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
		
}
