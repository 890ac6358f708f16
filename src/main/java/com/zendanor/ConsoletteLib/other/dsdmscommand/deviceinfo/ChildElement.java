/*
 * Lists the leaf element names that DeviceInformation stores as values; find maps a tag name to
 * the constant with exactly that name.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo;

enum ChildElement{
	DeviceInfoVers,
	CommApiVers,
	BrandCode,
	ProductCategory,
	DeliveryCode,
	ModelName,
	MacAddress,
	UpgradeVersion,
	DeviceZones,
	Name,
	DisplayValue,
	MaxTimeMin,
	StepTimeMin,
	Color,
	No,
	MaxVolume,
	StepValue,
	SetMaxVolume,
	DefaultName,
	SourceSelect,
	GetRenameSource,
	GetDeleteSource,
	ControlMethed,
	MaxPresets,
	PresetCall,
	IconId,
	Control,
	ShortcutControl,
	ControlMethod,
	AddToPreset,
	AddToFavorite,
	PbFuncSet,
	PbModeSet,
	;

	/**
	 * Linear, case-sensitive scan of values(); unknown names and null both give null.
	 */
	public static ChildElement find(String element){
		for(ChildElement e : ChildElement.values()){
			if(e.name().equals(element)){
				return e;
			}
		}
		return null;
	}

}
