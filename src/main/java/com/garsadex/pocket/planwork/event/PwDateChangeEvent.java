package com.garsadex.pocket.planwork.event;

public class PwDateChangeEvent {
}
