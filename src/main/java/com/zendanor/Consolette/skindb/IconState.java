/*
 * Turns named skin icons into Android StateListDrawables. IconState's static getters each forward
 * to one Icon constant. Each constant holds the image names for its normal and pressed states, and
 * optionally for disabled and disabled-pressed. Icon.get creates a new SkinOperation from the
 * context and passes those names to its getStateListDrawable method. A static overload looks a
 * constant up by image name instead, scanning the constants in declaration order. The code keeps
 * no shared state; each call builds a new SkinOperation and returns whatever it produces.
 */
package com.zendanor.Consolette.skindb;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

/**
 * Static facade over Icon so callers need only a Context. Every getter here is a one-line
 * delegation to the Icon constant of the same name. For example, getBtnLoop(context) resolves to
 * Icon.BtnLoop and asks for normal "btn_loop", pressed "btn_loopactive", and null for both
 * disabled images.
 */
public class IconState {
	
	public static StateListDrawable getBtnActionsheet01(Context context) {
		return Icon.BtnActionsheet01.get(context);
	}

	public static StateListDrawable getBtnActionsheet02(Context context) {
		return Icon.BtnActionsheet02.get(context);
	}

	public static StateListDrawable getBtnAddtoqueue(Context context) {
		return Icon.BtnAddtoqueue.get(context);
	}

	public static StateListDrawable getBtnLoop(Context context) {
		return Icon.BtnLoop.get(context);
	}

	/**
	 * BtnNextsong is one of the five constants with disabled artwork, together with BtnPlaypause,
	 * BtnPlaypauseActive, BtnPrevioussong and Songslider. The drawable returned here therefore
	 * receives four non-null names rather than two.
	 */
	public static StateListDrawable getBtnNextsong(Context context) {
		return Icon.BtnNextsong.get(context);
	}

	public static StateListDrawable getBtnPlaypause(Context context) {
		return Icon.BtnPlaypause.get(context);
	}

	/**
	 * Gives the mirror image of getBtnPlaypause: "btn_playpauseactive" at rest and "btn_playpause"
	 * when pressed. It also has its own disabled image, "btn_playpauseactivedisable". Callers
	 * choose between the two getters to show the current play state.
	 */
	public static StateListDrawable getBtnPlaypauseActive(Context context) {
		return Icon.BtnPlaypauseActive.get(context);
	}

	public static StateListDrawable getBtnPower(Context context) {
		return Icon.BtnPower.get(context);
	}

	public static StateListDrawable getBtnPrevioussong(Context context) {
		return Icon.BtnPrevioussong.get(context);
	}

	public static StateListDrawable getBtnQueuemenu(Context context) {
		return Icon.BtnQueuemenu.get(context);
	}

	public static StateListDrawable getBtnShuffle(Context context) {
		return Icon.BtnShuffle.get(context);
	}

	public static StateListDrawable getBtnSnooze(Context context) {
		return Icon.BtnSnooze.get(context);
	}

	public static StateListDrawable getBtnSupport(Context context) {
		return Icon.BtnSupport.get(context);
	}

	public static StateListDrawable getBtnTimer(Context context) {
		return Icon.BtnTimer.get(context);
	}

	public static StateListDrawable getBtnViewqueue(Context context) {
		return Icon.BtnViewqueue.get(context);
	}

	public static StateListDrawable getIconAlarm(Context context) {
		return Icon.IconAlarm.get(context);
	}

	public static StateListDrawable getIconAlbums(Context context) {
		return Icon.IconAlbums.get(context);
	}

	public static StateListDrawable getIconArtist(Context context) {
		return Icon.IconArtist.get(context);
	}

	public static StateListDrawable getIconHome(Context context) {
		return Icon.IconHome.get(context);
	}

	public static StateListDrawable getIconMore(Context context) {
		return Icon.IconMore.get(context);
	}

	public static StateListDrawable getIconNap(Context context) {
		return Icon.IconNap.get(context);
	}

	public static StateListDrawable getIconPlaylists(Context context) {
		return Icon.IconPlaylists.get(context);
	}

	public static StateListDrawable getIconPlus(Context context) {
		return Icon.IconPlus.get(context);
	}

	/**
	 * IconRefresh's names run the other way from most constants. The resting image is
	 * "icon_refreshactive" and the pressed image is "icon_refresh".
	 */
	public static StateListDrawable getIconRefresh(Context context) {
		return Icon.IconRefresh.get(context);
	}

	public static StateListDrawable getIconSearch(Context context) {
		return Icon.IconSearch.get(context);
	}

	public static StateListDrawable getIconServers(Context context) {
		return Icon.IconServers.get(context);
	}

	public static StateListDrawable getIconSetup(Context context) {
		return Icon.IconSetup.get(context);
	}

	public static StateListDrawable getIconSongs(Context context) {
		return Icon.IconSongs.get(context);
	}

	/**
	 * Unlike the method name, the images come from the "icon_sleeptimer" family.
	 */
	public static StateListDrawable getIconTimer(Context context) {
		return Icon.IconTimer.get(context);
	}

	/**
	 * IconTimerActive differs from IconTimer only in its resting image, "icon_sleeptimeractive".
	 * Both constants share the pressed image "icon_sleeptimerpress".
	 */
	public static StateListDrawable getIconTimerActive(Context context) {
		return Icon.IconTimerActive.get(context);
	}

	public static StateListDrawable getIconTimerbig(Context context) {
		return Icon.IconTimerbig.get(context);
	}

	public static StateListDrawable getIconTop(Context context) {
		return Icon.IconTop.get(context);
	}

	public static StateListDrawable getBtnAdd(Context context) {
		return Icon.BtnAdd.get(context);
	}

	public static StateListDrawable getBtnChoose(Context context) {
		return Icon.BtnChoose.get(context);
	}

	public static StateListDrawable getListingelement01(Context context) {
		return Icon.Listingelement01.get(context);
	}

	public static StateListDrawable getListingelement02(Context context) {
		return Icon.Listingelement02.get(context);
	}

	public static StateListDrawable getListingelement03(Context context) {
		return Icon.Listingelement03.get(context);
	}

	public static StateListDrawable getListingelement04(Context context) {
		return Icon.Listingelement04.get(context);
	}

	public static StateListDrawable getListingelement05(Context context) {
		return Icon.Listingelement05.get(context);
	}

	public static StateListDrawable getListingelement06(Context context) {
		return Icon.Listingelement06.get(context);
	}

	public static StateListDrawable getListingelement07(Context context) {
		return Icon.Listingelement07.get(context);
	}

	public static StateListDrawable getBtnVolumebar(Context context) {
		return Icon.BtnVolumebar.get(context);
	}

	public static StateListDrawable getVolumebar(Context context) {
		return Icon.Volumebar.get(context);
	}

	public static StateListDrawable getSliderbrightness(Context context) {
		return Icon.Sliderbrightness.get(context);
	}

	public static StateListDrawable getSongslider(Context context) {
		return Icon.Songslider.get(context);
	}

	public static StateListDrawable getBtnSetup(Context context) {
		return Icon.BtnSetup.get(context);
	}

	
/**
 * Each constant is an anonymous subclass that overrides the two abstract name methods. Only a few
 * constants also override the disabled pair; the rest inherit the null defaults below. The enum
 * fields stay constant, so the same constant always yields the same four names.
 */
public enum Icon {
		BtnActionsheet01{

			@Override
			public String getNormal() {
				return "btn_actionsheet01";
			}

			@Override
			public String getPress() {
				return "btn_actionsheet01press";
			}

		},
		BtnActionsheet02{

			@Override
			public String getNormal() {
				return "btn_actionsheet02";
			}

			@Override
			public String getPress() {
				return "btn_actionsheet02press";
			}

		},
		BtnAddtoqueue{

			@Override
			public String getNormal() {
				return "btn_addtoqueue";
			}

			@Override
			public String getPress() {
				return "btn_addtoqueuepress";
			}

		},
		BtnLoop{

			@Override
			public String getNormal() {
				return "btn_loop";
			}

			@Override
			public String getPress() {
				return "btn_loopactive";
			}

		},
		BtnNextsong{

			@Override
			public String getNormal() {
				return "btn_nextsong";
			}

			@Override
			public String getPress() {
				return "btn_nextsongpress";
			}

			@Override
			public String getDisabled() {
				return "btn_nextsongdisable";
			}

			@Override
			public String getDisabledPress() {
				return "btn_nextsongpressdisable";
			}

		},
		BtnPlaypause{

			@Override
			public String getNormal() {
				return "btn_playpause";
			}

			@Override
			public String getPress() {
				return "btn_playpauseactive";
			}

			@Override
			public String getDisabled() {
				return "btn_playpausedisable";
			}

			@Override
			public String getDisabledPress() {
				return "btn_playpausepressdisable";
			}

		},
		BtnPlaypauseActive{

			@Override
			public String getNormal() {
				// The resting and pressed names are swapped relative to BtnPlaypause, so a pressed
				// "active" button shows the plain play/pause image.
				return "btn_playpauseactive";
			}

			@Override
			public String getPress() {
				return "btn_playpause";
			}

			@Override
			public String getDisabled() {
				return "btn_playpauseactivedisable";
			}

			@Override
			public String getDisabledPress() {
				// The disabled-pressed image is BtnPlaypause's plain disabled image,
				// "btn_playpausedisable", not a press-specific variant.
				return "btn_playpausedisable";
			}

		},
		BtnPower{

			@Override
			public String getNormal() {
				return "btn_power";
			}

			@Override
			public String getPress() {
				return "btn_poweractive";
			}

		},
		BtnPrevioussong{

			@Override
			public String getNormal() {
				return "btn_previoussong";
			}

			@Override
			public String getPress() {
				return "btn_previoussongpress";
			}

			@Override
			public String getDisabled() {
				return "btn_previoussongdisable";
			}

			@Override
			public String getDisabledPress() {
				return "btn_previoussongpressdisable";
			}

		},
		BtnQueuemenu{

			@Override
			public String getNormal() {
				return "btn_queuemenu";
			}

			@Override
			public String getPress() {
				return "btn_queuemenupress";
			}

		},
		BtnShuffle{

			@Override
			public String getNormal() {
				return "btn_shuffle";
			}

			@Override
			public String getPress() {
				return "btn_shuffleactive";
			}

		},
		BtnSnooze{

			@Override
			public String getNormal() {
				return "btn_snooze";
			}

			@Override
			public String getPress() {
				return "btn_snoozepress";
			}

		},
		BtnSupport{

			@Override
			public String getNormal() {
				return "btn_support";
			}

			@Override
			public String getPress() {
				return "btn_supportpress";
			}

		},
		BtnTimer{

			@Override
			public String getNormal() {
				return "btn_timer";
			}

			@Override
			public String getPress() {
				return "btn_timerpress";
			}

		},
		BtnViewqueue{

			@Override
			public String getNormal() {
				return "btn_viewqueue";
			}

			@Override
			public String getPress() {
				return "btn_viewqueuepress";
			}

		},
		IconAlarm{

			@Override
			public String getNormal() {
				return "icon_alarm";
			}

			@Override
			public String getPress() {
				return "icon_alarmactive";
			}

		},
		IconAlbums{

			@Override
			public String getNormal() {
				return "icon_albums";
			}

			@Override
			public String getPress() {
				return "icon_albumsactive";
			}

		},
		IconArtist{

			@Override
			public String getNormal() {
				return "icon_artist";
			}

			@Override
			public String getPress() {
				return "icon_artistactive";
			}

		},
		IconHome{

			@Override
			public String getNormal() {
				return "icon_home";
			}

			@Override
			public String getPress() {
				return "icon_homepress";
			}

		},
		IconMore{

			@Override
			public String getNormal() {
				return "icon_more";
			}

			@Override
			public String getPress() {
				return "icon_moreactive";
			}

		},
		IconNap{

			@Override
			public String getNormal() {
				return "icon_nap";
			}

			@Override
			public String getPress() {
				return "icon_napactive";
			}

		},
		IconPlaylists{

			@Override
			public String getNormal() {
				return "icon_playlists";
			}

			@Override
			public String getPress() {
				return "icon_playlistsactive";
			}

		},
		IconPlus{

			@Override
			public String getNormal() {
				return "icon_plus";
			}

			@Override
			public String getPress() {
				return "icon_pluspress";
			}

		},
		IconRefresh{

			@Override
			public String getNormal() {
				// The resting image here is the "active" file and the pressed image is the plain
				// one, the reverse of constants such as IconAlarm.
				return "icon_refreshactive";
			}

			@Override
			public String getPress() {
				return "icon_refresh";
			}

		},
		IconSearch{

			@Override
			public String getNormal() {
				return "icon_search";
			}

			@Override
			public String getPress() {
				return "icon_searchpress";
			}

		},
		IconServers{

			@Override
			public String getNormal() {
				return "icon_servers";
			}

			@Override
			public String getPress() {
				return "icon_serversactive";
			}

		},
		IconSetup{

			@Override
			public String getNormal() {
				return "icon_setup";
			}

			@Override
			public String getPress() {
				return "icon_setuppress";
			}

		},
		IconSongs{

			@Override
			public String getNormal() {
				return "icon_songs";
			}

			@Override
			public String getPress() {
				return "icon_songsactive";
			}

		},
		IconTimer{

			@Override
			public String getNormal() {
				return "icon_sleeptimer";
			}

			@Override
			public String getPress() {
				return "icon_sleeptimerpress";
			}

		},
		IconTimerActive{

			@Override
			public String getNormal() {
				return "icon_sleeptimeractive";
			}

			@Override
			public String getPress() {
				// This is the same pressed image as IconTimer's. In the name lookup, IconTimer is
				// declared first, so "icon_sleeptimerpress" resolves to IconTimer.
				return "icon_sleeptimerpress";
			}

		},
		IconTimerbig{

			@Override
			public String getNormal() {
				return "icon_timerbig";
			}

			@Override
			public String getPress() {
				return "icon_timerbigactive";
			}

		},
		IconTop{

			@Override
			public String getNormal() {
				return "icon_top";
			}

			@Override
			public String getPress() {
				return "icon_topactive";
			}

		},
		BtnAdd{

			@Override
			public String getNormal() {
				return "btn_add";
			}

			@Override
			public String getPress() {
				return "btn_addpress";
			}

		},
		BtnChoose{

			@Override
			public String getNormal() {
				return "btn_choose";
			}

			@Override
			public String getPress() {
				return "btn_chooseactive";
			}

		},
		Listingelement01{

			@Override
			public String getNormal() {
				return "listingelement01";
			}

			@Override
			public String getPress() {
				return "listingelement01press";
			}

		},
		Listingelement02{

			@Override
			public String getNormal() {
				return "listingelement02";
			}

			@Override
			public String getPress() {
				return "listingelement02press";
			}

		},
		Listingelement03{

			@Override
			public String getNormal() {
				return "listingelement03";
			}

			@Override
			public String getPress() {
				return "listingelement03press";
			}

		},
		Listingelement04{

			@Override
			public String getNormal() {
				return "listingelement04";
			}

			@Override
			public String getPress() {
				return "listingelement04press";
			}

		},
		Listingelement05{

			@Override
			public String getNormal() {
				return "listingelement05";
			}

			@Override
			public String getPress() {
				return "listingelement05press";
			}

		},
		Listingelement06{

			@Override
			public String getNormal() {
				return "listingelement06";
			}

			@Override
			public String getPress() {
				return "listingelement06press";
			}

		},
		Listingelement07{

			@Override
			public String getNormal() {
				return "listingelement07";
			}

			@Override
			public String getPress() {
				return "listingelement07press";
			}

		},
		BtnVolumebar{

			@Override
			public String getNormal() {
				return "btn_volumebar";
			}

			@Override
			public String getPress() {
				return "btn_volumebarpress";
			}

		},
		Volumebar{

			@Override
			public String getNormal() {
				return "volumebar";
			}

			@Override
			public String getPress() {
				return "volumebaractive";
			}

		},
		Sliderbrightness{

			@Override
			public String getNormal() {
				return "sliderbrightness";
			}

			@Override
			public String getPress() {
				return "sliderbrightnessactive";
			}

		},
		Songslider{

			@Override
			public String getNormal() {
				return "songslider";
			}

			@Override
			public String getPress() {
				return "songslideractive";
			}

			@Override
			public String getDisabled() {
				return "songsliderdisable";
			}

			@Override
			public String getDisabledPress() {
				// Songslider is the only non-button constant with disabled images. Its
				// disabled-pressed image uses the "active" file, matching its pressed image.
				return "songslideractivedisable";
			}

		},
		BtnSetup{

			@Override
			public String getNormal() {
				return "btn_setup";
			}

			@Override
			public String getPress() {
				return "btn_setuppress";
			}

		};
		
		/**
		 * Every constant must return a name here. This value is also the first key the static
		 * get(Context, String) compares against.
		 */
		public abstract String getNormal();
		
		/**
		 * This is the second key the static lookup compares against. When a caller passes this
		 * name, it gets a drawable with this image as the resting state.
		 */
		public abstract String getPress();

		/**
		 * The default is null for constants without disabled artwork. Whatever
		 * getStateListDrawable does with a null name applies to all of them.
		 */
		public String getDisabled(){
			return null;
		}

		/**
		 * Same null default as getDisabled. The five constants that override one of these two
		 * methods override both.
		 */
		public String getDisabledPress(){
			return null;
		}

		/**
		 * A new SkinOperation is built on every call, and nothing is cached here. Repeated calls
		 * for the same icon go through the full build again. The argument order is fixed: normal,
		 * pressed, disabled, disabled-pressed.
		 */
		public StateListDrawable get( Context context ) {
			SkinOperation so = new SkinOperation( context );
			return so.getStateListDrawable( context, getNormal(), getPress(), getDisabled(), getDisabledPress() );
		}

		// Looks up an icon by image name; if the name is the pressed image, normal and pressed are swapped.
		public static StateListDrawable get( Context context, String key ) {
			// A null key skips the scan and falls through to the final null return.
			if( key != null ){
				// Constants are tried in declaration order and the first match returns. This
				// matters because some names belong to two constants. Key "btn_playpauseactive" is
				// BtnPlaypause's pressed name and BtnPlaypauseActive's normal name. BtnPlaypause
				// is declared first, so it wins. The result is resting "btn_playpauseactive",
				// pressed "btn_playpause", disabled "btn_playpausedisable", disabled-pressed
				// "btn_playpausepressdisable". That disabled pair differs from
				// BtnPlaypauseActive's own.
				for( Icon i : values()){
					// Within one constant, the normal name is checked before the pressed name. A
					// constant whose two names were equal would take this branch.
					if( key.equals( i.getNormal() )){
						SkinOperation so = new SkinOperation( context );
						return so.getStateListDrawable( context, i.getNormal(), i.getPress(), i.getDisabled(), i.getDisabledPress());
					} else if( key.equals( i.getPress())){
						SkinOperation so = new SkinOperation( context );
						// Only the first two arguments are swapped. The disabled and
						// disabled-pressed names keep their positions, so a lookup by pressed name
						// still gets the constant's original disabled artwork.
						return so.getStateListDrawable( context, i.getPress(), i.getNormal(), i.getDisabled(), i.getDisabledPress());
					}
				}
			}

			// Reached for a null key or for a name that no constant uses as its normal or pressed
			// image. A disabled image name alone never matches.
			return null;
		}
	}
}
