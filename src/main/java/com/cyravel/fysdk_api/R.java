package com.cyravel.fysdk_api;

/**
 * FYSDK R File
 */
public final class R {

	private R() {}

	public static final class attr {
		private attr() {}
		public static final int buttonSize = 2130837568;
		public static final int circleCrop = 2130837575;
		public static final int colorScheme = 2130837590;
		public static final int imageAspectRatio = 2130837643;
		public static final int imageAspectRatioAdjust = 2130837644;
		public static final int scopeUris = 2130837700;
	}
	
    public static final class layout {
        private layout() {}
        public static final int jpush_popwin_layout = 2131296284;
        public static final int jpush_webview_layout = 2131296285;
    }
    
    /**
     * String 类型TEXT
     *
     */
    public static final class string {
        private string() {}
        public static final int data_error = 2131361851;
        public static final int loading = 2131361856;
        public static final int retry = 2131361869;
        public static final int network_error = 2131361857;
        public static final int tip = 2131361892;
        public static final int confirm = 2131361850;
        public static final int cancel = 2131361832;
        public static final int exit_game = 2131361853;
        public static final int please_binding_email = 2131361867;
        public static final int email_empty = 2131361852;
        public static final int permission_get_phone_info = 2131361865;
        public static final int permission_tips = 2131361866;
        public static final int password_empty = 2131361861;
        public static final int password_no_equal = 2131361862;
        public static final int old_password_error = 2131361860;
        public static final int pay_fail = 2131361863;
        public static final int pay_success = 2131361864;
        public static final int common_google_play_services_unknown_issue=2131361840;
        public static final int common_google_play_services_enable_button=2131361833;
        public static final int common_google_play_services_enable_text=2131361834;
        public static final int common_google_play_services_enable_title=2131361835;
        public static final int common_google_play_services_install_button=2131361836;
        public static final int common_google_play_services_install_text=2131361837;
        public static final int common_google_play_services_install_title=2131361838;
        public static final int common_google_play_services_notification_ticker=2131361839;
        public static final int common_google_play_services_unsupported_text=2131361841;
        public static final int common_google_play_services_update_button=2131361842;
        public static final int common_google_play_services_update_text=2131361843;
        public static final int common_google_play_services_update_title=2131361844;
        public static final int common_google_play_services_updating_text=2131361845;
        public static final int common_google_play_services_wear_update_text=2131361846;
        public static final int common_open_on_phone=2131361847;
        public static final int common_signin_button_text=2131361848;
        public static final int common_signin_button_text_long=2131361849;
        public static final int please_setting_google_play_account=2131361868;
    }
    
    /**
     * ID类型TEXT
     *
     */
    public static final class id {
        private id() {}
        public static final int imgRichpushBtnBack = 2131165261;
        public static final int pushPrograssBar = 2131165292;
        public static final int tvRichpushTitle = 2131165342;
        public static final int rlRichpushTitleBar = 2131165297;
        public static final int fullWebView = 2131165251;
        public static final int imgView = 2131165262;
        public static final int wvPopwin = 2131165349;
		public static final int actionbarLayoutId=2131165208;
        public static final int popLayoutId=2131165286;

		public static final int none = 2131165276;
		public static final int radio = 2131165293;

		public static final int standard = 2131165322;

		public static final int normal = 2131165277;

		public static final int dark = 2131165237;

		public static final int light = 2131165266;

		public static final int icon_only = 2131165257;

		public static final int auto = 2131165219;

		public static final int text = 2131165331;

		public static final int text2 = 2131165332;

		public static final int center = 2131165225;

		public static final int wide = 2131165346;

		public static final int wrap_content = 2131165348;

	    public static final int adjust_width = 2131165213;

	    public static final int adjust_height = 2131165212;
    }
    
    /**
     * Drawable类型TEXT
     *
     */
    public static final class drawable {
        private drawable() {}
        public static final int jpush_ic_richpush_actionbar_back = 2131099754;
        public static final int jpush_ic_richpush_actionbar_divider = 2131099755;
        public static final int jpush_richpush_btn_selector = 2131099756;
        public static final int jpush_richpush_progressbar = 2131099757;

        public static final int common_full_open_on_phone = 2131099733;
        public static final int common_google_signin_btn_icon_dark = 2131099734;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099735;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099736;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099737;
        public static final int common_google_signin_btn_icon_disabled = 2131099738;
        public static final int common_google_signin_btn_icon_light = 2131099739;
        public static final int common_google_signin_btn_icon_light_focused = 2131099740;
        public static final int common_google_signin_btn_icon_light_normal = 2131099741;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099742;
        public static final int common_google_signin_btn_text_dark = 2131099743;
        public static final int common_google_signin_btn_text_dark_focused = 2131099744;
        public static final int common_google_signin_btn_text_dark_normal = 2131099745;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099746;
        public static final int common_google_signin_btn_text_disabled = 2131099747;
        public static final int common_google_signin_btn_text_light = 2131099748;
        public static final int common_google_signin_btn_text_light_focused = 2131099749;
        public static final int common_google_signin_btn_text_light_normal = 2131099750;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099751;
        public static final int googleg_disabled_color_18 = 2131099752;
        public static final int googleg_standard_color_18 = 2131099753;
    }
    
    
    /**
     * Color类型TEXT
     *
     */
    public static final class color {
        private color() {}
        public static final int common_google_signin_btn_text_dark = 2130968614;
        public static final int common_google_signin_btn_text_dark_default = 2130968615;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968616;
        public static final int common_google_signin_btn_text_dark_focused = 2130968617;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968618;
        public static final int common_google_signin_btn_text_light = 2130968619;
        public static final int common_google_signin_btn_text_light_default = 2130968620;
        public static final int common_google_signin_btn_text_light_disabled = 2130968621;
        public static final int common_google_signin_btn_text_light_focused = 2130968622;
        public static final int common_google_signin_btn_text_light_pressed = 2130968623;
        public static final int common_google_signin_btn_tint = 2130968624;
    }
    
    /**
     * Style类型TEXT
     *
     */
    public static final class style {
        private style() {}
        public static final int MyDialogStyle = 2131427465+25;
    }
    
    /**
     * Integer类型的TEXT
     */
    public static final class integer{
    	private integer() {}
    	public static final int google_play_services_version = 2131230724;
    }

	public static final class styleable {
		/**
		 * Attributes that can be used with a LoadingImageView.
		 * <p/>
		 * Includes the following attributes:
		 * <p/>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #LoadingImageView_circleCrop com.google.android.gms:circleCrop}</code></td><td></td></tr>
		 * <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.google.android.gms:imageAspectRatio}</code></td><td></td></tr>
		 * <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.google.android.gms:imageAspectRatioAdjust}</code></td><td></td></tr>
		 * </table>
		 *
		 * @see #LoadingImageView_circleCrop
		 * @see #LoadingImageView_imageAspectRatio
		 * @see #LoadingImageView_imageAspectRatioAdjust
		 */
		public static final int[] LoadingImageView = {
				R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust
		};
		/**
		 * <p>This symbol is the offset where the {@link R.attr#circleCrop}
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 *
		 * @attr name com.google.android.gms:circleCrop
		 */
		public static final int LoadingImageView_circleCrop = 0;
		/**
		 * <p>This symbol is the offset where the {@link R.attr#imageAspectRatio}
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 *
		 * @attr name com.google.android.gms:imageAspectRatio
		 */
		public static final int LoadingImageView_imageAspectRatio = 1;
		/**
		 * <p>This symbol is the offset where the {@link R.attr#imageAspectRatioAdjust}
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 *
		 * @attr name com.google.android.gms:imageAspectRatioAdjust
		 */
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		/**
		 * Attributes that can be used with a SignInButton.
		 * <p/>
		 * Includes the following attributes:
		 * <p/>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #SignInButton_buttonSize com.google.android.gms:buttonSize}</code></td><td></td></tr>
		 * <tr><td><code>{@link #SignInButton_colorScheme com.google.android.gms:colorScheme}</code></td><td></td></tr>
		 * <tr><td><code>{@link #SignInButton_scopeUris com.google.android.gms:scopeUris}</code></td><td></td></tr>
		 * </table>
		 *
		 * @see #SignInButton_buttonSize
		 * @see #SignInButton_colorScheme
		 * @see #SignInButton_scopeUris
		 */
		public static final int[] SignInButton = {
				R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris
		};
		/**
		 * <p>This symbol is the offset where the {@link R.attr#buttonSize}
		 * attribute's value can be found in the {@link #SignInButton} array.
		 *
		 * @attr name com.google.android.gms:buttonSize
		 */
		public static final int SignInButton_buttonSize = 0;
		/**
		 * <p>This symbol is the offset where the {@link R.attr#colorScheme}
		 * attribute's value can be found in the {@link #SignInButton} array.
		 *
		 * @attr name com.google.android.gms:colorScheme
		 */
		public static final int SignInButton_colorScheme = 1;
		/**
		 * <p>This symbol is the offset where the {@link R.attr#scopeUris}
		 * attribute's value can be found in the {@link #SignInButton} array.
		 *
		 * @attr name com.google.android.gms:scopeUris
		 */
		public static final int SignInButton_scopeUris = 2;

		private styleable() {
		}
	}
}
