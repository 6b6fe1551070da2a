/*
 * Mutable box so an int can be passed around and changed by a callee.
 */
package com.garsadex.pocket.main.activity2;

// 方便传递int值的引用
public class IntHolder {
	public int value;
}
