/*
 * Holds static lookup data for the sticker screens: arrays of asset names grouped by category, a
 * palette of colour strings, and helpers that load slide animations, two typefaces and localised
 * category labels. The class is abstract and has only static members, so it is used through the
 * class name and never instantiated. The animation and typeface helpers create a new object on
 * every call, and nothing is cached.
 */
package app.stickers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixlarel.photoglittereffects.R;

public abstract class StickerAssets {

	/**
	 * Each name list is a public, non-final static array, so every caller shares one instance and
	 * a change to an element or to the reference is seen everywhere; this one holds 22 names.
	 */
	public static String[] penStickers = { "pen1", "pen2", "pen3", "pen4",
			"pen5", "pen6", "pen7", "pen8", "pen9", "pen10", "pen11", "pen12",
			"pen13", "pen14", "pen15", "pen16", "pen17", "pen18", "pen19",
			"pen20", "pen21", "pen22" };

	public static String[] christmasStickers = { "christmas_1", "christmas_2",
			"christmas_3", "christmas_4", "christmas_5", "christmas_6",
			"christmas_7", "christmas_8", "christmas_9", "christmas_10",
			"christmas_11", "christmas_12", "christmas_13", "christmas_14",
			"christmas_15", "christmas_16", "christmas_17", "christmas_18",
			"christmas_19", "christmas_20" };

	public static String[] newYearStickers = { "newyear_1", "newyear_2",
			"newyear_3", "newyear_4", "newyear_5", "newyear_6", "newyear_7",
			"newyear_8", "newyear_9", "newyear_10", "newyear_11", "newyear_12",
			"newyear_13", "newyear_14", "newyear_15", "newyear_16",
			"newyear_17", "newyear_18", "newyear_19", "newyear_20" };

	/**
	 * The suffix numbers have gaps, so an index does not equal the number: decoStickers[1] is
	 * "deco_3", and the array holds 28 names.
	 */
	public static String[] decoStickers = { "deco_1", "deco_3", "deco_5",
			"deco_9", "deco_10", "deco_11", "deco_13", "deco_14", "deco_15",
			"deco_16", "deco_17", "deco_19", "deco_21", "deco_22", "deco_23",
			"deco_24", "deco_25", "deco_26", "deco_27", "deco_28", "deco_29",
			"deco_30", "deco_31", "deco_32", "deco_33", "deco_34", "deco_35",
			"deco_36" };

	public static String[] circleStickers = { "circle_1", "circle_2",
			"circle_3", "circle_4", "circle_5", "circle_6", "circle_7",
			"circle_8", "circle_9", "circle_10", "circle_11", "circle_12",
			"circle_13", "circle_14", "circle_15", "circle_16", "circle_17" };

	/**
	 * Also gapped: line_4, line_6 and line_9 are absent, so lineStickers[3] is "line_5" and the
	 * length is 12.
	 */
	public static String[] lineStickers = { "line_1", "line_2", "line_3",
			"line_5", "line_7", "line_8", "line_10", "line_11", "line_12",
			"line_13", "line_14", "line_15" };

	public static String[] flowerStickers = { "flower_1", "flower_2",
			"flower_3", "flower_4", "flower_5", "flower_6", "flower_7",
			"flower_8", "flower_9", "flower_10" };

	public static String[] musicStickers = { "music_1", "music_2", "music_3",
			"music_4", "music_5", "music_6", "music_7", "music_8", "music_9",
			"music_10", "music_11", "music_12" };

	public static String[] heartStickers = { "heart_1", "heart_2", "heart_3",
			"heart_4", "heart_5", "heart_6", "heart_7", "heart_8", "heart_9",
			"heart_10", "heart_11", "heart_12", "heart_13", "heart_14",
			"heart_15", "heart_16", "heart_17", "heart_18", "heart_19",
			"heart_20", "heart_21", "heart_22", "heart_23", "heart_24",
			"heart_25", "heart_26", "heart_27", "heart_28", "heart_29",
			"heart_30", "heart_31", "heart_32", "heart_33", "heart_34",
			"heart_35", "heart_36", "heart_37", "heart_38", "heart_39",
			"heart_40" };

	public static String[] loveStickers = { "love_1", "love_2", "love_3",
			"love_4", "love_5", "love_6", "love_7", "love_8", "love_9",
			"love_10", "love_11", "love_12", "love_13", "love_14", "love_15",
			"love_16", "love_17", "love_18", "love_19", "love_20", "love_21",
			"love_22", "love_23", "love_24", "love_25", "love_26", "love_27",
			"love_28", "love_29", "love_30", "love_31", "love_32", "love_33",
			"love_34", "love_35", "love_36", "love_37", "love_38", "love_39" };

	/**
	 * Entries use the prefix "stars_" though the field is starStickers; the array holds 14 names.
	 */
	public static String[] starStickers = { "stars_1", "stars_2", "stars_3",
			"stars_4", "stars_5", "stars_6", "stars_7", "stars_8", "stars_9",
			"stars_10", "stars_11", "stars_12", "stars_13", "stars_14" };

	public static String[] festivalStickers = { "festi_1", "festi_2",
			"festi_3", "festi_4", "festi_5", "festi_6", "festi_7", "festi_8",
			"festi_9", "festi_10", "festi_11", "festi_12", "festi_13",
			"festi_14" };

	public static String[] birthdayStickers = { "birth_1", "birth_2",
			"birth_3", "birth_4", "birth_5", "birth_6", "birth_7", "birth_8",
			"birth_9", "birth_10", "birth_11", "birth_12", "birth_13",
			"birth_14", "birth_15", "birth_16", "birth_17", "birth_18",
			"birth_19", "birth_20", "birth_21", "birth_22", "birth_23",
			"birth_24", "birth_25", "birth_26" };

	/**
	 * Holds 29 colours as "#rrggbb" strings, with six hex digits and no alpha, in the form
	 * android.graphics.Color.parseColor accepts.
	 */
	public static String[] colorPalette = { "#ffffff", "#cccccc", "#999999",
			"#666666", "#333333", "#000000", "#ffee90", "#ffd700", "#daa520",
			"#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00",
			"#32cd32", "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999",
			"#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666", "#ff3333",
			"#ff0033", "#cc0033" };

	/**
	 * Loads R.anim.slide_down with the activity as context; each call inflates a fresh Animation,
	 * so two views can run it at once without sharing state.
	 */
	public static Animation loadSlideDownAnimation(Activity activity) {
		return AnimationUtils.loadAnimation(activity, R.anim.slide_down);
	}

	public static Animation loadSlideUpAnimation(Activity activity) {
		return AnimationUtils.loadAnimation(activity, R.anim.slide_up);
	}

	/**
	 * The font's asset path is read from the string resource header_font, so changing the font
	 * needs only that string and the matching file in assets; each call creates a new Typeface.
	 */
	public static Typeface loadHeaderTypeface(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), ctx.getResources()
				.getString(R.string.header_font));
	}

	/**
	 * Returns twelve localised labels in a fixed order, decoration first and new year last; pen
	 * stickers get no label here, and a new array is built on each call.
	 */
	public static String[] getCategoryNames(Activity activity) {
		return new String[] { activity.getResources().getString(R.string.decoration),
				activity.getResources().getString(R.string.circle_decoration),
				activity.getResources().getString(R.string.line_decoration),
				activity.getResources().getString(R.string.flower),
				activity.getResources().getString(R.string.music),
				activity.getResources().getString(R.string.hearts),
				activity.getResources().getString(R.string.love),
				activity.getResources().getString(R.string.stars),
				activity.getResources().getString(R.string.festival),
				activity.getResources().getString(R.string.birthday),
				activity.getResources().getString(R.string.christmas),
				activity.getResources().getString(R.string.newyear) };
	}

	/**
	 * Uses the same lookup as loadHeaderTypeface but with the bottom_text_font string, so the two
	 * fonts can differ only through resources.
	 */
	public static Typeface loadBottomTextTypeface(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), ctx.getResources()
				.getString(R.string.bottom_text_font));
	}
}
