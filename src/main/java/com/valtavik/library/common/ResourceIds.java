/*
 * Gathers integer resource identifiers into nested holder classes so other library code can refer
 * to them by name. DrawableResources, LayoutResources and DimenResources hold literal int values.
 * Every other holder copies fields of R's nested classes, sometimes under a new name and sometimes
 * under two names. No holder keeps state or runs logic, and each member is a public static final
 * int that other classes only read.
 */
package com.valtavik.library.common;

/**
 * Resource identifiers used by the library.
 */
public final class ResourceIds {

	/**
	 * Unlike the R-backed holders further down, these values are written as literals. Editing a
	 * resource elsewhere never changes them, so any match with another id holds only while both
	 * are kept the same.
	 */
	public static final class DrawableResources {
		public static final int icon = 2131230721;

		public static final int divider = 2131230766;

		public static final int button = 2131230775;

		public static final int background = 2131230781;

		public static final int arrow = 2131230804;
	}

	/**
	 * Ids are compile-time constants, so classes that use them inline the value. Changing one here
	 * takes effect only after those classes are recompiled.
	 */
	public static final class LayoutResources {

		public static final int activityLayout = 2131427498;
	}

	/**
	 * The values rise by one in declaration order, and that order is not size order: spacingLarge
	 * comes before spacingSmall. Code should not compare these ids to rank the sizes.
	 */
	public static final class DimenResources {
		public static final int spacingLarge = 2131165277;

		public static final int spacingSmall = 2131165278;

		public static final int spacingMedium = 2131165279;

		public static final int spacingXLarge = 2131165280;
	}

	/**
	 * Each field reads one R.layout field, sometimes under a new name. For example, titleBar reads
	 * R.layout.title_bar and consentDialog reads R.layout.consent_dialog.
	 */
	public static final class LayoutIds {
		public static final int modal_dialog = R.layout.modal_dialog;
		public static final int html_dialog = R.layout.html_dialog;
		public static final int titleBar = R.layout.title_bar;
		public static final int consentDialog = R.layout.consent_dialog;
		public static final int pullToRefreshHeader = R.layout.pull_to_refresh_header;
	}

	/**
	 * The names mix snake case and camel case. backButton reads R.id.goBack, while back_button
	 * reads R.id.back_button, so the two names are not interchangeable. ViewIds.titleBar is a
	 * separate field from LayoutIds.titleBar even though the names match.
	 */
	public static final class ViewIds {
		public static final int positive_button = R.id.positive_button;
		public static final int negative_button = R.id.negative_button;
		public static final int neutral_button = R.id.neutral_button;
		public static final int dialog_title = R.id.dialog_title;
		public static final int title_divider = R.id.title_divider;
		public static final int dialog_message = R.id.dialog_message;
		public static final int dialog_container = R.id.dialog_container;
		public static final int button_bar = R.id.button_bar;
		public static final int custom_content = R.id.custom_content;
		public static final int dismiss_area = R.id.dismiss_area;
		public static final int close_button = R.id.close_button;
		public static final int back_button = R.id.back_button;
		public static final int html_title = R.id.html_title;
		public static final int web_view = R.id.web_view;
		public static final int backButton = R.id.goBack;
		public static final int titleBar = R.id.titleBar;
		public static final int titleText = R.id.titleText;
		public static final int dialogLayout = R.id.dialogLayout;
		public static final int personalAdsButton = R.id.personalAdsButton;
		public static final int nonPersonalAdsButton = R.id.nonPersonalAdsButton;
		public static final int adFreeButton = R.id.adFreeButton;
		public static final int termsButton = R.id.termsButton;
		public static final int headerText = R.id.headerText;
		public static final int headerSubText = R.id.headerSubText;
		public static final int headerImage = R.id.headerImage;
	}

	/**
	 * Nine of these fields pair a pull-up or pull-down prefix with a plain, Refreshing or Release
	 * suffix, and each reads the R.string field of the same name.
	 */
	public static final class StringIds {
		public static final int appName = R.string.app_name;
		public static final int options = R.string.options;
		public static final int optionsLabel = R.string.optionsLabel;
		public static final int termsTitle = R.string.termsTitle;
		public static final int savedMessage = R.string.savedMessage;
		public static final int pullUpLabel = R.string.pullUpLabel;
		public static final int pullUpRefreshingLabel = R.string.pullUpRefreshingLabel;
		public static final int pullUpReleaseLabel = R.string.pullUpReleaseLabel;
		public static final int pullDownLabel = R.string.pullDownLabel;
		public static final int pullDownRefreshingLabel = R.string.pullDownRefreshingLabel;
		public static final int pullDownReleaseLabel = R.string.pullDownReleaseLabel;
	}

	/**
	 * dialogPositiveLabel and dialogNegativeLabel are new names for R.string.yes and R.string.no.
	 * The menu fields likewise drop the underscores of their R.string names.
	 */
	public static final class string {
		public static final int market_unavailable = R.string.market_unavailable;
		public static final int mail_subject = R.string.mail_subject;
		public static final int share_chooser_title = R.string.share_chooser_title;
		public static final int day_suffix = R.string.day_suffix;
		public static final int hour_suffix = R.string.hour_suffix;
		public static final int minute_suffix = R.string.minute_suffix;
		public static final int second_suffix = R.string.second_suffix;
		public static final int adsConsentNonPersonalized = R.string.adsConsentNonPersonalized;
		public static final int adsConsentPersonalized = R.string.adsConsentPersonalized;
		public static final int adsConsentUnknown = R.string.adsConsentUnknown;
		public static final int googleAccountTitle = R.string.googleAccountTitle;
		public static final int googleAccountMessage = R.string.googleAccountMessage;
		public static final int dialogPositiveLabel = R.string.yes;
		public static final int dialogNegativeLabel = R.string.no;
		public static final int menuShare = R.string.menu_share;
		public static final int menuMoreGames = R.string.menu_more_games;
		public static final int menuRate = R.string.menu_rate;
		public static final int menuTwitter = R.string.menu_twitter;
	}

	/**
	 * dialog_background and dialogBackground hold the same value, and so do button_background and
	 * buttonBackground, so either spelling gives the same id. popupBackground reads
	 * R.drawable.pu_background.
	 */
	public static final class DrawableIds {
		public static final int dialog_background = R.drawable.dialog_background;
		public static final int dialogBackground = R.drawable.dialog_background;
		public static final int button_background = R.drawable.button_background;
		public static final int buttonBackground = R.drawable.button_background;
		public static final int defaultHeaderImage = R.drawable.default_header_image;
		public static final int popupBackground = R.drawable.pu_background;
	}

	/**
	 * dialog_margin and dialogMargin both read R.dimen.dialog_margin and therefore always hold the
	 * same value.
	 */
	public static final class DimenIds {
		public static final int dialog_margin = R.dimen.dialog_margin;
		public static final int dialogMargin = R.dimen.dialog_margin;
		public static final int titleBarHeight = R.dimen.title_bar_height;
	}

	/**
	 * popupMargin is declared only in this holder, not in DimenIds, so callers must look here for
	 * it.
	 */
	public static final class dimen {
		public static final int popupMargin = R.dimen.popup_margin;
	}

	/**
	 * Each field copies an R.styleable field with its PullToRefresh_ prefix dropped. For example,
	 * headerDrawable reads R.styleable.PullToRefresh_headerDrawable.
	 */
	public static final class StyleableIds {
		public static final int headerTextColor = R.styleable.PullToRefresh_headerTextColor;
		public static final int headerSubTextColor = R.styleable.PullToRefresh_headerSubTextColor;
		public static final int headerBackground = R.styleable.PullToRefresh_headerBackground;
		public static final int headerDrawable = R.styleable.PullToRefresh_headerDrawable;
	}
}
