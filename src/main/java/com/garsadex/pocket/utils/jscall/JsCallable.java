/*
 * Contract for bridge commands: execute runs the command, and onResult takes data.
 */
package com.garsadex.pocket.utils.jscall;

public interface JsCallable {
	
	void execute();
	
	void onResult(Object data);
}
