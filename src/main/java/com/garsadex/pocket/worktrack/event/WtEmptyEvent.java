/*
 * Fieldless event class; an instance carries nothing but its type.
 */
package com.garsadex.pocket.worktrack.event;

public class WtEmptyEvent {
}
