/*
 * Envelope for one piece of content: a PB_ContentType tag, an id and size, and one nested field
 * for each content kind (text, picture, voice, video, location, system, user). Every field is
 * optional. The class itself does not tie the type value to which nested field is filled.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 公告内容
 */
public final class PB_Content extends Message {

	@ProtoField(tag = 1, type = ENUM)
	public PB_ContentType type;

	@ProtoField(tag = 2, type = INT64)
	public Long content_id;

	@ProtoField(tag = 3, type = INT64)
	public Long content_size;

	@ProtoField(tag = 4)
	public PB_ContentTxt txt;

	@ProtoField(tag = 5)
	public PB_ContentPicture picture;

	@ProtoField(tag = 6)
	public PB_ContentVoice voice;

	@ProtoField(tag = 7)
	public PB_ContentVideo video;

	@ProtoField(tag = 8)
	public PB_ContentLocation location;

	@ProtoField(tag = 9)
	public PB_ContentSystem sys;

	/**
	 * Tags 10 to 13 are not used here; user sits at tag 14.
	 */
	@ProtoField(tag = 14)
	public PB_ContentUser user;
}
