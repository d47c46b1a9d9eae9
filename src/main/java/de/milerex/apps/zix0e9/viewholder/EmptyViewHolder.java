/*
 * Holds an empty-state row: the constructor finds the text view and colours it with the theme font
 * colour, and setMessage replaces its text.
 */
package de.milerex.apps.zix0e9.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {


	ApptitanTextView emptyTextView;

	public EmptyViewHolder(View itemView) {
		super(itemView);
		this.emptyTextView = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);
		this.emptyTextView.setTextColor(TitanApp.getInstance().getThemeApplier().getFontColor());
	}

	public void setMessage(String message){
		this.emptyTextView.setString(message);
	}
}
