package de.milerex.apps.zix0e9.modules.audio.ui;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.modules.audio.event.AudioClickEvent;
import de.milerex.apps.zix0e9.modules.audio.model.AudioItem;
import de.milerex.apps.zix0e9.modules.audio.viewholder.AudioViewholder;
import de.milerex.apps.zix0e9.uielements.ListDividerDecoration;
import de.milerex.apps.zix0e9.uielements.titanList.TitanAdapter;
import de.milerex.apps.zix0e9.uielements.titanList.TitanItem;
import de.milerex.apps.zix0e9.uielements.titanList.TitanListFragment;
import de.milerex.apps.zix0e9.uielements.titanList.ViewTypeDescriptor;
import de.galdebex.android.lunamas.util.NetworkUtil;
import de.galdebex.android.toolbox.media.audio.AudioNotification;
import de.galdebex.android.toolbox.media.audio.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists audio items and drives the shared AudioPlayer singleton; row play state is kept in each
 * AudioItem and refreshed through the adapter.
 */
public class AudioModuleFragment extends TitanListFragment implements TitanListFragment.Listener, AudioPlayer.PlaybackListener {

    /**
     * swipe refresh component
     */
    private SwipeRefreshLayout swipeRefresh;


    /**
     * Recyclerview holding the rows
     */
    private RecyclerView recyclerView;


    /**
     * Layout Manager
     */
    private RecyclerView.LayoutManager layoutManager;


    private TitanAdapter adapter;


    /**
     * Not read in the shown code.
     */
    private boolean firstLoad = true;


    /**
     * List of items to bind to the list
     */
    private List<TitanItem> items;


    /**
     * @param sectionTitle
     * @param itemArguments
     *
     * @return
     */
    public static AudioModuleFragment newInstance(String sectionTitle, JSONObject itemArguments) {

        AudioModuleFragment audioModuleFragment = new AudioModuleFragment();
        audioModuleFragment.setItemArguments(sectionTitle, itemArguments);

        return audioModuleFragment;

    }


    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers itself for the array and object callbacks from the base list fragment.
        this.listener = this;

        // pass the calling activity to the notification object
        AudioNotification notification = AudioNotification.getInstance();
        notification.setActivity(this.app.getMainActivity());
        notification.setIcon(R.drawable.ic_play_arrow_white);
        notification.setTitle(this.app.getString(R.string.app_name_apptitan));
        notification.setContent("");
        notification.setDismissible(true);

        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        // The player is a singleton; whichever fragment set the listener last receives playback
        // events.
        audioPlayer.setListener(this);
        audioPlayer.initAudioFocus(this.app);
        audioPlayer.setNotification(notification);

        // Starts empty so the click and playback callbacks can iterate before any data arrives.
        this.items = new ArrayList<>();

    }


    /**
     * onCreateView
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     *
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the main layout holding the list
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_module_audio, container, false);

        // get the list holder object from the layout
        this.recyclerView = (RecyclerView) layout.findViewById(R.id.audio_module_list_view);

        // set an appropriate layout manager
        this.layoutManager = new LinearLayoutManager(this.getActivity());

        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);

        // add a divider decorator
        ListDividerDecoration dividerDecoration = new ListDividerDecoration(getActivity());
        this.recyclerView.addItemDecoration(dividerDecoration);


        // create the adapter for the recyclerview
        this.adapter = new TitanAdapter();

        // pass the viewtypes we want to the adapter
        this.adapter.setViewTypes(new ViewTypeDescriptor[]{
                new ViewTypeDescriptor(AudioViewholder.class, R.layout.item_module_audio_list, 1),
        });

        // loads items from cache
        loadFromCache();

        this.swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.ptr_layout);

        // setup the network reload handler
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                fetchFromNetwork(true);

            }
        });


        // Shown until onArrayReady or a playback callback hides it.
        LoadingIndicator.show(this.app.getMainActivity());

        return layout;

    }


    /**
     * onResume
     */
    @Override
    public void onResume() {

        super.onResume();


        // While audio is playing, reloading is skipped so the list and its play markers stay as
        // they are.
        if (AudioPlayer.getInstance().isActive() == false) {

            if (loaded == false) {

                fetchFromNetwork(false);

            }

        }

    }


    /**
     * onStop
     */
    @Override
    public void onStop() {

        super.onStop();

        // Leaving the screen always stops playback.
        AudioPlayer.getInstance().stop();

    }


    private void buildItems(JSONArray array) {

        if (array != null) {

            // A null array keeps the previous list, which may still be empty.
            this.items = new ArrayList<TitanItem>();

            for (int i = 0; i < array.length(); i++) {

                JSONObject data = array.optJSONObject(i);

                AudioItem audioItem = new AudioItem(data);

                if (audioItem.getUrl() != null) {
                    // Marks the row whose URL matches the active source, so a reload keeps the
                    // playing marker in place.
                    if (AudioPlayer.getInstance().isActive() == true && audioItem.getUrl().equals(AudioPlayer.getInstance().getSource())) {
                        audioItem.setPlaying(true);
                    } else {
                        audioItem.setPlaying(false);
                    }
                }

                this.items.add(new TitanItem(audioItem, 1));

            }

        }

        // An empty result becomes a single empty-state row rather than an empty list.
        if (this.items.size() == 0) {

            this.items.add(new TitanItem(true));

        }

    }


    /**
     * Implementation of TitanListFragment.Listener
     * This method gets called if there are array items in the section data
     *
     * @param array
     */
    @Override
    public void onArrayReady(JSONArray array) {

        this.buildItems(array);


        // Reads the first item's file id before the null placeholder is inserted; after the
        // insert, index 0 is null and the real items start at 1.
        if(!this.items.get(0).isEmptyItem){

            AudioItem firstItem = (AudioItem)this.items.get(0).payload;

            this.adapter.setHeaderImage(firstItem.getFileId());

            // The null entry takes the header slot at position 0; any loop over items must skip
            // nulls.
            this.items.add(0, null);
        }




        this.adapter.setItems(this.items);

        // set the adapter to the recyclerview
        this.recyclerView.setAdapter(this.adapter);

        // check if there has been a ptr
        if (this.swipeRefresh != null) {

            // Ends the pull-to-refresh spinner if this load came from a swipe.
            this.swipeRefresh.setRefreshing(false);

        }

        LoadingIndicator.dismiss();

    }


    /**
     * Implementation of TitanListFragment.Listener
     * This method gets called if there is an object in the section data
     *
     * @param object
     */
    @Override
    public void onObjectReady(JSONObject object) {

        // do nothing here

    }


    /**
     * Handles a click on an audio item
     *
     * @param audioItemCLickEvent
     */
    @Subscribe
    public void onAudioItemCLickEvent(AudioClickEvent audioItemCLickEvent) {

        AudioItem audioItem = audioItemCLickEvent.item;

        // A row without a URL has nothing to play.
        if (audioItem.getUrl() == null) {
            return;
        }

        // The header follows the clicked item, whether it starts or stops.
        this.adapter.setHeaderImage(audioItem.getFileId());

        for (TitanItem titanItem : this.items) {
            // Skips the null header slot; payloads are otherwise cast to AudioItem.
            if(titanItem != null) {

                AudioItem current = (AudioItem) titanItem.payload;
                current.setPlaying(false);
            }

        }

        this.adapter.notifyDataSetChanged();


        // Clicking the item that is already playing acts as a stop toggle; onStopped then clears
        // the markers.
        if (audioItem.getUrl().equals(AudioPlayer.getInstance().getSource()) && AudioPlayer.getInstance().isActive() == true) {

            AudioPlayer.getInstance().stop();

        } else {

            audioItem.setPlaying(NetworkUtil.isNetworkAvailable(app));

            // Redraws a second time so the newly set playing marker shows before buffering starts.
            this.adapter.notifyDataSetChanged();

            if (NetworkUtil.isNetworkAvailable(app)) {

                // Hidden again in onPrepared or onError.
                LoadingIndicator.show(app.getMainActivity());

                AudioPlayer.getInstance().attachNotification(AudioNotification.getInstance().setContent("Spiele: " + audioItem.getTitle()));

                AudioPlayer.getInstance().setSource(audioItem.getUrl()).play();


            } else {

                Toast.makeText(this.app, R.string.network_unavailable_short, Toast.LENGTH_SHORT).show();

            }

        }

    }


    /**
     * onPlaying
     */
    @Override
    public void onPlaying() {

        // do nothing here

    }


    /**
     * onPrepared
     */
    @Override
    public void onPrepared() {

        LoadingIndicator.dismiss();

    }


    /**
     * onPaused
     */
    @Override
    public void onPaused() {

    }


    /**
     * onResumed
     */
    @Override
    public void onResumed() {

    }


    /**
     * onNext
     */
    @Override
    public void onNext() {

        // do nothing here

    }


    /**
     * onPrevious
     */
    @Override
    public void onPrevious() {

        // do nothing here

    }


    /**
     * onError
     */
    @Override
    public void onError() {

        // Clears every marker, since the failed source may belong to any row.
        if (this.items != null) {
            for (TitanItem item : this.items) {
                if (item != null && item.payload != null) {

                    AudioItem audioItem = (AudioItem) item.payload;
                    audioItem.setPlaying(false);

                }
            }
        }


        this.adapter.notifyDataSetChanged();

        LoadingIndicator.dismiss();

    }


    /**
     * onStopped
     */
    @Override
    public void onStopped() {

        if (this.items != null) {
            for (TitanItem item : this.items) {
                if (item != null && item.payload != null) {

                    // The null header slot and the empty-state row are skipped.
                    AudioItem audioItem = (AudioItem) item.payload;
                    audioItem.setPlaying(false);

                }
            }
        }

        this.adapter.notifyDataSetChanged();

    }

}
