/*
 * Shows the details of one contact and offers actions on them. newInstance stores the contact as a
 * JSON string in the argument bundle, onCreate parses it back into a ContactItem, and onCreateView
 * binds the layout's views and then fills them. fillViews builds the name, company and address
 * text and shows or hides each block depending on the data present. It also stores the phone,
 * mobile, email and website strings in fields, which the click handlers, showPhoneDialog and
 * addToContacts read later. Dialing, mail, web and saving a contact all go through
 * ExternalIntents.
 */
package de.milerex.apps.titan.modules.contact.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.contact.ContactItem;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ExternalIntents;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailFragment extends Fragment implements View.OnClickListener {

  private ApptitanTextView telephoneView, mobileView, faxView, mailView, websiteView, fullNameView, companyView, addressView, descriptionView;
  private LinearLayout telephoneContainer, mobileContainer, faxContainer, mailContainer, websiteContainer, iconBar, dataContainer, callContainer, mailActionContainer, webActionContainer,
          iconSeparator, dataSeparator;
  private ApptitanButtonFlat addToContactsButton;

  /**
   * Set by fillViews and read later by listeners and addToContacts; fullName, companyInfo and
   * address start as "" there, so they are non-null once fillViews has run.
   */
  private String fullName, companyInfo, address, telephone, mobile, email, website;

  private MainActivity activity;
  private ContactItem contact;

  private String title;

  private ExternalIntents contactActions;

  private TitanApp titanApp;
  private TitanImageView photoView;

  /**
   * Static Factory Method to create a new instance of the fragment
   */
  public static ContactDetailFragment newInstance(String _title, ContactItem _contact) {
    ContactDetailFragment fragment = new ContactDetailFragment();

    Bundle args = new Bundle();
    args.putString("fragTitle", _title);
    // The contact travels as its JSON text because a Bundle holds only simple values; onCreate
    // parses this same key back into a ContactItem.
    args.putString("contactListItem", _contact.getJson().toString());
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {

      String itemString = getArguments().getString("contactListItem");

      try {
        // A parse failure is only logged, and contact keeps whatever value it had; title is read
        // in either case.
        contact = new ContactItem(new JSONObject(itemString), -1);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      title = getArguments().getString("fragTitle");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ScrollView rootView = (ScrollView) inflater.inflate(R.layout.fragment_module_contact_detail, container, false);

    titanApp = TitanApp.getInstance();
    activity = (MainActivity) getActivity();

    contactActions = new ExternalIntents();

    // Order matters: fillViews writes into the view fields that bindViews assigns.
    bindViews(rootView);

    fillViews();

    return rootView;
  }

  private void bindViews(ScrollView rootView) {

    photoView = (TitanImageView) rootView.findViewById(R.id.contact_detail_person_image_view);
    fullNameView = (ApptitanTextView) rootView.findViewById(R.id.contact_fullname);
    companyView = (ApptitanTextView) rootView.findViewById(R.id.contact_company_info);
    addressView = (ApptitanTextView) rootView.findViewById(R.id.contact_address);
    descriptionView = (ApptitanTextView) rootView.findViewById(R.id.contact_description);

    telephoneContainer = (LinearLayout) rootView.findViewById(R.id.contact_detail_telefone_container);
    telephoneView = (ApptitanTextView) rootView.findViewById(R.id.contact_detail_telephone);
    mobileContainer = (LinearLayout) rootView.findViewById(R.id.contact_detail_mobile_container);
    mobileView = (ApptitanTextView) rootView.findViewById(R.id.contact_detail_mobile);
    faxContainer = (LinearLayout) rootView.findViewById(R.id.contact_detail_telefax_container);
    faxView = (ApptitanTextView) rootView.findViewById(R.id.contact_detail_telefax);
    mailContainer = (LinearLayout) rootView.findViewById(R.id.contact_detail_mail_container);
    mailView = (ApptitanTextView) rootView.findViewById(R.id.contact_detail_mail);
    websiteContainer = (LinearLayout) rootView.findViewById(R.id.contact_detail_website_container);
    websiteView = (ApptitanTextView) rootView.findViewById(R.id.contact_detail_website);

    iconBar = (LinearLayout) rootView.findViewById(R.id.iconbar);
    dataContainer = (LinearLayout) rootView.findViewById(R.id.data_container);

    callContainer = (LinearLayout) rootView.findViewById(R.id.action_call_container);
    mailActionContainer = (LinearLayout) rootView.findViewById(R.id.action_mail_container);
    webActionContainer = (LinearLayout) rootView.findViewById(R.id.action_web_container);

    iconSeparator = (LinearLayout) rootView.findViewById(R.id.seperator_icon_container);
    dataSeparator = (LinearLayout) rootView.findViewById(R.id.seperator_data_container);

    addToContactsButton = (ApptitanButtonFlat) rootView.findViewById(R.id.contacts_add_to_contacts_button);
  }

  private void fillViews() {

    // Tappable fields such as telephone, mobile, mail and website get this colour so they stand
    // out from plain text like the fax number.
    final int fontHighlight = titanApp.getThemeApplier().getFontHighlightRaw();

    // Contact photo, or the default avatar if there is none
    String thumbUrl = contact.getFileSource();

    // With a source URL, the photo is loaded as a scaled thumbnail; without one, the bundled
    // default avatar is shown. Both are cropped to a circle.
    if (titanApp.isNotEmpty(thumbUrl)) {
      photoView.setVisibility(View.VISIBLE);
      String url = ImageUrlHelper.resolveImageUrl(thumbUrl, ImageScale.THUMBNAIL);
      photoView.setImageUrl(url).setCircle().load();
    } else {
      photoView.setLocalResId(R.drawable.avatar_default).setCircle().load();
    }

    // Each part present is appended with a trailing space, except the last name. Example: title
    // "Dr", first "A", last "B" gives "Dr A B"; with no last name it gives "Dr A " and keeps the
    // trailing space.
    fullName = "";
    if (contact.getTitle() != null) {
      fullName += contact.getTitle() + " ";
    }
    if (contact.getFirstName() != null) {
      fullName += contact.getFirstName() + " ";
    }
    if (contact.getLastName() != null) {
      fullName += contact.getLastName();
    }
    if (!titanApp.isNotEmpty(fullName)) {
      fullNameView.setVisibility(View.GONE);
    } else {
      fullNameView.setString(fullName);
    }

    // Company and department are joined by CRLF. Example: company "X" with no department gives
    // "X\r\n", shown as "X" after trim(). The field keeps the untrimmed text for addToContacts.
    companyInfo = "";
    if (contact.getCompany() != null)
      companyInfo += contact.getCompany() + "\r\n";

    if (contact.getDepartment() != null)
      companyInfo += contact.getDepartment();

    if (!titanApp.isNotEmpty(companyInfo)) {
      companyView.setVisibility(View.GONE);
    } else {
      companyView.setText(companyInfo.trim());
    }

    address = "";
    if (contact.getStreet() != null)
      address += contact.getStreet() + "\r\n";

    // Zip and city share one line when both exist; otherwise whichever one exists gets its own
    // line. Example: zip "12345" with no city adds "12345\r\n". Country, if present, ends the text
    // without a line break.
    if (contact.getZipCode() != null && contact.getCity() != null)
      address += contact.getZipCode() + " " + contact.getCity() + "\r\n";

    else if (contact.getZipCode() != null)
      address += contact.getZipCode() + "\r\n";

    else if (contact.getCity() != null)
      address += contact.getCity() + "\r\n";


    if (contact.getCountry() != null)
      address += contact.getCountry();

    if (!titanApp.isNotEmpty(address)) {
      addressView.setVisibility(View.GONE);
    } else {
      addressView.setText(address);
    }

    // Only a null description hides the view; an empty string leaves it visible with no text.
    if (contact.getDescription() != null) {
      String description = contact.getDescription();
      descriptionView.setText(description.trim());
    } else {
      descriptionView.setVisibility(View.GONE);
    }


    telephone = contact.getTelephone();
    mobile = contact.getMobile();
    // Fax stays local: it gets no click listener, no highlight and no icon-bar action, and
    // addToContacts does not include it.
    String telefax = contact.getFax();
    email = contact.getMail();
    website = contact.getUrl();

    // Each present value gets its text, the highlight colour and this fragment as click listener,
    // and its row is made visible. Taps are then routed by view id in onClick(View).
    if (telephone != null) {

      telephoneView.setText(telephone);
      telephoneView.setOnClickListener(this);
      telephoneView.setTextColor(fontHighlight);
      telephoneContainer.setVisibility(View.VISIBLE);
    }

    if (mobile != null) {
      mobileView.setText(mobile);
      mobileView.setOnClickListener(this);
      mobileView.setTextColor(fontHighlight);
      mobileContainer.setVisibility(View.VISIBLE);
    }

    if (telefax != null) {
      faxView.setText(telefax);

      faxContainer.setVisibility(View.VISIBLE);
    }

    if (email != null) {
      mailView.setText(email);
      mailView.setOnClickListener(this);
      mailView.setTextColor(fontHighlight);

      mailContainer.setVisibility(View.VISIBLE);
    }

    if (website != null) {
      websiteView.setText(website);
      websiteView.setOnClickListener(this);
      websiteView.setTextColor(fontHighlight);

      websiteContainer.setVisibility(View.VISIBLE);
    }

    // Both separators take the same highlight colour used for the tappable text.
    final int seperatorColor = titanApp.getThemeApplier().getFontHighlightRaw();
    iconSeparator.setBackgroundColor(seperatorColor);
    dataSeparator.setBackgroundColor(seperatorColor);

    // The icon bar is shown only if at least one of telephone, mobile, email or website exists;
    // fax does not count. Inside it, each action hides on its own when its data is missing.
    if (telephone == null && mobile == null && email == null && website == null) {
      iconBar.setVisibility(View.GONE);
    } else {
      if (telephone == null && mobile == null) {
        callContainer.setVisibility(View.GONE);
      } else {
        callContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // With both numbers present, the user picks one in a dialog; otherwise the single
            // number is dialed. The else branch can only see a non-null mobile, because this
            // listener is set only when at least one number exists.
            if (telephone != null && mobile != null) {
              showPhoneDialog();
            } else if (telephone != null) {
              contactActions.dial(activity, telephone);
            } else {
              contactActions.dial(activity, mobile);
            }
          }
        });
      }
      if (email != null) {
        mailActionContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The address is read from contact again rather than from the email field, but it is
            // the same value getMail() returned in fillViews.
            contactActions.sendEmail(activity, "", contact.getMail(), null, null);
          }
        });

      } else {
        mailActionContainer.setVisibility(View.GONE);
      }

      if (website != null) {
        webActionContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            contactActions.openWeb(activity, contact.getUrl());
          }
        });

      } else {
        webActionContainer.setVisibility(View.GONE);
      }
    }

    // Wired whatever data exists; addToContacts puts in only the fields that are present.
    addToContactsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        addToContacts();
      }
    });

  }

  /**
   * Sets the action-bar title on every resume, so it is restored when the user returns from
   * another fragment.
   */
  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);


  }

  /**
   * Lists the telephone entry first and the mobile entry second, each prefixed with its localized
   * label. The click handler maps index 0 to telephone and 1 to mobile, which matches the list
   * when both numbers exist, as they do for the call from the call container.
   */
  public void showPhoneDialog() {

    List<String> entries = new ArrayList<String>();

    if (telephone != null) {
      entries.add(getString(R.string.contact_telephone_title) + " " + telephone);
    }

    if (mobile != null) {
      entries.add(getString(R.string.contact_mobile_title) + " " + mobile);
    }

    final CharSequence[] items = entries.toArray(new CharSequence[entries.size()]);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {


        // which is the position of the tapped entry in items: 0 for the telephone entry, 1 for the
        // mobile entry.
        if (which == 0) {
          contactActions.dial(activity, telephone);
        } else if (which == 1) {
          contactActions.dial(activity, mobile);
        }
      }
    }).setNegativeButton(R.string.contact_phone_dialig_abort, new DialogInterface.OnClickListener() {
      // The negative button only closes the dialog; nothing is dialed.
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    // Create the AlertDialog object and show it
    builder.create().show();
  }

  @Override
  public void onClick(View view) {

    // Dispatches on the ids of the four views that fillViews gives this listener. The fax view
    // never gets this listener, so it has no case here.
    switch (view.getId()) {
      case R.id.contact_detail_telephone:
        contactActions.dial(activity, contact.getTelephone());
        break;
      case R.id.contact_detail_mobile:
        contactActions.dial(activity, contact.getMobile());
        break;
      case R.id.contact_detail_mail:
        contactActions.sendEmail(activity, "", contact.getMail(), null, null);
        break;
      case R.id.contact_detail_website:
        contactActions.openWeb(activity, contact.getUrl());
        break;
    }
  }

  /**
   * Gathers the present fields into a key-to-value map for ExternalIntents.saveContact. The
   * equals("") checks rely on fillViews having set fullName, companyInfo and address to "" first.
   * companyInfo goes in untrimmed, so it can keep a trailing CRLF.
   */
  public void addToContacts() {
    Map<String, String> contactInfo = new HashMap<String, String>();

    if (!fullName.equals(""))
      contactInfo.put("name", fullName);

    if (!companyInfo.equals(""))
      contactInfo.put("company", companyInfo);

    if (!address.equals(""))
      contactInfo.put("postal", address);

    if (telephone != null)
      contactInfo.put("phone", telephone);

    if (mobile != null)
      contactInfo.put("secondary_phone", mobile);

    if (email != null)
      contactInfo.put("email", email);

    // The website has its own map key; it is stored under "notes".
    if (website != null)
      contactInfo.put("notes", website);

    contactActions.saveContact(activity, contactInfo);
  }

}
