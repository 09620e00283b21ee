/*
 * Gives each Drive adapter message a named int that simply aliases the library string resource of
 * the same name. The text itself lives in the string resources and is looked up by these ids. The
 * class holds only these constants, and the private constructor keeps it from being created, so
 * callers read them statically.
 */
package com.valtavik.library.common.res;

import com.valtavik.library.common.R;

/**
 * Message ids shown by the Drive adapter.
 */
public final class Messages {
	/**
	 * Each value is the R.string id, not the text, so showing one needs a Context to resolve it
	 * into a string.
	 */
	public static final int gdrive_clean_success = R.string.gdrive_clean_success;
	public static final int gdrive_clean_failed = R.string.gdrive_clean_failed;
	public static final int gdrive_sync_success = R.string.gdrive_sync_success;
	public static final int gdrive_sync_failed = R.string.gdrive_sync_failed;
	public static final int gdrive_auth_error = R.string.gdrive_auth_error;
	public static final int gdrive_read_unsupported = R.string.gdrive_read_unsupported;
	public static final int gdrive_data_incomplete = R.string.gdrive_data_incomplete;
	public static final int gdrive_file_not_found = R.string.gdrive_file_not_found;
	public static final int gdrive_data_invalid = R.string.gdrive_data_invalid;
	public static final int gdrive_read_not_allowed = R.string.gdrive_read_not_allowed;
	public static final int gdrive_commit_failed = R.string.gdrive_commit_failed;
	public static final int gdrive_create_failed = R.string.gdrive_create_failed;
	public static final int gdrive_write_not_allowed = R.string.gdrive_write_not_allowed;
	public static final int gdrive_open_failed = R.string.gdrive_open_failed;
	public static final int gdrive_write_content_failed = R.string.gdrive_write_content_failed;
	public static final int gdrive_write_error = R.string.gdrive_write_error;
	public static final int gdrive_write_unavailable = R.string.gdrive_write_unavailable;
	public static final int gdrive_read_unavailable = R.string.gdrive_read_unavailable;
	public static final int gdrive_sync_not_empty = R.string.gdrive_sync_not_empty;

	/**
	 * Private and empty: no instance is ever needed, since every member is static.
	 */
	private Messages() {
	}
}
