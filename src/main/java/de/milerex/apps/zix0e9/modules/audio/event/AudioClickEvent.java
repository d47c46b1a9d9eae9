/*
 * Carries the tapped AudioItem from a list row to bus subscribers as a posted event.
 */
package de.milerex.apps.zix0e9.modules.audio.event;

import de.milerex.apps.zix0e9.modules.audio.model.AudioItem;

public class AudioClickEvent {


    public AudioItem item;

    public AudioClickEvent(AudioItem item){
        this.item = item;
    }

}
