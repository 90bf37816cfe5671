package com.vallatia.banyan.devices.sdk.android;

public final class R {
	public static final class drawable {
		public static final int icon = 0x7f02012d;
	}
	public static final class raw {
		public static final int manifest_schema = 0x7f070005;
	}
	public static final class string {
		public static final int app_name = 0x7f0e0020;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0f0004;
		public static final int AppTheme = 0x7f0f0005;
	}
}
