/*
 * Shows a modal "Updating" progress dialog and stores it in the fragment so the upload's handlers
 * can dismiss it. It then starts the upload on a new thread, so its network I/O stays off the
 * calling thread.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.app.ProgressDialog;

import java.io.File;

class SelectWiFiFragment$27 implements Runnable {
    final SelectWiFiFragment fragment;
    final String url;
    final File file;

    SelectWiFiFragment$27(SelectWiFiFragment selectWiFiFragment, String str, File file) {
        this.fragment = selectWiFiFragment;
        this.url = str;
        this.file = file;
    }

    public void run() {
        this.fragment.mProgressBar = ProgressDialog.show(this.fragment.mContext, "Updating", "Please wait...");
        new Thread(new SelectWiFiFragment$27$1(this)).start();
    }
}
