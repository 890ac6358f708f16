package com.zendanor.ConsoletteLib.constant;

/** This interface collects the enums of the library. */
public interface Enumerations {

	/** This is the enum for Internet Radio when the device is used. */
	public enum DSDInternetRadios {

		/** This is the constant of Internet Radio. */
		DSDInternetRadio,

		/** This is the constant of Internet Radio0. */
		DSDInternetRaido_0,

		/** This is the constant of Internet Radio1. */
		DSDInternetRaido_1,

		/** This is the constant of Internet Radio2. */
		DSDInternetRaido_2,

		/** This is the constant of Internet Radio3. */
		DSDInternetRaido_3,

		/** This is the constant of Internet Radio4. */
		DSDInternetRaido_4,

		/** This is the constant of Internet Radio5. */
		DSDInternetRaido_5,
	}

	/** This is the enum for Languages when the device is used. */
	public enum DSDDeviceLanguageType {

		/** This is the constant of English. */
		DSDDeviceLanguageTypeENG,

		/** This is the constant of Spanish. */
		DSDDeviceLanguageTypeSPA,

		/** This is the constant of French. */
		DSDDeviceLanguageTypeFRA,

		/** This is the constant of GERMAN. */
		DSDDeviceLanguageTypeGER,

		/** This is the constant of Dutch. */
		DSDDeviceLanguageTypeDUT,

		/** This is the constant of Russian. */
		DSDDeviceLanguageTypeRUS,

		/** This is the constant of Italian. */
		DSDDeviceLanguageTypeITA,

		/** This is the constant of German. */
		DSDDeviceLanguageTypeDEU,

		/** This is the constant of Chinese. */
		DSDDeviceLanguageTypeCHI,

		/** This is the constant of Japanese. */
		DSDDeviceLanguageTypeJPN,
	}

	/** This is the enum for 4 device displays Intensity levels when the device is used. */
	public enum DSDDeviceDisplayIntensityLevel {

		/** This is the constant of BRIGHT. */
		DSDDeviceDisplayIntensityLevelBRI,

		/** This is the constant of DIM. */
		DSDDeviceDisplayIntensityLevelDIM,

		/** This is the constant of DARK. */
		DSDDeviceDisplayIntensityLevelDAR,

		/** This is the constant of OFF. */
		DSDDeviceDisplayIntensityLevelOFF,
	}

	/**
	 * Plain enum with no values of its own, so name() and ordinal() are its only identity.
	 * Reordering changes the ordinals and renaming changes the names wherever either is stored or
	 * compared. After the plain IRADIO come seven numbered slots, IRADIO_0 through IRADIO_6,
	 * before SERVER.
	 */
	public enum DSDInputSourceType {
		DSDInputSourceTypeIDEVICE,
		DSDInputSourceTypeAUX,
		DSDInputSourceTypeIRADIO,
		DSDInputSourceTypeIRADIO_0,
		DSDInputSourceTypeIRADIO_1,
		DSDInputSourceTypeIRADIO_2,
		DSDInputSourceTypeIRADIO_3,
		DSDInputSourceTypeIRADIO_4,
		DSDInputSourceTypeIRADIO_5,
		DSDInputSourceTypeIRADIO_6,
		DSDInputSourceTypeSERVER,
		DSDInputSourceTypeUSB,
		DSDInputSourceTypeAIRPLAY,
	}

	/** This is the enum for the days on which an alarm repeats. */
	public enum DSDAlarmRepeatWeeksType {
		/**
		 * None takes ordinal 0, so Monday is 1 and Sunday is 7. Each value names a single day; an
		 * alarm that repeats on several days needs a collection of these values.
		 */
		DSDAlarmRepeatWeeksTypeNone,
		DSDAlarmRepeatWeeksTypeMon,
		DSDAlarmRepeatWeeksTypeTue,
		DSDAlarmRepeatWeeksTypeWed,
		DSDAlarmRepeatWeeksTypeThu,
		DSDAlarmRepeatWeeksTypeFri,
		DSDAlarmRepeatWeeksTypeSat,
		DSDAlarmRepeatWeeksTypeSun,
	}

	/**
	 * Only two alarm kinds exist. As with the other plain enums here, the order fixes ordinal():
	 * Nap is 0 and Normal is 1.
	 */
	public enum DSDAlarmType {
		DSDAlarmTypeNap,
		DSDAlarmTypeNormal,
	}

	/** This is the enum for Repeat setting. */
	public enum DSDPlayBackRepeatMode {

		/** The constant of do not repeat. */
		DSDPlayBackRepeatModeNone,

		/** The constant of repeat all. */
		DSDPlayBackRepeatModeAll,

		/** The constant of repeat one. */
		DSDPlayBackRepeatModeOne,
	}

	/** This is the enum for Shuffle setting. */
	public enum DSDPlayBackShuffleMode {

		/** The constant of Random OFF. */
		DSDPlayBackShuffleModeOff,

		/** The constant of Random ON. */
		DSDPlayBackShuffleModeOn,
	}

	/** This is the enum for Nap Time setting. */
	public enum DSDNapTimes {

		/** Constant of 5minutes. */
		DSDNapTIme_5min,

		/** Constant of 10minutes. */
		DSDNapTime_10min,

		/** Constant of 20minutes. */
		DSDNapTIme_20min,

		/** Constant of 30minutes. */
		DSDNapTIme_30min,

		/** Constant of 40minutes. */
		DSDNapTIme_40min0,

		/** Constant of 50minutes. */
		DSDNapTIme_50min,

		/** Constant of 60minutes. */
		DSDNapTIme_60min,

		/** Constant of 70minutes. */
		DSDNapTIme_70min,

		/** Constant of 80minutes. */
		DSDNapTIme_80min,

		/** Constant of 90minutes. */
		DSDNapTIme_90min,

		/** Constant of 120minutes. */
		DSDNapTIme_120min,

		/** Constant of 180minutes. */
		DSDNapTIme_180min,
	}

	/** This is the enum for Snooze Time setting. */
	public enum DSDSnoozeTimes {

		/** Constant of OFF. */
		DSDSnoozeTime_OFF,

		/** Constant of 5minutes. */
		DSDSnoozeTime_5min,

		/** Constant of 10minutes. */
		DSDSnoozeTime_10min,

		/** Constant of 15minutes. */
		DSDSnoozeTime_15min,

		/** Constant of 30minutes. */
		DSDSnoozeTime_30min,
	}

	/** This is the enum for Interval Time setting. */
	public enum DSDIntervalTimes {

		/** Constant of 0second. */
		DSDIntervalTime_0sec,

		/** Constant of 5seconds. */
		DSDIntervalTime_5sec,

		/** Constant of 10seconds. */
		DSDIntervalTime_10sec,

		/** Constant of 20seconds. */
		DSDIntervalTime_20sec,

		/** Constant of 30seconds. */
		DSDIntervalTime_30sec,
	}

	/** This is the enum for volume level. */
	public enum DSDVolumeType {

		/** Minimum value constant. */
		DSDVolumeTypeMin,

		/** Maximum value constant. */
		DSDVolumeTypeMax,

		/** Start value constant. */
		DSDVolumeTypeStart,

		/** End value constant. */
		DSDVolumeTypeEnd,

		/** Current value constant. */
		DSDVolumeTypeCurrent,
	}

	/** This is the enum for setting device type.  */
	public enum Type {
		/**
		 * The DSD500 has two colour variants, Black and White, while the other two models each
		 * have one Default entry. Adding a model or colour means adding a constant, and inserting
		 * one in the middle shifts the ordinals of those after it.
		 */
		TypeDSD500Black,
		TypeDSD500White,
		TypeDSD300Default,
		TypeMS700Default,
	}
}
