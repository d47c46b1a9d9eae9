package de.milerex.apps.zix0e9.database;

import java.io.Serializable;

/**
 * Interface for entities
 *
 */
public interface Entity extends Serializable {

}
