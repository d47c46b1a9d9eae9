/*
 * Describes a chat reply upload to the Reply route. The constructor nests the message text under a
 * data object next to the id and the attachmentCompression flag, and it puts an optional file
 * under the media key of a separate map. getParams, getRoute and getFiles expose these pieces to
 * the FileApiCall base class. Success and server errors are only logged, while a connection
 * failure shows a long toast that uses the stored context.
 */
package de.milerex.apps.zix0e9.modules.chat.request;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import de.galdebex.android.lunamas.api.FileApiCall;
import de.galdebex.android.lunamas.response.Responses;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyRequest extends FileApiCall {

    /**
     * Service url
     */
    private String url = "/api/v1.0/mobile/appadmin/chat/Reply.json";


    /**
     * The Object which holds the params with wich the service will be called
     */
    private JSONObject params;


    /**
     * The activity's context
     */
    private Context context;

    /**
     * File container
     */
    private HashMap<String, File> files;


    /**
     * Class constructor
     *
     * @param context
     * @param id
     * @param message
     * @param file
     * @param fileCompression
     */
    public ReplyRequest(Context context, String id, String message, File file, boolean fileCompression){

        this.context = context;

        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();

        // The map is created even when no file is given, so getFiles then returns an empty map
        // rather than null.
        this.files = new HashMap<String, File>();

        try {

            params.put("id", id);
            params.put("attachmentCompression", fileCompression);

            data.put("message", message);

            // Without a file, the media key is absent and the reply carries only the text and
            // flags.
            if (file != null) {

                this.files.put("media", file);

            }

            params.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.params = params;

    }


    @Override
    public JSONObject getParams() {

        return this.params;
    }


    @Override
    public String getRoute() {

        return this.url;
    }


    @Override
    public void onSuccess(Responses.SuccessResponse response){


    Log.w("FormSubmitRequest", "Success");

}

    @Override
    public void onServerError(Responses.ServerErrorResponse res){

        Log.e("FormSubmitRequest", "response: " + res.getMessage());

}

    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse res){

        // The toast uses the context given to the constructor, so that context must still be
        // usable when the failure is reported.
        Toast.makeText(this.context, "onError", Toast.LENGTH_LONG).show();

}


    @Override
    public HashMap<String, File> getFiles(){

        if(files != null){

            return files;

        }else{

            return null;

        }

    }


}
