/*
 * Builds a flat store of a device-information XML reply as a parser calls the start and end
 * callbacks. Start tags that match ParentElement are pushed onto mParent, and their end tags pop
 * them. End tags that match ChildElement are saved in mResult under the bracketed path of the open
 * parents plus the child name. The getters rebuild the same path with getElement, so a lookup must
 * list every enclosing parent in order.
 */
package com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo;

import com.zendanor.Consolette.util.LogUtil;
import com.zendanor.ConsoletteLib.constant.DeviceResionType;
import com.zendanor.ConsoletteLib.other.webapi.ApiCommand;
import com.zendanor.ConsoletteLib.other.webapi.ApiConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the values of a Device_Info response, keyed by their element path
 * such as "[Device_Info][ModelName]".
 */
public class DeviceInformation extends ApiCommand implements Serializable {

	/**
	 * Stack of open parent elements, innermost last; its order forms the path prefix of each
	 * stored value.
	 */
	protected List<ParentElement> mParent;
	/**
	 * Every recorded path and value in document order; repeated paths are all kept, which
	 * getResultArray relies on.
	 */
	protected List<Element> mResult;


	public DeviceInformation()
	{
		super();
		this.mParent = new ArrayList<ParentElement>();
		this.mResult = new ArrayList<Element>();
		this.apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		this.controlCmd = "DeviceInformation";
	}

	/* (非 Javadoc)
	 * @see com.zendanor.ConsoletteLib.other.webapi.ApiCommand#xmlDidStartElement(java.lang.String)
	 */
	@Override
	public void xmlDidStartElement(String element)
	{
		// Unknown tags give null and are not pushed, so they add nothing to later paths.
		ParentElement p = ParentElement.find(element);
		p = check(p);
		if(p != null){
			synchronized (this.mParent) {
				this.mParent.add(p);
			}
		}
	}


	/* (非 Javadoc)
	 * @see com.zendanor.ConsoletteLib.other.webapi.ApiCommand#xmlDidEndElement(java.lang.String, java.lang.String)
	 */
	@Override
	public void xmlDidEndElement(String element, String value)
	{
		ParentElement p = ParentElement.find(element);
		p = check(p);
		// A recognised parent closes and leaves the stack; anything else is tried as a child. For
		// example, ModelName closing under Device_Info is stored as [Device_Info][ModelName].
		if(p == null){
			// getParents takes the mParent lock while mResult is held, so code taking both must
			// lock in this order.
			synchronized (this.mResult) {
				ChildElement c = ChildElement.find(element);
				if(c != null){
					String s = getParents() + "[" + c.name() + "]";
					Element e = new Element(s,value);
					this.mResult.add(e);
				}else{
					LogUtil.e("Not Define Element: "+element+"="+value);
				}
			}
		}else{
			synchronized (this.mParent) {
				// List.remove drops the first equal entry in the stack.
				this.mParent.remove(p);
			}
		}
	}

	/**
	 * get device's Induce
	 * @return for REGIONTYPE
	 */
	public DeviceResionType getInduce()
	{
		// An absent DeliveryCode arrives here as an empty string.
		String inducType = this.getResult(ParentElement.Device_Info.name(),ChildElement.DeliveryCode.name());
		return DeviceResionType.getObject(inducType);
	}

	/**
	 * get languages
	 * @return language names in response order
	 */
	public List<String> getLanguages()
	{
		return getResultArray(
				ParentElement.Device_Info.name(),
				ParentElement.DeviceCapabilities.name(),
				ParentElement.Setup.name(),
				ParentElement.Language.name(),
				ParentElement.List.name(),
				ChildElement.Name.name());
	}

	/**
	 * get supporting input sourcese
	 * @return Key is iconId, value is default name
	 */
	public Map<String, String> getInputSources()
	{
		List<String> iconId = getResultArray(
				ParentElement.Device_Info.name(),
				ParentElement.DeviceZoneCapabilities.name(),
				ParentElement.InputSource.name(),
				ParentElement.List.name(),
				ParentElement.Source.name(),
				ChildElement.IconId.name());
		List<String> iconName = getResultArray(
				ParentElement.Device_Info.name(),
				ParentElement.DeviceZoneCapabilities.name(),
				ParentElement.InputSource.name(),
				ParentElement.List.name(),
				ParentElement.Source.name(),
				ChildElement.DefaultName.name());
		Map<String, String> ret = new HashMap<String, String>();
		// Pairs ids and names by position, so each IconId needs a DefaultName at the same index or
		// get throws; a repeated id keeps the last name.
		for (int i = 0; i < iconId.size(); i++)
		{
			ret.put(iconId.get(i), iconName.get(i));
		}
		return ret;
	}
	/**
	 * get model name
	 */
	public String getModelName()
	{
		return getResult(ParentElement.Device_Info.name(),ChildElement.ModelName.name());
	}
	/**
	 * get MacAddress
	 */
	public String getMacAddress()
	{
		return getResult(ParentElement.Device_Info.name(),ChildElement.MacAddress.name());
	}

	public int getMaxVolume()
	{
		String volume = getResult(
				ParentElement.Device_Info.name(),
				ParentElement.DeviceZoneCapabilities.name(),
				ParentElement.Volume.name(),
				ChildElement.MaxVolume.name());
		int i;
		try {
			// A missing value is an empty string, fails to parse, and falls back to 50.
			i = Integer.parseInt(volume);
		} catch (Exception e) {
			i = 50;	//default value
		}
		return i;
	}

	/**
	 * getDeviceColor
	 * @return color value, 0 if not available
	 */
	public int getDeviceColor()
	{
		String color = getResult(
				ParentElement.Device_Info.name(),
				ParentElement.DeviceCapabilities.name(),
				ParentElement.Setup.name(),
				ParentElement.DeviceColor.name(),
				ChildElement.Color.name());

			int i;
			try {
				i = Integer.parseInt(color);
			} catch (Exception e) {
				i = 0;	//default as TYPE0
			}
			return i;
	}
	/**
	 * DeviceColor_Cotrol
	 * @return true if the device color can be set
	 */
	public boolean isDeviceColorSupport()
	{
		String isSupport = getResult(
				ParentElement.Device_Info.name(),
				ParentElement.DeviceCapabilities.name(),
				ParentElement.Setup.name(),
				ParentElement.DeviceColor.name(),
				ChildElement.Control.name());
		// Only the exact text "1" counts; empty or other text gives false.
		return "1".equals(isSupport);
	}

	public boolean isBatterySupport()
	{
		String isSupport = getResult(
				ParentElement.Device_Info.name(),
				ParentElement.DeviceCapabilities.name(),
				ParentElement.Setup.name(),
				ParentElement.BatteryMode.name(),
				ChildElement.Control.name());
		return "1".equals(isSupport);
	}

	/**
	 * getResult
	 * @param params
	 * @return first value
	 */
	public String getResult(String... params )
	{
		// Returns the first match in insertion order, or an empty string when the path was never
		// recorded.
		String element = getElement(params);
		String ret;
		synchronized (this.mResult) {
			for (Element e : this.mResult) {
				if(e.element.equals(element)){
					ret = e.value;
					return ret;
				}
			}
		}
		return "";
	}

	/**
	 * getResultArray
	 * @param params
	 */
	public List<String> getResultArray(String... params )
	{
		List<String> ret = new ArrayList<String>();
		String element = getElement(params);
		synchronized (this.mResult) {
			for (Element e : this.mResult) {
				// Collects every value under the path in document order; an empty list means none.
				if(e.element.equals(element)){
					ret.add(e.value);
				}
			}
		}
		return ret;
	}

	protected String getElement(String... params)
	{
		StringBuffer ret = new StringBuffer();
		for (String string : params) {
			// No separator between parts: ("Device_Info", "ModelName") gives
			// "[Device_Info][ModelName]", the same form xmlDidEndElement builds.
			ret.append("["+string+"]");
		}
		return ret.toString();
	}

	protected ParentElement check(ParentElement p)
	{
		// With at least one open parent, ShortcutControl comes back null, so it is not pushed and
		// its end tag is stored as a ShortcutControl child; at top level, and for every other
		// value, p is returned as given.
		if(ParentElement.ShortcutControl == p){
			synchronized (this.mParent) {
				int end = this.mParent.size()-1;
				if(end >= 0){
					ParentElement l = this.mParent.get(end);
					if(!l.equals(ParentElement.DeviceZoneCapabilities) ||
							!l.equals(ParentElement.ShortcutControl) ){
						p= null;
					}
				}
			}
		}
		return p;
	}

	protected String getParents()
	{
		// Outermost first: Device_Info then Setup gives [Device_Info][Setup].
		StringBuffer ret = new StringBuffer();
		synchronized (this.mParent) {
			for (ParentElement p : this.mParent) {
				ret.append("["+p.name()+"]");
			}
		}
		return ret.toString();
	}
	/* (非 Javadoc)
	 * @see com.zendanor.ConsoletteLib.other.webapi.ApiCommand#description()
	 */
	@Override
	public String description() {
		StringBuffer ret = new StringBuffer();
		synchronized (this.mResult) {
			for (Element e : this.mResult) {
				ret.append(e.element +" = "+e.value+"\n");
			}
		}
		return ret.toString();
	}
	/**
	 * Inner class holding one recorded path and its text; the lookups above read its fields
	 * directly.
	 */
	public class Element implements Serializable{
		String element;
		String value;

		public Element(String e, String v) {
			this.element = e;
			this.value = v;
		}

	}
}
