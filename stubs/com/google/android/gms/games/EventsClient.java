// Stand-in for Google Play Games com.google.android.gms.games.EventsClient: event counts kept in memory and loaded back.
package com.google.android.gms.games;

import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventsClient {
	private static final Map<String, Long> COUNTS = new LinkedHashMap<>();

	EventsClient() {
	}

	static synchronized void reset() {
		COUNTS.clear();
	}

	/** increment by one */
	public void a(String eventId) {
		synchronized (EventsClient.class) {
			Long count = COUNTS.get(eventId);
			COUNTS.put(eventId, count == null ? 1L : count + 1);
		}
	}

	public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
		List<Event> list = new ArrayList<>();
		synchronized (EventsClient.class) {
			for (Map.Entry<String, Long> e : COUNTS.entrySet()) {
				list.add(new Event(e.getKey(), e.getValue()));
			}
		}
		return Tasks.forResult(new AnnotatedData<EventBuffer>(new EventBuffer(list)));
	}
}
