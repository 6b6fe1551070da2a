/*
 * Holds what getCompanyInfo returns about a domain: its name, the administrator's name and sex.
 */
package com.garsadex.pocket.roster.net;

/** 要加入的单位：名称、管理员姓名与性别（Sex 的序号）。 */
public class CompanyInfo {
    public String name;
    public String adminName;
    public int adminSex;
}
