package com.ralrotro.beautify.center.utils;

import com.ralrotro.beautify.center.R;

/**
 * The module's resource ids, read through one class so that the module's code names no R.
 */
public final class Res {
	public static final class layout {
		public static final int btc_activity_main = R.layout.btc_activity_main;
		public static final int activity_advertisement_dialog = R.layout.activity_advertisement_dialog;
		public static final int activity_dialog_download = R.layout.activity_dialog_download;
		public static final int fragment_local = R.layout.fragment_local;
		public static final int fragment_recycle = R.layout.fragment_recycle;
		public static final int fragment_webview = R.layout.fragment_webview;
		public static final int btc_item_local = R.layout.btc_item_local;
	}

	public static final class id {
		public static final int ll_home_title = R.id.ll_home_title;
		public static final int id_horizon_scroll_title = R.id.id_horizon_scroll_title;
		public static final int id_ll_title = R.id.id_ll_title;
		public static final int rl_second_title_layout = R.id.rl_second_title_layout;
		public static final int iv_back = R.id.iv_back;
		public static final int tv_content_title = R.id.tv_content_title;
		public static final int iv_share = R.id.iv_share;
		public static final int tv_title_local = R.id.tv_title_local;
		public static final int iv_cursor = R.id.iv_cursor;
		public static final int iv_toogle = R.id.iv_toogle;
		public static final int id_fl_content = R.id.id_fl_content;
		public static final int iv_custom_dialog = R.id.iv_custom_dialog;
		public static final int btn_comfirm = R.id.btn_comfirm;
		public static final int btn_cancel = R.id.btn_cancel;
		public static final int id_local_viewpager = R.id.id_local_viewpager;
		public static final int radio_group_title = R.id.radio_group_title;
		public static final int radio_wallpaper = R.id.radio_wallpaper;
		public static final int radio_lockscreen = R.id.radio_lockscreen;
		public static final int radio_widget = R.id.radio_widget;
		public static final int id_recyclerview = R.id.id_recyclerview;
		public static final int setting_theme_local_delete_layout = R.id.setting_theme_local_delete_layout;
		public static final int setting_theme_local_delete_theme = R.id.setting_theme_local_delete_theme;
		public static final int theme_root = R.id.theme_root;
		public static final int web_load_progress = R.id.web_load_progress;
		public static final int iv_local_image = R.id.iv_local_image;
		public static final int iv_local_check = R.id.iv_local_check;
		public static final int tv_local_name = R.id.tv_local_name;
	}

	public static final class color {
		public static final int color_main_title_default_tv_color = R.color.color_main_title_default_tv_color;
		public static final int color_white = R.color.color_white;
	}

	public static final class string {
		public static final int string_downloading = R.string.string_downloading;
		public static final int btc_tab_wallpaper = R.string.btc_tab_wallpaper;
		public static final int btc_theme_default = R.string.btc_theme_default;
	}

	public static final class drawable {
		public static final int img_dialog_default_ralrotro = R.drawable.img_dialog_default_ralrotro;
		public static final int btc_ic_checked = R.drawable.btc_ic_checked;
		public static final int btc_ic_in_use = R.drawable.btc_ic_in_use;
		public static final int btc_theme_default = R.drawable.btc_theme_default;
	}
}
