package com.valtavik.library.resources;

/**
 * Resource identifiers used by the library.
 */
public final class ResourceIds {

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

	public static final class DimenResources {
		public static final int spacingLarge = 2131165277;

		public static final int spacingSmall = 2131165278;

		public static final int spacingMedium = 2131165279;

		public static final int spacingXLarge = 2131165280;
	}
}
