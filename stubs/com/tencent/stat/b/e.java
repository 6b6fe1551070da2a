package com.tencent.stat.b;

/**
 * Stands for the Tencent MTA statistics SDK v1 (com.tencent.stat), which no registry serves: the
 * event type; a() is the code sent as "et".
 */
public enum e {
	ADDITION, ERROR;

	public int a() {
		return ordinal() + 1;
	}
}
