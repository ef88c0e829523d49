/*
 * Holds one feedback message as plain write-only fields. Each setter stores its argument
 * unchanged, and the field names themselves become the JSON keys, so renaming a field changes what
 * the receiver gets.
 */
package com.valrador.camera3d.settings;

/**
 * The feedback message FeedBackActivity sends as JSON (Gson writes these fields by name): the
 * user's text and contact, and the app, system and device it came from.
 */
public class FeedBack {

	/**
	 * These two hold the user's contact detail and message text; the remaining fields describe
	 * where the message came from.
	 */
	private String contact;
	private String content;
	/**
	 * Numeric fields never set stay 0 rather than absent, so a 0 here can't be told apart from a
	 * real 0.
	 */
	private int clientId;
	private int os;
	/**
	 * String fields never set stay null; none of them is given a default.
	 */
	private String osver;
	private String area;
	private String language;
	private String imei;
	private String idfv;
	private String appkey;
	private String appver;
	private String devicebrand;
	private String devicedevice;
	private String devicemodel;
	private String devicehardware;
	private String deviceid;
	private String deviceserial;
	private String ro;
	private int device;
	private long dts;
	private String hwid;
	private String udid;
	private String wifimac;
	private String wirelesssmac;
	private String wiremac;
	private String channel;
	/**
	 * Every setter returns void, so a message is built by separate calls on one instance before it
	 * is serialised.
	 */
	private String uid;

	/**
	 * Setters do no checks: null, empty or long strings are stored as given.
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public void setOs(int os) {
		this.os = os;
	}

	public void setOsver(String osver) {
		this.osver = osver;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIdfv(String idfv) {
		this.idfv = idfv;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setAppver(String appver) {
		this.appver = appver;
	}

	public void setDevicebrand(String devicebrand) {
		this.devicebrand = devicebrand;
	}

	public void setDevicedevice(String devicedevice) {
		this.devicedevice = devicedevice;
	}

	public void setDevicemodel(String devicemodel) {
		this.devicemodel = devicemodel;
	}

	public void setDevicehardware(String devicehardware) {
		this.devicehardware = devicehardware;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setDeviceserial(String deviceserial) {
		this.deviceserial = deviceserial;
	}

	public void setRo(String ro) {
		this.ro = ro;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public void setDts(long dts) {
		this.dts = dts;
	}

	public void setHwid(String hwid) {
		this.hwid = hwid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setWifimac(String wifimac) {
		this.wifimac = wifimac;
	}

	public void setWirelesssmac(String wirelesssmac) {
		this.wirelesssmac = wirelesssmac;
	}

	public void setWiremac(String wiremac) {
		this.wiremac = wiremac;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
