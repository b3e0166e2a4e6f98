/*
 * Holds app-wide values and one lookup method. Two public static ad flags live as long as the
 * process, so whatever an activity sets stays in force for later activities and later tests. A
 * fixed byte salt is kept here for the licence check. Two parallel tables fold accented, hooked
 * and quote-like characters to plain ones. GetResource translates one set of resource ids into the
 * layout, view, drawable and string ids the app uses.
 */
package alnoria.common.code;

import en.ha.alnoria.R;

public class Const {

	/**
	 * It is public and not final, so any code can switch ads off for the rest of the process.
	 */
	public static boolean SHOW_AD = true;
	/**
	 * MainScreenTest expects a pause followed by a resume to bring back a value that was set
	 * before the pause, even if it was cleared in between.
	 */
	public static boolean PAID_FOR_AD = false;

	// salt of the licence check's obfuscator
	public static final byte[] SALT = new byte[] {
		46, -65, 30, -128, -103, -57, 74, -64, 51, 88,
		-95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };

	// regex -> plain letter, for the WordOrder column
	public static final String[] SpecialChar = {
		"à", "á", "â", "ã", "ä", "å", "ā", "À", "Á", "Â", "Ã", "Ä", "Å", "Ā",
		"è", "é", "ê", "ë", "ē", "È", "É", "Ê", "Ë", "Ē",
		"ì", "í", "î", "ï", "ī", "Ì", "Í", "Î", "Ï", "Ī",
		"ò", "ó", "ô", "õ", "ö", "ō", "Ò", "Ó", "Ô", "Õ", "Ö", "Ō",
		"ù", "ú", "û", "ü", "ū", "Ù", "Ú", "Û", "Ü", "Ū",
		"ý", "ÿ", "Ý", "Ÿ", "ç", "Ç", "ñ", "Ñ",
		"ɓ", "Ɓ", "ɗ", "Ɗ", "ƙ", "Ƙ", "ƴ", "Ƴ",
		"’", "‘", "ʼ", "`",
		"\u0300", "\u0301", "\u0302", "\u0303" };
	/**
	 * This array runs parallel to SpecialChar: the entry at index i replaces SpecialChar[i], so
	 * both arrays must keep the same length (80) and order. Index 15, "é", becomes "e", and index
	 * 64, "ɓ", becomes "b". The last four, the combining grave, acute, circumflex and tilde,
	 * become empty strings, so an "e" followed by a combining acute folds to a plain "e".
	 */
	public static final String[] NormalizeChar = {
		"a", "a", "a", "a", "a", "a", "a", "a", "a", "a", "a", "a", "a", "a",
		"e", "e", "e", "e", "e", "e", "e", "e", "e", "e",
		"i", "i", "i", "i", "i", "i", "i", "i", "i", "i",
		"o", "o", "o", "o", "o", "o", "o", "o", "o", "o", "o", "o",
		"u", "u", "u", "u", "u", "u", "u", "u", "u", "u",
		"y", "y", "y", "y", "c", "c", "n", "n",
		"b", "b", "d", "d", "k", "k", "y", "y",
		"'", "'", "'", "'",
		"", "", "", "" };

	// the resource that a caller's name stands for
	public static int GetResource(int id) {
		// An id that has a case returns its paired resource id. Every other id comes back
		// unchanged, including the layout, view, drawable and string ids themselves, so a caller
		// may pass either kind. The case labels must stay distinct constants, or the switch will
		// not compile.
		switch (id) {
		// layouts
		case R.bool.enable_system_job_service_default: return R.layout.main;
		case R.bool.enable_system_alarm_service_default: return R.layout.list_fragment;
		case R.bool.workmanager_test_configuration: return R.layout.list_row;
		case R.bool.abc_action_bar_embed_tabs: return R.layout.detail_fragment;
		// views
		case R.drawable.abc_btn_radio_to_on_mtrl_000: return R.id.list_fragment;
		case R.drawable.abc_btn_radio_to_on_mtrl_015: return R.id.detail_fragment;
		case R.drawable.abc_btn_radio_material_anim: return R.id.pager;
		case R.drawable.abc_btn_colored_material: return R.id.detail_web;
		case R.drawable.abc_ic_clear_material: return R.id.word_list;
		case R.drawable.abc_ic_menu_overflow_material: return R.id.word;
		case R.drawable.abc_ic_menu_paste_mtrl_am_alpha: return R.id.phonetic;
		case R.drawable.abc_ic_menu_copy_mtrl_am_alpha: return R.id.icon;
		case R.drawable.abc_ic_menu_cut_mtrl_alpha: return R.id.delete;
		case R.drawable.abc_ic_go_search_api_material: return R.id.ad_view;
		case R.drawable.abc_btn_default_mtrl_shape: return R.id.sound;
		case R.drawable.abc_btn_borderless_material: return R.id.back;
		case R.drawable.abc_btn_check_material_anim: return R.id.favorite;
		case R.drawable.abc_btn_check_to_on_mtrl_015: return R.id.share;
		case R.drawable.abc_btn_switch_to_on_mtrl_00001: return R.id.search_area;
		case R.drawable.abc_btn_switch_to_on_mtrl_00012: return R.id.search_box;
		case R.drawable.abc_cab_background_internal_bg: return R.id.speak;
		case R.drawable.abc_cab_background_top_material: return R.id.history_bar;
		case R.drawable.abc_ic_ab_back_material: return R.id.edit;
		case R.drawable.abc_ic_arrow_drop_right_black_24dp: return R.id.done;
		case R.drawable.abc_control_background_material: return R.id.delete_all;
		// pictures
		case R.attr.actionModeSplitBackground: return R.drawable.lang1;
		case R.attr.actionModeStyle: return R.drawable.lang2;
		case R.attr.actionModePasteDrawable: return R.drawable.history;
		case R.attr.actionModeCutDrawable: return R.drawable.fav_on;
		case R.attr.actionModeFindDrawable: return R.drawable.fav_off;
		// strings
		case R.color.abc_tint_seek_thumb: return R.string.rate_title;
		case R.color.abc_tint_spinner: return R.string.rate_message;
		case R.color.abc_tint_switch_track: return R.string.rate_button;
		case R.color.abc_secondary_text_material_light: return R.string.later_button;
		case R.color.abc_primary_text_disable_only_material_light: return R.string.tab_dict1;
		case R.color.abc_primary_text_material_dark: return R.string.tab_dict2;
		case R.color.abc_primary_text_material_light: return R.string.tab_history;
		case R.color.abc_search_url_text: return R.string.tab_favorites;
		case R.color.abc_decor_view_status_guard: return R.string.back_stamp;
		case R.color.abc_decor_view_status_guard_light: return R.string.menu_ecd;
		case R.color.abc_hint_foreground_material_dark: return R.string.press_back_again;
		case R.color.abc_primary_text_disable_only_material_dark: return R.string.press_delete_again;
		case R.color.abc_color_highlight_material: return R.string.share_title;
		default: return id;
		}
	}
}
