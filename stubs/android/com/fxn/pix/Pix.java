// Stand-in for the Pix image picker (com.fxn:pix), which can't be had here. Written from its callers:
// Pix.start(FragmentActivity, requestCode, count) opens it for a result, and the result's
// IMAGE_RESULTS extra holds the paths of the chosen images. It lists the device's images from
// MediaStore, newest first; a tap picks or unpicks one (at most count), Done returns the picks.
package com.fxn.pix;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class Pix extends FragmentActivity {
    public static final String IMAGE_RESULTS = "image_results";
    private static final String SELECTION_COUNT = "selection_count";

    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private int count;
    private Button btnDone;

    public static void start(FragmentActivity context, int requestCode, int selectionCount) {
        Intent intent = new Intent(context, Pix.class);
        intent.putExtra(SELECTION_COUNT, selectionCount);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        count = Math.max(1, getIntent().getIntExtra(SELECTION_COUNT, 1));

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, picked));
                finish();
            }
        });
        root.addView(btnDone);

        if (images.isEmpty()) {
            TextView txtEmpty = new TextView(this);
            txtEmpty.setText("No images on this device");
            root.addView(txtEmpty);
        }

        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() < count) {
                    picked.add(path);
                }
                showCount();
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showCount();
        setContentView(root);
    }

    private void showCount() {
        btnDone.setText("Done (" + picked.size() + "/" + count + ")");
    }

    /** One square thumbnail per image; picked ones are dimmed. */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(Pix.this);
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            image.setLayoutParams(new GridView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            image.setImageBitmap(BitmapFactory.decodeFile(images.get(position), options));
            boolean isPicked = picked.contains(images.get(position));
            image.setAlpha(isPicked ? 0.5f : 1f);
            image.setBackgroundColor(isPicked ? Color.BLUE : Color.TRANSPARENT);
            return image;
        }
    }
}
