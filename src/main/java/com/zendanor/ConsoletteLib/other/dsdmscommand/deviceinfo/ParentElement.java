/*
 * Lists the container elements whose start tags DeviceInformation pushes as path parts; find maps
 * a tag name to the constant with exactly that name.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo;

enum ParentElement{
	Device_Info,
	DeviceCapabilities,
	Language,
	NetLink,
	ClockAdjust,
	SleepTimer,
	WakeupTimer,
	PartyMode,
	Version,
	BatteryMode,
	DeviceColor,
	operation,
	Clock,
	AllZonePower,
	AllZoneMute,
	Favorites,
	FavoriteStation,
	DeviceZoneCapabilities,
	Zone,
	Power,
	Volume,
	Mute,
	InputSource,
	SurroundMode,
	RestorerMode,
	ToneControl,
	Operation,
	Cursor,
	QuickSelect,
	TunerOperation,
	TunerType,
	BDOperation,
	CDOperation,
	Dockperation,
	NetUsb,
	InternetRadio,
	MediaServer,
	Rhapsody,
	Pandora,
	Lastfm,
	Flicker,
	USB,
	iPod,
	iPodPlayer,
	ShortcutControl,
	Setup,
	List,
	Functions,
	Source,
;

	/**
	 * Linear, case-sensitive scan; unknown names and null both give null.
	 */
	public static ParentElement find(String element){
		for(ParentElement e : ParentElement.values()){
			if(e.name().equals(element)){
				return e;
			}
		}
		return null;
	}

}
