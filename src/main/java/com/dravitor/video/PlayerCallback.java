/*
 * Receives player events; param1 carries the prior state or a position in milliseconds.
 */
package com.dravitor.video;

public interface PlayerCallback {
	public int onPlayerEvent(Integer event, Object param1, Object param2, int param3, String param4);
}
