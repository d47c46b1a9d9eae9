/*
 * How MainActivity.showFragment inserts a fragment, and whether back undoes it.
 */
package de.milerex.apps.zix0e9.enums;

public enum FragmentMode {
	ADD,
	ADD_WITH_BACKSTACK,
	REPLACE,
	REPLACE_WITH_BACKSTACK
}
