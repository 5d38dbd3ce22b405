package com.albeto.app.vinters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/** The drawer's logout: clears the signed-in user as the screens do, then opens HomePage_v2. */
public class SignOut extends AsyncTask<String, String, String> {
    Context context;
    String agent;

    public SignOut(Context context, String agent) {
        this.context = context;
        this.agent = agent;
    }

    @Override
    protected String doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        SharedPreferences.Editor ae = context.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
        ae.clear();
        ae.putString("agent", "");
        ae.putString("access_key", "");
        ae.putString("aKey", "");
        ae.putString("role", "");
        ae.apply();
        new Login_Page_Activity().setPreferences(context, "status", "0");

        Intent intent = new Intent(context, HomePage_v2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
