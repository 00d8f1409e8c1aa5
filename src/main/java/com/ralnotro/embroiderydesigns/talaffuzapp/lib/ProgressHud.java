/*
 * A borderless, centred progress dialog whose layout holds an optional message and an animated
 * spinner image. showProgress builds it with the ProgressHUD theme and hides the message view when
 * the text is null or empty. It then applies the caller's cancel settings, a transparent
 * background and 40% dimming, and shows the dialog at once. The spinner is started from
 * onWindowFocusChanged, once the window is on screen, rather than while the dialog is being built.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotro.embroiderydesigns.talaffuzapp.R;

public class ProgressHud extends Dialog {

    public ProgressHud(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressHud showProgress(Context context, CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
        ProgressHud dialog=null;
       // Any failure is only logged, and the method returns either null or a partly set-up dialog,
       // so callers must check before dismissing.
       try {
          dialog = new ProgressHud(context, R.style.ProgressHUD);
          dialog.setTitle("");
          dialog.setContentView(R.layout.progress_hud);
           if (message == null || message.length() == 0) {
               dialog.findViewById(R.id.message).setVisibility(View.GONE);
           } else {
               TextView txt = dialog.findViewById(R.id.message);
               txt.setText(message);
           }
           dialog.setCancelable(cancelable);
           dialog.setOnCancelListener(cancelListener);
           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
           dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
           WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
           // 0.4 darkens the content behind the dialog by 40%; 0 would leave it undimmed, and 1
           // would make it fully black.
           lp.dimAmount=0.4f;
           dialog.getWindow().setAttributes(lp);
           dialog.show();
           }
       catch (Exception sException)
       {
           sException.printStackTrace();
       }
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus. The background of spinnerImageView must be an
        // AnimationDrawable, or the cast throws ClassCastException.
        ImageView imageView = findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner =(AnimationDrawable) imageView.getBackground();

        spinner.start();
    }
}
