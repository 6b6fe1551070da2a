/*
 * Pairs a module id with a sub id; both start at zero.
 */
package com.garsadex.pocket.common.net;

public class ModuleRef {
	public int moduleId;
	
	public long subId;
	
	public ModuleRef() {}
}
