/*
 * Module kinds, each paired with a label that is its constant name in lower case; for example,
 * CONTACT_EXT has the label contact_ext.
 */
package de.milerex.apps.zix0e9.enums;

public enum ModuleType {

	POI("poi"),
	GALLERY("gallery"),
	WEB("web"),
	REMOTE_UI("remote_ui"),
	MENU("menu"),
	NEWS("news"),
	CONTACT("contact"),
	EVENT("event"),
	FORM("form"),
	TWITTER("twitter"),
	HTML_VIEW("html_view"),
	CHAT("chat"),
	PDF("pdf"),
	ROUTE("route"),
	WEATHER("weather"),
	LEGAL("legal"),
	FAQ("faq"),
	CUSTOM("custom"),
	CONTACT_EXT("contact_ext"),
	QRCODE("qrcode"),
	AUDIO("audio"),
	YOUTUBE("youtube"),
	VOUCHER("voucher"),
	GARBAGE("garbage");
	
	private String label;
	
	private ModuleType(String label) {
		this.label = label;
	}
	
}
