// Stand-in for Google Play Games com.google.android.gms.games.event.EventBuffer.
package com.google.android.gms.games.event;

import java.util.List;

public final class EventBuffer {
	private final List<Event> events;

	public EventBuffer(List<Event> events) {
		this.events = events;
	}

	public int getCount() {
		return events.size();
	}

	public Event get(int index) {
		return events.get(index);
	}

	public void release() {
	}
}
