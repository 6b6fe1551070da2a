package com.garsadex.pocket.custmsea.vo;

import java.util.List;

/**
 * Who a public sea customer can be allotted to: the members already chosen, the candidates the
 * sea offers, and whether the customer still has followers.
 */
public class SeaMembership {
    public List<Long> selectedIds;
    public List<Long> candidateIds;
    public boolean hasFollowers;
}
