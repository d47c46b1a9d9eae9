/*
 * Shows one FAQ entry as a question and answer page, with an optional web link. newInstance packs
 * the title, the entry's JSON and the two optional headings into the arguments. onCreate rebuilds
 * the entry from that JSON, onCreateView inflates the scroll layout and bindViews fills it, and
 * onResume puts the title in the action bar. Passing the entry as a JSON string keeps the
 * arguments to plain strings, so the fragment can be recreated from them alone.
 */
package de.milerex.apps.zix0e9.modules.faq.detail;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.faq.model.NewsItem;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.util.ExternalIntents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Faq Detail View
 */
public class FaqDetailFragment extends Fragment {

    private TitanApp app;

    private String title;

    private String titleQuestion;
    private String titleAnswer;

    private ScrollView rootView;

    private NewsItem item;

    /**
     * Either heading may be null; bindViews then hides that heading's view.
     */
    public static FaqDetailFragment newInstance(String title, NewsItem item, String titleQuestion, String titleAnswer){
        FaqDetailFragment fragment = new FaqDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("fragTitle", title);
        bundle.putString("faqListItem", item.getJson().toString());

        bundle.putString("titleQuestion", titleQuestion);
        bundle.putString("titleAnswer", titleAnswer);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!= null){

            String itemString = getArguments().getString("faqListItem");
            try {
                // The entry is rebuilt with index -1. If the stored JSON does not parse, item
                // stays null.
                this.item = new NewsItem(new JSONObject(itemString), -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.title = getArguments().getString("fragTitle");

            titleQuestion = getArguments().getString("titleQuestion");
            titleAnswer = getArguments().getString("titleAnswer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = TitanApp.getInstance();

        // bindViews reads rootView, so the layout must be inflated and assigned before the call
        // below.
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_module_faq_detail, container, false);
        bindViews();

        return rootView;
    }

    private void bindViews() {
        // The theme font colour goes only to the two headings and the link button; the question
        // and answer text keep their layout colours.
        final int m_color_main_text = app.getThemeApplier().getFontColor();

        ApptitanTextView question_title = (ApptitanTextView) rootView.findViewById(R.id.faq_question_title);
        // A null heading comes from the list's meta lacking that key, and the view is then removed
        // from the layout.
        if(titleQuestion != null){
            question_title.setText(titleQuestion);
            question_title.setTextColor(m_color_main_text);
        }else{
            question_title.setVisibility(View.GONE);
        }
        ApptitanTextView question_value = (ApptitanTextView) rootView.findViewById(R.id.faq_question_value);
        question_value.setString(this.item.getTitle());

        ApptitanTextView answer_title = (ApptitanTextView) rootView.findViewById(R.id.faq_answer_title);
        if(titleAnswer != null){
            answer_title.setText(titleAnswer);
            answer_title.setTextColor(m_color_main_text);
        }else{
            answer_title.setVisibility(View.GONE);
        }
        ApptitanTextView answer_value = (ApptitanTextView) rootView.findViewById(R.id.faq_answer_value);
        answer_value.setText(this.item.getDescription());

        ApptitanButtonFlat link_button = (ApptitanButtonFlat) rootView.findViewById(R.id.weblink_button);
        // The button gets its label, colour and click handler only when the entry has a non-empty
        // link; otherwise no listener is attached.
        if(app.isNotEmpty(this.item.getLink())){
            link_button.setTextColor(m_color_main_text);
            link_button.setText("LINK ÖFFNEN");
            link_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read from the entry rebuilt in onCreate, at the moment of the
                    // tap.
                    new ExternalIntents().openWeb(app.getMainActivity(), item.getLink());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show the fragment title in the header
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

}
