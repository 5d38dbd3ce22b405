/*
 * Feeds a Spinner from two parallel lists: the closed spinner shows the short name at the selected
 * position, and the dropdown rows show the full label at the same position. Both lists are indexed
 * by the same position, so mShortNameObjects needs at least as many entries as mObjects.
 */
package com.albeto.app.vinters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    Context mContext;
    int mTextViewResourceId;
    ArrayList<String> mObjects;
    ArrayList<String> mShortNameObjects;


    public CustomSpinnerAdapter(Context mContext, int mTextViewResourceId, ArrayList<String> mObjects, ArrayList<String> mShortNameObjects) {
        super(mContext, mTextViewResourceId, mObjects);
        this.mContext = mContext;
        this.mTextViewResourceId = mTextViewResourceId;
        this.mObjects = mObjects;
        this.mShortNameObjects = mShortNameObjects;
    }

    /**
     * A new row is inflated on every call and convertView is ignored. The method returns the
     * TextView with id text1, not the inflated root, so that TextView becomes the dropdown row.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.spinner_dropdown_list_two, parent, false);

        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setText(mObjects.get(position));

        return textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast on the next line requires the root of mTextViewResourceId's layout to be a
        // TextView.
        View row = inflater.inflate(mTextViewResourceId, parent, false);
        TextView label = (TextView) row;
        label.setText(mShortNameObjects.get(position));

        return row;
    }
}
