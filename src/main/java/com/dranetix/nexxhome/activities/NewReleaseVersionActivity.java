/*
 * Shows a new-version notice built from the launch intent's extras. Both buttons go through
 * onClick, which finishes the screen whichever one is pressed.
 */
package com.dranetix.nexxhome.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranetix.nexxhome.R;

/**
 * Tells about a newer app release: the "version" extra in the title and the "message" extra (the
 * release notes) below it. Update opens the app's store page, in the browser when no store app is
 * installed; Later only closes the screen.
 */
public class NewReleaseVersionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_release_version);
        ((TextView) findViewById(R.id.tvNewVersionTitle)).setText(getString(R.string.title_new_version, getIntent().getStringExtra("version")));
        ((TextView) findViewById(R.id.tvNewVersionMessage)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.btnUpdateNow).setOnClickListener(this);
        findViewById(R.id.btnUpdateLater).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpdateNow) {
            // The market: scheme is tried first. ActivityNotFoundException means no app handles
            // it, so the same package id is then opened as a web page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        // Runs for both buttons, after any store intent has started, so the notice does not stay
        // on the back stack.
        finish();
    }
}
