/*
 * Checks in the background whether the stored agent is still known to the profile endpoint. If the
 * server's reply carries an "error" key, the stored login is wiped and the app relaunches at
 * HomePage_v2 in a fresh task. HomePage_v2.onResume starts it only while the stored status is "1".
 */
package com.albeto.app.vinters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Asks the server whether the signed-in agent still exists. An agent the server no longer knows
 * is signed out the way the screens sign out, and the app restarts at HomePage_v2.
 */
public class AgentCheckingClass {

    public void checkingAgentStatus(Activity activity) {
        new CheckAgent(activity).execute();
    }

    static class CheckAgent extends AsyncTask<String, String, String> {
        /**
         * A weak reference lets the activity be destroyed while the request runs; onPostExecute
         * then finds null and does nothing.
         */
        WeakReference<Activity> activityReference;
        String agent, company_id, api_url;

        CheckAgent(Activity activity) {
            activityReference = new WeakReference<>(activity);
            // Preferences and the URL are read here, on the calling thread, so doInBackground
            // touches no activity.
            agent = activity.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "");
            company_id = activity.getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");
            api_url = activity.getResources().getString(R.string.app_url_api_hotelaccess) + "?form=profile";
        }

        @Override
        protected String doInBackground(String... strings) {
            String body = "&agent=" + agent + "&company_id=" + company_id;
            try {
                // Spaces are the only characters escaped in the body. An IOException becomes a
                // null result, which keeps the session.
                return Connector.post(api_url, body.replace(" ", "%20"));
            } catch (IOException e) {
                Log.e("AgentCheckingClass", "cannot check agent " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Activity activity = activityReference.get();
            // No answer (offline) keeps the session; only the server's refusal signs out.
            if (activity == null || result == null) {
                return;
            }
            try {
                // A reply that parses but has no "error" key means the agent is still valid.
                if (!new JSONObject(result).has("error")) {
                    return;
                }
            } catch (JSONException e) {
                return;
            }
            SharedPreferences.Editor ae = activity.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            ae.putString("agent", "");
            ae.putString("access_key", "");
            ae.putString("aKey", "");
            ae.putString("role", "");
            ae.apply();
            // Setting status to "0" makes later onResume calls skip this check and build the
            // signed-out drawer.
            new Login_Page_Activity().setPreferences(activity, "status", "0");

            Intent intent = new Intent(activity, HomePage_v2.class);
            // Clearing the task removes every screen the signed-out user had open, so Back cannot
            // return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
