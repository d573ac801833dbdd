package com.draraLia.API;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

		public static final int translucent=0x7f0500f1;
		public static final int transparent=0x7f0500f2;
    }

	public static final class drawable {
        private drawable() {}

		public static final int close=0x7f070084;
		public static final int vigame_video_back=0x7f0702a3;
		public static final int vigame_video_close=0x7f0702a4;
		public static final int vigame_volume_off=0x7f0702a5;
		public static final int vigame_volume_on=0x7f0702a6;
	}
	public static final class layout {
        private layout() {}

		public static final int vigame_video_layout=0x7f0a00fc;
	}

	public static final class id {
        private id() {}

		public static final int vigame_bottom_layout=0x7f08045c;
		public static final int vigame_circle_progress=0x7f08045d;
		public static final int vigame_img_back=0x7f08045e;
		public static final int vigame_img_close_voice=0x7f08045f;
		public static final int vigame_tv_close=0x7f080460;
		public static final int vigame_video_player=0x7f080461;
		public static final int vigame_video_root_layout=0x7f080462;
		public static final int vigame_web_layout=0x7f080463;
		public static final int vigame_webview=0x7f080464;
	}
	public static final class style {
        private style() {}

		public static final int Dialog_Translucent_NoTitle=0x7f0c00ae;
	}
	public static final class xml {
        private xml() {}

		public static final int vigame_file_path=0x7f0e0005;
	}
}
