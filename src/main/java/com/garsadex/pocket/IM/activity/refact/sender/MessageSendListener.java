/*
 * MessageSendCallback under the type that resend tasks take; it adds no methods.
 */
package com.garsadex.pocket.IM.activity.refact.sender;

public interface MessageSendListener extends MessageSendCallback {
}
