/*
 * Shows the photo folders of one hotel as a two-column grid of tiles, built from a hotel-details
 * JSON string passed in through the fragment arguments. onCreate reads that string, and
 * onCreateView sets up localized resources and finds the views before setTravelsDetails parses the
 * string into Gallery_Model objects. The fragment and its adapter share one gallery_models list.
 * Tapping a tile opens SliderImage_Hotel_Activity with that folder's image URLs and the hotel
 * name. Two static helpers, for title-casing text and for building a transparent progress dialog,
 * stand apart from this flow.
 */
package com.albeto.app.vinters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotel_Details_Gallery_Fragment extends Fragment {
    String hoteldetails_introjson,language;
    TextView txtMessage;
    RecyclerView rv_facilities;
    String hotel_name;
    Context context_language;
    Resources resources_language;
    ArrayList<Gallery_Model> gallery_models=new ArrayList<>();
    public Hotel_Details_Gallery_Fragment() {
    }

    /**
     * The argument key written here must match the one onCreate reads back, or
     * hoteldetails_introjson stays null.
     */
    public static Hotel_Details_Gallery_Fragment newInstance(String json) {
        Hotel_Details_Gallery_Fragment fragment = new Hotel_Details_Gallery_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON_HOTELDETAILS",json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hoteldetails_introjson=getArguments().getString("JSON_HOTELDETAILS");

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The language comes from the "LanguageChoices" preferences and falls back to "en". The
        // context from setLocale supplies resources_language, so strings in this fragment follow
        // that choice rather than the activity's own resources.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sharedPreferences.getString("language", "en");
        String strLang = LocaleHelper.getLanguage(getActivity());
        boolean isEqual = strLang.equals(language);
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        View rootView = inflater.inflate(R.layout.hotel_details_facilities_frag, container, false);
        rv_facilities = (RecyclerView)rootView. findViewById(R.id.rv_facilities);
        txtMessage = (TextView)rootView. findViewById(R.id.txtMessage);
        // The text is set before parsing, so the message is already in the chosen language even if
        // setTravelsDetails throws before reaching its own branch.
        txtMessage.setText(resources_language.getString(R.string.no_image_available));
        // This must run after both findViewById calls, because parsing writes to txtMessage and
        // rv_facilities.
        setTravelsDetails();
        return rootView;
    }
    public void setTravelsDetails() {
        try {

            // The expected shape is result.name plus a result.gallery_img array whose entries each
            // hold folder_name, folder_title, folder_img and an img string array. Any missing key
            // throws JSONException, which jumps to the catch, so no adapter is attached and the
            // grid stays empty.
            JSONObject jsonObject_main = new JSONObject(hoteldetails_introjson);
            JSONObject jsonObject_result = jsonObject_main.getJSONObject("result");
            hotel_name = jsonObject_result.getString("name");
            JSONArray jr_gallery_img = jsonObject_result.getJSONArray("gallery_img");

            // Clearing first keeps a second call, such as after the view is recreated, from
            // duplicating folders in the shared list.
            gallery_models.clear();
            if (jr_gallery_img.length() > 0) {
                txtMessage.setVisibility(View.GONE);
            }
            else
            {
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(resources_language.getString(R.string.no_image_available));
            }
            // Each array entry becomes one model. A malformed entry anywhere aborts the whole
            // loop, so no adapter is attached, not even for the folders parsed before it.
            for (int i = 0; i < jr_gallery_img.length(); i++) {
                JSONObject jo_gallery_img = jr_gallery_img.getJSONObject(i);
                Gallery_Model gallery_model = new Gallery_Model();
                String folder_name = jo_gallery_img.getString("folder_name");
                String folder_title = jo_gallery_img.getString("folder_title");
                String folder_img = jo_gallery_img.getString("folder_img");
                ArrayList<String> images = new ArrayList<>();
                JSONArray ja_gallery_img = jo_gallery_img.getJSONArray("img");
                for(int j=0;j<ja_gallery_img.length();j++)
                {
                    String img = ja_gallery_img.getString(j);
                    images.add(img);
                }
                gallery_model.setFolder_img(folder_img);
                gallery_model.setFolder_name(folder_name);
                gallery_model.setFolder_title(folder_title);
                gallery_model.setImg(images);
                gallery_models.add(gallery_model);
            }
            // The adapter keeps this same list object rather than a copy of its contents.
            RoomFacilitiesAdapter payrollListAdapter = new RoomFacilitiesAdapter(getActivity(), gallery_models);
            rv_facilities.setAdapter(payrollListAdapter);
            // Two columns match the view holder, which sizes each tile to just under half the
            // stored screen width.
            GridLayoutManager gll = new GridLayoutManager(getActivity(), 2);
            rv_facilities.setLayoutManager(gll);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }
    /**
     * Capitalises the first character after each run of space characters and leaves all other
     * characters as they are. foundSpace starts true, so the first character is included: "grand
     * hotel" becomes "Grand  Hotel", and "hELLO" becomes "HELLO". An empty string returns "". A
     * null argument throws on toCharArray.
     */
    public static String toTitleCase(String givenString) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = givenString.toCharArray();
        boolean foundSpace = true;
        for (char c : charArray) {
            if (Character.isSpaceChar(c)) {
                foundSpace = true;
            } else if (foundSpace) {
                // first character after a space is title-cased
                c = Character.toTitleCase(c);
                foundSpace = false;
            }
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * The dialog is shown before its content view is set. If show fails with BadTokenException,
     * the error is swallowed and the dialog is still configured and returned unshown. The
     * transparent window background leaves only the progressdialog layout visible.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }
    /**
     * This is an inner class, so it reaches the enclosing fragment's getActivity, hotel_name and
     * startActivity.
     */
    public class RoomFacilitiesAdapter extends RecyclerView.Adapter<RoomFacilitiesAdapter.RoomFacilitiesViewHolder> {

        Context c;
        ArrayList<Gallery_Model> gallery_models;

        public RoomFacilitiesAdapter(Context c, ArrayList<Gallery_Model> tp_pickup_rides_models) {
            this.c = c;
            this.gallery_models = tp_pickup_rides_models;

        }

        @Override
        public RoomFacilitiesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rowView = LayoutInflater.from(c).inflate(R.layout.cardview_hotel_details_fc, viewGroup, false);
            return new RoomFacilitiesViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(RoomFacilitiesViewHolder holder, final int position) {
            final Gallery_Model gallery_model = gallery_models.get(position);

            // The first entry in img is the tile image. An empty list loads no image and the
            // placeholder is shown.
            Picasso.with(getActivity()).load(gallery_model.getImg().isEmpty() ? null : gallery_model.getImg().get(0))
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(holder.img_item);

            holder.txtName.setText(gallery_model.getFolder_title());
            // The listener is replaced on every bind, so a recycled holder opens the folder now at
            // its position. The pos argument is ignored in favour of the captured model.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    Intent fullscreenintent = new Intent(getActivity(), SliderImage_Hotel_Activity.class);
                    // The same URL list is passed as both the full-size and the thumbnail extras.
                    fullscreenintent.putStringArrayListExtra("image_url",gallery_model.getImg());
                    fullscreenintent.putStringArrayListExtra("thumbnail_url",gallery_model.getImg());
                    Bundle b=new Bundle();

                    b.putString("title",gallery_model.getFolder_title());
                    b.putString("place_name",hotel_name);
                    // Position 0 makes the slider open at the folder's first image.
                    b.putInt("position",0);
                    fullscreenintent.putExtras(b);
                    startActivity(fullscreenintent);
                }
            });



        }

        @Override
        public int getItemCount() {
            return gallery_models.size();
        }

        public class RoomFacilitiesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView img_item;
            TextView txtName;
            ItemClickListener itemClickListener;

            public RoomFacilitiesViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = itemView.findViewById(R.id.txtName);
                // The width is read from the "ScreenResolution" preferences, and 700 is used when
                // no width has been stored there.
                SharedPreferences sharedPreferences = c.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                int sharedScreenWidth = sharedPreferences.getInt("Width", 700);
                ViewGroup.LayoutParams lp = img_item.getLayoutParams();
                // The screen width is halved with integer division and then scaled by 0.92 to
                // leave a margin. For the default 700: 700 / 2 = 350, then 350 * 0.92 = 322 px,
                // used for both width and height so the tile is square. A width of 701 also gives
                // 350 before scaling.
                Double width = (sharedScreenWidth / 2)*0.92;
                Integer intwidth = width.intValue();
                lp.width = intwidth;
                lp.height = intwidth;
                img_item.setAdjustViewBounds(true);
                img_item.setLayoutParams(lp);


                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                // This relies on onBindViewHolder having set itemClickListener, since no listener
                // is assigned in the constructor.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }


    }
    /**
     * This is a non-static inner class, so instances are created through a fragment instance.
     * setTravelsDetails calls setImg for every model it builds, which gives onBindViewHolder a
     * list to check for emptiness.
     */
    public class Gallery_Model{

        String folder_title,folder_name,folder_img;
        ArrayList<String> img;

        public String getFolder_title() {
            return folder_title;
        }

        public void setFolder_title(String folder_title) {
            this.folder_title = folder_title;
        }

        public String getFolder_name() {
            return folder_name;
        }

        public void setFolder_name(String folder_name) {
            this.folder_name = folder_name;
        }

        public String getFolder_img() {
            return folder_img;
        }

        public void setFolder_img(String folder_img) {
            this.folder_img = folder_img;
        }

        public ArrayList<String> getImg() {
            return img;
        }

        public void setImg(ArrayList<String> img) {
            this.img = img;
        }
    }
}
