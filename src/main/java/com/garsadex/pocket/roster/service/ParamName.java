/*
 * Holds one boolean option, needDetail, which defaults to true.
 */
package com.garsadex.pocket.roster.service;

/** 取群组成员的选项（needDetail：调用方是否需要成员的完整资料；成员同步时总会补取）。 */
public class ParamName {
    public boolean needDetail = true;
}
