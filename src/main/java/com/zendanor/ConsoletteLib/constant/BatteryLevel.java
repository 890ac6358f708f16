package com.zendanor.ConsoletteLib.constant;

import com.zendanor.Consolette.R;

/** This is the enum for battery level. */
public enum BatteryLevel {

	/** This is the constant for the level that is FEW. */
	FEW{
		@Override
		public String getXmlString(){
			return "FEW";
		}
		public int getResource(){
			return R.drawable.icon_battery_emp;
		}
	},

	/** This is the constant for the level that is LOW. */
	LOW{
		@Override
		public String getXmlString(){
			return "LOW";
		}
		public int getResource(){
			return R.drawable.icon_battery_stp3;
		}
	},

	/** This is the constant for the level that is MID. */
	MID{
		@Override
		public String getXmlString(){
			return "MID";
		}
		public int getResource(){
			return R.drawable.icon_battery;
		}
	},

	/** This is the constant for the level that is FULL. */
	FULL{
		@Override
		public String getXmlString(){
			return "FULL";
		}
		public int getResource(){
			return R.drawable.icon_battery_full;
		}
	},

	/** This is the constant for the level that is NONE.
	 * In this case, the battery icon is unnecessary.
	 * */
	NONE{
		@Override
		public String getXmlString(){
			return "";
		}
		public int getResource(){
			// -1 means no icon, so callers must check for it before using the value as a drawable.
			return -1;
		}
	},
	;

	/**
	 * This is the abstract method of getting the resource value in each {@link BatteryLevel}.
	 * @return The resource value.
	 */
	public abstract int getResource();

	/**
	 * This is the abstract method of getting the XML string in each {@link BatteryLevel}.
	 * @return XML string.
	 */
	public abstract String getXmlString();

	/**
	 * Gets {@link BatteryLevel} from the specified XML string.
	 * @param xmlString XML string.
	 * @return {@link BatteryLevel}, or {@link #NONE} if nothing matches.
	 */
	public static BatteryLevel find(String xmlString){
		// Exact, case-sensitive match on the XML string: "low" or null matches nothing and yields
		// NONE.
		for(BatteryLevel b : BatteryLevel.values()){
			if(b.getXmlString().equals(xmlString)){
				return b;
			}
		}
		// Unknown strings also map to NONE, so a new level is recognised only once it is added as
		// a constant here.
		return BatteryLevel.NONE;
	}
}
