package com.garsadex.pocket.login.model;

/** What the server returns when a company is registered: the new company and its first user. */
public class CompanyInfoResult {
    public long companyId;
    public long userId;
}
