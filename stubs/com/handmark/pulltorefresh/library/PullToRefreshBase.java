// Stand-in for the pull-to-refresh library's PullToRefreshBase: only its Mode, as the header layout internal.LoadingLayout names it.
package com.handmark.pulltorefresh.library;

public abstract class PullToRefreshBase {
	public enum Mode {
		PULL_UP_TO_REFRESH
	}
}
