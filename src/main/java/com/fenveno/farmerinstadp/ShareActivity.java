/*
 * Finds the image file from the intent and shows it with Ion. It offers back and share, and offers
 * delete only for choice 2. Sharing passes a content URI from the app's FileProvider and grants
 * read permission to the receiving app. Back and delete both leave with a fade.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.koushikdutta.ion.Ion;

import java.io.File;

/**
 * Shows a saved image and shares it. "choice" 1 comes from the editors with "ImagePath", the file
 * name in the app's folder; "choice" 2 comes from My Work with "IMG_PATH", the full path, and can
 * delete the file, returning RESULT_OK so the list reloads.
 */
public class ShareActivity extends Activity {

    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The default is 1, so an intent without the extra is treated as coming from an editor.
        // Only the value 2 takes the IMG_PATH branch.
        int choice = getIntent().getIntExtra("choice", 1);
        if (choice == 2)
            imageFile = new File(getIntent().getStringExtra("IMG_PATH"));
        else
            imageFile = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name), getIntent().getStringExtra("ImagePath"));

        Ion.with((ImageView) findViewById(R.id.imgShare))
                .placeholder(R.drawable.icon_preview)
                .error(R.drawable.icon_error)
                .load(imageFile.getAbsolutePath());

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    // The authority is the package name plus ".fileprovider". getUriForFile throws
                    // when the file lies outside the provider's configured paths, and the catch
                    // below only prints that.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", imageFile));
                    // Without this flag the receiving app could not open the content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Share Via"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        View delete = findViewById(R.id.btnDelete);
        // Only a full path from My Work can be deleted. Editor results hide the button, so it
        // takes no space.
        delete.setVisibility(choice == 2 ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of delete is not checked. RESULT_OK is sent either way, so the caller
                // reloads its list.
                imageFile.delete();
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
