package com.jaiky.imagespickers;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaiky.imagespickers.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the jaiky picker screen (not served on Maven Central): it asks the system for images
 * (ACTION_GET_CONTENT), copies each into the configured folder and answers with the chosen paths,
 * after the ones already chosen, under EXTRA_RESULT, up to the configured number.
 */
public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_CONFIG = "config";
    private static final int REQUEST_PICK = 1;
    private ImageConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ImageConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (savedInstanceState == null) {
            // The jaiky picker shows its own grid of the device's images; this stub passes the
            // choice to the system content chooser.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.mutiSelect);
            startActivityForResult(Intent.createChooser(pick, config.title), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> result = new ArrayList<>(config.mutiSelect ? config.pathList : new ArrayList<String>());
        int max = config.mutiSelect ? config.maxSize : 1;
        for (Uri uri : uris) {
            if (result.size() >= max) {
                break;
            }
            String path = copy(uri);
            if (path != null) {
                result.add(path);
            }
        }
        Intent answer = config.resultIntent != null ? new Intent(config.resultIntent) : new Intent();
        answer.putStringArrayListExtra(EXTRA_RESULT, result);
        if (config.resultIntent != null) {
            startActivity(answer);
        } else {
            setResult(RESULT_OK, answer);
        }
        finish();
    }

    private String copy(Uri uri) {
        // The jaiky picker answers with the chosen files' own paths; this stub copies each chosen
        // image into a new file and answers with the copies' paths.
        File out = FileUtils.createTmpFile(this, config.filePath);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
