package com.garsadex.pocket.workflow.entity;

/**
 * Plain text holder; header, footer and note start empty so they can be concatenated without null
 * checks.
 */
public class WorkflowTextInfo {

    public String header = "";

    public String footer = "";

    public String note = "";
    
    public String key;
    
    public String value;
}
