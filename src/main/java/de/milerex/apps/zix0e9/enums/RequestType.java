/*
 * Request kinds. fromName maps a name in any case to its constant, for example push_tags_register
 * to PUSH_TAGS_REGISTER, and returns null when nothing matches.
 */
package de.milerex.apps.zix0e9.enums;

import java.util.Locale;

public enum RequestType {

	REQUEST("request"),
	PUSH_TAGS_REGISTER("push_tags_register"),
	PUSH_TAGS_UNREGISTER("push_tags_unregister");
	
	private String value;
	
	private RequestType(String value) {
		this.value = value;
	}
	
	public static RequestType fromName(String name){
		name = name.toUpperCase(Locale.ENGLISH);

		RequestType t = null;
		try {
		  t = Enum.valueOf(RequestType.class, name);
		} catch( IllegalArgumentException ex) { }

		return t;
		
	}
	
}
