package com.zendanor.ConsoletteLib.constant;

/** This is the enum for the device region type. */
public enum DeviceResionType {

	/** This is the constant of DeviceResionType North America. */
	NA{
		@Override
		public String getDeliveryCode() {
			return "01";
		}
	},

	/** This is the constant of DeviceResionType Europe. */
	EU{
		@Override
		public String getDeliveryCode() {
			return "02";
		}
	},

	/** This is the constant of DeviceResionType Japan. */
	JP{
		@Override
		public String getDeliveryCode() {
			return "04";
		}
	},

	/** This is the constant of DeviceResionType China. */
	CHN{
		@Override
		public String getDeliveryCode() {
			return "06";
		}
	},
	;

	/**
	 * This is the abstract method that returns the delivery code in each {@link DeviceResionType}.
	 * @return The delivery code in each {@link DeviceResionType}.
	 */
	public abstract String getDeliveryCode();

	/**
	 * This method converts the delivery code to {@link DeviceResionType}.
	 * <p>
	 * If there is no suitable {@link DeviceResionType}, {@link DeviceResionType#EU} will be returned.
	 * <p>
	 * @param deliveryCode deliveryCode
	 * @return {@link DeviceResionType}
	 */
	public static DeviceResionType getObject(String deliveryCode) {
		for (DeviceResionType d : DeviceResionType.values()) {
			// Codes are exact two-digit strings, so "1" does not match "01". Null or unknown codes
			// fall through to EU. The codes are not consecutive: 03 and 05 have no constant.
			if (d.getDeliveryCode().equals(deliveryCode)) {
				return d;
			}
		}

		// Return the EU as default value
		return EU;
	}
}
