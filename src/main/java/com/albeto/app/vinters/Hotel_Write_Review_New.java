/*
 * Lets a signed-in guest write a review for a hotel booking: a title, the review text, a score for
 * each rating category and optional photos. On start, three background requests run in parallel.
 * One fetches the hotel's post_id. One fills model_ratings with the categories. One fetches
 * access_key and then chains into a request for reviewKey and rtoken. These four shared fields are
 * written from background threads, and reviewKeysReady requires all of them before a photo upload
 * or a submit may start. Picked photos are shrunk and uploaded by AddPhotoNew, whose reply
 * supplies the image fields for the submit. Submit_Review posts the review, and on success
 * ConfirmReview_Hotel links the returned review_id to the booking and closes the screen.
 */
package com.albeto.app.vinters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fxn.pix.Pix;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner AsyncTask and adapter classes read and write this activity's fields directly instead
 * of returning results, so most state below is shared between the UI thread and background work.
 */
public class Hotel_Write_Review_New extends AppCompatActivity {

    DrawerLayout drawer;
    RecyclerView rv_drawer;
    /**
     * Used only to call its preference helpers for the login status. It is built with new rather
     * than started as an activity.
     */
    Login_Page_Activity loginstatus;
    /**
     * Login status read from preferences. The value "1" means logged in and makes onResume run the
     * agent check.
     */
    String status;
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    /**
     * Add is shown while no upload has succeeded. Change and remove replace it after a successful
     * upload, and remove switches back.
     */
    RelativeLayout btnAddPhoto,btnChangePhoto,btnRemovePhoto;
    Button btnSubmit;
    EditText etTitle,etReview;
    RecyclerView rv_image,rv_rating;
    TextView txttitle,txtTitle_title,txtReview_title,txtbtnAddPhoto,txtbtnChangePhoto,txtbtnRemovePhoto;
    /**
     * hotel_id and booking_id come from the launching intent. post_id is filled by GetHotelID and
     * is part of both the upload and the submit URLs.
     */
    String hotel_id,booking_id,post_id;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * access_key comes from GetAKey, and reviewKey and rtoken come from GetReviewKey.
     * company_id_hotel is the intent extra or, when that is empty or absent, the stored company
     * ID.
     */
    String reviewKey,rtoken,access_key,company_id_hotel;
    /**
     * URIs of the currently chosen photos. The list is rebuilt on each picker result and shown
     * through a fresh Image_Adapter over this same list object.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    /**
     * Request code handed to the Pix picker and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE = 1;
    private static final int LIMIT = 5;
    int serverResponseCode = 0;
    /**
     * Request code passed to Helper.requestStoragePermission when reading storage is not yet
     * allowed.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;
    /**
     * reviewImg and thumbnailImg hold the values returned by a successful upload. They are
     * appended to the submit body only while reviewImg is non-empty. review_thumbnail holds the
     * last line of the upload reply.
     */
    String reviewImg = "",thumbnailImg = "",review_thumbnail;
    /**
     * Rating categories from GetRatingName. Each entry's rate stays null until its bar is moved,
     * and the submit handler reads the rates back from this list.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();
    /**
     * Raw timezone offset in minutes east of UTC, computed in setDefault and sent negated.
     */
    int tzSend;

    //color palate
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,
            title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color,
            outgoing_chat;
    /**
     * Read with getInt, unlike the string palette entries above, and it defaults to 0 when absent.
     */
    int transparent_color;

    /**
     * Agent value from the login preferences, or the text "null" when none is stored. It is sent
     * in the GetAKey URL and the ConfirmReview_Hotel body.
     */
    String agent;

    //language
    String language;
    /**
     * contextpage is this activity. context_language is a copy switched to the chosen language,
     * and resources_language, read from it, supplies every label here, so labels follow the app's
     * language choice rather than the device locale.
     */
    Context contextpage;
    Context context_language;
    Resources resources_language ;

    /**
     * Builds the screen and starts the startup requests. mainDataDefault must run before the
     * toolbar and labels are set up, because the toolbar colour, the status bar colour and every
     * translated label read fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextpage = Hotel_Write_Review_New.this;

        Intent intent = getIntent();
        // getExtras is expected to be non-null. HOTEL_ID and BOOKING_ID are read without a
        // default, while COMPANY_ID defaults to an empty string.
        hotel_id = intent.getExtras().getString("HOTEL_ID");
        booking_id = intent.getExtras().getString("BOOKING_ID");
        company_id_hotel = intent.getExtras().getString("COMPANY_ID","");
        // An empty or missing COMPANY_ID extra falls back to the ID stored under AppCompanyID,
        // which may itself be empty.
        if (company_id_hotel.equals("")){
            SharedPreferences company_sp = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            company_id_hotel = company_sp.getString("COMPANY_ID","");
        }
        mainDataDefault();

        setContentView(R.layout.write_review_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger indicator is hidden. The drawer is toggled from the right side by the
        // menuRight item in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        // Colouring the status bar needs API 21, so older devices keep the system default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //white = #ffffff
            if (nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        loginstatus = new Login_Page_Activity();
        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        // Read here only for logging; onResume reads it again before acting on it.
        status = loginstatus.getPreferences(Hotel_Write_Review_New.this,"status");
        Log.d("status",status);

        btnBack = (LinearLayout)findViewById(R.id.btnBack);
        imgBtnBack = (ImageView)findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView)findViewById(R.id.txtBtnBack);

        // The label comes from resources_language, so it follows the stored language choice.
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnChangePhoto = (RelativeLayout) findViewById(R.id.btnChangePhoto);
        btnRemovePhoto = (RelativeLayout) findViewById(R.id.btnRemovePhoto);
        btnAddPhoto = (RelativeLayout) findViewById(R.id.btnAddPhoto);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etReview = (EditText) findViewById(R.id.etReview);
        rv_image = (RecyclerView) findViewById(R.id.rv_image);
        rv_rating = (RecyclerView) findViewById(R.id.rv_rating);
        txttitle = (TextView) findViewById(R.id.txttitle);
        txtTitle_title = (TextView) findViewById(R.id.txtTitle_title);
        txtReview_title = (TextView) findViewById(R.id.txtReview_title);
        txtbtnAddPhoto = (TextView) findViewById(R.id.txtbtnAddPhoto);
        txtbtnChangePhoto = (TextView) findViewById(R.id.txtbtnChangePhoto);
        txtbtnRemovePhoto = (TextView) findViewById(R.id.txtbtnRemovePhoto);

        // setDefault also launches the three startup requests. It must run after every view above
        // is found, because their onPostExecute handlers use rv_rating and show dialogs.
        setDefault();

        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and later the picker opens only if storage can already be read.
                // Otherwise only the permission request is made and this tap opens nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Helper.checkPermissionForExternalStorage(Hotel_Write_Review_New.this)) {
                        Helper.requestStoragePermission(Hotel_Write_Review_New.this, READ_STORAGE_PERMISSION);
                    }
                    else{
                        // The picked paths come back to onActivityResult under REQUEST_CODE.
                        Pix.start(Hotel_Write_Review_New.this, REQUEST_CODE, 3);
                    }
                }
                else{
                    Pix.start(Hotel_Write_Review_New.this, REQUEST_CODE, 3);
                }
            }
        });

        // This button becomes visible only after a successful upload. It opens the picker without
        // the storage check that btnAddPhoto makes, and a new pick replaces the whole photo set.
        btnChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pix.start(Hotel_Write_Review_New.this, REQUEST_CODE, 3);
            }
        });


        btnRemovePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to the no-photo state. Clearing reviewImg makes Submit_Review leave out
                // both image fields. thumbnailImg keeps its old value, but it is only sent next to
                // a non-empty reviewImg.
                selectedUriList.clear();
                btnRemovePhoto.setVisibility(View.GONE);
                btnChangePhoto.setVisibility(View.GONE);
                btnAddPhoto.setVisibility(View.VISIBLE);
                rv_image.setVisibility(View.VISIBLE);
                rv_image.setAdapter(new Image_Adapter(Hotel_Write_Review_New.this, selectedUriList));
                rv_image.setLayoutManager(new LinearLayoutManager(Hotel_Write_Review_New.this, LinearLayoutManager.HORIZONTAL, false));
                reviewImg = "";
            }
        });

        // Checks run in this order: title and text first, then a non-zero rate for every category,
        // then that the startup keys have arrived.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = etTitle.getText().toString();
                String review_content = etReview.getText().toString();
                String ratingType1 = "", ratingValue1 = "";
                // Builds the rating form fragments by prepending each pair, so the last category
                // ends up first. Example: with A rated 80 and then B rated 60, the result is
                // "&ratingType[]=B&ratingType[]=A" and "&ratingValue[]=60&ratingValue[]=80", so
                // each type stays aligned with its value.
                for (int i = 0; i < model_ratings.size(); i++) {
                    Model_Rating model_rating_temp = model_ratings.get(i);
                    // Any unrated category empties both fragments and stops the loop. That covers
                    // a null rate or "0" from a bar moved back to zero, so "Please rate" appears
                    // even if other categories were rated. An empty model_ratings also leaves both
                    // fragments empty.
                    if (model_rating_temp.getRate() == null || model_rating_temp.getRate().equals("0")) {
                        ratingType1 = "";
                        ratingValue1 = "";
                        break;
                    } else if (i != 0) {
                        ratingType1 = "&ratingType[]=" + model_rating_temp.getId() + ratingType1;
                        ratingValue1 = "&ratingValue[]=" + model_rating_temp.getRate() + ratingValue1;
                    } else {
                        ratingType1 = "&ratingType[]=" + model_rating_temp.getId() + ratingType1;
                        ratingValue1 = "&ratingValue[]=" + model_rating_temp.getRate() + ratingValue1;
                    }
                }
                // The check is for exactly empty text, so input made only of spaces passes.
                if (title.equals("") || review_content.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "This review need both title and your review to proceed", Toast.LENGTH_LONG).show();
                } else {
                    if (ratingValue1.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please rate", Toast.LENGTH_LONG).show();
                    } else if (reviewKeysReady()) {
                        // Submit_Review uses post_id, access_key and reviewKey, so it is started
                        // only once the startup tasks have set them.
                        new Submit_Review(title, review_content, ratingType1, ratingValue1).execute();
                    }
                }
            }
        });
    }

    /**
     * Applies the translated labels, hides change and remove until a photo is uploaded, starts the
     * startup requests and styles the submit button. The three tasks go on the thread pool so they
     * run at the same time instead of queuing on AsyncTask's serial executor. GetReviewKey is
     * started later, from GetAKey.
     */
    private void setDefault() {
        txttitle.setText(resources_language.getString(R.string.travel_details_write_review));
        txtTitle_title.setText(resources_language.getString(R.string.title));
        txtReview_title.setText(resources_language.getString(R.string.review));
        btnSubmit.setText(resources_language.getString(R.string.submit));
        txtbtnAddPhoto.setText(resources_language.getString(R.string.add_photo));
        txtbtnChangePhoto.setText(resources_language.getString(R.string.change_photo));
        txtbtnRemovePhoto.setText(resources_language.getString(R.string.remove_photo));

        btnRemovePhoto.setVisibility(View.GONE);
        btnChangePhoto.setVisibility(View.GONE);
        new GetAKey().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetHotelID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetRatingName().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //check for timezone
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // getRawOffset is in milliseconds and leaves out daylight saving. For UTC+8: 28,800,000 /
        // 60 = 480,000, then / 1000 = 480.
        int tzOffset = tz.getRawOffset() / 60;
        tzOffset = tzOffset / 1000; // timezone offset in minutes

        // The URLs send this value negated, so UTC+8 is sent as "tz=-480" and UTC-5 as "tz=300".
        tzSend = tzOffset;

        // A rounded rectangle with 10-pixel radii on all four corners, filled with the secondary
        // palette colour, with button_color used for the text.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        gd.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(gd);
        btnSubmit.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Loads the colour palette, the agent and the language from preferences. Missing colour keys
     * give the literal text "null". It also builds resources_language, so it must run before any
     * label is set.
     */
    public void mainDataDefault(){
        SharedPreferences color_theme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = color_theme.getString("primary", "null");
        secondary_color = color_theme.getString("secondary", "null");
        tertiary_color = color_theme.getString("tertiary", "null");
        quaternary_color = color_theme.getString("quaternary", "null");
        quinary_color = color_theme.getString("quinary", "null");
        button_color = color_theme.getString("button", "null");
        title_color = color_theme.getString("title", "null");
        dashboard_color = color_theme.getString("dashboard", "null");
        nav_top_color = color_theme.getString("nav_top", "null");
        logo_color = color_theme.getString("logo", "null");
        icon_color = color_theme.getString("icon", "null");
        toolbar_color = color_theme.getString("toolbar", "null");
        transparent_color = color_theme.getInt("transparent",0);
        outgoing_chat = color_theme.getString("outgoing_chat", "null");

        SharedPreferences userAgent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent_temp = userAgent.getString("agent","null");
        this.agent = agent_temp;

        //language
        SharedPreferences language_sp = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        String language_temp = language_sp.getString("language", "en");
        language = language_temp;
        LocaleHelper.getLanguage(contextpage).equals(language);

        // Every translated label on this screen is read from the resources of this localized
        // context.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

    }

    //language
    public String addLangAPI(String api_url){
        // Appends "&lang=" and the stored language (default "en") to a URL that already has a
        // query string, and refreshes the language field as a side effect. Example: "...?a=1"
        // becomes "...?a=1&lang=en". An empty value or the text "null" leaves the URL unchanged.
        SharedPreferences language_sp = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        String language_temp = language_sp.getString("language", "en");
        language = language_temp;

        if (!language.isEmpty() && !language.equalsIgnoreCase("null")){
            api_url += "&lang="+language;
        }
        return api_url;
    }

    /**
     * Returns true only when all four values that the upload and submit URLs depend on are
     * non-null; otherwise it shows a toast and returns false. Each stays null if its request
     * failed, which blocks uploading and submitting.
     */
    private boolean reviewKeysReady() {
        if (post_id == null || access_key == null || reviewKey == null || rtoken == null) {
            Toast.makeText(getApplicationContext(), "Review details are not loaded yet, please try again later", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Handles picker results. Each chosen image is shrunk into a new file, the path that exists on
     * disk is collected, and AddPhotoNew uploads those paths. A cancelled pick or another request
     * code leaves returnValue empty, so nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // array gathers plain file paths for the upload. selectedUriList gathers the URIs shown
        // once the upload succeeds.
        ArrayList<String> array = new ArrayList<>();

        ArrayList<String> returnValue = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                    break;
            }
        }

        // The keys check comes second, so an empty result shows no toast; with keys missing, the
        // pick is dropped without uploading.
        if(returnValue.size() > 0 && reviewKeysReady()) {
            for (int d = 0; d < returnValue.size(); d++) {
                System.out.println(" bbbbbbbbbb " + returnValue.get(d));
            }

            array.clear();
            // Each new pick replaces the previous selection instead of adding to it.
            selectedUriList.clear();

            for (int i = 0;i < returnValue.size(); i++) {
                Uri newUri,oldUri;
                // Both branches shrink the picked file, but only paths without "emulated" ask for
                // write permission first. When saving fails, saveBitmapToFile returns null and the
                // original file's URI is used instead.
                if (returnValue.get(i).contains("emulated")){
                    File saved = saveBitmapToFile(new File(returnValue.get(i)),i);
                    oldUri = Uri.fromFile(new File(returnValue.get(i)));
                    newUri = saved != null ? Uri.fromFile(saved) : oldUri;
                }else {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED){
                        // The permission request is asynchronous, so the save just below runs
                        // before the user answers.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                23);
                    }
                    File saved = saveBitmapToFile(new File(returnValue.get(i)),i);
                    oldUri = Uri.fromFile(new File(returnValue.get(i)));
                    newUri = saved != null ? Uri.fromFile(saved) : oldUri;
                }
                System.out.println("newwwwwwwww " + newUri + " old " + oldUri);
                // "file://" is 7 characters, so the path keeps its leading "/".
                String temp = newUri.toString().substring(7);
                //check if the oldfile exists or the newfile exists
                //emulator = /storage/emulated/
                //real device = /storage/ or whatever you phone filepath
                if (new File(temp).exists()){
                    array.add(temp);
                }else {
                    array.add(oldUri.toString().substring(7));
                }
                // The shown list gets the new URI even when the upload falls back to the original
                // path because the new file is missing.
                selectedUriList.add(newUri);
            }
            // Runs on AsyncTask's default serial executor.
            new AddPhotoNew(array).execute();
        }
    }

    /**
     * Writes a shrunk JPEG copy of file and returns it, or returns null on any exception. The
     * first decode reads only the bounds. Then scale doubles while halving both sides would still
     * leave each at least 75 pixels. For a 4000x3000 photo the loop stops at 32, because 4000/32/2
     * = 62 is below 75, so the decode is about 125x93.
     */
    public File saveBitmapToFile(File file, int i){
        try {
            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // factor of downsizing the image
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE=75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            while(o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The bounds pass consumed the first stream, so a fresh stream is opened for the real
            // decode.
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // write the downsized copy to a new file
            File outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/saved_images");
            outputDir.mkdirs();
            // The timestamp has one-second resolution. The index i is added so that several images
            // saved within the same second still get distinct names.
            final String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
            String imageFileName = "V3_IMG_" + timeStamp + "_" + i + ".jpg";
            file = new File(outputDir,imageFileName);

            FileOutputStream outputStream = new FileOutputStream(file);

            // Quality 100 re-encodes at full JPEG quality, so the file is smaller only because of
            // the downsampling above.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encodes a bitmap as a full-quality JPEG and returns it as Base64 text. Base64.DEFAULT
     * inserts line breaks into long output.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Builds a non-cancelable dialog with the progressdialog layout on a transparent window.
     * show() comes first, inside a catch for BadTokenException, which is thrown when the
     * activity's window is no longer valid. The content view is set after showing.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * menuRight opens or closes the right-hand drawer. Any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuRight){
            if (drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Re-reads the login status each time the screen comes back. The agent check runs only for
     * status "1", and the drawer items are rebuilt for the current status.
     */
    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(Hotel_Write_Review_New.this,"status");
        if(status.equals("1")){
            checkingAgentStatus();
        }
        new DrawerItem().DrawerItem(Hotel_Write_Review_New.this,rv_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //check if agent exist
    private void checkingAgentStatus(){
        // An agent value that is empty or the text "null" counts as no longer being an agent. The
        // stored agent, keys and role are blanked, status becomes "0", and the app restarts at
        // HomePage_v2 with the task cleared, so this screen cannot be returned to.
        SharedPreferences sp3 = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String aKey = sp3.getString("agent","null");

        if (!aKey.equals("")&&!aKey.equals("null")){
            AgentCheckingClass checkingClass = new AgentCheckingClass();
            checkingClass.checkingAgentStatus(Hotel_Write_Review_New.this);
        }else {//not agent anymore
            SharedPreferences sp = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("agent","");
            edit.putString("access_key","");
            edit.putString("aKey","");
            edit.putString("role","");
            edit.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Hotel_Write_Review_New.this,"status","0");
            Intent mIntent = new Intent(Hotel_Write_Review_New.this, HomePage_v2.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
        }
    }

    //connection error message
    public void connection_alert(String error){
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Shows the raw error text in a dialog with a single OK button. The text is an exception
        // message, sometimes followed by the server reply.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Hotel_Write_Review_New.this);
        alertDialogBuilder
                .setTitle("")
                .setMessage(error)
                .setNegativeButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Looks up the hotel's post_id by posting company_id and hotel_id as a form body. Any network
     * or JSON failure sets no_connection, and the error text is shown in onPostExecute. After a
     * failure post_id stays null, which blocks uploads and submits through reviewKeysReady.
     */
    public class GetHotelID extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        String error,success;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so it blocks input until onPostExecute dismisses it.
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "",data="";
            data="&company_id="+company_id_hotel+
                    "&hotel_id="+hotel_id;
            // Content-Length is the UTF-8 byte count of the body.
            int postDataLength = data.getBytes(Charset.forName("UTF-8")).length;

            url = "https://bookings.example/hotelbookingdev/hotel/?form=HotelApps&action=hoteldetail";
            url = addLangAPI(url);
            try{
                URL obj = new URL(url);
                HttpsURLConnection con;
                con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                // getInputStream throws an IOException for an HTTP error status, so a 4xx or 5xx
                // reply ends up in the IOException branch below.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                try{
                    // Expects an object whose "result" object holds "post_id". A missing key or a
                    // non-JSON reply throws JSONException, and its message plus the raw reply
                    // becomes the alert text.
                    JSONObject myResponse = new JSONObject(response.toString());
                    JSONObject room_item = myResponse.getJSONObject("result");
                    post_id = room_item.getString("post_id");
                }catch (JSONException e) {
                    e.printStackTrace();
                    String errorMessage = e.getMessage()+response.toString();
                    no_connection = true;
                    connection_error = errorMessage;
                }
            }catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed before any alert appears, on both outcomes.
            pd.dismiss();

            if (no_connection){
                connection_alert(connection_error);
            }
        }
    }

    /**
     * Fetches reviewKey and rtoken from the review service. It puts access_key into the URL, so it
     * is started only from GetAKey.onPostExecute after access_key is set. It shows no progress
     * dialog of its own.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        String error;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String postParams = "&company_id="+company_id_hotel;
            // Only spaces are escaped in the body; other characters in the company ID go as they
            // are.
            postParams = postParams.replace(" ", "%20");
            int postDataLength = postParams.getBytes(Charset.forName("UTF-8")).length;
            URL obj = null;
            // The access token travels in the query string, while company_id goes in the body.
            String main_url = "https://ratings.example/component/review/review.php?mt=review&isapp=1&tk="+access_key+"&tz="+(-tzSend);
            main_url = addLangAPI(main_url);
            try {

                obj = new URL(main_url);
                HttpURLConnection con = null;
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(postParams);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("Post parameters : " + postParams);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = null;
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));


                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try{
                    // reviewKey is assigned before rtoken is read. A reply without rtoken
                    // therefore leaves reviewKey set and rtoken null, which reviewKeysReady still
                    // rejects.
                    JSONObject myResponse = new JSONObject(response.toString());
                    reviewKey = myResponse.getString("reviewKey");
                    rtoken = myResponse.getString("rtoken");
                }catch (JSONException e) {
                    e.printStackTrace();
                    String errorMessage = e.getMessage()+response.toString();
                    no_connection = true;
                    connection_error = errorMessage;
                }
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }



            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection){
                connection_alert(connection_error);
            }
        }
    }

    /**
     * Fetches access_key for the agent and starts GetReviewKey only on success. These two requests
     * therefore run in order, while GetHotelID and GetRatingName run beside them.
     */
    public class GetAKey extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        String error;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses the stored company ID, not company_id_hotel, so a COMPANY_ID intent extra has
            // no effect on this request.
            SharedPreferences company_sp = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String company_id = company_sp.getString("COMPANY_ID","");

            String postParams = "&company_id="+company_id;
            postParams = postParams.replace(" ", "%20");
            int postDataLength = postParams.getBytes(Charset.forName("UTF-8")).length;
            URL obj = null;
            // agent comes from mainDataDefault and is the text "null" when no agent was stored.
            String main_url = "https://bookings.example/hotelbookingdev/hotel/?form=hotelapps&action=custlist&agent="+agent;
            main_url = addLangAPI(main_url);
            try {
                obj = new URL(main_url);
                HttpsURLConnection con = null;
                con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(postParams);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + obj);
                System.out.println("Post parameters : " + postParams);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = null;
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));


                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try{
                    JSONObject myResponse = new JSONObject(response.toString());
                    // access_key is read from the "result" object. Without it access_key stays
                    // null, an alert is shown and GetReviewKey is not started.
                    JSONObject result_data = myResponse.getJSONObject("result");
                    access_key = result_data.getString("access_key");
                }catch (JSONException e) {
                    e.printStackTrace();
                    String errorMessage = e.getMessage()+response.toString();
                    no_connection = true;
                    connection_error = errorMessage;
                }
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection){
                connection_alert(connection_error);
            }else {
                // Started on the default serial executor, once access_key is available.
                new GetReviewKey().execute();
            }
        }
    }

    /**
     * Tells the booking service which review_id belongs to this booking and agent. Only an
     * IOException counts as failure here. The reply is printed but not parsed, so any reply that
     * reads through closes the screen.
     */
    public class ConfirmReview_Hotel extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        SharedPreferences prefss = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String aKey = prefss.getString("access_key","null");

        String review_id;
        String review_type = "1";
        boolean no_connection = false;
        String connection_error = "";

        public ConfirmReview_Hotel(String review_id) {
            this.review_id = review_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... keys) {
            // Every value except review_id comes from activity fields set at startup; review_id
            // comes from the Submit_Review reply.
            String postParams = "" +
                    "&company_id="+company_id_hotel+
                    "&hotel_id="+hotel_id+
                    "&booking_id="+booking_id+
                    "&agent="+agent+
                    "&review_id="+review_id;
            int postDataLength = postParams.getBytes(Charset.forName("UTF-8")).length;
            URL obj = null;
            String main_url = "https://bookings.example/hotelbookingdev/hotel/?form=bookingapps&action=updateBookingReview";
            main_url = addLangAPI(main_url);
            System.out.println(main_url);
            try {

                obj = new URL(main_url);
                HttpsURLConnection con = null;
                con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(postParams);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + obj);
                System.out.println("Post parameters : " + postParams);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = null;
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));


                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("json from addddd: " + response.toString());
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            if (no_connection){
                connection_alert(connection_error);
            }else {
                // If this request failed, the screen stays open with an alert even though
                // Submit_Review already succeeded.
                Hotel_Write_Review_New.this.finish();
            }
        }
    }

    /**
     * Posts the review to the review service and, on success, passes the returned review_id to
     * ConfirmReview_Hotel. The constructor takes the checked title, the text and the prebuilt
     * rating fragments. The image fields are read from the activity when the request runs, so an
     * upload finishing after that point is not included.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        SharedPreferences prefss = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String aKey = prefss.getString("access_key","null");

        String title,review_content,ratingType1,ratingValue1,review_id;
        String review_type = "1";
        String thumbnail_image = "",review_image = "";
        boolean no_connection = false;
        String connection_error = "";

        public Submit_Review(String title_r, String review_content, String ratingType1, String ratingValue1) {
            this.title = title_r;
            this.review_content = review_content;
            this.ratingType1 = ratingType1;
            this.ratingValue1 = ratingValue1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... keys) {
            try {
                // Only the title and the text are URL-encoded. If encoding throws, the unencoded
                // values are sent. The rating fragments already begin with "&" and are appended as
                // they are.
                title = URLEncoder.encode(title, "UTF-8");
                review_content = URLEncoder.encode(review_content, "UTF-8");

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            String postParams = "";
            // With no uploaded photo, both image fields are left out; otherwise reviewImg and then
            // thumbnailImg are appended verbatim. Example body with one rating:
            // title=Nice+stay&reviewContent=Clean+rooms&ratingType[]=3&ratingValue[]=80.
            if (reviewImg.equals("")){
                postParams += "title="+title+
                    "&reviewContent="+review_content+
                    ratingType1+
                    ratingValue1;
            }else {
                postParams += "title="+title+
                    "&reviewContent="+review_content+
                    ratingType1+
                    ratingValue1+
                    reviewImg+
                    thumbnailImg;
            }
            int postDataLength = postParams.getBytes(Charset.forName("UTF-8")).length;
            URL obj = null;
            // post_id, access_key and reviewKey come from the three startup tasks. A submit is
            // only started once they are set.
            String main_url = "https://ratings.example/component/review/review.php?rInf=mt_action_tp_ct_id_pf_tk_rk&rVal=update_post-review_6_5_"+post_id+"_t0409_"+access_key+"_"+
                    reviewKey+"&review_id=1";
            main_url = addLangAPI(main_url);
            try {

                obj = new URL(main_url);
                HttpsURLConnection con = null;
                con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(postParams);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("Post parameters : " + postParams);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = null;
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));


                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(" review_id result "+response.toString());

                try {
                    // The new review's id is read from result.review_id. Without it, the alert
                    // shows the JSON error with the raw reply and no confirmation is sent.
                    JSONObject json = new JSONObject(response.toString());
                    JSONObject json_result = json.getJSONObject("result");
                    review_id = json_result.getString("review_id");
                }catch(JSONException e) {
                    e.printStackTrace();
                    String errorMessage = e.getMessage()+response.toString();
                    no_connection = true;
                    connection_error = errorMessage;
                }
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            if (no_connection){
                connection_alert(connection_error);
            }else {
                // Confirmation starts only after a successful submit, on the default serial
                // executor.
                new ConfirmReview_Hotel(review_id).execute();
            }
        }
    }

    /**
     * Shows the chosen photos by loading each URI with Picasso, fitted inside the item's
     * ImageView. It keeps the list it is given, and both places that show photos build a new
     * adapter over selectedUriList.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder>{

        ArrayList<Uri> img_uri;
        Context c;
        public class ViewHolder extends RecyclerView.ViewHolder{
            ImageView image_review;

            public ViewHolder(View itemView) {
                super(itemView);

                image_review = (ImageView)itemView.findViewById(R.id.image_review);
            }
        }

        public Image_Adapter(Context c,ArrayList<Uri> uri) {
            this.img_uri = uri;
            this.c = c;
        }

        @Override
        public Image_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Items are inflated from the application context without a parent view.
            View v = ((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cardview_review_image, null);
            Image_Adapter.ViewHolder vh = new Image_Adapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(Image_Adapter.ViewHolder holder, int position) {
            String uri = img_uri.get(position).toString();
            // fit() waits until the ImageView has been measured, then resizes the image to its
            // bounds.
            Picasso.with(c).load(uri)
                    .fit()
                    .centerInside()
                    .into(holder.image_review);
        }

        @Override
        public int getItemCount() {
            return img_uri.size();
        }

    }

    /**
     * Uploads the given file paths as one multipart request carrying the rtoken form field and one
     * fileUpload[] part per image. The last reply line is kept in review_thumbnail. On success it
     * is JSON with reviewImg and thumbnailImg, which are stored for Submit_Review and switch the
     * buttons to change and remove.
     */
    public class AddPhotoNew extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        List<String> response;
        ArrayList<String> imageArray = new ArrayList<>();
        boolean no_connection = false;
        String connection_error = "";

        public AddPhotoNew(ArrayList<String> imageArray) {
            this.imageArray = imageArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until the end of onPostExecute.
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String charset = "UTF-8";
            // The URL needs reviewKey and post_id, which is why onActivityResult checks
            // reviewKeysReady before starting this task.
            String requestURL = "https://media.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey="+reviewKey+"&utype=review&filepath=upload/"+post_id+"/review&target="+post_id+"&jquerylibraries=0";
            System.out.println(requestURL);
            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);
                multipart.addFormField("rtoken", rtoken);

                for (int i=0; i<imageArray.size(); i++) {
                    System.out.println(" IMAGE "+imageArray.get(i));
                    // Paths come from URI strings, where a space appears as %20. Turning it back
                    // gives the file name on disk.
                    String imagetoupload = imageArray.get(i).replace("%20", " ");
                    multipart.addFilePart("fileUpload[]", new File(imagetoupload));
                }

                // Reset before the request, so a reply with no lines leaves it null instead of
                // holding a line from an earlier upload.
                review_thumbnail = null;
                response = multipart.finish();

                System.out.println("SERVER REPLIED: " + response);
                // Only the last line survives this loop. A reply that is a single JSON line
                // therefore ends up whole in review_thumbnail.
                for (String line : response) {
                    System.out.println(""+line);
                    review_thumbnail = line;
                }

            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
                connection_error = ex.getMessage();
            }

            // onPostExecute does not use the returned value.
            return serverResponseCode + "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert(connection_error);
            }else {
                System.out.println(" kkk "+review_thumbnail);
                // A null line or the server's failure text is reported as an oversized image, and
                // the selection is cleared. reviewImg keeps whatever an earlier successful upload
                // set.
                if (review_thumbnail == null || review_thumbnail.contains("Failed to upload Image(s)!")){
                    Toast.makeText(getApplicationContext(), "Image size too big", Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                }else {
                    try {
                        String myResponse = review_thumbnail;
                        JSONObject obj = new JSONObject(myResponse);

                        // Both keys are read into locals before either field is assigned. A
                        // missing key sends control to the JSON error path with neither reviewImg
                        // nor thumbnailImg changed.
                        String newReviewImg = obj.getString("reviewImg");
                        String newThumbnailImg = obj.getString("thumbnailImg");
                        reviewImg = newReviewImg;
                        thumbnailImg = newThumbnailImg;

                        //set image
                        btnRemovePhoto.setVisibility(View.VISIBLE);
                        btnChangePhoto.setVisibility(View.VISIBLE);
                        btnAddPhoto.setVisibility(View.GONE);
                        rv_image.setVisibility(View.VISIBLE);
                        rv_image.setAdapter(new Image_Adapter(Hotel_Write_Review_New.this, selectedUriList));
                        rv_image.setLayoutManager(new LinearLayoutManager(Hotel_Write_Review_New.this, LinearLayoutManager.HORIZONTAL, false));
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Failed to upload image", Toast.LENGTH_LONG).show();
                        selectedUriList.clear();
                    }
                }
            }

            // Dismissed last, after the result has been shown or reported.
            pd.dismiss();
        }
    }

    /**
     * Shows one named MaterialRatingBar per category and writes each change back into the list it
     * was given. That list is the activity's model_ratings, so the submit handler sees the new
     * rate.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder>{

        ArrayList<Model_Rating> model_ratings;
        Context c;
        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView title_rating1;
            MaterialRatingBar ratingBar1;

            public ViewHolder(View itemView) {
                super(itemView);

                title_rating1 = (TextView)itemView.findViewById(R.id.title_rating1);
                ratingBar1 = (MaterialRatingBar) itemView.findViewById(R.id.ratingBar1);
            }
        }

        public Rating_Bar_Adapter(Context c,ArrayList<Model_Rating> model_ratings) {
            this.model_ratings = model_ratings;
            this.c = c;
        }

        @Override
        public Rating_Bar_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = ((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cardview_review_rating, null);
            Rating_Bar_Adapter.ViewHolder vh = new Rating_Bar_Adapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final Rating_Bar_Adapter.ViewHolder holder, final int position) {
            final Model_Rating model_rating_adapter = model_ratings.get(position);

            holder.title_rating1.setText(model_rating_adapter.getName());
            // A listener is attached on every bind and replaces the previous one on a recycled
            // view. position is captured at bind time, so the change is stored at the index being
            // shown.
            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float itemCount, boolean b) {
                    float rate_temp = holder.ratingBar1.getRating();
                    // The star value is multiplied by 20 and rounded. For example, 4 stars becomes
                    // "80" and 3.5 becomes "70", while 0 becomes "0", which the submit check
                    // treats as unrated.
                    int roundint = Math.round(rate_temp*20);
                    UpdateRating(model_rating_adapter.getName(),model_rating_adapter.getId(),roundint+"",position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        /**
         * Replaces the entry at position with a new Model_Rating carrying the same name and id and
         * the new rate. The list size never changes, so submit still sees one entry per category.
         */
        public void UpdateRating(String ratingType,String id,String rate,int position){
            Model_Rating model_rating_temp = new Model_Rating();
            model_rating_temp.setName(ratingType);
            model_rating_temp.setId(id);
            model_rating_temp.setRate(rate);
            model_ratings.set(position,model_rating_temp);

            System.out.println(" ratinnnggg tukarr for "+model_ratings.get(position).getName()+"  "+model_ratings.get(position).getRate());
        }

    }

    /**
     * One category's id and display name from GetRatingName, plus the chosen rate as text, which
     * is null until set.
     */
    public class Model_Rating {
        String name,id,rate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }

    /**
     * Gets the rating categories as a JSON array of objects with id and name. It refills
     * model_ratings in place and attaches the rating adapter only on success.
     */
    public class GetRatingName extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Write_Review_New.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // No body is sent; the negated minute offset and the language are added as query
            // parameters.
            String myUrl = "https://ratings.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_5&tz="+(-tzSend);
            myUrl = addLangAPI(myUrl);
            System.out.print(myUrl);
            try {
                URL obj = new URL(myUrl);
                HttpURLConnection con = null;
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + obj);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = null;
                in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));


                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    JSONArray myResponse = new JSONArray(response.toString());

                    // The list is cleared and filled on the background thread before any adapter
                    // uses it, since the adapter is attached only in onPostExecute. A JSON error
                    // partway through keeps the categories parsed so far.
                    model_ratings.clear();
                    for (int i = 0; i < myResponse.length(); i++) {
                        JSONObject details = myResponse.getJSONObject(i);

                        Model_Rating model_rating_temp = new Model_Rating();
                        String id = details.getString("id");
                        String name = details.getString("name");
                        System.out.println("id "+id+" "+name);
                        model_rating_temp.setId(id);
                        model_rating_temp.setName(name);

                        model_ratings.add(model_rating_temp);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    String errorMessage = e.getMessage()+response.toString();
                    no_connection = true;
                    connection_error = errorMessage;
                }
            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();
            if (no_connection){
                connection_alert(connection_error);
            }
            else {
                // Attached only on success. After an IO failure the list is empty, so no rating
                // bars appear and a submit attempt shows "Please rate".
                rv_rating.setLayoutManager(new LinearLayoutManager(Hotel_Write_Review_New.this));
                rv_rating.setAdapter(new Rating_Bar_Adapter(Hotel_Write_Review_New.this,model_ratings));
            }
        }
    }
}
