/*
 * Finds the .jpg files in the app's folder on external storage, orders them by last-modified time
 * with the newest first, and shows them as thumbnails in a three-column grid. When none are found,
 * a text shows instead of the grid. ImageFileAdapter is the grid's shared base: it binds a path
 * list to cells and leaves onPick to the subclass. Here a tap opens the picture in
 * DisplayImageScreen. Each cell decodes its thumbnail when bound, reading the file once for its
 * size and again at a reduced scale.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the pictures EditingScreen saved in the app folder on external storage, newest first. A
 * tap opens DisplayImageScreen, whose back leads to a fresh MyCreationScreen, so this one finishes.
 */
public class MyCreationScreen extends AppCompatActivity {

    ImageView backButton;
    RecyclerView creationList;
    TextView noCreationText;
    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * size pixels, so a 4000x3000 picture at size 200 is read at 1/8, as 500x375.
     */
    static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, the first decode fills only outWidth and outHeight and builds no
        // bitmap, so the file's size is known before any pixel memory is used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The loop stops before either side would fall below size. For example, a 300x300 picture
        // at size 200 gives 300 / 2 = 150 < 200, so sampleSize stays 1 and the picture is read in
        // full.
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        // The flag must be cleared, or the second decode would also return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same folder as EditingScreen.getSaveDirectory: the app name under the external storage root.
     */
    private void loadImages() {
        File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        File[] files = folder.listFiles();
        // Clearing first keeps a repeated load from listing each file twice.
        imagePaths.clear();
        if (files != null) {
            // Comparing f2 against f1 reverses the order, so a file modified at time 200 comes
            // before one modified at time 100.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (File file : files) {
                // The filter runs after the sort, so the kept files stay newest first. Names with
                // any other ending are skipped.
                if (file.getName().endsWith(".jpg")) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreationscreen);
        backButton = findViewById(R.id.btncreationback);
        creationList = findViewById(R.id.recy_creation);
        noCreationText = findViewById(R.id.nocreationtxt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadImages();
        // The empty-state text shows only when no .jpg was found, so an empty grid never appears
        // alone.
        noCreationText.setVisibility(imagePaths.isEmpty() ? View.VISIBLE : View.GONE);
        creationList.setLayoutManager(new GridLayoutManager(this, 3));
        creationList.setAdapter(new ImageFileAdapter(imagePaths) {
            @Override
            void onPick(String path) {
                Intent intent = new Intent(MyCreationScreen.this, DisplayImageScreen.class);
                intent.putExtra("imgPath", path);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * A grid of picture files in bgitemview cells, shared with ImageFullBackgroundScreen. A tap
     * hands the tapped file's path to onPick.
     */
    abstract static class ImageFileAdapter extends RecyclerView.Adapter<ImageFileAdapter.ImageViewHolder> {
        /**
         * This is the caller's own list, not a copy, so it must be filled before the grid first
         * asks for the item count.
         */
        final ArrayList<String> paths;

        ImageFileAdapter(ArrayList<String> paths) {
            this.paths = paths;
        }

        abstract void onPick(String path);

        public static class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ImageViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id._image);
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the cell to the grid itself.
            return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bgitemview, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int pos) {
            // The path is final so the click listener can capture it. Each bind sets a new
            // listener, so a recycled cell reports its current path and not an old one.
            final String path = paths.get(pos);
            // Both sides of the thumbnail stay at least 200 pixels, as long as the picture is that
            // large.
            holder.thumbnail.setImageBitmap(decodeThumbnail(path, 200));
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPick(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
