/*
 * Element kinds parsed by name. fromName upper-cases the input using the English locale and
 * returns null instead of throwing when no constant matches.
 */
package de.milerex.apps.zix0e9.enums;

import java.util.Locale;

public enum ElementType {

	LIST("list"),
	SEPARATOR("separator"),
	LABEL("label"),
	IMAGE("image"),
	BUTTON("button");
	
	private String value;
	
	private ElementType(String value) {
		this.value = value;
	}
	
	public static ElementType fromName(String name){
		name = name.toUpperCase(Locale.ENGLISH);

		ElementType t = null;
		try {
		  t = Enum.valueOf(ElementType.class, name);
		} catch( IllegalArgumentException ex) { }

		return t;
		
	}
	
}
