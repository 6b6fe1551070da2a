package com.garsadex.pocket.planwork.service;

public class PlanWorkRefresher {
}
