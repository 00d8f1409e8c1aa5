/*
 * Shows the app's toasts and system notifications, downloads design files to shared storage, and
 * replaces the cached products of a category. showNotification turns a pushed JSON message into a
 * notification whose tap target depends on "url" and "msg_type". downloadFile starts DownloadTask,
 * which shows a horizontal progress dialog and copies the file into the "Embroidery" folder. It
 * then reports the saved path, has the file scanned and tells purchasedUrl the download finished.
 * The dialog lives in the helper's progressDialog field: onPreExecute sets it, and the progress
 * and completion steps read it, so they must run in that order.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.master;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;

import androidx.core.app.NotificationCompat;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.ralnotro.embroiderydesigns.talaffuzapp.R;
import com.ralnotro.embroiderydesigns.talaffuzapp.TabActivity;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.Product;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.DialogHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * Shared by every helper instance. showNotification advances it before each notify, so
     * starting from 1 the ids go 2, 0, 1, 2, and the fourth notification replaces the first.
     */
    static int notificationId = 1;
    Context context;
    NetworkChecker networkChecker;
    DialogHelper dialogHelper;
    ProgressDialog progressDialog;

    /**
     * This one context backs the toasts, notifications, downloads and the follow-up purchase
     * request.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        networkChecker = new NetworkChecker(this.context);
        dialogHelper = new DialogHelper(this.context);
    }

    private final static AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Shows a purple toast, centred, for 3500 ms. showErrorToast differs only in its red colour
     * and its animation argument.
     */
    public void showInfoToast(String str) {
        SuperActivityToast.create(context, new Style(), 1)
                .setText(str)
                .setDuration(3500)
                .setColor(PaletteUtils.getSolidColor("9C27B0")).setGravity(Gravity.CENTER, 0, 0)
                .setAnimations(4)
                .show();
    }

    public void showErrorToast(String str) {
        SuperActivityToast.create(context, new Style(), 1)
                .setText(str)
                .setDuration(3500)
                .setColor(PaletteUtils.getSolidColor("F44336")).setGravity(Gravity.CENTER, 0, 0)
                .setAnimations(2)
                .show();
    }

    /**
     * "title" and "body" are required: if either is missing, getString throws, the catch logs it
     * and no notification is posted. The tap target is chosen in order. A "url" opens that address
     * in a viewer. Otherwise msg_type "update" or "new_designs", in any case, opens TabActivity
     * with a matching flag. Anything else opens TabActivity with only "by_notification".
     */
    public void showNotification(JSONObject json) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        try {
            PendingIntent pIntent;
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(json.getString("title"));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(json.getString("body")));
            builder.setContentText(json.getString("body"));
            if (json.has("url")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("url")));
                // Every branch uses request code 0 with FLAG_UPDATE_CURRENT. Extras do not tell
                // pending intents apart, so the TabActivity notifications share one pending
                // intent, and the newest extras replace those of earlier ones.
                pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if(json.optString("msg_type").equalsIgnoreCase("update")) {
                Intent intent = new Intent(context, TabActivity.class);
                intent.putExtra("by_notification", true);
                intent.putExtra("by_update", true);
                pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if(json.optString("msg_type").equalsIgnoreCase("new_designs")) {
                Intent intent = new Intent(context, TabActivity.class);
                intent.putExtra("by_notification", true);
                intent.putExtra("new_designs", true);
                pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent = new Intent(context, TabActivity.class);
                intent.putExtra("by_notification", true);
                pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pIntent);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            // The lights use the device default, while the sound comes from the explicit setSound
            // above.
            notification.defaults = Notification.DEFAULT_LIGHTS;
            // cycles through three notification ids
            notificationId = (notificationId + 1) % 3;
            notificationManager.notify(notificationId, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a failure to start the task is caught here; download failures are handled inside the
     * task.
     */
    public void downloadFile(JSONObject fileJson) {
        try {
            new DownloadTask(this, fileJson).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class DownloadTask extends AsyncTask<String, String, String> {
        final NotificationHelper helper;
        JSONObject json;
        File outputFile;
        public DownloadTask(NotificationHelper helper, JSONObject fileJson) {
            this.helper = helper;
            this.json = fileJson;
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                // "url" gives the source and "name" the file name. "text" and "download_id" are
                // read later, in onDownloadComplete.
                URL url = new URL(this.json.getString("url"));
                URLConnection connection = url.openConnection();
                connection.connect();
                // This is -1 when the server sends no length, which turns off the progress reports
                // below.
                int lengthOfFile = connection.getContentLength();
                Log.i(AppConfig.logTag, "LENGTH: " + lengthOfFile);
                // openStream opens a second connection; the first one served only to read the
                // content length.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String storagePath = Environment.getExternalStorageDirectory().toString();
                File file = new File(storagePath + "/Embroidery");
                // The result of mkdirs is ignored. If the folder cannot be made, opening the
                // output stream fails and the catch handles it.
                file.mkdirs();
                String fname = this.json.getString("name");
                File target = new File(file, fname);
                // The canonical path must lie inside the folder. A name such as "../a.pes"
                // resolves outside it and is rejected. outputFile is still null at that point, so
                // the catch below deletes nothing.
                if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    input.close();
                    throw new IOException("Invalid file name: " + fname);
                }
                outputFile = target;
                // An older copy with the same name is replaced.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                OutputStream output = new FileOutputStream(outputFile);
                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 cannot overflow int arithmetic. For example,
                    // 4096 of 16384 bytes gives 25. Without a length (-1 or 0) no progress is shown.
                    if (lengthOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
                // A broken download leaves no partial file behind.
                if (outputFile != null) {
                    outputFile.delete();
                }
                return e.toString();
            }
            // null means the file was saved; otherwise the error is returned.
            return null;
        }

        /**
         * Runs on the main thread. It dismisses the dialog. After an error it only says the file
         * was not saved; else it shows the saved path, has the media scanner index the file, then
         * posts "download_id" to purchasedUrl and ignores the reply.
         */
        protected void onDownloadComplete(String error) {
            // Dismissed first, so the dialog closes on the error path too.
            progressDialog.dismiss();
            try {
                if (error != null) {
                    showErrorToast(this.json.getString("text") + " could not be saved");
                    return;
                }
                showInfoToast(this.json.getString("text") + " saved to " + outputFile.getAbsolutePath());
                // The listener does nothing; the scan only adds the saved file to the media store.
                MediaScannerConnection.scanFile(helper.context, new String[]{outputFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                ResultCallback<String> callback = new ResultCallback<String>() {
                    public void onResult(String result) {
                    }
                };
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", this.json.getString("download_id")));
                // The empty callback means the reply is discarded, yet LoadingPostTask still shows
                // its HUD while the request runs.
                new LoadingPostTask(callback, params, helper.context).execute(AppConfig.purchasedUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onDownloadProgress(String... progress) {
            // The values are the percentages published by doInBackground, which match the dialog's
            // maximum of 100.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadComplete(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored on the helper, not on the task, and that is where onDownloadProgress and
            // onDownloadComplete find it. setCancelable(false) keeps the user from dismissing it.
            progressDialog = new ProgressDialog(helper.context);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            onDownloadProgress(progress);
        }
    }

    /**
     * Runs on a new thread so the database work stays off the caller's thread. The category's rows
     * are deleted first, then each product is saved in list order. If the delete throws, the saves
     * still run.
     */
    public void replaceProducts(final List<Product> products, final String catId) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Product.deleteAll(Product.class, "cat_id = ?", catId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < products.size(); i++) {
                    products.get(i).save();
                }
            }
        }).start();
    }
}
