/*
 * The two outcomes a NotifyPayload can carry; NotifyCallback sets it according to which method was
 * called.
 */
package com.garsadex.pocket.utils.filenet.service;

public enum NotifyStatus
{
	SUCCESS, FAILED;
}
