/*
 * Builds and shows two kinds of modal dialog on the held context. One is a stock AlertDialog with
 * fixed connection-problem text and an OK button that cancels it. The other is a themed,
 * custom-layout dialog whose title and detail text come from the caller. Each call creates a fresh
 * dialog and shows it at once, and nothing is kept between calls.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnotro.embroiderydesigns.talaffuzapp.R;

public class DialogHelper {
    /**
     * Both methods build and show their dialogs on this context, so it must be one that can host a
     * window.
     */
    Context context;

    public DialogHelper(Context context) {
        this.context=context;
    }

    // Display connection error dialog
    public void showConnectionError(){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        String message="Please check your internet connection";
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert=builder.create();
        // The title is set on the built dialog rather than on the builder; it still appears
        // because it is set before show().
        alert.setTitle("Connection Problem");
        alert.show();
    }

    // Custom alert dialog with parameters for title and message.
    public void showCustomAlert(String title, String message) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        // Window features must be requested before setContentView, so this line has to stay above
        // it; the custom layout supplies its own title view instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.bounceDialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_alert);
        TextView titleText = dialog.findViewById(R.id.alert_tvTitle);
        TextView detailText = dialog.findViewById(R.id.alert_tvDetail);
        // Concatenating with an empty string turns a null title or message into the text "null"
        // rather than passing null to setText.
        titleText.setText(""+title);
        detailText.setText(""+message);
        Button dialogBtCancel = dialog.findViewById(R.id.alert_btnOk);
        dialogBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The isShowing check means a second tap after the dialog has closed does
                    // nothing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }catch (Exception sException){
                    sException.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
