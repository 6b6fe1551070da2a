/*
 * Action whose execute does nothing by default; override execute to give it behaviour.
 */
package com.garsadex.pocket.main.helper;

/**
 * 可执行的动作，默认实现为空
 */

public class MainAction {

    public void execute() {

    }
}
