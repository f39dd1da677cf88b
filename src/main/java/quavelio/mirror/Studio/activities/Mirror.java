/*
 * Lets the user pick one photo, copies its left half mirrored onto its right half, and saves the
 * result as a PNG. onCreate builds a preview above a Save button and launches the picker.
 * onActivityResult decodes the chosen image, passes it through mirror and keeps the output in the
 * mirrored field, which the preview shows. save writes that bitmap into creationsFolder and then
 * finishes with RESULT_OK. A pick that yields no decodable image finishes with RESULT_CANCELED
 * instead.
 */
package quavelio.mirror.Studio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import quavelio.mirror.Studio.R;

/**
 * Picks a photo with the system image picker, shows it mirrored (left half kept, right half its
 * mirror image) and saves it as a PNG into the creations folder.
 */
public class Mirror extends Activity {
    /**
     * Request code the photo picker is launched with.
     */
    private static final int PICK_PHOTO = 1;
    private ImageView preview;
    /**
     * Output of mirror for the current photo; it stays null until a pick decodes, and save does
     * nothing while it is null.
     */
    private Bitmap mirrored;

    /** The folder that Mirror saves into and MyCreationActivity lists. */
    public static File creationsFolder(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new ImageView(this);
        // Zero height with weight 1 lets the preview take all the space the button leaves.
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(save);
        setContentView(layout);
        // The picker is launched only on first creation, so a recreated activity does not open it
        // a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;
        // Several cases all leave photo null: a cancelled pick, an intent without a URI, an
        // exception while opening the stream, or data BitmapFactory cannot decode.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no usable photo the screen finishes at once with RESULT_CANCELED, so the caller
        // sees a cancel rather than an empty preview.
        if (photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mirrored = mirror(photo);
        preview.setImageBitmap(mirrored);
    }

    /**
     * Copies every pixel into one row-major array, then in each row overwrites each column x from
     * width/2 on with column width-1-x. Each source column lies in the untouched left half or is x
     * itself, so one pass suffices. For width 4, x=2 takes column 1 and x=3 takes column 0; for
     * width 5 the middle column 2 copies itself. The result is a new ARGB_8888 bitmap.
     */
    static Bitmap mirror(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                pixels[y * width + x] = pixels[y * width + width - 1 - x];
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private void save() {
        if (mirrored == null) {
            return;
        }
        // mkdirs creates the folder and any parents on the first save; its result is not checked,
        // so a failure surfaces as the stream error below.
        File folder = creationsFolder(this);
        folder.mkdirs();
        // The millisecond timestamp in the name keeps saves made at different moments from
        // overwriting one another.
        File file = new File(folder, "mirror_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            mirrored.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // On a write error the screen stays open with the mirrored image, so Save can be
            // pressed again.
            Toast.makeText(this, "Could not save the photo", Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
