package com.gartalia.libsdk;

public final class R {
	public static final class drawable {
		public static final int spinner_76_outer_holo = 0x7f020260;
		public static final int spinner_76_inner_holo = 0x7f02025f;
		public static final int progress_large_holo = 0x7f020238;
		public static final int bottom_white_popups_bg = 0x7f020016;
		public static final int middle_white_popups_bg = 0x7f0201d0;
		public static final int top_white_popups_bg = 0x7f020276;
		public static final int tips_bg = 0x7f020272;
		public static final int ic_launcher = 0x7f0200ac;
	}

	public static final class layout {
		public static final int more_update_info = 0x7f030080;
	}

	public static final class string {
		public static final int app_name = 0x7f070010;
		public static final int ok = 0x7f0700a0;
		public static final int cancel = 0x7f070029;
		public static final int update_loading = 0x7f07014b;
		public static final int download_success_click_install = 0x7f07003a;
		public static final int update_tip_titile = 0x7f07014d;
		public static final int update_show_msg_f = 0x7f07014c;
		public static final int update_info = 0x7f07014a;
		public static final int update_downloading = 0x7f070147;
		public static final int update_download_filesize = 0x7f070146;
		public static final int no_found_sdcard = 0x7f07009d;
		public static final int update_failed = 0x7f070148;
		public static final int no_found_new_ver = 0x7f07009c;
		public static final int update_fetching_msg = 0x7f070149;
		public static final int update = 0x7f070145;
		public static final int is_lattest_ver = 0x7f07004f;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AlertDialogWhiteStyleLib = 0x7f080002;
		public static final int AppTheme = 0x7f080007;
		public static final int CustomProgressDialogStyle_Lib = 0x7f08000a;
		public static final int AlertDialog = 0x7f080001;
		public static final int MyApp_BorderlessButton_Lib = 0x7f08000c;
		public static final int ProgressDialogDark = 0x7f080013;
		public static final int ProgressBar_head_Lib = 0x7f080012;
	}

	public static final class id {
		public static final int tvInfo = 0x7f0c0180;
		public static final int tvFileSize = 0x7f0c017f;
	}
}
