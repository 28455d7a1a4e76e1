/*
 * Reports a malformed upload URL on the UI thread by dismissing the progress dialog and showing an
 * OK alert.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.utils.DialogUtil;

class SelectWiFiFragment$27$1$2 implements Runnable {
    final SelectWiFiFragment$27$1 uploadTask;

    SelectWiFiFragment$27$1$2(SelectWiFiFragment$27$1 uploadTask) {
        this.uploadTask = uploadTask;
    }

    public void run() {
        // Skipped while the activity is finishing or destroyed, since showing a dialog on such an
        // activity can fail.
        if (!this.uploadTask.startTask.fragment.mContext.isFinishing() && !this.uploadTask.startTask.fragment.mContext.isDestroyed()) {
            this.uploadTask.startTask.fragment.mProgressBar.dismiss();
            DialogUtil.showOkButtonDialog(this.uploadTask.startTask.fragment.mContext, "Ok", NexxHomeApplication.get_instance().getString(R.string.alert), "Unable to update, please recycle device power and try again");
        }
    }
}
