/*
 * Lazily created, process-wide holder for search result lines and keywords, using double-checked
 * locking on a volatile instance.
 */
package com.garsadex.pocket.common;

import com.garsadex.pocket.search.vo.SearchImLineVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面使用的单例缓存
 */
public class SearchCache {
	private static volatile SearchCache instance = null;

	public List<SearchImLineVo> imLines = null;
	public ArrayList<String> keywords = null;
	
	private SearchCache() {
	}
	public static SearchCache getInstance() {     
	    if (instance == null) {   
	        synchronized (SearchCache.class) {   
	            if (instance == null) {       
	                instance = new SearchCache();  
	           }    
	        }
	    }  
	    return instance;    
	}
	
	public void clear(){
		if(imLines != null)
			imLines.clear();
		if(keywords != null)
			keywords.clear();
	}
	
	public void setImLines(List<SearchImLineVo> imLines){
		// The previous list is cleared in place before the reference is replaced, so anyone still
		// holding it sees it emptied; passing the current list clears the new data too.
		if(SearchCache.getInstance().imLines != null)
			SearchCache.getInstance().imLines.clear();
		this.imLines = imLines;
	}
	public void setKeywords(ArrayList<String> keywords){
		// Same clear-then-replace order as setImLines.
		if(SearchCache.getInstance().keywords != null)
			SearchCache.getInstance().keywords.clear();
		this.keywords = keywords;
	}
}
