// Stand-in for the pull-to-refresh library's PullToRefreshBase: only its Mode, as the header layout a.c names it.
package com.handmark.pulltorefresh.library;

public abstract class PullToRefreshBase {
	public enum Mode {
		PULL_UP_TO_REFRESH
	}
}
