/*
 * Runs one chat conversation: it loads the history, polls for new messages, and sends text, up to
 * three photos, complimentary-item requests and a rating to an HTTPS API. onCreate reads the
 * intent extras and theme, then setDefault starts the first loads. Each network step is an
 * AsyncTask, and most of them start the next step from onPostExecute. While convo_id is empty,
 * sends go through the NewMessage* or sendComplimentaryList tasks, which store the returned id and
 * set type to "reply"; after that the reply tasks are used. model_chats holds the shown messages,
 * and a 2000 ms Handler loop started in onResume appends new ones through ViewAdditionalDetails.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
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
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested adapters and AsyncTasks are inner (non-static) classes, so they read and write this
 * activity's fields directly. Some of them do so from doInBackground on a worker thread, for
 * example when setting convo_id or appending to model_chats.
 */
public class Chat_Room extends AppCompatActivity {

    /**
     * Request code for the Pix picker. onActivityResult reads Pix.IMAGE_RESULTS only under this
     * code, and the permission-granted paths reuse it when they open the picker.
     */
    public final static int REQUEST_CODE = 1;
    public static ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * mainDataDefault fills these from SharedPreferences, using the string "null" as the default,
     * so any colour later passed to Color.parseColor must already be stored as a real colour such
     * as "#ffffff". type is compared with "general", "complain", "request" and "booking", and
     * becomes "reply" once a first message creates the conversation. status_chat "1" lets the
     * attach, request and send buttons act. convo_id is empty until a conversation exists.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat, agent, company_id, hotel_id, booking_id, type, convo_id, statuslogin, status_chat;
    /**
     * unread comes from the UNREAD extra. A value above 0 makes setDefault send one read receipt
     * through SubmitUnread.
     */
    int unread, transparent_color;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_chat, rv_rating, rv_img_preview, rv_comp;
    LinearLayout btnBack, review_layout;
    RelativeLayout btnAttach, btnSend, btnrequest, main_fragment;
    EditText etMessage;
    ImageView imgBtnBack, img_request;
    TextView txtBtnBack, txtMessageFeedback;
    /**
     * Created anew on each checkingAgentStatus call that finds an agent. Its Runnable posts itself
     * again every 2000 ms.
     */
    Handler handlerCheckAgent;
    /**
     * Stays 0 in this class. The image upload tasks return it as their result string.
     */
    int serverResponseCode = 0;
    /**
     * contextpage is this activity and must be set before mainDataDefault, which passes it to
     * LocaleHelper. context_language is the locale-adjusted context whose Resources supply the
     * translated strings.
     */
    Context contextpage, context_language;
    /**
     * Used to read and write the "status" login flag. In this class "1" is treated as logged in.
     */
    Login_Page_Activity loginstatus;
    /**
     * ViewAdditionalDetails takes model_chats.size() as the index of the next message. Before the
     * history is in place, a poll would therefore append result[0]. Keeping this false until
     * ViewFirstDetails finishes prevents that.
     */
    boolean start_checkChat = false;
    /**
     * Messages in display order. ViewFirstDetails appends the whole history and
     * ViewAdditionalDetails appends one entry per successful poll. Its size is the index the next
     * poll expects from the server.
     */
    ArrayList<Model_Chat> model_chats = new ArrayList<>();
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();
    /**
     * getComplimentaryList fills this with at most two groups, free and charged. The request
     * dialog shows it, and the send tasks read the per-item selected counts from it.
     */
    ArrayList<Model_Complimentary_Type> model_complimentary_types = new ArrayList<>();
    /**
     * After onActivityResult, image_to_upload holds the paths of the picked photos, which may be
     * the downsized copies, and selectedUriList holds the matching file Uris. The upload tasks
     * receive this same image_to_upload object and clear it when the server accepts the message.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    ArrayList<String> image_to_upload = new ArrayList<>();
    /**
     * Resources of context_language, so getString returns text in the language saved under
     * "LanguageChoices" rather than the device default.
     */
    Resources resources_language;
    String language;
    Dialog comp_dialog;
    /**
     * Request code for the storage permission that the attach button asks for;
     * onRequestPermissionsResult handles it.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;
    /**
     * Largest number of photos the Pix picker lets the user choose at once.
     */
    private static final int LIMIT = 3;

    /**
     * Callers must put an extras Bundle holding a "TYPE" string in the Intent. getExtras() and
     * type are used without null checks, and setDefault calls type.equals. The other extras fall
     * back to "", 0 or "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        hotel_id = intent.getExtras().getString("HOTEL_ID", "");
        booking_id = intent.getExtras().getString("BOOKING_ID", "");
        type = intent.getExtras().getString("TYPE");
        convo_id = intent.getExtras().getString("CONVO_ID", "");
        unread = intent.getExtras().getInt("UNREAD", 0);
        status_chat = intent.getExtras().getString("STATUS_CHAT", "0");

        // A CONVO_ID of "0" means there is no conversation yet. Turning it into "" makes the first
        // send create a conversation and stops setDefault from loading a history.
        if (convo_id.equals("0"))
            convo_id = "";

        System.out.println(" fkjdfdklfdkf " + type);

        setContentView(R.layout.chatroom);
        // Set before mainDataDefault, which hands it to LocaleHelper. setContentView runs first so
        // that the findViewById calls below find their views.
        contextpage = Chat_Room.this;

        // Loads the theme before the toolbar and the status bar read nav_top_color.
        mainDataDefault();

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        // Setup Drawer Toggle of the Toolbar
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Hides the toggle's drawer icon. The drawer is opened and closed from the menuRight item
        // in onOptionsItemSelected instead.
        drawerToggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // An exact "#ffffff" top bar gets a black status bar. Any other value, including
            // "#FFFFFF", is parsed and used as the status bar colour.
            if (nav_top_color.equals("#ffffff"))
                window.setStatusBarColor(getResources().getColor(R.color.black));
            else
                window.setStatusBarColor(Color.parseColor(nav_top_color));
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // Read again in onResume, which decides from it whether to start the agent check and the
        // polling.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);

        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        main_fragment = (RelativeLayout) findViewById(R.id.main_fragment);
        rv_chat = (RecyclerView) findViewById(R.id.rv_chat);
        rv_img_preview = (RecyclerView) findViewById(R.id.rv_img_preview);
        rv_rating = (RecyclerView) findViewById(R.id.rv_rating);

        btnAttach = (RelativeLayout) findViewById(R.id.btnAttach);
        btnrequest = (RelativeLayout) findViewById(R.id.btnrequest);
        btnSend = (RelativeLayout) findViewById(R.id.btnSend);
        img_request = (ImageView) findViewById(R.id.img_request);
        etMessage = (EditText) findViewById(R.id.etMessage);
        review_layout = (LinearLayout) findViewById(R.id.review_layout);
        txtMessageFeedback = (TextView) findViewById(R.id.txtMessageFeedback);

        // Runs after the views above are bound, because it sets the feedback text, the request
        // button, the review row and the input filter, and starts the first network loads.
        setDefault();

        // Ignores taps unless status_chat is "1". From API 23 on, a missing storage permission is
        // requested first, and onRequestPermissionsResult opens the picker once it is granted. The
        // chosen paths come back in onActivityResult under REQUEST_CODE.
        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status_chat.equals("1")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Helper.checkPermissionForExternalStorage(Chat_Room.this)) {
                            Helper.requestStoragePermission(Chat_Room.this, READ_STORAGE_PERMISSION);
                        } else {
                            Pix.start(Chat_Room.this, REQUEST_CODE, LIMIT);
                        }
                    } else {
                        Pix.start(Chat_Room.this, REQUEST_CODE, LIMIT);
                    }
                }
            }
        });

        btnrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the request dialog only while the chat is open. Its item list comes from
                // the getComplimentaryList call in setDefault.
                if (status_chat.equals("1")) {
                    comp_dialog_popup();
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = etMessage.getText().toString();
                // With no photos pending, text is required: "" and a single space are rejected,
                // while any other text, even two spaces, is sent. With photos pending, the text
                // may be empty.
                if (status_chat.equals("1")) {
                    if (image_to_upload.size() == 0) {
                        if (message.equals(" ") || message.equals("")) {
                            Toast toast = Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_write_something), Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            // An empty convo_id picks the task that creates a conversation.
                            // Otherwise the text is posted as a reply to convo_id.
                            if (convo_id.equals(""))
                                new NewMessageGeneral(etMessage.getText().toString()).execute();
                            else
                                new SubmitReply(etMessage.getText().toString()).execute();

                            // The field is cleared when the task is queued, not when the server
                            // answers.
                            etMessage.setText("");
                            rv_img_preview.setVisibility(View.GONE);
                        }
                    } else {
                        // image_to_upload itself is handed to the task, which clears it on
                        // success. Until then the list keeps the paths, even though the preview is
                        // hidden.
                        if (convo_id.equals(""))
                            new NewMessageWithImage(image_to_upload, etMessage.getText().toString()).execute();
                        else
                            new SubmitReplyWithImage(image_to_upload, etMessage.getText().toString()).execute();

                        etMessage.setText("");
                        rv_img_preview.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Re-reads the theme and language, builds the five rating choices and sets the controls for
     * the chat state. It then queues up to three loads: the complimentary list for type "request",
     * the history when convo_id is set, and a read receipt when unread is above 0. The views must
     * already be bound.
     */
    public void setDefault() {

        mainDataDefault();

        txtMessageFeedback.setText(resources_language.getString(R.string.how_was_the_help_you_received));

        // Cleared first so that a second call does not duplicate the five choices.
        model_ratings.clear();

        // Scores run 20, 40, 60, 80, 100, in the same order as the faces ChatReviewAdapter draws
        // for positions 0 to 4. ChatAdapter later divides a posted score by 20 to get stars.
        Model_Rating model_rating = new Model_Rating();
        model_rating.setRating(20);
        model_rating.setTitle(resources_language.getString(R.string.terrible));
        model_ratings.add(model_rating);

        Model_Rating model_rating2 = new Model_Rating();
        model_rating2.setRating(40);
        model_rating2.setTitle(resources_language.getString(R.string.bad));
        model_ratings.add(model_rating2);

        Model_Rating model_rating3 = new Model_Rating();
        model_rating3.setRating(60);
        model_rating3.setTitle(resources_language.getString(R.string.okay));
        model_ratings.add(model_rating3);

        Model_Rating model_rating4 = new Model_Rating();
        model_rating4.setRating(80);
        model_rating4.setTitle(resources_language.getString(R.string.good));
        model_ratings.add(model_rating4);

        Model_Rating model_rating5 = new Model_Rating();
        model_rating5.setRating(100);
        model_rating5.setTitle(resources_language.getString(R.string.great));
        model_ratings.add(model_rating5);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight radii give x and y for each of the four corners, here 10 px on every corner.
        gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gradientDrawable.setColor(Color.parseColor(primary_color));
        btnrequest.setBackgroundDrawable(gradientDrawable);

        review_layout.setVisibility(View.GONE);

        // setFilters replaces the whole filter array, so the emoji filter becomes the only filter
        // on the field.
        etMessage.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});

        // A closed chat disables typing and hides the request button. The type check below runs
        // after this and sets the button's visibility again, so for type "request" the button
        // reappears, though its click handler still ignores taps unless status_chat is "1".
        if (status_chat.equals("0")) {
            etMessage.setEnabled(false);
            btnrequest.setVisibility(View.GONE);
        }

        if (type.equals("request")) {
            btnrequest.setVisibility(View.VISIBLE);
            // getComplimentaryList hides the button again if the server returns no items.
            new getComplimentaryList().execute();
        } else
            btnrequest.setVisibility(View.GONE);

        // Without a conversation there is no history to fetch.
        if (!convo_id.isEmpty())
            new ViewFirstDetails().execute();

        if (unread > 0)
            new SubmitUnread().execute();

    }

    /**
     * Copies the theme colours, company_id, agent and language into fields, then builds
     * context_language for that language. agent falls back to the string "null", which
     * checkingAgentStatus treats like a missing login. transparent_color is read as an int, unlike
     * the string colours.
     */
    public void mainDataDefault() {
        SharedPreferences preferences_system_color = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = preferences_system_color.getString("primary", "null");
        secondary_color = preferences_system_color.getString("secondary", "null");
        tertiary_color = preferences_system_color.getString("tertiary", "null");
        quaternary_color = preferences_system_color.getString("quaternary", "null");
        quinary_color = preferences_system_color.getString("quinary", "null");
        button_color = preferences_system_color.getString("button", "null");
        title_color = preferences_system_color.getString("title", "null");
        dashboard_color = preferences_system_color.getString("dashboard", "null");
        nav_top_color = preferences_system_color.getString("nav_top", "null");
        logo_color = preferences_system_color.getString("logo", "null");
        icon_color = preferences_system_color.getString("icon", "null");
        toolbar_color = preferences_system_color.getString("toolbar", "null");
        transparent_color = preferences_system_color.getInt("transparent", 0);
        outgoing_chat = preferences_system_color.getString("outgoing_chat", "null");

        SharedPreferences preferencesCompanyID2 = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = preferencesCompanyID2.getString("COMPANY_ID", "");
        SharedPreferences prefs = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = prefs.getString("agent", "null");

        SharedPreferences preferenceslanguage = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferenceslanguage.getString("language", "en");

        // apply the chosen language
        LocaleHelper.getLanguage(contextpage);
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Appends "&lang=" and the saved language to a URL that already carries a query string; for
     * example, "...&action=review" becomes "...&action=review&lang=en". An empty value, or "null"
     * in any letter case, adds nothing. The method also overwrites the language field and is
     * called from the tasks' worker threads.
     */
    public String addLangAPI(String url) {
        SharedPreferences preferenceslanguage = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferenceslanguage.getString("language", "en");
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            url += "&lang=" + language;
        }
        return url;
    }

    /**
     * returnValue stays empty for other request codes and for a cancelled pick, so nothing below
     * runs in those cases. A new pick replaces the previous one: both lists are cleared, and each
     * path is downsized through saveBitmapToFile, falling back to the original file when that
     * returns null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ArrayList<String> returnValue = new ArrayList<>();
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK)
                    returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                break;
        }
        if (returnValue.size() > 0) {

            for (int i = 0; i < returnValue.size(); i++)
                System.out.println(" bbbbbbbbbb " + returnValue.get(i));

            image_to_upload.clear();
            selectedUriList.clear();

            for (int i = 0; i < returnValue.size(); i++) {
                Uri photoURI2 = null, oldphotoURI2 = null;
                // Paths containing "emulated" skip the write-permission check. Both branches then
                // save the file the same way.
                if (returnValue.get(i).contains("emulated")) {
                    File savedFile = saveBitmapToFile(new File(returnValue.get(i)), i);
                    oldphotoURI2 = Uri.fromFile(new File(returnValue.get(i)));
                    photoURI2 = savedFile != null ? Uri.fromFile(savedFile) : oldphotoURI2;
                } else {
                    // requestPermissions returns at once without waiting for the user's answer, so
                    // the save below runs with whatever permission is held now. A failed save
                    // falls back to the original path.
                    if (ContextCompat.checkSelfPermission(contextpage, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Chat_Room.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                    }
                    File savedFile = saveBitmapToFile(new File(returnValue.get(i)), i);
                    oldphotoURI2 = Uri.fromFile(new File(returnValue.get(i)));
                    photoURI2 = savedFile != null ? Uri.fromFile(savedFile) : oldphotoURI2;
                }

                System.out.println("newwwwwwwww " + photoURI2 + " old " + oldphotoURI2);

                // "file://" is 7 characters, so the path keeps its leading "/".
                String newFilePath = photoURI2.toString().substring(7);

                // If the downsized copy is not on disk, the original file is queued for upload
                // instead.
                if (new File(newFilePath).exists())
                    image_to_upload.add(newFilePath);
                else {
                    String oldFilePath = oldphotoURI2.toString().substring(7);
                    image_to_upload.add(oldFilePath);
                }

                selectedUriList.add(photoURI2);
            }

            // The preview adapter gets the same image_to_upload object and draws each path as a
            // local image.
            rv_img_preview.setVisibility(View.VISIBLE);
            rv_img_preview.setAdapter(new Image_Preview_Adapter(contextpage, image_to_upload));
            rv_img_preview.setLayoutManager(new LinearLayoutManager(contextpage, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Writes a downsized JPEG copy of file into a folder on external storage and returns it. It
     * returns null on any exception, including a file the decoder cannot read, and callers then
     * use the original file. position is added to the file name so that photos saved within the
     * same second get distinct names.
     */
    public File saveBitmapToFile(File file, int position) {

        String folder_domain = "";

        // company_id values "1" to "8", except "4", select a fixed folder name. Any other value,
        // including "", uses the default name.
        if (company_id.equals("1")) {
            folder_domain = "Alpha Stay";
        } else if (company_id.equals("2")) {
            folder_domain = "Bayview";
        } else if (company_id.equals("3")) {
            folder_domain = "C7";
        } else if (company_id.equals("5")) {
            folder_domain = "Larkspur Residence";
        } else if (company_id.equals("6")) {
            folder_domain = "Maple Court Inn";
        } else if (company_id.equals("7")) {
            folder_domain = "Harbor Crest Lodge";
        } else if (company_id.equals("8")) {
            folder_domain = "Willow Park Suites";
        } else {
            folder_domain = "Sample App";
        }


        try {
            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            // factor of downsizing the image

            FileInputStream inputStream = new FileInputStream(file);
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
            // no bitmap, so the stream is opened again for the real decode.
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles scale while both sides stay at least 75 after one more halving. For a 4000 x
            // 3000 photo, 3000/16/2 is 93, so scale reaches 32. Then 3000/32/2 is 46, so the loop
            // stops at 32 and the decode gives about 125 x 93.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // write the downsized copy into the app folder on external storage
            String replace = folder_domain.replace(" ", "_");
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // replace has no spaces left, so replace2 is "/" plus that name. If mkdirs cannot
            // create the folder, opening the output stream below throws and the method returns
            // null.
            String replace2 = ("/" + replace).replace(" ", "_");
            File directory = new File(path + replace2);
            directory.mkdirs();
            // File names follow the pattern folder_ddMMyyyy_HHmmss_position.jpg.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
            String format = simpleDateFormat.format(new Date());
            String tempname = replace + "_" + format + "_" + position + ".jpg";
            File outfile = new File(directory, tempname);

            FileOutputStream outputStream = new FileOutputStream(outfile);
            // Quality 100 keeps the JPEG encoder at its highest setting. The size saving comes
            // from the sampled decode above.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            return outfile;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encodes bm as a JPEG at quality 100 and returns it as Base64 text. The DEFAULT flag wraps
     * the output into lines, so longer results contain newline characters.
     */
    public String getStringImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();

        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Builds and shows the request dialog over model_complimentary_types. The local etMessage
     * shadows the chat input field, so the note sent with a request comes from the dialog's own
     * text box, not the chat input. Done sends whatever counts the items' selected values hold.
     */
    private void comp_dialog_popup() {
        View view2 = getLayoutInflater().inflate(R.layout.popup_comp_list, null);

        RelativeLayout title_layout;
        TextView txtBigTitle;
        Button exitBtn, doneBtn;
        LinearLayout main_layout;
        EditText etMessage;

        title_layout = (RelativeLayout) view2.findViewById(R.id.title_layout);
        // rv_comp is a field and is reassigned each time the dialog opens.
        rv_comp = (RecyclerView) view2.findViewById(R.id.rv_comp);
        txtBigTitle = (TextView) view2.findViewById(R.id.txtBigTitle);
        exitBtn = (Button) view2.findViewById(R.id.exitBtn);
        doneBtn = (Button) view2.findViewById(R.id.doneBtn);
        main_layout = (LinearLayout) view2.findViewById(R.id.main_layout);
        etMessage = (EditText) view2.findViewById(R.id.etMessage);

        txtBigTitle.setText(resources_language.getString(R.string.request));
        etMessage.setHint(resources_language.getString(R.string.additional_request));

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Only the two top corners are rounded (30 px); the four values for the bottom corners are
        // 0.
        gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        gradientDrawable.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable);

        main_layout.setBackgroundColor(getResources().getColor(R.color.white));

        // The adapter works on the activity's own list, so counts changed in the dialog stay on
        // the models after it is dismissed, and either done path reads them later.
        rv_comp.setAdapter(new Complimentary_Type_Adapter(contextpage, model_complimentary_types));
        rv_comp.setLayoutManager(new LinearLayoutManager(contextpage));
        rv_comp.setNestedScrollingEnabled(false);

        SharedPreferences preferencesScreen = getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        int width = preferencesScreen.getInt("Width", 700);
        int height = preferencesScreen.getInt("Height", 1500);
        int total = height / 1000;

        comp_dialog = new Dialog(contextpage);
        comp_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        comp_dialog.setContentView(view2);
        comp_dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(comp_dialog.getWindow().getAttributes());
        // The dialog spans the full screen width and is anchored to the bottom. Its window
        // background is transparent behind the rounded title bar.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        comp_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        comp_dialog.getWindow().setAttributes(lp);
        comp_dialog.getWindow().setGravity(Gravity.BOTTOM);
        comp_dialog.show();

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comp_dialog.dismiss();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etMessage.getText().toString();

                // Without a conversation, the request starts one using type and the hotel and
                // booking ids. Otherwise it is posted as a reply to convo_id.
                if (convo_id.equals("")) {
                    new sendComplimentaryList(message).execute();
                    comp_dialog.dismiss();
                } else {
                    new SubmitReplyWithComplimentary(message).execute();
                    comp_dialog.dismiss();
                }
            }
        });
    }

    /**
     * An empty grantResults, which Android delivers when the request is interrupted, counts as a
     * denial. Both handled codes open the picker when the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case READ_STORAGE_PERMISSION:
                // if permission is granted perform read your task
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT);
                    toast.show();
                    Pix.start(this, REQUEST_CODE, LIMIT);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case 9921:
                // if permission is granted perform read your task
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Pix.start(this, REQUEST_CODE, LIMIT);
                } else {
                    Toast.makeText(this, "Approve permissions to select images", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Returns a non-cancelable dialog that shows R.layout.progressdialog on a transparent window.
     * show() runs before setContentView because ProgressDialog sets up its own content when it is
     * first shown, which would replace a layout set earlier. A BadTokenException, thrown when the
     * window token is no longer valid, is swallowed so that the dialog is still returned.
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
     * menuRight toggles the drawer on the right edge. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT))
                drawer.closeDrawer(Gravity.RIGHT);
            else
                drawer.openDrawer(Gravity.RIGHT);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads the login flag on each resume and rebuilds the drawer items for it. It starts the
     * agent check and chat polling only when the flag is "1".
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(this, "status");
        new DrawerItem().DrawerItem(Chat_Room.this, rv_drawer, statuslogin, drawer);

        if (statuslogin.equals("1"))
            checkingAgentStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeMessages clears the poll already queued on this handler, and onResume schedules
        // it again.
        if ("1".equals(statuslogin) && handlerCheckAgent != null)
            handlerCheckAgent.removeMessages(0);
    }

    /**
     * Same removal as in onPause. The null check covers the case where no handler was ever
     * created.
     */
    @Override
    public void onStop() {
        super.onStop();
        if ("1".equals(statuslogin) && handlerCheckAgent != null)
            handlerCheckAgent.removeMessages(0);
    }

    /**
     * With no stored agent, this clears the login keys, sets the status flag to "0" and restarts
     * at HomePage_v2 in a cleared task, which ends this screen. Otherwise it runs
     * AgentCheckingClass.checkingAgentStatus and starts the poll loop. The Handler is built here
     * on the main thread, so its Runnable also runs there, and AsyncTask.execute must be called
     * from that thread.
     */
    private void checkingAgentStatus() {
        SharedPreferences preferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent = preferences.getString("agent", "null");

        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences.Editor preferences1 = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            preferences1.putString("agent", "");
            preferences1.putString("access_key", "");
            preferences1.putString("aKey", "");
            preferences1.putString("role", "");
            preferences1.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent intent = new Intent(this, HomePage_v2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(Chat_Room.this);

            handlerCheckAgent = new Handler();
            handlerCheckAgent.postDelayed(new Runnable() {
                public void run() {
                    if (start_checkChat && !convo_id.isEmpty())
                        new ViewAdditionalDetails().execute();

                    // The first run always happens 2000 ms after scheduling, and it repeats until
                    // onPause or onStop removes it. It polls only once start_checkChat is set by
                    // ViewFirstDetails.
                    handlerCheckAgent.postDelayed(this, 2000);
                }
            }, 2000);
        }
    }

    public void connection_alert(String message) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Shows message in a plain dialog with an empty title and one OK button that closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(Chat_Room.this);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Polls chatDetail for convo_id and appends at most one new message to model_chats. Like every
     * task in this class it is started with execute(), which from API 11 on runs tasks one after
     * another on a single background thread, so a slow request delays the tasks queued behind it.
     */
    public class ViewAdditionalDetails extends AsyncTask<String, String, String> {
        String success, error, message;
        boolean no_connection = false, update = false;
        Model_Chat new_chat;
        int new_position;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // The body starts with "&", which gives an empty first pair. Only spaces are escaped,
            // as %20; every other character is sent as it is.
            String query_string = "&company_id=" + company_id + "&agent=" + agent + "&convo_id=" + convo_id;
            String post_data = query_string.replace(" ", "%20");
            // Content-Length is the UTF-8 byte count of the body string.
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=chatDetail";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                // The form fields travel in the POST body, while form and action stay in the URL
                // query. setDoOutput has to be set before getOutputStream opens the body.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                // getResponseCode sends the request and waits for the status, which is only
                // logged. getInputStream below throws an IOException for an error status, and that
                // lands in the no_connection branch.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();

                try {
                    JSONObject json = new JSONObject(sb.toString());
                    JSONArray result = json.getJSONArray("result");
                    // For example, with 5 messages shown and 7 returned, position is 7 - 2 = 5, so
                    // only result[5] is taken and result[6] waits for the next poll. If the server
                    // returns 5, there is no entry at position 5 and update stays false.
                    int previous = model_chats.size();
                    int compare = result.length();
                    // index of the first message not shown yet
                    int position = compare - (compare - previous);

                    System.out.println(" previous " + previous + " compare " + compare + " --> " + position);

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        String author = object.getString("author");
                        String role = object.getString("author_role");
                        String description = object.getString("description");
                        String date_insert = object.getString("date_insert");
                        String date_update = object.getString("date_update");
                        String attachment = object.getString("attachment");
                        String complimentary = object.getString("complimentary");

                        Model_Chat model_chat = new Model_Chat();

                        // Every entry is parsed, but only the one at position is kept. Setting
                        // update makes onPostExecute append it, redraw the list and send a read
                        // receipt.
                        if (i == position) {
                            model_chat.setAuthor(author);
                            model_chat.setRole(role);
                            model_chat.setDescription(description);
                            model_chat.setDate_insert(date_insert);
                            model_chat.setDate_update(date_update);
                            model_chat.setAttachment(attachment);
                            model_chat.setComplimentary(complimentary);

                            new_chat = model_chat;
                            new_position = position;
                            update = true;
                        }
                    }

                } catch (final JSONException e) {
                    // A malformed body leaves update false, so nothing is added.
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                // onPostExecute does not read no_connection; a failed poll simply adds nothing.
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            // The size is checked again on the main thread. If anything was appended since the
            // fetch, new_position no longer matches the end of the list and the entry is dropped,
            // so two polls cannot add the same message twice.
            if (update && model_chats.size() == new_position) {
                model_chats.add(new_chat);
                // A fresh ChatAdapter over the same list is set for each new message, and the list
                // then scrolls to its last row.
                ChatAdapter chatAdapter = new ChatAdapter(contextpage, model_chats);
                chatAdapter.notifyDataSetChanged();

                rv_chat.setAdapter(chatAdapter);
                rv_chat.setLayoutManager(new LinearLayoutManager(contextpage));
                rv_chat.scrollToPosition(model_chats.size() - 1);

                // Each appended message also sends a read receipt.
                new SubmitUnread().execute();
            }
        }
    }

    /**
     * Loads the full history for convo_id behind a progress dialog, then shows it along with the
     * rating row and turns on polling. It appends to model_chats from the worker thread without
     * clearing it first, so it expects the list to be empty. The list is empty at start, and also
     * when a first message has just created the conversation.
     */
    public class ViewFirstDetails extends AsyncTask<String, String, String> {
        String success, error, message;
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String query_string = "&company_id=" + company_id + "&agent=" + agent + "&convo_id=" + convo_id;
            // Same request as in ViewAdditionalDetails; only the handling of the result differs.
            String post_data = query_string.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=chatDetail";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();

                try {
                    JSONObject json = new JSONObject(sb.toString());
                    JSONArray result = json.getJSONArray("result");

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        String author = object.getString("author");
                        String role = object.getString("author_role");
                        String description = object.getString("description");
                        String date_insert = object.getString("date_insert");
                        String date_update = object.getString("date_update");
                        String attachment = object.getString("attachment");
                        String complimentary = object.getString("complimentary");

                        Model_Chat model_chat = new Model_Chat();
                        model_chat.setAuthor(author);
                        model_chat.setRole(role);
                        model_chat.setDescription(description);
                        model_chat.setDate_insert(date_insert);
                        model_chat.setDate_update(date_update);
                        model_chat.setAttachment(attachment);
                        model_chat.setComplimentary(complimentary);

                        model_chats.add(model_chat);
                    }

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            pd.dismiss();

            // A closed chat shows the chat_closed text in the disabled input instead of an empty
            // field.
            if (status_chat.equals("1"))
                etMessage.setText("");
            else
                etMessage.setText(resources_language.getString(R.string.chat_closed));

            rv_chat.setAdapter(new ChatAdapter(contextpage, model_chats));
            rv_chat.setLayoutManager(new LinearLayoutManager(contextpage));
            rv_chat.scrollToPosition(model_chats.size() - 1);

            // The rating faces appear only once a history has loaded.
            review_layout.setVisibility(View.VISIBLE);
            rv_rating.setAdapter(new ChatReviewAdapter(contextpage, model_ratings));
            rv_rating.setLayoutManager(new LinearLayoutManager(contextpage, LinearLayoutManager.HORIZONTAL, false));

            // Fetches once more straight away. Because it uses model_chats.size() as its index, it
            // picks up a message posted after this load.
            new ViewAdditionalDetails().execute();

            start_checkChat = true;
        }
    }

    /**
     * Posts readNotification with role=chat and id=convo_id to mark the conversation as read. The
     * reply is parsed only so that a malformed body gets logged. Nothing is shown to the user, and
     * no_connection is not read.
     */
    public class SubmitUnread extends AsyncTask<String, String, String> {
        String success, error, message;
        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String query_string = "&company_id=" + company_id + "&role=chat&agent=" + agent + "&id=" + convo_id;
            String post_data = query_string.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=MiscApps&action=readNotification";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                System.out.println("Result : " + sb.toString());

                try {
                    JSONObject json = new JSONObject(sb.toString());

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
        }
    }

    /**
     * Uploads the queued photos and the message as a multipart reply to convo_id behind a progress
     * dialog. When the connection did not fail, it then fetches the new message through
     * ViewAdditionalDetails.
     */
    public class SubmitReplyWithImage extends AsyncTask<String, String, String> {
        ArrayList<String> imageArray = new ArrayList<>();
        List<String> response;
        ProgressDialog pd;
        String message = "", error = "";
        boolean no_connection = false;

        public SubmitReplyWithImage(ArrayList<String> imageArray, String message) {
            this.message = message;
            // imageArray is the caller's image_to_upload list itself, so the two clear calls below
            // empty the list the activity holds.
            this.imageArray = imageArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String requestURL = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=sendMessage";
            System.out.println(requestURL);

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8");
                multipart.addFormField("company_id", company_id);
                multipart.addFormField("description", message);
                multipart.addFormField("type", "reply");
                multipart.addFormField("agent", agent);
                multipart.addFormField("convo_id", convo_id);

                for (int i = 0; i < imageArray.size(); i++) {
                    System.out.println(" IMAGE " + imageArray.get(i));
                    // Uri.fromFile percent-encodes the stored paths, so "%20" is turned back into
                    // a space to name the real file; for example, ".../My%20Folder/a.jpg" becomes
                    // ".../My Folder/a.jpg".
                    String imagePath = imageArray.get(i).replace("%20", " ");
                    // Every photo goes under the same field name, "image[]".
                    multipart.addFilePart("image[]", new File(imagePath));
                }

                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);

                try {
                    // response is a List, and List.toString joins its elements inside brackets
                    // with ", ". A one-element list holding {"result":{...}} therefore reads as a
                    // one-element JSON array, which the loop walks through.
                    JSONArray json_array = new JSONArray(response.toString());

                    for (int i = 0; i < json_array.length(); i++) {
                        JSONObject json = json_array.getJSONObject(i);

                        if (json.has("error_message")) {
                            error = json.getString("error_message");
                        } else {
                            JSONObject result = json.getJSONObject("result");
                            // Writes the activity's convo_id from the worker thread.
                            convo_id = result.getString("convo_id");

                            imageArray.clear();
                            image_to_upload.clear();
                        }
                    }

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
            }

            return "" + serverResponseCode;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            pd.dismiss();

            // error_message is not shown here. Only a connection failure skips the refresh.
            if (!no_connection) {
                new ViewAdditionalDetails().execute();
            }
        }
    }

    /**
     * Creates a conversation with photos. The multipart form carries type, agent and whichever
     * hotel and booking ids the type needs. On success it reloads the history and switches type to
     * "reply"; on an error_message it shows a toast.
     */
    public class NewMessageWithImage extends AsyncTask<String, String, String> {
        ArrayList<String> imageArray = new ArrayList<>();
        List<String> response;
        ProgressDialog pd;
        String message = "", error = "";
        boolean no_connection = false;

        public NewMessageWithImage(ArrayList<String> imageArray, String message) {
            this.message = message;
            this.imageArray = imageArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String requestURL = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=sendMessage";
            System.out.println(requestURL);

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8");
                multipart.addFormField("company_id", company_id);
                multipart.addFormField("description", message);
                // Here type still holds the intent's value, such as "general". It becomes "reply"
                // only in onPostExecute.
                multipart.addFormField("type", type);
                multipart.addFormField("agent", agent);

                // "general" sends hotel_id only; "complain" adds booking_id only when it is
                // non-empty; "request" and "booking" send both; any other type sends neither. The
                // inner booking_id if/else is complete, so the next else belongs to the "complain"
                // test.
                if (type.equals("general"))
                    multipart.addFormField("hotel_id", hotel_id);
                else if (type.equals("complain"))
                    if (booking_id.equals("")) {
                        multipart.addFormField("hotel_id", hotel_id);
                    } else {
                        multipart.addFormField("hotel_id", hotel_id);
                        multipart.addFormField("booking_id", booking_id);
                    }
                else if (type.equals("request")) {
                    multipart.addFormField("hotel_id", hotel_id);
                    multipart.addFormField("booking_id", booking_id);
                } else if (type.equals("booking")) {
                    multipart.addFormField("hotel_id", hotel_id);
                    multipart.addFormField("booking_id", booking_id);
                }

                for (int i = 0; i < imageArray.size(); i++) {
                    System.out.println(" IMAGE " + imageArray.get(i));
                    String imagePath = imageArray.get(i).replace("%20", " ");
                    File file = new File(imagePath);
                    System.out.println("testimage " + file);
                    multipart.addFilePart("image[]", file);
                }

                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);

                try {
                    JSONArray json_array = new JSONArray(response.toString());

                    for (int i = 0; i < json_array.length(); i++) {
                        JSONObject json = json_array.getJSONObject(i);

                        if (json.has("error_message")) {
                            error = json.getString("error_message");
                        } else {
                            JSONObject result = json.getJSONObject("result");
                            // The new id is stored before onPostExecute runs, so later sends go
                            // through the reply tasks.
                            convo_id = result.getString("convo_id");

                            imageArray.clear();
                            image_to_upload.clear();
                        }
                    }

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
            }

            return "" + serverResponseCode;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            pd.dismiss();

            if (!no_connection) {
                if (error.equals("")) {
                    // ViewFirstDetails now finds a non-empty convo_id and loads the new
                    // conversation, including the message just sent.
                    new ViewFirstDetails().execute();
                    type = "reply";
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Posts a text reply to convo_id with type=reply, then fetches the new message through
     * ViewAdditionalDetails whatever the outcome. It shows no progress dialog, so the chat stays
     * usable while it runs.
     */
    public class SubmitReply extends AsyncTask<String, String, String> {
        String success, error, message;
        ProgressDialog pd;
        boolean no_connection = false;

        public SubmitReply(String message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // URLEncoder turns spaces into "+" and escapes "&" and "=", so "hi & bye" is sent
                // as "hi+%26+bye" and cannot split the form body. The %20 replace further down
                // then finds no spaces left in the message.
                message = URLEncoder.encode(message, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String query_string = "&company_id=" + company_id + "&description=" + message + "&type=reply" + "&agent=" + agent + "&convo_id=" + convo_id;
            String post_data = query_string.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=sendMessage";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                System.out.println("Result : " + sb.toString());

                try {
                    JSONObject json = new JSONObject(sb.toString());

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            new ViewAdditionalDetails().execute();
        }
    }

    /**
     * Creates a conversation from a text message, sending hotel and booking ids according to type,
     * and stores the returned convo_id. When no error_message came back, it reloads the history
     * and switches type to "reply".
     */
    public class NewMessageGeneral extends AsyncTask<String, String, String> {
        String success, error = "", message;
        ProgressDialog pd;
        boolean no_connection = false;

        public NewMessageGeneral(String message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                message = URLEncoder.encode(message, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String query_string = "&company_id=" + company_id + "&description=" + message + "&type=" + type + "&agent=" + agent;

            // Same id rules as in NewMessageWithImage: "general" adds hotel_id, "complain" adds
            // booking_id only when it is set, and "request" and "booking" add both.
            if (type.equals("general"))
                query_string += "&hotel_id=" + hotel_id;
            else if (type.equals("complain")) {
                if (booking_id.equals(""))
                    query_string += "&hotel_id=" + hotel_id;
                else
                    query_string += "&hotel_id=" + hotel_id + "&booking_id=" + booking_id;
            } else if (type.equals("request"))
                query_string += "&hotel_id=" + hotel_id + "&booking_id=" + booking_id;
            else if (type.equals("booking"))
                query_string += "&hotel_id=" + hotel_id + "&booking_id=" + booking_id;

            // The message was URL-encoded above, so this replace only affects spaces in the other
            // values, such as the ids.
            String post_data = query_string.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=sendMessage";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                System.out.println("Result : " + sb.toString());

                try {
                    JSONObject json = new JSONObject(sb.toString());
                    // A reply with error_message leaves convo_id empty, so the next send tries to
                    // create the conversation again. The message itself is shown as a toast.
                    if (json.has("error_message"))
                        error = json.getString("error_message");
                    else {
                        JSONObject result = json.getJSONObject("result");
                        convo_id = result.getString("convo_id");
                    }

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            if (error.equals("")) {
                new ViewFirstDetails().execute();
                type = "reply";
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Posts the chosen score (20 to 100) to the review action. When result.status is "OK", it also
     * posts "Rating:" plus the score as a chat reply, which ChatAdapter draws as stars.
     */
    public class SubmitRating extends AsyncTask<String, String, String> {
        String success, error, message;
        ProgressDialog pd;
        boolean no_connection = false;
        double rating;

        public SubmitRating(double rating) {
            this.rating = rating;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // rating is a double, so it is sent in a form such as "&rating=60.0".
            String query_string = "&company_id=" + company_id + "&agent=" + agent + "&convo_id=" + convo_id + "&rating=" + rating;
            String post_data = query_string.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=review";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                System.out.println("Result : " + sb.toString());

                try {
                    JSONObject json = new JSONObject(sb.toString());
                    JSONObject result = json.getJSONObject("result");

                    // success stays null unless result has a status, and then the follow-up reply
                    // is skipped.
                    if (result.has("status"))
                        success = result.getString("status");

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            pd.dismiss();

            // The parameter success shadows the field, so this.success is needed to reach the
            // status read in doInBackground.
            if ("OK".equals(this.success))
                new SubmitReply("Rating:" + rating).execute();
        }
    }

    /**
     * Binds one message row: text or a star rating, a formatted date, left or right placement and
     * colours by author role, and either an image strip or a grid of requested items. Its
     * model_chats is the activity's list itself, so getItemCount counts items appended there.
     */
    public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
        Context context;
        ArrayList<Model_Chat> model_chats = new ArrayList<>();

        public ChatAdapter(Context context, ArrayList<Model_Chat> model_chats) {
            this.context = context;
            this.model_chats = model_chats;
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cardview_chat_text, parent, false);
            ChatViewHolder viewHolder = new ChatViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, final int position) {
            Model_Chat model_chat = model_chats.get(position);

            // The text is set before the rating check so that a rating that fails to parse can
            // fall back to showing it.
            holder.txtMessage.setText(model_chat.getDescription());

            // Any description starting with "Rating:" is drawn as a star bar instead of text,
            // whoever sent it, when a number follows the prefix.
            if (model_chat.getDescription().startsWith("Rating:")) {
                holder.txtMessage.setVisibility(View.GONE);
                holder.chat_rating.setVisibility(View.VISIBLE);
                // Rating bubbles come from SubmitRating, which posts "Rating:" followed by the
                // double score, e.g. "Rating:60.0". Dividing by 20 turns the 20–100 scale into 1–5
                // stars, so 60.0 shows 3 stars. Text after the prefix that is not a number is
                // shown as a plain message instead.
                try {
                    float rating = Float.parseFloat((model_chat.getDescription().replace("Rating:", "")));
                    rating = rating / 20;
                    holder.chat_rating.setRating(rating);
                } catch (NumberFormatException e) {
                    holder.chat_rating.setVisibility(View.GONE);
                    holder.txtMessage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.chat_rating.setVisibility(View.GONE);
                holder.txtMessage.setVisibility(View.VISIBLE);
            }

            //get date
            String datecheck_input = "";
            // Parses date_insert as yyyy-MM-dd HH:mm:ss and shows it as dd/MM/yyyy | hh:mm a, a
            // 12-hour clock with an AM or PM marker. Adding 0 days leaves the time unchanged. If
            // parsing fails, the date view keeps its previous text.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String defaultinput_date = model_chat.getDate_insert();
            try {
                c.setTime(df.parse(defaultinput_date));
                c.add(Calendar.DATE, 0);
                datecheck_input = df.format(c.getTime());
                Date date = df.parse(datecheck_input);
                String dayday = new SimpleDateFormat("EEE", Locale.US).format(date);
                String dday = new SimpleDateFormat("dd", Locale.US).format(date);
                String yyyy = new SimpleDateFormat("yyyy", Locale.US).format(date);
                String monday = new SimpleDateFormat("MMM", Locale.US).format(date);
                String month = new SimpleDateFormat("MM", Locale.US).format(date);
                String hh = new SimpleDateFormat("hh", Locale.US).format(date);
                String mm = new SimpleDateFormat("mm", Locale.US).format(date);
                String aa = new SimpleDateFormat("a", Locale.US).format(date);
                holder.txtDate.setText(dday + "/" + month + "/" + yyyy + " | " + hh + ":" + mm + " " + aa);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            SharedPreferences preferences2 = getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
            int width = preferences2.getInt("Width", 700);
            // Bubbles keep 30% of the stored screen width free on the far side; with the default
            // width of 700, that is 210 px.
            int marginrl = (int) (width * 0.3);

            // Customer messages sit at the end edge in the outgoing_chat colour, without a name.
            // Operator messages sit at the start edge in white, with the author name. For any
            // other role, the layout, colours, name and attachment views keep the values from
            // their last bind.
            if (model_chat.getRole().equals("customer")) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.setMargins(marginrl, 0, 10, 0);
                holder.chat_layout.setLayoutParams(params);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                // The radius pairs run top-left, top-right, bottom-right, bottom-left, so the 1 px
                // corner is the top-right one, next to the end edge. Operator bubbles use a 1 px
                // top-left corner instead.
                gradientDrawable.setCornerRadii(new float[]{15, 15, 1, 1, 15, 15, 15, 15});
                gradientDrawable.setColor(Color.parseColor(outgoing_chat));
                holder.chat_layout.setBackgroundDrawable(gradientDrawable);

                holder.txtDate.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtMessage.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setVisibility(View.GONE);

                // An attachment is a JSON object whose format "image" comes with a url array. It
                // is checked before complimentary, so a message with both shows only its images.
                // An empty value or "[]" means there is none.
                if (!model_chat.getAttachment().equals("") && !model_chat.getAttachment().equals("[]")) {
                    ArrayList<String> thumbnail_url = new ArrayList<>();

                    try {
                        // Other formats, or a JSON error, leave thumbnail_url empty, so the strip
                        // shows no images.
                        JSONObject jsonObject = new JSONObject(model_chat.getAttachment());
                        String format = jsonObject.getString("format");
                        if (format.equals("image")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("url");
                            for (int i = 0; i < jsonArray.length(); i++)
                                thumbnail_url.add(jsonArray.getString(i));
                        }
                    } catch (final JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e + " " + model_chat.getDate_insert());
                    }

                    holder.rv_img.setVisibility(View.VISIBLE);
                    holder.rv_img.setAdapter(new Image_Adapter(context, thumbnail_url, model_chat.getDate_insert(), model_chat.getDescription()));
                    holder.rv_img.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                } else if (!model_chat.getComplimentary().equals("") && !model_chat.getComplimentary().equals("[]")) {

                    // A request without text gets the translated "request" label; operator rows
                    // use "your_request" instead.
                    if (model_chat.getDescription().equals(""))
                        holder.txtMessage.setText(resources_language.getString(R.string.request));

                    ArrayList<Model_Complimentary_Requested> model_complimentary_requesteds = new ArrayList<>();

                    try {
                        // complimentary is a JSON array of items with comp_id, name, feature_img,
                        // price and quantity. A missing key ends the loop, and the items parsed so
                        // far are kept.
                        JSONArray jsonArray = new JSONArray(model_chat.getComplimentary());
                        model_complimentary_requesteds.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String comp_id = jsonObject.getString("comp_id");
                            String name = jsonObject.getString("name");
                            String feature_img = jsonObject.getString("feature_img");
                            double price = jsonObject.getDouble("price");
                            int quantity = jsonObject.getInt("quantity");

                            Model_Complimentary_Requested model_complimentary_requested = new Model_Complimentary_Requested();
                            model_complimentary_requested.setComp_id(comp_id);
                            model_complimentary_requested.setName(name);
                            model_complimentary_requested.setFeature_img(feature_img);
                            model_complimentary_requested.setPrice(price);
                            model_complimentary_requested.setQuantity(quantity);

                            model_complimentary_requesteds.add(model_complimentary_requested);
                        }

                    } catch (final JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e + " " + model_chat.getDate_insert());
                    }

                    holder.rv_img.setVisibility(View.VISIBLE);
                    holder.rv_img.setAdapter(new Complimentary_Requested_Adapter(context, model_complimentary_requesteds, model_chat.getRole()));
                    holder.rv_img.setLayoutManager(new GridLayoutManager(context, 2));
                } else
                    holder.rv_img.setVisibility(View.GONE);

            } else if (model_chat.getRole().equals("operator")) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                params.setMargins(10, 0, marginrl, 0);
                holder.chat_layout.setLayoutParams(params);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{1, 1, 15, 15, 15, 15, 15, 15});
                gradientDrawable.setColor(getResources().getColor(R.color.white));
                holder.chat_layout.setBackgroundDrawable(gradientDrawable);

                holder.txtDate.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtMessage.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setVisibility(View.VISIBLE);
                holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setText(model_chat.getAuthor());

                // The author name is hidden when the row above has the same author, so a run of
                // operator messages shows one name. The first row always shows it.
                if (position == 0)
                    holder.txtName.setVisibility(View.VISIBLE);
                else {
                    if (model_chat.getAuthor().equals(model_chats.get(position - 1).getAuthor()))
                        holder.txtName.setVisibility(View.GONE);
                    else
                        holder.txtName.setVisibility(View.VISIBLE);
                }

                if (!model_chat.getAttachment().equals("") && !model_chat.getAttachment().equals("[]")) {
                    ArrayList<String> thumbnail_url = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(model_chat.getAttachment());
                        String format = jsonObject.getString("format");
                        if (format.equals("image")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("url");
                            for (int i = 0; i < jsonArray.length(); i++)
                                thumbnail_url.add(jsonArray.getString(i));
                        }
                    } catch (final JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e + " " + model_chat.getDate_insert());
                    }

                    holder.rv_img.setVisibility(View.VISIBLE);
                    holder.rv_img.setAdapter(new Image_Adapter(context, thumbnail_url, model_chat.getDate_insert(), model_chat.getDescription()));
                    holder.rv_img.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                } else if (!model_chat.getComplimentary().equals("") && !model_chat.getComplimentary().equals("[]")) {

                    if (model_chat.getDescription().equals(""))
                        holder.txtMessage.setText(resources_language.getString(R.string.your_request));

                    ArrayList<Model_Complimentary_Requested> model_complimentary_requesteds = new ArrayList<>();

                    try {
                        JSONArray jsonArray = new JSONArray(model_chat.getComplimentary());
                        model_complimentary_requesteds.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String comp_id = jsonObject.getString("comp_id");
                            String name = jsonObject.getString("name");
                            String feature_img = jsonObject.getString("feature_img");
                            double price = jsonObject.getDouble("price");
                            int quantity = jsonObject.getInt("quantity");

                            Model_Complimentary_Requested model_complimentary_requested = new Model_Complimentary_Requested();
                            model_complimentary_requested.setComp_id(comp_id);
                            model_complimentary_requested.setName(name);
                            model_complimentary_requested.setFeature_img(feature_img);
                            model_complimentary_requested.setPrice(price);
                            model_complimentary_requested.setQuantity(quantity);

                            model_complimentary_requesteds.add(model_complimentary_requested);
                        }

                    } catch (final JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e + " " + model_chat.getDate_insert());
                    }

                    holder.rv_img.setVisibility(View.VISIBLE);
                    holder.rv_img.setAdapter(new Complimentary_Requested_Adapter(context, model_complimentary_requesteds, model_chat.getRole()));
                    holder.rv_img.setLayoutManager(new GridLayoutManager(context, 2));
                } else
                    holder.rv_img.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return model_chats.size();
        }

        class ChatViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout chat_layout;
            TextView txtMessage, txtDate, txtName;
            RecyclerView rv_img;
            MaterialRatingBar chat_rating;
            ImageView img_loading;


            public ChatViewHolder(View itemView) {
                super(itemView);
                chat_layout = (RelativeLayout) itemView.findViewById(R.id.chat_layout);
                txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                rv_img = (RecyclerView) itemView.findViewById(R.id.rv_img);
                chat_rating = (MaterialRatingBar) itemView.findViewById(R.id.chat_rating);
                img_loading = (ImageView) itemView.findViewById(R.id.img_loading);
                // img_loading gets an icon but stays hidden; onBindViewHolder never changes it.
                img_loading.setImageResource(R.drawable.ic_send_chat);
                img_loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the photos queued for upload, drawn from their local paths.
     */
    public class Image_Preview_Adapter extends RecyclerView.Adapter<Image_Preview_Adapter.Image_Preview_ViewHolder> {
        Context context;
        ArrayList<String> picture_url = new ArrayList<>();

        public Image_Preview_Adapter(Context context, ArrayList<String> picture_url) {
            this.context = context;
            this.picture_url = picture_url;
        }

        @Override
        public Image_Preview_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cardview_chat_image, parent, false);
            Image_Preview_ViewHolder viewHolder = new Image_Preview_ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final Image_Preview_ViewHolder holder, final int position) {
            String image_url = picture_url.get(position);
            System.out.println("TOOOO DISPLA " + image_url);

            File imgFile = new File(image_url);

            // exists() is checked on each bind, so a file that is gone shows the placeholder
            // instead.
            if (imgFile.exists()) {
                holder.image_review.setImageURI(Uri.fromFile(imgFile));
            } else {
                holder.image_review.setImageResource(R.drawable.img_placeholder);
            }
        }

        @Override
        public int getItemCount() {
            return picture_url.size();
        }

        class Image_Preview_ViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;

            public Image_Preview_ViewHolder(View itemView) {
                super(itemView);

                image_review = (ImageView) itemView.findViewById(R.id.image_review);
            }
        }
    }

    /**
     * Draws the five rating faces; tapping one posts its score through SubmitRating. Faces are
     * chosen by position 0 to 4, so the list must stay in the order setDefault builds. A position
     * beyond 4 keeps whatever image the view had.
     */
    public class ChatReviewAdapter extends RecyclerView.Adapter<ChatReviewAdapter.ChatReviewViewHolder> {
        Context context;
        ArrayList<Model_Rating> model_ratings = new ArrayList<>();

        public ChatReviewAdapter(Context context, ArrayList<Model_Rating> model_ratings) {
            this.context = context;
            this.model_ratings = model_ratings;
        }

        @Override
        public ChatReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cardview_chat_rating, parent, false);
            ChatReviewViewHolder viewHolder = new ChatReviewViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChatReviewViewHolder holder, final int position) {
            final Model_Rating model_rating = model_ratings.get(position);

            holder.txtRating.setText(model_rating.getTitle());

            holder.img_face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap starts a new SubmitRating, so two taps post two ratings and two
                    // "Rating:" replies.
                    new SubmitRating(model_rating.getRating()).execute();
                }
            });

            if (position == 0) {
                holder.img_face.setImageResource(R.drawable.sad1chat);
            } else if (position == 1) {
                holder.img_face.setImageResource(R.drawable.sad2chat);
            } else if (position == 2) {
                holder.img_face.setImageResource(R.drawable.neutral3chat);
            } else if (position == 3) {
                holder.img_face.setImageResource(R.drawable.happy4chat);
            } else if (position == 4) {
                holder.img_face.setImageResource(R.drawable.happy5chat);
            }
        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        class ChatReviewViewHolder extends RecyclerView.ViewHolder {
            ImageView img_face;
            TextView txtRating;
            LinearLayout review_layout;

            public ChatReviewViewHolder(View itemView) {
                super(itemView);
                img_face = (ImageView) itemView.findViewById(R.id.img_face);
                txtRating = (TextView) itemView.findViewById(R.id.txtRating);
                review_layout = (LinearLayout) itemView.findViewById(R.id.review_layout);
            }
        }
    }

    /**
     * Loads remote thumbnails with Picasso, cropped to fill each cell. A tap opens
     * Chat_SliderImage with the full url list, the tapped position, the message text as title, and
     * date_insert as date.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.Image_ViewHolder> {
        Context context;
        ArrayList<String> thumbnail_url = new ArrayList<>();
        String date, title;

        public Image_Adapter(Context context, ArrayList<String> thumbnail_url, String date, String title) {
            this.context = context;
            this.thumbnail_url = thumbnail_url;
            this.date = date;
            this.title = title;
        }

        @Override
        public Image_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cardview_chat_image, parent, false);
            Image_ViewHolder viewHolder = new Image_ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Image_ViewHolder holder, final int position) {
            String url = thumbnail_url.get(position);
            System.out.println(url);

            // fit() sizes the image to the view once it is laid out. progress_animation shows
            // while the image loads, and img_placeholder if the load fails.
            Picasso.with(context).load(url).fit().centerCrop()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(holder.image_review);

            holder.image_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, Chat_SliderImage.class);
                    // Passes the adapter's list, which ChatAdapter built for this one message.
                    intent.putStringArrayListExtra("thumbnail_url", thumbnail_url);

                    Bundle b = new Bundle();
                    b.putString("title", title);
                    b.putString("date", date);
                    b.putInt("position", position);

                    intent.putExtras(b);

                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return thumbnail_url.size();
        }

        class Image_ViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;

            public Image_ViewHolder(View itemView) {
                super(itemView);

                image_review = (ImageView) itemView.findViewById(R.id.image_review);
            }
        }
    }

    /**
     * One rating choice: the score that SubmitRating sends and its translated label.
     */
    public class Model_Rating {
        double rating;
        String title;

        public double getRating() {
            return rating;
        }

        public void setRating(double rating) {
            this.rating = rating;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One message as the server sent it. attachment and complimentary hold raw JSON text, which
     * ChatAdapter parses when the row is bound.
     */
    public class Model_Chat {
        String complimentary, author, role, description, date_insert, date_update, attachment;

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDate_insert() {
            return date_insert;
        }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }

        public String getDate_update() {
            return date_update;
        }

        public void setDate_update(String date_update) {
            this.date_update = date_update;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public String getComplimentary() {
            return complimentary;
        }

        public void setComplimentary(String complimentary) {
            this.complimentary = complimentary;
        }
    }

    /**
     * Fetches the items for hotel_id and rebuilds model_complimentary_types as up to two groups,
     * free and charged, with every count at 0. On success, the request button is shown only if the
     * server returned at least one item. An "error" key shows a toast, and a network or JSON
     * failure shows connection_alert.
     */
    public class getComplimentaryList extends AsyncTask<String, String, String> {
        String error;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        int total_count = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String query_string = "&company_id=" + company_id + "&hotel_id=" + hotel_id;
            String post_data = query_string.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=complimentaryList";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                System.out.println("Result : " + sb.toString());

                try {
                    JSONObject json = new JSONObject(sb.toString());

                    // error becomes "none" on success, which onPostExecute checks for. After a
                    // failure it is null, but no_connection then steers onPostExecute away from
                    // that check.
                    if (json.has("error")) {
                        error = json.getString("error");
                    } else {
                        error = "none";
                        JSONArray result = json.getJSONArray("result");
                        // total_count counts every returned item, free or charged.
                        total_count = result.length();

                        // The rebuild creates new item models, so any counts chosen earlier, for
                        // example before SubmitReplyWithComplimentary, start again at 0.
                        model_complimentary_types.clear();

                        // first pass collects free items, second pass the charged ones
                        for (int j = 0; j < 2; j++) {
                            Model_Complimentary_Type model_complimentary_type = new Model_Complimentary_Type();

                            if (j == 0) {
                                model_complimentary_type.setName("Free Of Charge");

                                ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
                                model_complimentaries.clear();

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);

                                    String comp_id = object.getString("comp_id");
                                    String name = object.getString("name");
                                    String feature_img = object.getString("feature_img");
                                    double price = object.getDouble("price");
                                    int max = object.getInt("max");

                                    // With prices 0, 5.0 and 0, the first group holds items one
                                    // and three, and the second group holds item two. An item with
                                    // a negative price lands in neither group.
                                    if (price == 0) {
                                        Model_Complimentary model_complimentary = new Model_Complimentary();
                                        model_complimentary.setComp_id(comp_id);
                                        model_complimentary.setName(name);
                                        model_complimentary.setFeature_img(feature_img);
                                        model_complimentary.setPrice(price);
                                        model_complimentary.setMax(max);
                                        model_complimentary.setSelected(0);
                                        model_complimentaries.add(model_complimentary);
                                    }

                                }

                                // An empty group is left out, so the list may end up with one
                                // group or none.
                                if (model_complimentaries.size() > 0) {
                                    model_complimentary_type.setModel_complimentaries(model_complimentaries);
                                    model_complimentary_types.add(model_complimentary_type);
                                }
                            } else {
                                model_complimentary_type.setName("Extra Charges");

                                ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
                                model_complimentaries.clear();

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);

                                    String comp_id = object.getString("comp_id");
                                    String name = object.getString("name");
                                    String feature_img = object.getString("feature_img");
                                    double price = object.getDouble("price");
                                    int max = object.getInt("max");

                                    if (price > 0) {
                                        Model_Complimentary model_complimentary = new Model_Complimentary();
                                        model_complimentary.setComp_id(comp_id);
                                        model_complimentary.setName(name);
                                        model_complimentary.setFeature_img(feature_img);
                                        model_complimentary.setPrice(price);
                                        model_complimentary.setMax(max);
                                        model_complimentary.setSelected(0);
                                        model_complimentaries.add(model_complimentary);
                                    }

                                }

                                if (model_complimentaries.size() > 0) {
                                    model_complimentary_type.setModel_complimentaries(model_complimentaries);
                                    model_complimentary_types.add(model_complimentary_type);

                                }
                            }
                        }
                    }
                    return null;
                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    // A body that is not the expected JSON is reported like a network failure,
                    // with the parse message and the body as its text.
                    no_connection = true;
                    connection_error = e.getMessage() + sb.toString();
                    return null;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String message) {
            super.onPostExecute(message);
            // no_connection also covers a body that did not parse as the expected JSON.
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (error.equals("none")) {

                    // A total_count of 0 hides the request button that setDefault made visible for
                    // type "request".
                    if (total_count == 0) {
                        btnrequest.setVisibility(View.GONE);
                    } else {
                        btnrequest.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Shows one titled block per group, with the group's items in a three-column grid.
     * onBindViewHolder reads the activity's model_complimentary_types rather than its own field;
     * comp_dialog_popup passes that same list, so the two agree.
     */
    public class Complimentary_Type_Adapter extends RecyclerView.Adapter<Complimentary_Type_Adapter.Complimentary_Type_ViewHolder> {

        Context context;
        ArrayList<Model_Complimentary_Type> model_complimentaries_type = new ArrayList<>();

        public Complimentary_Type_Adapter(Context context, ArrayList<Model_Complimentary_Type> model_complimentaries_type) {
            this.context = context;
            this.model_complimentaries_type = model_complimentaries_type;
        }

        @Override
        public Complimentary_Type_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cardview_chat_comp_category, parent, false);
            Complimentary_Type_ViewHolder viewHolder = new Complimentary_Type_ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Complimentary_Type_ViewHolder holder, int position) {
            Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(position);

            holder.txtTitle.setTextColor(getResources().getColor(R.color.white));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
            gradientDrawable.setColor(Color.parseColor(primary_color));
            holder.title_layout.setBackgroundDrawable(gradientDrawable);

            holder.txtTitle.setText(model_complimentary_type.getName());
            holder.rv_comp_list.setAdapter(new ComplimentaryAdapter(context, model_complimentary_type.getModel_complimentaries(), model_complimentary_type.getName()));
            holder.rv_comp_list.setLayoutManager(new GridLayoutManager(context, 3));
            holder.rv_comp_list.setNestedScrollingEnabled(false);
        }

        @Override
        public int getItemCount() {
            return model_complimentaries_type.size();
        }

        public class Complimentary_Type_ViewHolder extends RecyclerView.ViewHolder {
            ItemClickListener itemClickListener;
            TextView txtTitle;
            LinearLayout title_layout;
            RecyclerView rv_comp_list;

            public Complimentary_Type_ViewHolder(View itemView) {
                super(itemView);

                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
                rv_comp_list = (RecyclerView) itemView.findViewById(R.id.rv_hotel);
            }
        }
    }

    /**
     * A group shown as one block in the request dialog, named "Free Of Charge" or "Extra Charges"
     * by getComplimentaryList.
     */
    public class Model_Complimentary_Type {
        String name;
        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();

        public Model_Complimentary_Type() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Model_Complimentary> getModel_complimentaries() {
            return model_complimentaries;
        }

        public void setModel_complimentaries(ArrayList<Model_Complimentary> model_complimentaries) {
            this.model_complimentaries = model_complimentaries;
        }
    }

    /**
     * A requestable item. max is the cap per request, with 0 meaning no cap, and selected is the
     * count the user picked, which the send tasks read.
     */
    public class Model_Complimentary {
        String comp_id, name, feature_img;
        double price;
        int max, selected;

        public Model_Complimentary() {
        }

        public String getComp_id() {
            return comp_id;
        }

        public void setComp_id(String comp_id) {
            this.comp_id = comp_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }

    /**
     * One item cell with minus and plus buttons. Each change writes the count back into the item's
     * selected value, where the send tasks read it, and redraws the quantity, the total price and
     * the image.
     */
    public class ComplimentaryAdapter extends RecyclerView.Adapter<ComplimentaryAdapter.ComplimentaryViewHolder> {

        Context context;
        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
        String comp_type;

        public ComplimentaryAdapter(Context context, ArrayList<Model_Complimentary> model_complimentaries, String comp_type) {
            this.context = context;
            this.model_complimentaries = model_complimentaries;
            this.comp_type = comp_type;
        }

        @Override
        public ComplimentaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cardview_chat_comp_item, parent, false);
            ComplimentaryViewHolder viewHolder = new ComplimentaryViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ComplimentaryViewHolder holder, int position) {

            final Model_Complimentary model_complimentary = model_complimentaries.get(position);

            String selected_img, not_selected_img;

            not_selected_img = model_complimentary.getFeature_img();
            // The selected image is the same URL with ".png" replaced by "_select.png"; for
            // example, ".../tea.png" becomes ".../tea_select.png". A URL without ".png" gives the
            // same image for both states.
            selected_img = not_selected_img.replace(".png", "_select.png");

            holder.txtName.setText(model_complimentary.getName());
            holder.txtName.setTextColor(Color.parseColor(primary_color));
            holder.txtPrice.setTextColor(Color.parseColor(primary_color));

            ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
            mDrawable.setIntrinsicHeight(120);
            mDrawable.setIntrinsicWidth(120);
            mDrawable.getPaint().setColor(Color.parseColor(outgoing_chat));
            holder.complimentary_layout.setBackground(mDrawable);

            // Every bind starts the counter at the model's selected value, so a row that rebinds
            // shows the count that will be sent.
            holder.quantity = model_complimentary.getSelected();
            holder.txtQty.setText("" + holder.quantity);

            double quantity2 = holder.quantity;
            double price = model_complimentary.getPrice();
            // Shows the count times the unit price with two decimals; for example, 3 x 12.5 gives
            // "RM 37.50". Free items hide the price.
            double multi = quantity2 * price;
            holder.txtPrice.setText("RM " + String.format("%.2f", multi));

            if (model_complimentary.getPrice() == 0)
                holder.txtPrice.setVisibility(View.GONE);
            else
                holder.txtPrice.setVisibility(View.VISIBLE);

            if (holder.quantity > 0)
                holder.selected = true;
            else
                holder.selected = false;

            if (holder.selected) {
                Picasso.with(context).load(selected_img).fit().centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_complimentary);
                holder.selected = true;
            } else if (!holder.selected) {
                Picasso.with(context).load(not_selected_img).fit().centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_complimentary);
                holder.selected = false;
            }

            holder.btnMinus_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count stops at 0 and cannot go negative. Reaching 0 switches the cell
                    // back to the plain image.
                    if (holder.quantity != 0) {
                        holder.quantity--;

                        if (holder.quantity == 0) {
                            Picasso.with(context).load(not_selected_img).fit().centerInside()
                                    .placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.img_placeholder)
                                    .into(holder.img_complimentary);
                            holder.selected = false;
                        }

                        holder.txtQty.setText("" + holder.quantity);
                        model_complimentary.setSelected(holder.quantity);

                        double quantity2 = holder.quantity;
                        double price = model_complimentary.getPrice();
                        double multi = quantity2 * price;
                        holder.txtPrice.setText("RM " + String.format("%.2f", multi));
                    }
                }
            });

            holder.btnPlus_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // a max of 0 means no limit
                    if (model_complimentary.getMax() == 0)
                        holder.quantity++;
                    else if (model_complimentary.getMax() > holder.quantity)
                        holder.quantity++;

                    // With a max of 2, the count goes 0, 1, 2. A third tap leaves it at 2 but
                    // still writes and redraws it.
                    if (holder.quantity != 0) {
                        Picasso.with(context).load(selected_img).fit().centerInside()
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.img_placeholder)
                                .into(holder.img_complimentary);
                        holder.selected = true;
                    }

                    holder.txtQty.setText("" + holder.quantity);
                    model_complimentary.setSelected(holder.quantity);

                    double quantity2 = holder.quantity;
                    double price = model_complimentary.getPrice();
                    double multi = quantity2 * price;
                    holder.txtPrice.setText("RM " + String.format("%.2f", multi));
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_complimentaries.size();
        }

        public class ComplimentaryViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout complimentary_layout;
            TextView txtTitle, txtName, txtQty, txtPrice;
            ImageView img_complimentary, btnPlus, btnMinus;
            /**
             * quantity mirrors the bound item's selected value and is reset from it on every bind.
             */
            int quantity;
            Boolean selected;
            RelativeLayout btnMinus_big, btnPlus_big;

            public ComplimentaryViewHolder(View itemView) {
                super(itemView);

                complimentary_layout = (RelativeLayout) itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = (ImageView) itemView.findViewById(R.id.img_complimentary);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtQty = (TextView) itemView.findViewById(R.id.txtQty);
                btnPlus = (ImageView) itemView.findViewById(R.id.btnPlus);
                btnMinus = (ImageView) itemView.findViewById(R.id.btnMinus);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                btnMinus_big = (RelativeLayout) itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big = (RelativeLayout) itemView.findViewById(R.id.btnPlus_big);
                selected = false;
            }
        }
    }

    /**
     * Creates a conversation that carries the picked items, using type, hotel_id and booking_id.
     * On success it stores convo_id, reloads the history, switches type to "reply" and sets each
     * picked count back to 0. An error_message shows a toast, and a network or JSON failure shows
     * connection_alert.
     */
    public class sendComplimentaryList extends AsyncTask<String, String, String> {
        String error = "", message;
        ProgressDialog pd;
        boolean no_connection = false;
        int total_count;
        String connection_error = "";

        public sendComplimentaryList(String message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            // company_id and agent are read again from SharedPreferences into locals that shadow
            // the fields.
            SharedPreferences preferencesCompanyID = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String company_id = preferencesCompanyID.getString("COMPANY_ID", "");

            SharedPreferences preferencesAgent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = preferencesAgent.getString("agent", "null");

            try {
                message = URLEncoder.encode(message, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String query_string = "&type=" + type + "&agent=" + agent + "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&booking_id=" + booking_id + "&description=" + message;
            // Adds one comp_id[]/qty[] pair for each item with a count above 0, in group order.
            // For example, item 3 x 2 and item 7 x 1 add
            // "&comp_id[]=3&qty[]=2&comp_id[]=7&qty[]=1". The brackets are sent unescaped.
            for (int i = 0; i < model_complimentary_types.size(); i++) {
                Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(i);

                for (int j = 0; j < model_complimentary_type.getModel_complimentaries().size(); j++) {
                    Model_Complimentary model_complimentary = model_complimentary_type.getModel_complimentaries().get(j);

                    String comp_id = model_complimentary.getComp_id();
                    int selected = model_complimentary.getSelected();

                    if (selected > 0) {
                        query_string += "&comp_id[]=" + comp_id + "&qty[]=" + selected;
                    }
                }
            }

            String post_data = query_string.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=sendMessage";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                System.out.println("Result : " + sb.toString());

                try {
                    JSONObject json = new JSONObject(sb.toString());
                    // As in the other create tasks, a stored convo_id switches later sends to the
                    // reply tasks.
                    if (json.has("error_message"))
                        error = json.getString("error_message");
                    else {
                        JSONObject result = json.getJSONObject("result");
                        convo_id = result.getString("convo_id");
                    }

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + sb.toString();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String message) {
            super.onPostExecute(message);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // error stays "" on success. A JSON or network failure is routed through
                // no_connection above instead.
                if (error.equals("")) {
                    new ViewFirstDetails().execute();
                    type = "reply";

                    // reset the selected quantities once the request is sent
                    for (int i = 0; i < model_complimentary_types.size(); i++) {
                        Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(i);

                        for (int j = 0; j < model_complimentary_type.getModel_complimentaries().size(); j++) {
                            Model_Complimentary model_complimentary = model_complimentary_type.getModel_complimentaries().get(j);

                            String comp_id = model_complimentary.getComp_id();
                            int selected = model_complimentary.getSelected();

                            // Only the counts are reset. The item lists stay, so the dialog opens
                            // again with the same items at 0.
                            if (selected > 0)
                                model_complimentary.setSelected(0);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Posts the picked items as a reply to convo_id behind a progress dialog, then fetches the new
     * message and reloads the item list. The reload builds fresh item models, and that is what
     * puts the counts back to 0 here.
     */
    public class SubmitReplyWithComplimentary extends AsyncTask<String, String, String> {
        String success, error, message;
        ProgressDialog pd;
        boolean no_connection = false;

        public SubmitReplyWithComplimentary(String message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                message = URLEncoder.encode(message, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // description appears twice in the body, both times with the same encoded text. The
            // item pairs follow, built as in sendComplimentaryList.
            String query_string = "&hotel_id=" + hotel_id + "&company_id=" + company_id + "&description=" + message + "&type=reply" + "&agent=" + agent + "&convo_id=" + convo_id + "&description=" + message;

            for (int i = 0; i < model_complimentary_types.size(); i++) {
                Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(i);

                for (int j = 0; j < model_complimentary_type.getModel_complimentaries().size(); j++) {
                    Model_Complimentary model_complimentary = model_complimentary_type.getModel_complimentaries().get(j);

                    String comp_id = model_complimentary.getComp_id();
                    int selected = model_complimentary.getSelected();

                    if (selected > 0) {
                        query_string += "&comp_id[]=" + comp_id + "&qty[]=" + selected;
                    }
                }

            }

            String post_data = query_string.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;
            String back_url = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=sendMessage";
            String new_url = addLangAPI(back_url);

            try {
                URL url = new URL(new_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                System.out.println("Result : " + sb.toString());

                try {
                    JSONObject json = new JSONObject(sb.toString());

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            pd.dismiss();

            // Both tasks go to the same serial queue, so the message fetch finishes before the
            // item reload starts.
            new ViewAdditionalDetails().execute();
            new getComplimentaryList().execute();
        }
    }

    /**
     * A read-only cell for one requested item inside a chat bubble: the image, a "name X quantity"
     * text, and the unit price when it is not 0. Customer rows load the plain image and operator
     * rows the "_select.png" variant; other roles leave the image unset.
     */
    public class Complimentary_Requested_Adapter extends RecyclerView.Adapter<Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder> {

        Context context;
        ArrayList<Model_Complimentary_Requested> model_complimentary_requesteds = new ArrayList<>();
        String author_role;

        public Complimentary_Requested_Adapter(Context context, ArrayList<Model_Complimentary_Requested> model_complimentary_requesteds, String author_role) {
            this.context = context;
            this.model_complimentary_requesteds = model_complimentary_requesteds;
            this.author_role = author_role;
        }

        @Override
        public Complimentary_Requested_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cardview_chat_comp_item_requested, parent, false);
            Complimentary_Requested_ViewHolder viewHolder = new Complimentary_Requested_ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(Complimentary_Requested_ViewHolder holder, int position) {

            final Model_Complimentary_Requested model_complimentary_requested = model_complimentary_requesteds.get(position);

            String selected_img, not_selected_img;

            not_selected_img = model_complimentary_requested.getFeature_img();
            selected_img = not_selected_img.replace(".png", "_select.png");

            holder.txtName.setText(model_complimentary_requested.getName());
            holder.txtPrice.setVisibility(View.GONE);

            if (model_complimentary_requested.getPrice() == 0)
                holder.txtPrice.setVisibility(View.GONE);
            else {
                holder.txtPrice.setVisibility(View.VISIBLE);
                double price = model_complimentary_requested.getPrice();
                // This is the unit price, not multiplied by the quantity as it is in
                // ComplimentaryAdapter.
                holder.txtPrice.setText("RM " + String.format("%.2f", price));
            }

            holder.txtQty.setText(model_complimentary_requested.getName() + " X " + model_complimentary_requested.getQuantity());

            if (author_role.equals("customer")) {
                holder.txtQty.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));

                ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
                mDrawable.setIntrinsicHeight(120);
                mDrawable.setIntrinsicWidth(120);
                mDrawable.getPaint().setColor(Color.parseColor(outgoing_chat));
                holder.complimentary_layout.setBackground(mDrawable);

                Picasso.with(context).load(not_selected_img).fit().centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_complimentary);
            } else if (author_role.equals("operator")) {
                holder.txtQty.setTextColor(getResources().getColor(R.color.grey818181));
                holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));

                ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
                mDrawable.setIntrinsicHeight(120);
                mDrawable.setIntrinsicWidth(120);
                mDrawable.getPaint().setColor(Color.parseColor(outgoing_chat));
                holder.complimentary_layout.setBackground(mDrawable);

                Picasso.with(context).load(selected_img).fit().centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_complimentary);
            }

        }

        @Override
        public int getItemCount() {
            return model_complimentary_requesteds.size();
        }

        public class Complimentary_Requested_ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout complimentary_layout;
            TextView txtTitle, txtName, txtQty, txtPrice;
            ImageView img_complimentary, btnPlus, btnMinus;
            int quantity;
            Boolean selected;
            RelativeLayout btnMinus_big, btnPlus_big;

            public Complimentary_Requested_ViewHolder(View itemView) {
                super(itemView);

                complimentary_layout = (RelativeLayout) itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = (ImageView) itemView.findViewById(R.id.img_complimentary);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtQty = (TextView) itemView.findViewById(R.id.txtQty);
                btnPlus = (ImageView) itemView.findViewById(R.id.btnPlus);
                btnMinus = (ImageView) itemView.findViewById(R.id.btnMinus);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                btnMinus_big = (RelativeLayout) itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big = (RelativeLayout) itemView.findViewById(R.id.btnPlus_big);

                // The counter controls and the separate name view are hidden, because the name
                // already appears in the txtQty text.
                btnMinus.setVisibility(View.GONE);
                btnPlus.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                btnPlus_big.setVisibility(View.GONE);
                btnMinus_big.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One item inside a sent request, as ChatAdapter parses it; quantity is the requested count.
     */
    public class Model_Complimentary_Requested {
        String comp_id, name, feature_img;
        double price;
        int max, quantity;

        public Model_Complimentary_Requested() {
        }

        public String getComp_id() {
            return comp_id;
        }

        public void setComp_id(String comp_id) {
            this.comp_id = comp_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }
}
