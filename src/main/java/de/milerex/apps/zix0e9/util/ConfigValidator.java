/*
 * Checks parsed JSON configuration for required keys and reports the outcome as a boolean. The
 * top-level object must have two sections, and each module must have four non-empty common fields
 * plus one key that depends on its type. Only the presence of keys and the emptiness of the four
 * common strings are tested; nested content is never examined.
 */
package de.milerex.apps.zix0e9.util;

import org.json.JSONObject;

import de.milerex.apps.zix0e9.enums.ModuleType;

public class ConfigValidator {

	/**
	 * Checks for core app keys to exists
	 * 
	 * @param jsonConfigObject
	 * @return true if required keys exists
	 */
	public boolean hasRequiredKeys(JSONObject jsonConfigObject)
	{
		
		// Only presence is tested, so "styles" or "tabs" holding an empty object still passes.
		if(jsonConfigObject.has("styles") == false || jsonConfigObject.has("tabs") == false) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Validates Required fields for a single module
	 * 
	 * @param jsonModuleObject
	 * @param moduleType
	 * @return true if all required values are supplied
	 */
	public boolean isValidModule(JSONObject jsonModuleObject, ModuleType moduleType)
	{
		
		// A null type is rejected before any field is inspected.
		if(moduleType == null) {
			return false;
		}
		
		if(jsonModuleObject.has("title") == false) {
			return false;
		} else if(jsonModuleObject.optString("title").equals("") == true) {
			return false;
		}
		
		if(jsonModuleObject.has("icon") == false) {
			return false;
		} else if(jsonModuleObject.optString("icon").equals("") == true) {
			return false;
		}
		
		if(jsonModuleObject.has("uuid") == false) {
			return false;
		} else if(jsonModuleObject.optString("uuid").equals("") == true) {
			return false;
		}
		
		if(jsonModuleObject.has("type") == false) {
			return false;
		} else if(jsonModuleObject.optString("type").equals("") == true) {
			return false;
		}
		
		// Every case listed requires "parameter" except MENU, and only the key's presence counts.
		// A type with no case here is accepted on the four common fields alone.
		switch(moduleType)
		{
			case POI:
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
			
			case GALLERY:
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case WEB:
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
			
			case REMOTE_UI:
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case MENU:
				// MENU is the one type that needs "children" instead of "parameter".
				if(jsonModuleObject.has("children") == false) {
					return false;
				}
				
				break;
			
			case NEWS:
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
			
			case CONTACT:
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case EVENT:
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case FORM:
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case TWITTER:

				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case HTML_VIEW:
				
				if(jsonModuleObject.has("parameter") == false) {
						return false;
					}
				
				break;
				
			case CHAT:
				
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case PDF:
				
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case ROUTE:
				
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case WEATHER:
				
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case LEGAL:
				
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case FAQ:
				
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case QRCODE:
				
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
				
			case VOUCHER:
				
				if(jsonModuleObject.has("parameter") == false) {
					return false;
				}
				
				break;
		}
		
		// Reached only when all four common fields are non-empty and the type-specific key, if
		// any, exists.
		return true;
	}
}
