package com.garsadex.pocket.workflow.entity;

/**
 * Plain text holder; header, footer and note start empty so they can be concatenated without null
 * checks.
 */
public class WorkflowTextInfo {

    public String header = "";

    /** When the application was made, in milliseconds as text. */
    public String applyTime;

    /** The applicant as the head of the approval shows him. */
    public String realName;
    public String department;
    public String title;
    public String img;
    public String updateTime;

    public String footer = "";

    public String note = "";
    
    public String key;
    
    public String value;
}
