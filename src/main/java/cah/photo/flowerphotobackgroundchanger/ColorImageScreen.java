/*
 * Lets the user lay one of a set of effect images over the bitmap taken from
 * EditingScreen.currentBitmap and returns the combined picture. onCreate lists the files in the
 * filter_effect folder, sorts them and shows them in a horizontal strip. Tapping an entry decodes
 * it into the overlay image and shows an alpha slider, while the first entry clears the overlay.
 * Done renders the layout holding both images into the static editedBitmap and finishes with
 * RESULT_OK; back finishes with RESULT_CANCELED.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ColorImageScreen extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    ImageView mainImage , effectImage , backButton ,doneButton ;
    RelativeLayout mainLayout ,alphaSeekBarLayout;
    Bitmap sourceBitmap;
    ImageLoader imageLoader ;
    RecyclerView effectList ;
    SeekBar alphaSeekBar ;
    private FilterAdapter filterAdapter;
    /**
     * Absolute paths of the effect files in sorted order; an index here is the same index in the
     * strip.
     */
    ArrayList<String> filterPaths = new ArrayList();
    ArrayList<String> fileNames = new ArrayList<>();
    /**
     * Static hand-off of the captured result to the activity that handles RESULT_OK.
     */
    public static Bitmap editedBitmap = null;
    /**
     * Index of the tapped entry; it is -1 until the first tap, so no row starts highlighted.
     */
    int selectedIndex = -1 ;
    /**
     * Overlay alpha, matching the slider's start value of 90.
     */
    int alphaValue = 90 ;
    private void loadFilters(String dirPath){


        fileNames.clear();
        filterPaths.clear();

        File file = new File(dirPath);
        // listFiles returns entries in no set order, which is why the list is sorted below.
        File[] list = file.listFiles();

        for (int i = 0; i < list.length; i++) {
            filterPaths.add(list[i].getAbsolutePath());
        }

        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        };
        // Plain String order compares character by character, so a path ending in 10.png sorts
        // before one ending in 2.png, and this order decides which file lands at index 0.
        Collections.sort(filterPaths, comparator);
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
        displayImageOptionsBuilder.cacheInMemory(true);
        displayImageOptionsBuilder.cacheOnDisk(true);
        displayImageOptionsBuilder.considerExifParams(true);
        DisplayImageOptions displayImageOptions = displayImageOptionsBuilder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(displayImageOptions);
        ImageLoaderConfiguration config = configBuilder.build();
        imageLoader.init(config);
    }

    /**
     * Renders mainLayout, which holds the base image and the overlay, into a new bitmap.
     */
    public Bitmap captureLayout(){

        mainLayout.postInvalidate();

        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.buildDrawingCache();
        // Copying the cache lets the returned bitmap outlive destroyDrawingCache on the next line.
        Bitmap bm = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.destroyDrawingCache();
        return  bm ;

    }

    @Override
    public void onBackPressed() {

        // Because super is not called, finishing with RESULT_CANCELED is all that back does here.
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnclrback:
                onBackPressed();
                break;
            case R.id.btnclrdone:
                // Stored before finish, so the caller can read it while handling RESULT_OK.
                ColorImageScreen.editedBitmap = captureLayout();
                Intent result = new Intent();
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorimagescreen);
        initImageLoader();
        sourceBitmap = EditingScreen.currentBitmap;
        mainImage = findViewById(R.id.dis_clrimg);
        mainImage.setImageBitmap(sourceBitmap);
        effectList = findViewById(R.id.recy_effectview);
        effectImage = findViewById(R.id.dis_effectimg);
        backButton = findViewById(R.id.btnclrback);
        doneButton = findViewById(R.id.btnclrdone);
        mainLayout = findViewById(R.id.mainclrlay);
        alphaSeekBar = findViewById(R.id.sb_alpha);
        alphaSeekBarLayout = findViewById(R.id.alphaseekbarlay);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        // The slider runs from 0 to 150 on the ImageView's 0 to 255 alpha scale, so the overlay
        // never becomes fully opaque.
        alphaSeekBar.setMax(150);
        alphaSeekBar.setProgress(90);
        // A horizontal layout gives a sideways strip of filters.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectList.setLayoutManager(llm);
        // Effect files are read from app-private storage.
        loadFilters(getFilesDir() + "/flower_data/filter_effect");
        filterAdapter = new FilterAdapter(filterPaths);
        effectList.setAdapter(filterAdapter);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        alphaValue = progress ;
        // The same value is applied again when a new effect is picked, so the chosen alpha carries
        // over between effects.
        effectImage.setAlpha(alphaValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        /**
         * Refers to the activity's own list rather than a copy, so it shows whatever loadFilters
         * left there.
         */
        private List<String> filePaths;
        public class FilterViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public LinearLayout itemLayout;

            public FilterViewHolder(View view) {
                super(view);


                thumbnail = view.findViewById(R.id._image);
                itemLayout = view.findViewById(R.id.linearLayout1);
            }
        }

        public FilterAdapter(ArrayList<String> arrayList) {
            this.filePaths = arrayList;
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bgitemview, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final FilterViewHolder holder, final int pos) {


            final String path = this.filePaths.get(pos);
            // Thumbnails go through the image loader with the memory and disk caching set up in
            // initImageLoader.
            imageLoader.displayImage(Uri.parse("file://" + path).toString(), holder.thumbnail);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Recorded before the rebind below, so the highlight moves to this row.
                    selectedIndex = pos ;
                    // The first entry means no effect
                    if (pos == 0) {
                        effectImage.setImageBitmap(null);
                        alphaSeekBarLayout.setVisibility(View.GONE);

                    } else {

                        alphaSeekBarLayout.setVisibility(View.VISIBLE);
                        // The full file is decoded on each tap; the thumbnail loader's cache is
                        // not used.
                        Bitmap bitmap = BitmapFactory.decodeFile(FilterAdapter.this.filePaths.get(pos));
                        effectImage.setAlpha(alphaValue);
                        effectImage.setImageBitmap(bitmap);
                    }

                    // Rebinds every row so the old highlight is cleared and the new one is drawn.
                    FilterAdapter.this.notifyDataSetChanged();



                }
            });

            // Recycled rows must be reset to transparent, or they would keep a highlight from an
            // earlier position.
            if(selectedIndex == pos){
                holder.itemLayout.setBackgroundColor(Color.WHITE);
            } else {
                holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public int getItemCount() {
            return this.filePaths.size();
        }
    }
}
