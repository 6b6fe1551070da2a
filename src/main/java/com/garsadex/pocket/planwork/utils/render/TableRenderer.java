package com.garsadex.pocket.planwork.utils.render;

public class TableRenderer {
}
