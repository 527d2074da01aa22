/*
 * Shows the privacy policy layout with a back icon. The icon calls onBackPressed, so it leaves the
 * screen the same way the system back does, and no result is set for the caller.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy text (string privacy_policy) in a scrolling view.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        backButton = findViewById(R.id.btnprivacyback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
