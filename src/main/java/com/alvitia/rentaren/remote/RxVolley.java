/*
 * Turns a POST to the API into an RxJava Single. getData builds an ApiRequest for the endpoint and
 * queues it on VolleySingleton once the Single is subscribed. On success it builds the caller's
 * class from the JSON response through that class's JSONObject constructor. On failure,
 * checkSignalStrength decides whether the error is emitted at once or only after the user
 * dismisses a low-coverage dialog. The one shared instance needs initialize with a Context before
 * any error path runs, because the dialog and its strings are built from that context.
 */
package com.alvitia.rentaren.remote;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.listeners.WatchmanPoneStateListener;
import com.alvitia.rentaren.utilities.Connectivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class RxVolley {

    private static final String TAG = "RxVolley";
    /**
     * Created once, eagerly; getInstance returns this object, and initialize writes its context
     * field.
     */
    private static RxVolley instance = new RxVolley();
    private Context context;

    /**
     * Supplies the signal value that checkSignalStrength compares against 10.
     */
    private WatchmanPoneStateListener phoneStateListener = WatchmanPoneStateListener.Companion.getInstance();

    private RxVolley(){}

    public static RxVolley getInstance(){
        return instance ;
    }

    public static void initialize(Context ctx){
        instance.context = ctx;
    }

    /**
     * The request is built and queued inside Single.create, so nothing is sent until subscription,
     * and each subscription sends its own POST. clazz needs a public constructor taking one
     * JSONObject, or the Single fails with NoSuchMethodException.
     */
    public <T> Single<T> getData(String endpoing, final Class<T> clazz, JSONObject jsonObject) {
        Log.i(TAG, "Query => " + endpoing + "; " + jsonObject);
        return Single.create(emitter -> {
            ApiRequest jsonRequest = new ApiRequest(Request.Method.POST,
                    "https://api.portal.example/api/" + endpoing,
                    jsonObject,
                    response -> {
                        String res = "NULL";
                        if (response != null) {
                            res = response.toString();
                        }
                        Log.i(TAG, "Response => " + res);
                        T temp;
                        if (response != null) {
                            try {
                                // Any reflection failure is logged and emitted as the error, as a
                                // Single takes no null result.
                                temp = clazz.getConstructor(JSONObject.class).newInstance(response);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                                emitter.onError(e);
                                return;
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                                emitter.onError(e);
                                return;
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                                emitter.onError(e);
                                return;
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                                // The cause is emitted instead of the wrapper, so subscribers see
                                // the exception the target constructor itself threw.
                                emitter.onError(e.getCause());
                                return;
                            }
                        } else {
                            temp = null;
                        }
                        emitter.onSuccess(temp);
                    }
                    , error -> {

                // Both branches emit only when checkSignalStrength returns true; otherwise the
                // dialog button emits later, so each failure reaches the emitter once.
                if (error.networkResponse != null) {
                    Log.e(TAG, "error code = " + error.networkResponse.statusCode);
                    if (checkSignalStrength(emitter, error)) {
                        emitter.onError(error);
                    }
                } else {
                    if (checkSignalStrength(emitter, error)) {
                        emitter.onError(error);
                    }
                    try {
                        Log.i(TAG, "No response from server");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            VolleySingleton.getInstance().addToRequestQueue(jsonRequest);
        });
    }

    /**
     * Returns false after showing a non-cancelable dialog when the device is connected but not
     * fast, or when the signal value is below 10. For example, a value of 8 shows the dialog even
     * on a fast link. The caller must then not emit, since pressing OK dismisses the dialog and
     * emits the error; true means the caller emits.
     */
    private <T> boolean checkSignalStrength(SingleEmitter<T> emitter, VolleyError error) {
        if ((Connectivity.INSTANCE.isConnected(context) && !Connectivity.INSTANCE.isConnectedFast(context)) ||
                phoneStateListener.getSignalStrengthValue() < 10) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.connectionerror2));
            alertDialog.setMessage(context.getString(R.string.error_low_coverage));
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok), (alertDialog1, which) -> {
                alertDialog1.dismiss();
                emitter.onError(error);
            });
            alertDialog.show();
            return false;
        } else {
            return true;
        }

    }

}
