package com.garsadex.pocket.planwork.utils.clock;

public class AutoClockHelper {
}
