// Stand-in for Google Play Games com.google.android.gms.games.AnnotatedData: a loaded value.
package com.google.android.gms.games;

public final class AnnotatedData<T> {
	private final T data;

	public AnnotatedData(T data) {
		this.data = data;
	}

	public T get() {
		return data;
	}
}
