/*
 * Shows one chat thread as a scrollable list with pull-to-refresh and a button that opens
 * ChatNewMessageFragment. newInstance stores the title and item JSON as arguments, onCreate parses
 * them back, and onCreateView reads the item's "parameter" object and builds the list. Each
 * onResume and each refresh calls loadMessages, which first shows any cached array, then queues a
 * GetMessagesRequest whose result is cached under uuid and shown. showMessages rebuilds the
 * adapter every time and scrolls to the newest row.
 */
package de.milerex.apps.zix0e9.modules.chat.form;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnykov.fab.FloatingActionButton;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.chat.list.ChatListAdapter;
import de.milerex.apps.zix0e9.modules.chat.model.ChatMessage;
import de.milerex.apps.zix0e9.modules.chat.request.GetMessagesRequest;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.response.Responses;
import de.galdebex.android.lunamas.util.DiskCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryFragment extends Fragment {

	private TitanApp app;

	private FloatingActionButton newMessageButton;

	private LinearLayout rootLayout;


	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	// The LayoutManager for the RecyclerView
	private RecyclerView.LayoutManager layoutManager;
	// Scrolls the list to its end when it receives message 1
	private Handler handler;

	/**
	 * Parsed from the arguments in onCreate and passed unchanged to ChatNewMessageFragment.
	 */
	private JSONObject itemJson;
	/**
	 * The item's "parameter" object, which supplies uuid and the optional header_text; null when
	 * the key is missing or not an object.
	 */
	private JSONObject parameters;
	/**
	 * Set after a network response containing a messages array has been shown, so a later load
	 * with no cached array shows the placeholder row.
	 */
	private boolean messagesLoaded;
	private String fragTitle;
	/**
	 * Thread id, used both for the request and as the cache key; null until a parameters object
	 * supplies it.
	 */
	private String uuid;

	/**
	 * A Bundle cannot hold a JSONObject, so the item travels as its string form and onCreate
	 * parses it again.
	 */
	public static ChatHistoryFragment newInstance(String fragTitle, JSONObject itemJson){
		ChatHistoryFragment fragment = new ChatHistoryFragment();
		Bundle args = new Bundle();
		args.putString("fragTitle", fragTitle);
		args.putString("itemJsonObject", itemJson.toString());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments() != null) {
			String jsonString = getArguments().getString("itemJsonObject");

			try {
				this.itemJson = new JSONObject(jsonString);
			} catch (JSONException e) {
				// A parse failure leaves itemJson null.
				e.printStackTrace();
			}
			this.fragTitle = getArguments().getString("fragTitle");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_module_chat_history, container, false);
		this.app = TitanApp.getInstance();

		// Relies on itemJson having been parsed in onCreate.
		this.parameters = this.itemJson.optJSONObject("parameter");

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (layoutManager != null) {
								int itemCount = recyclerView.getAdapter().getItemCount();
								layoutManager.scrollToPosition(itemCount);
							}
						}
					});
				}
			}
		};
		LoadingIndicator.show(getActivity());

		// Must run after app is assigned, because setupList reads the theme colour from it.
		setupList();

		refreshLayout = (SwipeRefreshLayout) this.rootLayout.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMessages();
			}
		});

		return this.rootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the new-message screen reloads the thread; it
		// also needs refreshLayout from onCreateView, since loadFromCache uses it.
		loadMessages();

		((MainActivity)getActivity()).getSupportActionBar().setTitle(fragTitle);
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	private void setupList() {
		this.recyclerView = (RecyclerView) rootLayout.findViewById(R.id.chat_module_list_view);
		this.layoutManager = new LinearLayoutManager(getActivity());
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.recyclerView.setHasFixedSize(true);
		this.newMessageButton = (FloatingActionButton) rootLayout.findViewById(R.id.chat_module_new_message_button);
		int buttonColor = app.getThemeApplier().getFontHighlight();
		this.newMessageButton.setColorNormal(buttonColor);
		// Ties the button's show and hide to scrolling of this list.
		this.newMessageButton.attachToRecyclerView(this.recyclerView);
	}


	private void loadMessages(){
		if(this.parameters != null){
			// The click listener is set again on every load, and only when parameters exists.
			newMessageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.showFragment(ChatNewMessageFragment.newInstance(fragTitle, itemJson), FragmentMode.REPLACE_WITH_BACKSTACK);
				}
			});

			this.uuid = this.parameters.optString("uuid");

		}

		// Cached messages appear at once while the network request is pending.
		loadFromCache();

		GetMessagesRequest messagesRequest = new GetMessagesRequest(getActivity(), this.uuid) {
			@Override
			public void onSuccess(Responses.SuccessResponse response) {
				JSONObject json = response.getJson();
				if (json != null) {
					JSONArray messages = json.optJSONArray("messages");
					if (messages != null) {
						DiskCache diskCache = DiskCache.getInstance(app.getLunamas(), getActivity());
						// Stores the raw array under uuid so a later load can show it before the
						// network answers.
						diskCache.store(uuid, "json", messages.toString().getBytes());
						showMessages(messages);
						messagesLoaded = true;
					}
				}
			}

			@Override
			public void onServerError(Responses.ServerErrorResponse response) {
				// An error shows the placeholder row and replaces any cached rows already shown.
				showMessages(null);
			}

			@Override
			public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
				showMessages(null);
			}
		};
		TitanApp.getInstance().getLunamas().getRequestQueue().add(messagesRequest);
	}

	private void showMessages(JSONArray messagesArray){
		final List<ChatMessage> messages = new ArrayList<ChatMessage>();
		if(messagesArray != null){
			for(int i = 0; i< messagesArray.length(); i++){
				JSONObject messageJson = messagesArray.optJSONObject(i);
				if (messageJson != null) {
					messages.add(new ChatMessage(messageJson));
				}
			}
		}
		// A ChatMessage with null JSON becomes the adapter's empty row, so the list is never
		// empty.
		if (messages.size() == 0) {
			messages.add(new ChatMessage(null));
		}
		// Reversing before the header is inserted keeps the header first; for example [a,b,c]
		// becomes [c,b,a], then [H,c,b,a], and the list scrolls to index 3.
		Collections.reverse(messages);

		/**Header der Modulbeschreibung wird als Zelle zu den Messages hinzugefügt, falls eine vorhanden ist **/
		if (this.parameters != null) {
			String headerText = this.parameters.optString("header_text");
			if(app.isNotEmpty(headerText)){
				// The parameters object itself becomes the header row, because the adapter
				// classifies any JSON with non-empty header_text as a header.
				messages.add(0, new ChatMessage(this.parameters));
			}
		}

		ChatListAdapter adapter = new ChatListAdapter(app, messages);
		recyclerView.setAdapter(adapter);
		// Posted so the scroll runs after the new adapter has been laid out.
		this.recyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (ChatHistoryFragment.this.recyclerView.getAdapter() != null) {
					layoutManager.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
					newMessageButton.show();
				}
			}
		});

		LoadingIndicator.dismiss();
		if(refreshLayout != null){
			refreshLayout.setRefreshing(false);
		}
	}

	private void loadFromCache(){

		// The spinner is stopped in showMessages; if nothing is cached and no messages have been
		// loaded yet, it keeps spinning until the request answers.
		refreshLayout.setRefreshing(true);

		JSONArray messages = new ConfigFileCache().readJsonArray(uuid);
		if(messages == null) {
			if (messagesLoaded) {
				showMessages(null);
			}
		}else{
			showMessages(messages);
		}
	}

}
