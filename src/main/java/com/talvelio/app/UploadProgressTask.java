/*
 * Sets an upload's percentage on its progress dialog, on the UI thread. Mode 2 is given the
 * dialog; mode 4 is given the DataManager of SelectVideoActivity and uses that screen's dialog.
 */
package com.talvelio.app;

import android.app.ProgressDialog;


public final class UploadProgressTask implements Runnable {
    public final int percent;
    public final int mode;
    public final Object target;

    public UploadProgressTask(int percent, int mode, Object target) {
        this.percent = percent;
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 2:
                ((ProgressDialog) target).setProgress(percent);
                return;
            default: {
                ProgressDialog dialog = ((SelectVideoActivity) ((DataManager) target).context).uploadDialog;
                if (dialog != null) dialog.setProgress(percent);
            }
        }
    }
}
