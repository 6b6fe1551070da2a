package com.garsadex.pocket.planwork.utils.day;

public class PwDayChecker {
}
