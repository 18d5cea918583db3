// Stand-in for the photo picker library's screen: opens the system's picker, copies each chosen
// image into a file and hands the files to the pending PhotoSelectCallback.
package com.rain.crow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.rain.crow.bean.MediaData;
import com.rain.crow.impl.PhotoSelectCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the picker is open: its result comes back to this instance.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The system picker cannot be capped at maxPickSize, so the user may choose more images
        // and chosenUris keeps only the first ones, whereas the library's own picker stops the
        // selection at that count.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getMaxPickSize() > 1);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            PhotoPick.takeCallback();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        PhotoSelectCallback callback = PhotoPick.takeCallback();
        if (resultCode == RESULT_OK && data != null && callback != null) {
            ArrayList<MediaData> picked = new ArrayList<>();
            List<Uri> uris = chosenUris(data, getMaxPickSize());
            for (int i = 0; i < uris.size(); i++) {
                File file = copyToFile(uris.get(i), i);
                if (file != null) {
                    MediaData media = new MediaData();
                    media.setCompressionPath(file.getAbsolutePath());
                    picked.add(media);
                }
            }
            callback.selectResult(picked);
        }
        finish();
    }

    private int getMaxPickSize() {
        return Math.max(1, getIntent().getIntExtra(PhotoPick.EXTRA_MAX_PICK_SIZE, 1));
    }

    private static List<Uri> chosenUris(Intent data, int max) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < max; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private File copyToFile(Uri uri, int index) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        String name = "IMG_" + System.currentTimeMillis() + "_" + index + "." + (extension != null ? extension : "jpg");
        File dir = imageDir();
        File file = copy(uri, new File(dir, name));
        if (file == null && !dir.equals(getCacheDir())) {
            file = copy(uri, new File(getCacheDir(), name));
        }
        return file;
    }

    private File imageDir() {
        PhotoPickOptions options = PhotoPick.getOptions();
        if (options != null && !TextUtils.isEmpty(options.imagePath)) {
            File dir = new File(options.imagePath);
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
                return dir;
            }
        }
        return getCacheDir();
    }

    private File copy(Uri uri, File target) {
        try (InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return target;
        } catch (IOException | SecurityException e) {
            target.delete();
            return null;
        }
    }
}
