/*
 * Shows a modal, untitled prompt whose single button opens the system details screen for this app,
 * where permissions can be granted. The constructor builds and sizes the dialog once. show()
 * attaches the click handler and displays the dialog, and a click first launches settings and then
 * dismisses. dismiss() and isShow() pass straight through to the dialog.
 */
package com.peltatia.recordbackground.module.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.peltatia.recordbackground.R;
import com.peltatia.recordbackground.common.SizeScreen;

import java.util.Objects;

public class DialogGuidePermission {
    private Dialog dialog;
    private Activity mActivity;
    private Button btSetPermission;

    public DialogGuidePermission(@NonNull Activity activity) {
        this.mActivity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_guide_permission);
        // With both flags off, neither Back nor an outside tap closes the dialog; only the button
        // or dismiss() does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        lp.copyFrom(window.getAttributes());

        // 3 * width / 3 equals the full screen width, for example 1080 gives 3240 / 3 = 1080.
        // Multiplying first keeps the integer division exact.
        lp.width = 3 * SizeScreen.getWidth() / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        btSetPermission = dialog.findViewById(R.id.btSetPermission);
    }

    private void goToSetPermission() {
        if (mActivity != null) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a package:<app id> URI, the form the app-details settings action expects.
            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
            intent.setData(uri);
            mActivity.startActivity(intent);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void show() {
        btSetPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSetPermission();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
