package com.albeto.app.vinters;

import android.os.Bundle;

/**
 * "See more" of one chat-history category, opened from Chat_Hotel_List: the same history list,
 * with every conversation of the category named by the SHOW extra (qr_request, request, complain
 * or general) and no other category.
 */
public class Chat_Hotel_List_More extends Chat_Hotel_List {
    String show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = getIntent().getExtras().getString("SHOW", "");
        // Chat_Hotel_List loads nothing for a type it does not know, so its setDefault only draws
        // the header; the category is loaded by setDefault below, with no row limit.
        type = "more";
        show_max_qrreq = show_max_request = show_max_complaint = show_max_general = Integer.MAX_VALUE;
    }

    @Override
    public void setDefault() {
        super.setDefault();
        txtMessage.setText(resources_language.getString(R.string.history));
        new HistoryJSON() {
            @Override
            protected void onPostExecute(String result) {
                for (int i = model_history_categories.size() - 1; i >= 0; i--) {
                    if (!model_history_categories.get(i).getType().equals(show)) {
                        model_history_categories.remove(i);
                    } else {
                        // every row is on this screen, so no "see more" link
                        model_history_categories.get(i).setActual_chat_size(0);
                    }
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}
