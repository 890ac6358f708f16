/*
 * Names the sleep timer steps, each with its two-digit minute code or OFF, and turns a raw minute
 * string into one of those codes.
 */
package com.zendanor.ConsoletteLib.constant;

/** This is the enum for Sleep Time. */
public enum SleepTimes {
	Time_OFF{
		@Override
		public String getString() {
			return "OFF";
		}
	},
	Time_5min{
		@Override
		public String getString() {
			return "05";
		}
	},
	Time_10min{
		@Override
		public String getString() {
			return "10";
		}
	},
	Time_20min{
		@Override
		public String getString() {
			return "20";
		}
	},
	Time_30min{
		@Override
		public String getString() {
			return "30";
		}
	},
	Time_40min{
		@Override
		public String getString() {
			return "40";
		}
	},
	Time_50min{
		@Override
		public String getString() {
			return "50";
		}
	},
	Time_60min{
		@Override
		public String getString() {
			return "60";
		}
	},
	Time_70min{
		@Override
		public String getString() {
			return "70";
		}
	},
	Time_80min{
		@Override
		public String getString() {
			return "80";
		}
	},
	Time_90min{
		@Override
		public String getString() {
			return "90";
		}
	},
	;

	/** This is the abstract method that returns the string expression of each sleep time. */
	public abstract String getString();

	/**
	 * Returns the code of the step whose minutes match, else OFF: "5" parses to 5, formats as "05"
	 * and matches Time_5min, while "15" formats as "15", matches no step and stays "OFF".
	 */
	public static String convertTime(String time){
		String result = SleepTimes.Time_OFF.getString();

		try{
			int nTime = Integer.parseInt(time);
			String minutes = String.format("%02d", nTime);

			for(SleepTimes s : SleepTimes.values()){
				String str = s.getString();
				if(str.equals(minutes)){
					result = str;
					break;
				}
			}
		}catch(Exception e){
			// Null or non-numeric input makes parseInt throw, and the result is OFF.
			result = SleepTimes.Time_OFF.getString();
		}

		return result;
	}
}
