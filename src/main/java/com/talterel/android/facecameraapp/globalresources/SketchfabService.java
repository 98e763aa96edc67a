/*
 * Uploads a scanned head model to Sketchfab and carries it through processing and two settings
 * updates, one stage per queued intent to this service. login stores a random state in
 * pendingState and opens the authorize page. setAccessToken accepts the redirect fragment only
 * when its state matches, then saves the token in preferences. UPLOAD posts the zip and, on 201,
 * starts OBSERVE, which polls processing until SUCCEEDED and starts SETTINGSV3, which in turn
 * starts SETTINGSV2. Each outcome is written to the scan folder's Info.yml as sketchfabUrl and
 * sketchfabUploadProgress, which getCurrentAction and getSketchfabLink read back.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.app.IntentService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * As an IntentService, onHandleIntent runs on a worker thread and queued intents are handled one
 * after another, so the stages below never overlap within one process; the public helpers reach
 * the app through MainActivity.globalResources rather than this service's own Context.
 */
public class SketchfabService extends IntentService {

    /**
     * The SETTINGSV3, SETTINGSV2, UPLOAD and OBSERVE strings are the values of the ACTION extra;
     * UPLOAD_SUCCESSFUL and UPLOAD_COMPLETE are the values stored as sketchfabUploadProgress in
     * Info.yml.
     */
    private static final String SETTINGSV3 = "settingsv3";
    private static final String SETTINGSV2 = "settingsv2";
    public static final String UPLOAD = "upload";
    private static final String OBSERVE = "observe";
    public static final String UPLOAD_SUCCESSFUL = "uploaded";
    public static final String UPLOAD_COMPLETE = "completed";
    public static final String PATH = "path";
    public static final String ACTION = "action";
    private static final String MODEL_UID = "model_uid";
    /**
     * Preference key under which the bare token is kept, without the "Bearer " prefix.
     */
    private static final String BEARER = "Bearer";
    private static final String PREFS_NAME = "MyPrefsFile";
    /**
     * The token response type asks for an implicit grant, so the token comes back in the redirect
     * URL's fragment, which setAccessToken parses.
     */
    private final String AUTH_URL = "https://sketchfab.com/oauth2/authorize/?response_type=token&client_id=YOUR_CLIENT_ID";
    /**
     * Static so it outlives the instance that called login; it is set by login and consumed at
     * most once by setAccessToken.
     */
    private static String pendingState = null;
    private final String SKETCHFAB_API_URL_V3 = "https://api.sketchfab.com/v3/";
    private final String SKETCHFAB_API_URL_V2 = "https://api.sketchfab.com/v2/";
    /**
     * Holds the full Authorization header value "Bearer <token>"; null means it has not yet been
     * loaded from preferences, and logout sets "" so getAccessToken will not reload it.
     */
    private String accessToken = null;
    private Map<String, String> status;

    public SketchfabService() {
        super("SketchfabService");
    }

    /**
     * The pages are at https://sketchfab.com and the API at https://api.sketchfab.com, unless the
     * system property "sketchfab.server" names another server (scheme, host and port) for both.
     */
    public static String address(String url) {
        String server = System.getProperty("sketchfab.server");
        return server == null ? url : url.replaceFirst("https://(api\\.)?sketchfab\\.com", server);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String action;
            String path;
            String model_uid;
            // Missing extras become "" so the switch below never sees null; an empty or unknown
            // action matches no case and the intent is dropped.
            if (intent.hasExtra(ACTION)) {
                action = intent.getStringExtra(ACTION);
            } else {
                action = "";
            }

            if (intent.hasExtra(PATH)) {
                path = intent.getStringExtra(PATH);
            } else {
                path = "";
            }

            if (intent.hasExtra(MODEL_UID)) {
                model_uid = intent.getStringExtra(MODEL_UID);
            } else {
                model_uid = "";
            }

            switch (action) {
                case UPLOAD:
                    uploadFile(path);
                    break;
                case OBSERVE:
                    uploadObserver(path, model_uid);
                    break;
                case SETTINGSV3:
                    updateSettingsV3(path, model_uid);
                    break;
                case SETTINGSV2:
                    updateSettingsV2(path, model_uid);
                    break;
            }
        }
    }

    /**
     * Parses a fragment such as "access_token=abc&state=0f1e" into a map, keeping everything after
     * the first '=' as the value and skipping pairs with no '=' or an empty key.
     */
    public void setAccessToken(Uri data) {
        String fragment = data.getFragment();
        // Fragments that do not start with access_token, such as error redirects, are ignored,
        // leaving any pending login in place.
        if (fragment != null && fragment.startsWith("access_token")) {
            Map<String, String> params = new HashMap<>();
            for (String pair : fragment.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String expectedState = pendingState;
            String token = params.get("access_token");
            // Rejects the redirect when no login is pending, the token is absent or the state
            // differs; pendingState is left set on rejection, so a later matching redirect can
            // still succeed.
            if (expectedState == null || token == null || !expectedState.equals(params.get("state"))) {
                return;
            }
            // Clearing the state first means the same redirect cannot be applied a second time.
            pendingState = null;
            // The cached value carries the prefix while preferences keep the bare token;
            // getAccessToken adds the prefix again when loading.
            accessToken = "Bearer " + token;
            SharedPreferences settings = MainActivity.globalResources.activityWrapperService.getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(BEARER, token);
            editor.apply();
        }
    }

    /**
     * Opens the logout page in a browser and forgets the token locally; removing the preference is
     * what makes checkLoggedIn return false.
     */
    public void logout() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(address("https://sketchfab.com/logout")));
        MainActivity.globalResources.activityWrapperService.activity.startActivity(i);
        accessToken = "";
        SharedPreferences settings = MainActivity.globalResources.activityWrapperService.getContext().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(BEARER);
        editor.apply();
    }


    /**
     * Each call replaces any earlier pending state, so only the redirect from the newest login is
     * accepted.
     */
    public void login() {
        pendingState = newState();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(address(AUTH_URL) + "&state=" + pendingState));
        MainActivity.globalResources.activityWrapperService.activity.startActivity(i);
    }

    /**
     * Sixteen random bytes become 32 lowercase hex characters; %02x keeps every byte two
     * characters wide, so 0x0a gives "0a" and the byte -1 gives "ff".
     */
    private static String newState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Loads the token only once per instance; if the preference is absent the header becomes
     * "Bearer " with nothing after it.
     */
    private void getAccessToken() {
        if (accessToken == null) {
            SharedPreferences settings = MainActivity.globalResources.activityWrapperService.getContext().getSharedPreferences(PREFS_NAME, 0);
            accessToken = "Bearer " + settings.getString(BEARER, "");
        }
    }

    /**
     * True whenever the preference exists, even with an empty value; the token is not checked with
     * the server, so an expired one only shows up later as a 401.
     */
    public boolean checkLoggedIn() {
        SharedPreferences settings = MainActivity.globalResources.activityWrapperService.getContext().getSharedPreferences(PREFS_NAME, 0);
        String token = settings.getString(BEARER, null);
        return token != null;
    }

    /**
     * Expects the archive under the scan folder, e.g. path "/sdcard/scan1" gives
     * "/sdcard/scan1/Output_sd/head3d.zip"; a missing file is only logged, with no popup and no
     * Info.yml change.
     */
    public void uploadFile(String path) {
        String filePath = path + "/Output_sd/head3d.zip";
        final File file = new File(filePath);

        if (checkLoggedIn()) {
            if (file.exists()) {
                getAccessToken();
                // A Gson converter is needed here so the create response can be read into
                // SketchfabUploadResponse.
                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(address(SKETCHFAB_API_URL_V3))
                        .addConverterFactory(GsonConverterFactory.create());

                Retrofit retrofit = builder.build();

                SketchFabClientService client =
                        retrofit.create(SketchFabClientService.class);

                status = new HashMap<>();

                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                // The zip goes in the "modelFile" form field under its own file name, next to the
                // name and description parts.
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("modelFile", file.getName(), requestBody);

                String description = MainActivity.globalResources.activityWrapperService.getString(R.string.sketchfab_model_description);
                String name = MainActivity.globalResources.activityWrapperService.getString(R.string.sketchfab_model_name);

                RequestBody descriptionPayload = RequestBody.create(MediaType.parse("multipart/form-data"), description);
                RequestBody namePayload = RequestBody.create(MediaType.parse("multipart/form-data"), name);

                // enqueue returns at once and the callback runs later, so this intent finishes
                // before the upload does.
                Call<SketchfabUploadResponse> call = client.createModel(accessToken, namePayload, descriptionPayload, fileToUpload);

                call.enqueue(new Callback<SketchfabUploadResponse>() {
                    @Override
                    public void onResponse(Call<SketchfabUploadResponse> call, Response<SketchfabUploadResponse> response) {
                        // A 401 is let through to reach its case below; any other 2xx than 201,
                        // such as 200, falls to default and counts as a failure.
                        if (response.isSuccessful() || response.code() == 401) {
                            MyLog.log(response.message());
                            switch (response.code()) {
                                case 201:
                                    String model_uid = response.body().getUid();
                                    String sketchfabUrl = address("https://sketchfab.com/models/") + model_uid;

                                    // The model URL and progress "uploaded" are recorded, and the
                                    // share popup shown, before processing on the server has
                                    // finished.
                                    uploadSuccessful(path, sketchfabUrl);
                                    // Polling is queued as a new intent so it can block the worker
                                    // thread without holding up this callback.
                                    startBackgroundService(OBSERVE, path, model_uid);
                                    break;

                                case 401:
                                    MyLog.error("Bad Auth Token");
                                    // The login prompt is shown but the stored token is left in
                                    // place.
                                    invalidLogin();
                                    actionFailed(path, "");
                                    break;

                                default:
                                    actionFailed(path, "");
                                    break;
                            }

                        } else {
                            // Any other non-2xx answer fails the upload.
                            actionFailed(path, "");
                        }
                    }

                    @Override
                    public void onFailure(Call<SketchfabUploadResponse> call, Throwable t) {
                        actionFailed(path, "");
                    }
                });
            } else {
                MyLog.error("File Doesn't exist");
            }

        } else {
            invalidLogin();
        }
    }

    /**
     * Polls synchronously up to 40 times and stops after 10 failed polls (I/O errors or non-2xx
     * codes); a 404 ends at once. Only PROCESSING and PENDING sleep 5 s, so waiting adds up to
     * about 200 s, and if no final state arrives nothing is written and Info.yml stays at
     * "uploaded".
     */
    public void uploadObserver(String path, String model_uid) {

        int failedCount = 0;
        int keepTrying = 10;
        for (int i = 0; i < 40 && failedCount < keepTrying; i++) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(address(SKETCHFAB_API_URL_V3))
                    .addConverterFactory(GsonConverterFactory.create());

            Retrofit retrofit = builder.build();

            SketchFabClientService client =
                    retrofit.create(SketchFabClientService.class);

            // This status request carries no Authorization header.
            Call<SketchfabPublishedResponse> call = client.checkProcessing(model_uid);
            Response<SketchfabPublishedResponse> codeResponse = null;
            SketchfabPublishedResponse response = null;
            try {
                // execute blocks this worker thread until the response arrives; an IOException
                // counts as one failed poll.
                codeResponse = call.clone().execute();
                response = codeResponse.body();
            } catch (IOException e) {
                MyLog.logStackTrace(e.getStackTrace());
                failedCount++;
                continue;
            }

            // A 404 means the model is gone, so the failure is recorded with empty progress, which
            // also clears sketchfabUrl.
            if (codeResponse.code() == 404) {
                actionFailed(path, "");
                return;
            }

            if (!codeResponse.isSuccessful()) {
                //retry call
                failedCount++;
                continue;
            }

            switch (codeResponse.code()) {
                case 200:
                    // Gson turns the JSON status object into a map; its "processing" entry chooses
                    // the next step.
                    status = (Map<String, String>) response.getStatus();

                    if (status.get("processing").equals("PROCESSING")) {
                        //retry call
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            MyLog.logStackTrace(e.getStackTrace());
                        }

                    } else if (status.get("processing").equals("FAILED")) {
                        // FAILED keeps progress at "uploaded" so the stored model URL is kept.
                        actionFailed(path, UPLOAD_SUCCESSFUL);
                        return;

                    } else if (status.get("processing").equals("PENDING")) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            MyLog.logStackTrace(e.getStackTrace());
                        }
                    } else if (status.get("processing").equals("SUCCEEDED")) {
                        // The settings stage runs as its own queued intent, after which polling
                        // ends.
                        startBackgroundService(SETTINGSV3, path, model_uid);
                        return;
                    }
                    break;

                default:
                    //retry call
                    break;
            }
        }
    }

    /**
     * No converter factory is added because this call only sends RequestBody parts and reads a raw
     * ResponseBody, which Retrofit handles on its own.
     */
    public void updateSettingsV3(String path, String model_uid) {
        getAccessToken();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(address(SKETCHFAB_API_URL_V3));

        Retrofit retrofit = builder.build();

        SketchFabClientService client =
                retrofit.create(SketchFabClientService.class);

        String sketchfabUrl = address("https://sketchfab.com/models/") + model_uid;
        String environment = "{\"environment\": \"d348dfd2a8104ab0b8528f885d645eb3\"}";
        // The orientation part rotates the model around the x axis [1, 0, 0] with an angle of 345.
        String axisNRotation = "{\"axis\": [1, 0, 0],\"angle\": 345}";

        RequestBody background = RequestBody.create(MediaType.parse("multipart/form-data"), environment);
        RequestBody orientation = RequestBody.create(MediaType.parse("multipart/form-data"), axisNRotation);

        Call<ResponseBody> call = client.updateModelSettings(model_uid, accessToken, background, orientation);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 200, 201 and 204 count as success: the v2 settings stage is queued and progress
                // is recorded again as "uploaded" with the URL.
                switch (response.code()) {
                    case 200:
                        MyLog.log(response.message());
                        startBackgroundService(SETTINGSV2, path, model_uid);
                        actionSuccessful(path, UPLOAD_SUCCESSFUL, sketchfabUrl);
                        break;

                    case 201:
                        MyLog.log(response.message());
                        startBackgroundService(SETTINGSV2, path, model_uid);
                        actionSuccessful(path, UPLOAD_SUCCESSFUL, sketchfabUrl);
                        break;

                    case 204:
                        MyLog.log(response.message());
                        startBackgroundService(SETTINGSV2, path, model_uid);
                        actionSuccessful(path, UPLOAD_SUCCESSFUL, sketchfabUrl);
                        break;

                    // Progress stays "uploaded" before the login prompt so the stored URL survives
                    // the failure.
                    case 401:
                        MyLog.error("Failed During settingsV3");
                        actionFailed(path, UPLOAD_SUCCESSFUL);
                        invalidLogin();
                        break;

                    // A 404 records empty progress, which clears the stored URL.
                    case 404:
                        MyLog.error("Url doesn't exist anymore");
                        actionFailed(path, "");
                        break;

                    default:
                        actionFailed(path, UPLOAD_SUCCESSFUL);
                        break;

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.error(t.getMessage());
                actionFailed(path, UPLOAD_SUCCESSFUL);
            }
        });

    }

    /**
     * Sends {"options": {"environment": {"exposure": 0.98, "rotation": 0.7}, "shading": {"type":
     * "lit", "renderer": "classic"}, "background": {"enable": "fixed", "uid": ...}}} as JSON to
     * the v2 model endpoint.
     */
    public void updateSettingsV2(String path, String model_uid) {
        getAccessToken();
        String sketchfabUrl = address("https://sketchfab.com/models/") + model_uid;
        JsonObject obj = new JsonObject();

        JsonObject options = new JsonObject();

        JsonObject env = new JsonObject();
        env.addProperty("exposure", 0.98);
        env.addProperty("rotation", 0.7);
        options.add("environment", env);

        JsonObject shade = new JsonObject();
        shade.addProperty("type", "lit");
        shade.addProperty("renderer", "classic");
        options.add("shading", shade);

        JsonObject bg = new JsonObject();
        bg.addProperty("enable", "fixed");
        bg.addProperty("uid", "51af6a870cce449eb75b0345feebaebb");
        options.add("background", bg);
        obj.add("options", options);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString());

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(address(SKETCHFAB_API_URL_V2));

        Retrofit retrofit = builder.build();

        SketchFabClientService client =
                retrofit.create(SketchFabClientService.class);

        Call<ResponseBody> call = client.updateSettingsV2(model_uid, accessToken, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 200 or 201 with a body marks the model "completed" and shows the ready
                // toast; the same codes with a null body do nothing, and 204 or any other code
                // goes to default as a failure.
                switch (response.code()) {
                    case 200:
                        if (response.body() != null) {
                            MyLog.log(response.message());
                            MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.model_ready));
                            actionSuccessful(path, UPLOAD_COMPLETE, sketchfabUrl);
                        }
                        break;

                    case 201:
                        if (response.body() != null) {
                            MyLog.log(response.message());
                            MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.model_ready));
                            actionSuccessful(path, UPLOAD_COMPLETE, sketchfabUrl);
                        }
                        break;

                    case 401:
                        MyLog.error("Bad Authentication");
                        actionFailed(path, UPLOAD_SUCCESSFUL);
                        invalidLogin();
                        break;

                    case 404:
                        MyLog.error("Model was deleted");
                        actionFailed(path, "");
                        break;

                    default:
                        actionFailed(path, UPLOAD_SUCCESSFUL);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.error(t.getMessage());
                actionFailed(path, UPLOAD_SUCCESSFUL);
            }
        });

    }

    /**
     * One-button popup whose listener only closes the dialog; the user has to log in again by
     * other means.
     */
    public void invalidLogin() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };

        MainActivity.globalResources.popupService.createPopup(
                MainActivity.globalResources.activityWrapperService.getString(R.string.invalid_auth),
                null,
                null,
                MainActivity.globalResources.activityWrapperService.getString(R.string.ok),
                dialogClickListener);
    }

    /**
     * An empty lastAction writes empty progress and clears sketchfabUrl; any other value, e.g.
     * "uploaded", writes only {sketchfabUploadProgress: uploaded} and keeps the stored URL. In
     * both cases the failure popup follows.
     */
    private void actionFailed(final String path, String lastAction) {
        Map<String, Object> infoMap = new HashMap<>();
        switch (lastAction) {
            case "":
                infoMap.put("sketchfabUrl", "");
                infoMap.put("sketchfabUploadProgress", lastAction);
                break;

            case UPLOAD_SUCCESSFUL:
            default:
                infoMap.put("sketchfabUploadProgress", lastAction);
                break;

        }
        MyLog.log("failed called" + path);
        updateInfoYml(path, infoMap);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };

        MainActivity.globalResources.popupService.createPopup(
                MainActivity.globalResources.activityWrapperService.getString(R.string.upload_failed),
                null,
                null,
                MainActivity.globalResources.activityWrapperService.getString(R.string.ok),
                dialogClickListener);
    }

    /**
     * Appends to an existing Info.yml in the scan folder and creates it otherwise, so the first
     * recorded stage also creates the file.
     */
    private void updateInfoYml(String path, Map<String, Object> infoMap) {
        MyLog.log("Update called" + path);
        String ymlFileName = "Info.yml";
        File file = new File(path, ymlFileName);
        if (file.exists()) {
            MainActivity.globalResources.diskService.appendYmlFile(path, ymlFileName, infoMap);
        } else {
            MainActivity.globalResources.diskService.writeYmlFile(path, ymlFileName, infoMap);
        }
    }

    /**
     * Re-queues work on this same service class; because the intents share one worker queue,
     * stages run in the order they were started.
     */
    public void startBackgroundService(String action, String path, String model_uid) {
        Intent myIntent = new Intent(MainActivity.globalResources.activityWrapperService.getActivity(), SketchfabService.class);

        myIntent.putExtra(PATH, path);
        myIntent.putExtra(MODEL_UID, model_uid);
        myIntent.putExtra(ACTION, action);

        MainActivity.globalResources.activityWrapperService.getActivity().startService(myIntent);
    }

    /**
     * "uploaded" writes the URL and progress, "completed" writes progress only, and any other
     * value passes an empty map on.
     */
    private void actionSuccessful(String path, String currAction, String sketchfabUrl) {
        Map<String, Object> infoMap = new HashMap<>();

        switch (currAction) {
            case UPLOAD_SUCCESSFUL:
                infoMap.put("sketchfabUrl", sketchfabUrl);
                infoMap.put("sketchfabUploadProgress", currAction);
                break;

            case UPLOAD_COMPLETE:
                infoMap.put("sketchfabUploadProgress", currAction);
                break;

        }
        updateInfoYml(path, infoMap);
    }

    /**
     * Records the upload before showing a popup whose two buttons email the link or copy it.
     */
    private void uploadSuccessful(final String path, final String sketchfabUrl) {
        actionSuccessful(path, UPLOAD_SUCCESSFUL, sketchfabUrl);

        DialogInterface.OnClickListener clipboardClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ClipboardManager clipboard = (ClipboardManager) MainActivity.globalResources.activityWrapperService.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL serves as both the clip label and its text.
                ClipData clip = ClipData.newPlainText(sketchfabUrl, sketchfabUrl);
                clipboard.setPrimaryClip(clip);
            }
        };

        DialogInterface.OnClickListener emailClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reads the customer's name and email from Info.yml; if the file is missing the
                // button does nothing, an absent name falls back to the customer string, and an
                // absent email leaves an empty recipient.
                File file = new File(path + "/Info.yml");
                String name = "";
                String email = "";
                if (file.exists()) {

                    Map<String, Object> infoMap = MainActivity.globalResources.diskService.readYmlFile(file);

                    if (infoMap != null) {
                        for (String key : infoMap.keySet()) {
                            if (key.equals("name")) {
                                name = (String) infoMap.get(key);
                            } else if (key.equals("email")) {
                                email = (String) infoMap.get(key);
                            }
                        }
                    }

                    if (name.equals("")) {
                        name = MainActivity.globalResources.activityWrapperService.getString(R.string.customer);
                    }

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    // Binding the send intent to one mail app package means it only resolves where
                    // that app is installed.
                    emailIntent.setPackage("com.google.android.gm");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.globalResources.activityWrapperService.getString(R.string.email_title));
                    // The body reads "<dear> <name>:", a blank line, the email body, the model URL
                    // on its own line, a blank line, then the team signature.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, MainActivity.globalResources.activityWrapperService.getString(R.string.dear)
                            + " " + name + ":" + "\n\n" + MainActivity.globalResources.activityWrapperService.getString(R.string.email_body) + "\n" + sketchfabUrl + "\n\n"
                            + MainActivity.globalResources.activityWrapperService.getString(R.string.talterel_team));

                    MainActivity.globalResources.activityWrapperService.startActivity(emailIntent);
                }
            }
        };
        MainActivity.globalResources.popupService.createPopup(
                MainActivity.globalResources.activityWrapperService.getString(R.string.upload_success),
                MainActivity.globalResources.activityWrapperService.getString(R.string.email_link),
                emailClickListener,
                MainActivity.globalResources.activityWrapperService.getString(R.string.copy_link),
                clipboardClickListener);
    }

    /**
     * Returns the stored progress ("uploaded", "completed" or ""), and "" when the file, the map
     * or the key is missing.
     */
    public String getCurrentAction(String path) {
        File file = new File(path + "/Info.yml");
        String currAction = "";
        if (file.exists()) {

            Map<String, Object> infoMap = MainActivity.globalResources.diskService.readYmlFile(file);

            if (infoMap != null) {
                for (String key : infoMap.keySet()) {
                    if (key.equals("sketchfabUploadProgress")) {
                        currAction = (String) infoMap.get(key);
                    }
                }
            }
        }
        return currAction;
    }

    /**
     * Returns the stored model URL, or "" when the file, the map or the key is missing, or after a
     * failure that cleared it.
     */
    public String getSketchfabLink(String path) {
        File file = new File(path + "/Info.yml");
        String sketchfabLink = "";
        if (file.exists()) {

            Map<String, Object> infoMap = MainActivity.globalResources.diskService.readYmlFile(file);

            if (infoMap != null) {
                for (String key : infoMap.keySet()) {
                    if (key.equals("sketchfabUrl")) {
                        sketchfabLink = (String) infoMap.get(key);
                    }
                }
            }
        }
        return sketchfabLink;
    }

    /**
     * Endpoint paths are relative, so "models" resolves under v3 or v2 depending on the base URL
     * of the Retrofit instance that creates the client.
     */
    interface SketchFabClientService {
        @Multipart
        @POST("models")
        Call<SketchfabUploadResponse> createModel(
                @Header("Authorization") String authToken,
                @Part("name") RequestBody name,
                @Part("description") RequestBody description,
                @Part MultipartBody.Part file
        );

        @Multipart
        @PATCH("models/{uid}/options")
        Call<ResponseBody> updateModelSettings(
                @Path("uid") String uid,
                @Header("Authorization") String authToken,
                @Part("background") RequestBody background,
                @Part("orientation") RequestBody orientation
        );

        /**
         * The JSON content type is set explicitly because the body is a prebuilt RequestBody
         * rather than an object for a converter.
         */
        @Headers("content-type: application/json")
        @PATCH("models/{uid}")
        Call<ResponseBody> updateSettingsV2(
                @Path("uid") String uid,
                @Header("Authorization") String authToken,
                @Body RequestBody body
        );

        @GET("models/{uid}")
        Call<SketchfabPublishedResponse> checkProcessing(
                @Path("uid") String uid
        );
    }

    /**
     * Only uid is read from the create response; it names the model for polling, settings and its
     * page URL.
     */
    class SketchfabUploadResponse {
        @SerializedName("uid")
        private String uid;

        @SerializedName("uri")
        private String uri;

        public void setUid(String uuid) {
            this.uid = uuid;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }


        String getUid() {
            return uid;
        }

        String getUri() {
            return uri;
        }

    }

    /**
     * Typed as Object so Gson can fill it with a map from the JSON status object, which
     * uploadObserver casts to Map<String, String>.
     */
    class SketchfabPublishedResponse {
        @SerializedName("status")
        @Expose
        private Object status;

        Object getStatus() {
            return status;
        }

        public void setStatus(Object status) {
            this.status = status;
        }
    }

    /**
     * Takes the text after the last '/', so ".../models/abc123" gives "abc123", a string with no
     * '/' is returned whole, and null gives "".
     */
    public String getModelUid(String sketchfabUrl) {
        return (sketchfabUrl == null) ? "" : sketchfabUrl.substring(sketchfabUrl.lastIndexOf("/") + 1);
    }
}
