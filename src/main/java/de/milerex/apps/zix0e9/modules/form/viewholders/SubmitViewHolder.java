/*
 * Holds the form's submit button. bind stores the owning FormFragment and labels the button from
 * the item. A click runs submit, which needs bind to have run first. submit stops with a toast
 * when the form is invalid; otherwise it shows the loading indicator, builds a FormSubmitRequest
 * from the fragment's items and form id, and adds it to the shared request queue, whose overridden
 * callbacks dismiss the indicator and report the outcome.
 */
package de.milerex.apps.zix0e9.modules.form.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.form.fragment.FormFragment;
import de.milerex.apps.zix0e9.modules.form.model.FormItem;
import de.milerex.apps.zix0e9.modules.form.request.FormSubmitRequest;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonRaised;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.response.Responses.ConnectionFailureResponse;
import de.galdebex.android.lunamas.response.Responses.ServerErrorResponse;
import de.galdebex.android.lunamas.response.Responses.SuccessResponse;

/**
 * Footer row of the form: its button checks the form and sends all items to the server.
 */
public class SubmitViewHolder extends RecyclerView.ViewHolder {

    private ApptitanButtonRaised submitButton;

    private FormFragment form;

    public SubmitViewHolder(LinearLayout layout) {
        super(layout);
        submitButton = (ApptitanButtonRaised) layout.findViewById(R.id.module_form_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The form must be set before the first click, since submit reads it without a check.
     */
    public void bind(FormItem item, FormFragment form) {
        this.form = form;
        submitButton.setTitleText(item.getLabel());
    }

    private void submit() {
        // Held in a final local so the anonymous request below can use the application as its
        // toast context.
        final TitanApp app = TitanApp.getInstance();

        // An invalid form returns before the indicator is shown, so there is nothing to dismiss on
        // this path.
        if (!form.isValid()) {
            Toast.makeText(form.getActivity(), R.string.form_module_required_fields_missing, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown once here and dismissed in each of the three callbacks, whichever one the request
        // ends in.
        LoadingIndicator.show(form.getActivity());

        // The answer may come after the form was left, so the toasts use the application context.
        FormSubmitRequest request = new FormSubmitRequest(form.items, form.getActivity(), form.formUuid, false) {
            @Override
            public void onSuccess(SuccessResponse response) {
                // Each callback runs the request's own handling through super first, then
                // dismisses the indicator and shows its toast.
                super.onSuccess(response);
                LoadingIndicator.dismiss();
                Toast.makeText(app, R.string.form_module_request_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerError(ServerErrorResponse response) {
                super.onServerError(response);
                LoadingIndicator.dismiss();
                Toast.makeText(app, R.string.general_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectionFailure(ConnectionFailureResponse response) {
                super.onConnectionFailure(response);
                LoadingIndicator.dismiss();
                Toast.makeText(app, R.string.network_unavailable_long, Toast.LENGTH_SHORT).show();
            }
        };
        // Nothing more happens here; the result arrives only through the overridden callbacks.
        app.getLunamas().getRequestQueue().add(request);
    }
}
