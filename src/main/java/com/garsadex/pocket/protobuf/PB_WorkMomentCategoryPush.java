package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

/** 分类推送 */
public final class PB_WorkMomentCategoryPush extends Message {
}
