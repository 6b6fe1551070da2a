package com.garsadex.pocket.planwork.utils;

public class RankRenderers {
}
