package com.garsadex.pocket.common.net;

/**
 * Pair of module id and sub id that names the owner of attachments.
 */
public class ModuleRef {
	public int moduleId;
	
	public long subId;

	/**
	 * The same pair under the names the chat sender writes: type as moduleId, id as subId. Writer
	 * and reader of one ref must use the same names.
	 */
	public int type;

	public long id;
	
	public ModuleRef() {}
}
