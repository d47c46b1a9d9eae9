/*
 * Turns a list of ChatMessage into RecyclerView rows of four kinds: header, moderator reply, user
 * message and an empty placeholder. getItemViewType picks the kind for each position,
 * onCreateViewHolder inflates the matching layout into one of the inner holder classes, and
 * onBindViewHolder picks its branch by holder class and fills the views from the same list entry.
 * The list passed to the constructor is held by reference, and the row count is its size.
 */
package de.milerex.apps.zix0e9.modules.chat.list;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.modules.chat.model.ChatMessage;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<ChatMessage> items;
	private TitanApp app;

	/**
	 * The context argument is not read; the app singleton is fetched instead.
	 */
	public ChatListAdapter(Context context, List<ChatMessage> items) {
		this.app = TitanApp.getInstance();
		this.items = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;

		// Each ordinal returned by getItemViewType maps to one layout; any other value falls
		// through to the user-row layout.
		if (viewType == RowType.TYPE_HEADER.ordinal()) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			CardView headerCardView = (CardView) inflater.inflate(R.layout.apptitan_header_gridview_header, parent, false);
			viewHolder = new HeaderHolder(headerCardView);

		} else if (viewType == RowType.TYPE_CHAT_MODERATOR.ordinal()) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			LinearLayout moderatorItem = (LinearLayout) inflater.inflate(R.layout.item_module_chat_list_moderator, parent, false);
			viewHolder = new ModeratorItemHolder(moderatorItem);

		} else if (viewType == RowType.TYPE_EMPTY.ordinal()) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			LinearLayout emptyItem = (LinearLayout) inflater.inflate(R.layout.viewholder_titan_empty_view, parent, false);
			viewHolder = new EmptyItemHolder(emptyItem);

		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			LinearLayout userItem = (LinearLayout) inflater.inflate(R.layout.item_module_chat_list_user, parent, false);
			viewHolder = new UserItemHolder(userItem);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChatMessage item;

		if (holder instanceof ModeratorItemHolder) {
			ModeratorItemHolder moderatorHolder = (ModeratorItemHolder) holder;
			item = items.get(position);

			// Moderator rows always show the app name and the launcher icon as avatar, whatever
			// the message holds.
			String appName = TitanApp.getInstance().getApplicationContext().getString(R.string.app_name_apptitan);
			moderatorHolder.moderatorTitle.setText(appName);
			moderatorHolder.itemTitle.setString(item.getText());
			moderatorHolder.itemDate.setString(item.getFormattedDate());
			moderatorHolder.moderatorAvatar.setLocalResId(R.drawable.ic_launcher_apptitan).setCircle().load();

		} else if (holder instanceof UserItemHolder) {
			UserItemHolder userHolder = (UserItemHolder) holder;
			item = items.get(position);
			userHolder.titleView.setString(item.getText());
			userHolder.dateView.setString(item.getFormattedDate());

			// Visibility is set in both branches because a recycled holder may still show the
			// previous row's image.
			if (item.getFileSrc() != null) {
				// The file source is resolved to a scaled URL with SCALE_TO_FIT before loading.
				String scaledImageUrl = ImageUrlHelper.resolveImageUrl(item.getFileSrc(), ImageScale.SCALE_TO_FIT);
				userHolder.imageView.setImageUrl(scaledImageUrl).load();
				userHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				userHolder.imageView.setVisibility(View.GONE);
			}

			// User rows always get the default avatar drawable.
			userHolder.avatarView.setLocalResId(R.drawable.avatar_default).setCircle().load();


		} else if (holder instanceof EmptyItemHolder) {
			// Nothing is bound here; the empty row's text comes from its layout and its colour is
			// set when the holder is created.
			EmptyItemHolder emptyHolder = (EmptyItemHolder) holder;


		} else if (holder instanceof HeaderHolder) {
			HeaderHolder headerHolder = (HeaderHolder) holder;
			item = items.get(position);
			// Header items are only created when header_text has text, so the hide branch covers a
			// header that fails app.isNotEmpty at bind time.
			String headerText = item.getJson().optString("header_text");
			if(app.isNotEmpty(headerText)){
				headerHolder.headerText.setString(headerText);
			}else{
				headerHolder.headerCard.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage item = items.get(position);
		String headerText = null;
		if (item.getJson() != null) {
			headerText = item.getJson().optString("header_text");
		}
		// Order decides ties: null JSON gives the empty row, then non-empty header_text gives a
		// header even for a moderator reply, then isReplyFromModerator picks moderator over user.
		return item.getJson() == null ? RowType.TYPE_EMPTY.ordinal() : app.isNotEmpty(headerText) ? RowType.TYPE_HEADER.ordinal() : item.isReplyFromModerator() ? RowType.TYPE_CHAT_MODERATOR.ordinal() : RowType.TYPE_CHAT_USER.ordinal();
	}


	class HeaderHolder extends RecyclerView.ViewHolder {

		CardView headerCard;
		ApptitanTextView headerText;

		public HeaderHolder(CardView itemView) {
			super(itemView);
			// Registering any listener makes the card clickable, so taps on the header are
			// consumed by it and do nothing.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// do nothing here
				}
			});
			this.headerCard = itemView;
			this.headerText = (ApptitanTextView) headerCard.findViewById(R.id.header_text_view);
		}

	}

	class UserItemHolder extends RecyclerView.ViewHolder {

		ApptitanTextView titleView;
		ApptitanTextView dateView;
		TitanImageView imageView;

		TitanImageView avatarView;

		public UserItemHolder(LinearLayout itemView) {
			super(itemView);
			this.titleView = (ApptitanTextView) itemView.findViewById(R.id.item_title);
			this.dateView = (ApptitanTextView) itemView.findViewById(R.id.item_date);
			this.imageView = (TitanImageView) itemView.findViewById(R.id.item_image_view);

			this.avatarView = (TitanImageView) itemView.findViewById(R.id.chat_user_avatar);
		}
	}

	class ModeratorItemHolder extends RecyclerView.ViewHolder {

		ApptitanTextView moderatorTitle;
		ApptitanTextView itemTitle;
		ApptitanTextView itemDate;

		TitanImageView moderatorAvatar;

		public ModeratorItemHolder(LinearLayout itemView) {
			super(itemView);
			this.moderatorTitle = (ApptitanTextView) itemView.findViewById(R.id.chat_moderator_title);
			this.itemTitle = (ApptitanTextView) itemView.findViewById(R.id.item_title);
			this.itemDate = (ApptitanTextView) itemView.findViewById(R.id.item_date);

			this.moderatorAvatar = (TitanImageView) itemView.findViewById(R.id.chat_moderator_avatar);
		}
	}

	class EmptyItemHolder extends RecyclerView.ViewHolder {

		ApptitanTextView emptyView;

		public EmptyItemHolder(LinearLayout itemView) {
			super(itemView);
			this.emptyView = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);
			// Applies the theme font colour once, when the holder is created.
			this.emptyView.setTextColor(TitanApp.getInstance().getThemeApplier().getFontColor());
		}
	}



}
