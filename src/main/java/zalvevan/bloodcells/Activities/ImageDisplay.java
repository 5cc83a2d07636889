package zalvevan.bloodcells.Activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;

/**
 * Shows a donor's photo full size; the extra "photo_url" is the photo's file name on the server.
 */
public class ImageDisplay extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        ImageView imageView = findViewById(R.id.imageDisplay);
        Glide.with(this).load(Config.IMAGE_DIR_URL + getIntent().getStringExtra("photo_url")).into(imageView);
    }
}
