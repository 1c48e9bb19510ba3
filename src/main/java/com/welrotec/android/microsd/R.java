package com.welrotec.android.microsd;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static int icon = 2130837504;
	}

	public static final class string {
		public static int app_name = 2130903040;
		public static int app_version = 2130903041;
		public static int welrotec_app_package_name = 2130903042;
		public static int welrotec_app_service_class_name = 2130903043;
	}

	public static final class style {
		public static int AppBaseTheme = 2130968576;
		public static int AppTheme = 2130968577;
	}
}
