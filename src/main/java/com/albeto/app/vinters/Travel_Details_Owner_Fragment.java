/*
 * Shows a travel place's gallery as a two-column grid with one square cover per folder, and
 * tapping a folder opens that folder's images in a slider screen. The JSON handed to newInstance
 * is read back in onCreate, and onCreateView loads localized resources before calling
 * setTravelsDetails, which uses them. setTravelsDetails parses the folders into gallery_models on
 * the main thread and then attaches the adapter and grid manager. The adapter and the fragment
 * share the same gallery_models list and the ctitle value.
 */
package com.albeto.app.vinters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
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

/**
 * Shows a travel place's gallery folders as a two-column grid of square covers. Tapping a folder
 * opens its images in SliderImage_Hotel_Activity.
 */
public class Travel_Details_Owner_Fragment extends Fragment {

    /**
     * The raw place JSON from the arguments; it is parsed only by setTravelsDetails.
     */
    String traveldetails_introjson;
    Context context_language;
    Resources resources_language;

    String language;
    String ctitle;

    RecyclerView rv_facilities;
    TextView txtMessage;

    /**
     * Cleared at the start of each parse and passed to the adapter by reference, so the adapter
     * sees whatever the last parse left in it.
     */
    ArrayList<Gallery_Model> gallery_models = new ArrayList<Gallery_Model>();

    /**
     * Storing the JSON in the arguments Bundle lets the framework recreate the fragment with the
     * same data; onCreate reads it back under the same key.
     */
    public static Travel_Details_Owner_Fragment newInstance(String hoteldetails_introjson) {
        Travel_Details_Owner_Fragment f = new Travel_Details_Owner_Fragment();
        Bundle b = new Bundle();
        b.putString("JSONTRAVELDETAILS", hoteldetails_introjson);
        f.setArguments(b);
        return f;
    }

    public Travel_Details_Owner_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, traveldetails_introjson stays null, the JSONObject
        // constructor throws, and the grid is shown empty.
        if (getArguments() != null) {
            traveldetails_introjson = getArguments().getString("JSONTRAVELDETAILS");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotel_details_facilities_frag, container, false);
        rv_facilities = (RecyclerView) view.findViewById(R.id.rv_facilities);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);


        //languages
        language = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE)
                .getString("language", "en");

        if (LocaleHelper.getLanguage(getActivity()).equals(language)) ;
        // resources_language must be set before setTravelsDetails runs, because its empty-gallery
        // branch reads from it.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        // The message is visible by default and is hidden only when at least one folder is found.
        txtMessage.setText(resources_language.getString(R.string.no_image_available));

        //place details
        setTravelsDetails();

        return view;
    }

    public void setTravelsDetails() {
        //parsing details

        try {
            System.out.println("dfsfsDFDDDD " + traveldetails_introjson);
            JSONObject jsonArray = new JSONObject(traveldetails_introjson);
            gallery_models.clear();
            // If "ctitle" or "gallery" is missing, the exception skips the whole loop, so the grid
            // stays empty and the no-image message stays visible.
            ctitle = jsonArray.getString("ctitle");
            //gallery
            JSONArray galleryArray = jsonArray.getJSONArray("gallery");
            if (galleryArray.length() == 0) {
                txtMessage.setText(resources_language.getString(R.string.no_image_available));
            } else {
                txtMessage.setVisibility(View.GONE);
            }
            // Each folder becomes one grid cell, in the same order as the JSON array.
            for (int k = 0; k < galleryArray.length(); k++) {
                JSONObject galleryObject = galleryArray.getJSONObject(k);
                Gallery_Model gallery_model = new Gallery_Model();
                String folder_title = galleryObject.getString("folder_title");
                String folder_name = galleryObject.getString("folder_name");
                String folder_img = galleryObject.getString("folder_img");

                ArrayList<String> image = new ArrayList<String>();

                // The folder's "img" URLs are copied into a new list, which becomes both the cover
                // source and the slider's image list.
                JSONArray imgArray = galleryObject.getJSONArray("img");
                for (int l = 0; l < imgArray.length(); l++) {
                    image.add(imgArray.getString(l));
                }

                gallery_model.setFolder_img(folder_img);
                gallery_model.setFolder_name(folder_name);
                gallery_model.setFolder_title(folder_title);
                gallery_model.setImg(image);

                gallery_models.add(gallery_model);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        rv_facilities.setAdapter(new GalleryFolderAdapter(getActivity(), gallery_models));
        // The two columns match the cell size in GalleryFolderViewHolder, where each cover takes
        // about half the stored screen width.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_facilities.setLayoutManager(mLayoutManager);

    }

    /**
     * One gallery folder; img is never null for models built in setTravelsDetails, because an
     * empty list is created for each folder.
     */
    public class Gallery_Model {
        String folder_title;
        String folder_name;
        String folder_img;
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

    public class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.GalleryFolderViewHolder> {

        Context context;
        ArrayList<Gallery_Model> gallery_models;

        public GalleryFolderAdapter(Context context, ArrayList<Gallery_Model> gallery_models) {
            this.context = context;
            this.gallery_models = gallery_models;
        }

        @Override
        public GalleryFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View itemView = layoutInflater.inflate(R.layout.cardview_hotel_details_fc, parent, false);
            return new GalleryFolderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GalleryFolderViewHolder holder, int position) {
            // The model is captured as final so the click listener opens the images of this cell's
            // folder.
            final Gallery_Model gallery_model = gallery_models.get(position);

            // The first URL in "img" is the folder's cover. A folder with no images shows the
            // placeholder.
            if (gallery_model.getImg().isEmpty()) {
                // Cancelling any pending load stops a recycled cell from later showing another
                // folder's cover on top of the placeholder.
                Picasso.with(getActivity()).cancelRequest(holder.img_item);
                holder.img_item.setImageResource(R.drawable.img_placeholder);
            } else {
            Picasso.with(getActivity()).load(gallery_model.getImg().get(0)).fit().
                    centerInside().placeholder(R.drawable.progress_animation).
                    error(R.drawable.img_placeholder).into(holder.img_item);
            }

            holder.txtName.setText(gallery_model.getFolder_title());

            // The listener is replaced on every bind, so a recycled holder always opens the folder
            // it currently shows.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), SliderImage_Hotel_Activity.class);
                    intent.putStringArrayListExtra("image_url", gallery_model.getImg());
                    intent.putStringArrayListExtra("thumbnail_url", gallery_model.getImg());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", gallery_model.getFolder_title());
                    // ctitle comes from the fragment, so it is null if parsing failed before it
                    // was read.
                    bundle.putString("place_name", ctitle);
                    // The slider always opens at the folder's first image.
                    bundle.putInt("position", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return gallery_models.size();
        }


        public class GalleryFolderViewHolder extends RecyclerView.ViewHolder implements View
                .OnClickListener {

            ImageView img_item;
            TextView txtName;
            ItemClickListener itemClickListener;

            public GalleryFolderViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);

                SharedPreferences preferences = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
                // If no width was stored, 700 is used.
                int width = preferences.getInt("Width", 700);

                ViewGroup.LayoutParams params = img_item.getLayoutParams();
                // The division is integer before scaling: 700 gives 350 × 0.92 = 322 px, and 1081
                // gives 540 × 0.92 = 496.8, which truncates to 496 px.
                params.width =(int)( (width / 2) * 0.92);
                // The cell is square, matching the fit().centerInside() cover loading.
                params.height = params.width;
                img_item.setAdjustViewBounds(true);
                img_item.setLayoutParams(params);

                itemView.setOnClickListener(this);
            }


            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // The position argument is passed but not used by the listener set in
                // onBindViewHolder, which relies on the captured model.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }


    /**
     * Upper-cases the first character after each run of space characters and leaves all other
     * characters unchanged, so "hello  wORLD" becomes "Hello  WORLD"; Character.isSpaceChar does
     * not count tabs or newlines, so a word after those is not capitalized.
     */
    public static String toTitleCase(String givenString) {
        StringBuffer sb = new StringBuffer();

        boolean firstCharacter = true;

        for (int i = 0; i < givenString.toCharArray().length; i++) {
            char ch = givenString.charAt(i);
            if (Character.isSpaceChar(ch))
                firstCharacter = true;
            else if (firstCharacter == true) {
                ch = Character.toTitleCase(ch);
                firstCharacter = false;
            }
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Tries to show a non-cancelable dialog with a transparent background and the custom
     * progressdialog layout; the caller owns the returned dialog and must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show() runs before setContentView, and if the window token is gone the
            // BadTokenException is swallowed, so the dialog is still returned but not shown.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }
}
