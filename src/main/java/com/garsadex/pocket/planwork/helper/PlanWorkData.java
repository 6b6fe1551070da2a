package com.garsadex.pocket.planwork.helper;

/**
 * 同 com.garsadex.pocket.planwork.data.PlanWorkData (部分调用方以此包名引用).
 */
public class PlanWorkData extends com.garsadex.pocket.planwork.data.PlanWorkData {
}
