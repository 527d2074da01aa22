/*
 * Reads the entries of the Background folder under the app's private files directory, sorts their
 * absolute paths, and shows them as thumbnails in a three-column grid built on
 * MyCreationScreen.ImageFileAdapter. The adapter holds backgroundPaths itself rather than a copy,
 * so loadBackgrounds fills the list before the adapter is made. A tap goes to onPick, which ends
 * the screen with the path.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A grid of the backgrounds unpacked from flower_data.zip. A tap returns RESULT_OK with the
 * picked file's absolute path in the "bg_path" extra; back returns RESULT_CANCELED.
 */
public class ImageFullBackgroundScreen extends AppCompatActivity {

    ImageView backButton;
    RecyclerView backgroundList;
    ArrayList<String> backgroundPaths = new ArrayList<>();

    /**
     * The folder is missing until StartingScreen's unzip has run, which leaves the grid empty.
     */
    private void loadBackgrounds() {
        // listFiles gives null when the folder does not exist or cannot be read, hence the check;
        // no filter is applied, so every entry found is listed.
        File[] files = new File(getFilesDir() + "/flower_data/Background").listFiles();
        if (files != null) {
            for (File file : files) {
                backgroundPaths.add(file.getAbsolutePath());
            }
        }
        // All paths share one folder, so sorting the full paths orders them by file name.
        Collections.sort(backgroundPaths);
    }

    @Override
    public void onBackPressed() {
        // The empty intent carries no bg_path extra, so the caller gets only the cancel code.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagefullbackgroundscreen);
        backButton = findViewById(R.id.btnfullbgback);
        backgroundList = findViewById(R.id.recy_fullbg);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadBackgrounds();
        backgroundList.setLayoutManager(new GridLayoutManager(this, 3));
        // The overridden onPick gets the tapped cell's absolute path, which the caller can open
        // directly.
        backgroundList.setAdapter(new MyCreationScreen.ImageFileAdapter(backgroundPaths) {
            @Override
            void onPick(String path) {
                Intent result = new Intent();
                result.putExtra("bg_path", path);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
