/*
 * Carries no data; posting it makes the host re-check its tasks at once.
 */
package com.garsadex.pocket.appservice.loop;

public class ProxyServiceChangeEvent {

}
