package com.meldalio.android;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class anim {
		public static final int scale_down = 0x7f040003;
	}
	public static final class attr {
		public static final int customFont = 0x7f010000;
		public static final int textAllCaps = 0x7f010001;
	}
	public static final class integer {
		public static final int default_meal_exchange = 0x7f090000;
	}
	public static final class raw {
		public static final int ormlite_config = 0x7f050006;
	}
	public static final class string {
		public static final int app_name = 0x7f0a000a;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0b0000;
		public static final int AppTheme = 0x7f0b0001;
	}
	public static final class styleable {
		/** Attributes that can be used with a CustomFontTextView. */
		public static final int[] CustomFontTextView = {
			0x7f010000, 0x7f010001
		};
		/** Offset of the customFont attribute in the {@link #CustomFontTextView} array. */
		public static final int CustomFontTextView_customFont = 0;
		/** Offset of the textAllCaps attribute in the {@link #CustomFontTextView} array. */
		public static final int CustomFontTextView_textAllCaps = 1;
	};
}
