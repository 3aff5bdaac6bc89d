package com.wowza.gocoder.sdk.android;

public final class R {

	public static final class id {
		public static final int back = 0x7f090028;
		public static final int center = 0x7f09003a;
		public static final int crop = 0x7f090049;
		public static final int fill = 0x7f090062;
		public static final int frameSize1280x720 = 0x7f090068;
		public static final int frameSize1920x1080 = 0x7f090069;
		public static final int frameSize320x240 = 0x7f09006a;
		public static final int frameSize3840x2160 = 0x7f09006b;
		public static final int frameSize640x480 = 0x7f09006c;
		public static final int frameSize960x540 = 0x7f09006d;
		public static final int front = 0x7f09006e;
	}

	public static final class attr {
		public static final int defaultCamera = 0x7f040079;
		public static final int frameSizePreset = 0x7f0400a7;
		public static final int scaleMode = 0x7f04013d;
	}

	public static final class styleable {
		public static final int[] WZCameraView = {
			0x7f040079, 0x7f0400a7, 0x7f04013d
		};
		public static final int WZCameraView_defaultCamera = 0;
		public static final int WZCameraView_frameSizePreset = 1;
		public static final int WZCameraView_scaleMode = 2;
	}
}
