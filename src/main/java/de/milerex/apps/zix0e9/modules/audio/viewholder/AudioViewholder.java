/*
 * Binds an AudioItem to a list row, showing its title and a play or pause icon that follows its
 * playing state, and posts an AudioClickEvent on the app bus when the row is tapped.
 */
package de.milerex.apps.zix0e9.modules.audio.viewholder;

import android.view.View;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.audio.event.AudioClickEvent;
import de.milerex.apps.zix0e9.modules.audio.model.AudioItem;
import de.milerex.apps.zix0e9.uielements.ApptitanIconView;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.BindableViewHolder;

public class AudioViewholder extends BindableViewHolder {

    ApptitanTextView title;
    ApptitanIconView playPauseIcon;

    public AudioViewholder(View itemView) {
        super(itemView);
        this.title = (ApptitanTextView) itemView.findViewById(R.id.news_item_title);
        this.playPauseIcon = (ApptitanIconView) itemView.findViewById(R.id.audio_icon_play_pause);
    }

    @Override
    public void bind(Object object){
        super.bind(object);


        TitanApp app = TitanApp.getInstance();
        // The bound object must be an AudioItem; any other type makes this cast throw
        // ClassCastException.
        AudioItem item = (AudioItem) object;

        this.title.setString(item.getTitle());

         /*
         * set play pause icon
         */
        if(item.isPlaying()){
            this.playPauseIcon.setText(app.getString(R.string.fa_pause));

        }
        else{
            this.playPauseIcon.setText(app.getString(R.string.fa_play));
        }

    }


    @Override
    public void onClick() {
        TitanApp app = TitanApp.getInstance();
        AudioItem item = (AudioItem) this.item;
        // Only posts the event; any reaction such as toggling playback is left to bus subscribers.
        app.getBus().post(new AudioClickEvent(item));
    }

}
