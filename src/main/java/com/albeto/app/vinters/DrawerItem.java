/*
 * Fills a navigation drawer's RecyclerView and its language label. The caller creates the object
 * and then calls the DrawerItem method, which stores the context, list view, login status and
 * drawer and then runs runItem. runItem builds resources for the stored language, picks the
 * signed-in or signed-out item arrays from them, and styles the language label so that tapping it
 * opens Language_Selection.
 */
package com.albeto.app.vinters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerItem {

    Context context;
    RecyclerView rv_drawer;
    String status;
    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    String language;
    Context context_language;
    Resources resources_language;

    /**
     * This is a void method that shares the class name, so it must be called explicitly after
     * construction; runItem depends on every field it assigns.
     */
    public void DrawerItem(Context context, RecyclerView rv_drawer, String status, DrawerLayout drawer) {
        this.context = context;
        this.rv_drawer = rv_drawer;
        this.status = status;
        this.drawer = drawer;

        runItem();
    }

    public void runItem() {
        SharedPreferences language_sharedprefs = context.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_sharedprefs.getString("language", "en");
        String language_name = language_sharedprefs.getString("language_name", "");

        if (!LocaleHelper.getLanguage(context).equalsIgnoreCase(language)) {

        }
        // resources_language must be set here, before sign_in_item or not_sign_in_item read their
        // string arrays from it.
        context_language = LocaleHelper.setLocale(context, language);
        resources_language = context_language.getResources();

        // Only the exact status "1" selects the signed-in items; any other value, including "",
        // selects the signed-out ones.
        if (status.equals("1")) {
            sign_in_item();
        } else {
            not_sign_in_item();
        }

        // The drawer layout must contain views with ids txtLanguage and layouttxtLanguage.
        TextView txtLanguage = (TextView)drawer.findViewById(R.id.txtLanguage);
        LinearLayout layouttxtLanguage = (LinearLayout)drawer.findViewById(R.id.layouttxtLanguage);

        // When "language_name" has never been stored, the label is set to an empty string.
        txtLanguage.setText(language_name);
        txtLanguage.setTextColor(context.getResources().getColor(R.color.black));
        // The label gets a white rounded rectangle with a corner radius of 15 px and a 2 px black
        // border.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(15);
        gradientDrawable.setColor(context.getResources().getColor(R.color.white));
        gradientDrawable.setStroke(2, context.getResources().getColor(R.color.black));
        layouttxtLanguage.setBackgroundDrawable(gradientDrawable);

        txtLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Language_Selection.class);
                context.startActivity(i);
            }
        });
    }

    public void not_sign_in_item() {

        // Clearing first keeps repeated runs on the same object from piling up duplicate items.
        drawer_item_models.clear();
        List<String> NotSignInItem = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItem));
        List<String> NotSignInItemID = Arrays.asList(resources_language.getStringArray(R.array.NotSignInItemID));

        // Names and ids are paired by index, so NotSignInItemID needs at least as many entries as
        // NotSignInItem.
        for (int j = 0; j < NotSignInItem.size(); j++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            drawer_item_model.setName(NotSignInItem.get(j));
            drawer_item_model.setId(NotSignInItemID.get(j));
            drawer_item_models.add(drawer_item_model);
        }
        rv_drawer.setAdapter(new Nav_NotSignIn_Adapter(context, drawer_item_models, drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(context));
    }

    public void sign_in_item() {

        // Clearing first keeps repeated runs from stacking both item sets in one list.
        drawer_item_models.clear();
        List<String> SignNotInItem = Arrays.asList(resources_language.getStringArray(R.array.SignInItem));
        List<String> SignNotInItemID = Arrays.asList(resources_language.getStringArray(R.array.SignInItemID));

        // SignInItemID is paired with SignInItem by index, so it needs at least as many entries.
        for (int j = 0; j < SignNotInItem.size(); j++) {
            Drawer_Item_Model drawer_item_model = new Drawer_Item_Model();
            drawer_item_model.setName(SignNotInItem.get(j));
            drawer_item_model.setId(SignNotInItemID.get(j));
            drawer_item_models.add(drawer_item_model);
        }
        rv_drawer.setAdapter(new Nav_SignIn_Adapter(context, drawer_item_models, drawer));
        rv_drawer.setLayoutManager(new LinearLayoutManager(context));
    }
}
