package com.belrinix.baselib;

public final class R {
	public static final class style {
		public static final int AppBaseTheme = 2131558414;
		public static final int AppTheme = 2131558583;
	}
	
	public static final class string {
        public static final int adjust_app_token = 2131362845;
        public static final int admob_conversion_id = 2131362846;
        public static final int admob_conversion_label = 2131362847;
        public static final int admob_conversion_value = 2131362848;
        public static final int app_name = 2131362850;
        public static final int cancel = 2131362854;
        public static final int chartboost_appid = 2131362858;
        public static final int chartboost_appsignature = 2131362859;
        public static final int com_twitter_sdk_android_CONSUMER_KEY = 2131362860;
        public static final int com_twitter_sdk_android_CONSUMER_SECRET = 2131362861;
        public static final int confirm = 2131362870;
        public static final int facebook_app_id = 2131362874;
        public static final int facebook_app_linkurl = 2131362875;
        public static final int ga_trackingId = 2131362877;
        public static final int gcm_senderid = 2131362879;
        public static final int googleplay_app_id = 2131362885;
        public static final int inmobi_appid = 2131362886;
        public static final int ktplay_app_key = 2131362900;
        public static final int ktplay_app_secret = 2131362901;
        public static final int line_app_channelId = 2131362902;
        public static final int mdata_appid = 2131362904;
        public static final int skipVideo = 2131362927;
        public static final int oasis_sdk_Environment = 2131362908;
        public static final int oasis_sdk_GameMode = 2131362909;
        public static final int oasis_sdk_gamecode = 2131362910;
        public static final int oasis_sdk_paykey = 2131362911;
        public static final int oasis_sdk_publickey = 2131362912;
        public static final int oasis_sdk_signkey = 2131362913;
	}
	
	public static final class layout {
		public static final int shape = 2130968961;
	}
	
	public static final class drawable {
		public static final int ic_launcher = 2130837745;
		public static final int skip_btn_selector = 2130838381;
	}
	
	public static final class bool {
		public static final int ga_autoActivityTracking = 2131623941;
		public static final int ga_reportUncaughtExceptions = 2131623942;
	}
}
