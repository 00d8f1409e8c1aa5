/*
 * Sends the same form-encoded POST as FormPostTask, but shows a blocking "Loading..." ProgressHud
 * from the moment the task is built until the reply arrives. doInBackground runs post with the URL
 * as its first argument. onPostExecute passes the body, or null after any failure, to
 * deliverResult, which dismisses the HUD before doing anything else.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.master;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnotro.embroiderydesigns.talaffuzapp.lib.ProgressHud;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadingPostTask extends AsyncTask<String,String,String> {
    private ResultCallback<String> callback;
    private List<? extends NameValuePair> params;
    private Context context;
    private ProgressHud dialog;
    public LoadingPostTask(ResultCallback<String> callback, List<? extends NameValuePair> params, Context context){
        this.callback = callback;
        this.params = params;
        this.context = context;
        // The HUD is shown in the constructor, so the task must be built on the main thread and
        // then executed. Building a task without executing it leaves the HUD on screen.
        dialog = ProgressHud.showProgress(context, "Loading...", true, false, null);
    }

    /**
     * Only strings[0] is read, as the URL. Any exception yields null instead of being thrown on.
     */
    protected String post(String... strings){
        try{
            if(AppConfig.debugMode){
                Log.w(AppConfig.logTag, "Calling : " + strings[0]);
                if(this.params != null){
                    Log.w(AppConfig.logTag, "Params: " + this.params.toString());
                }
            }
            HttpClient client = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(strings[0]);

            httppost.setHeader("Content-type","application/x-www-form-urlencoded");
            httppost.setHeader("Accept", "application/json");
            if (this.params != null) {
                httppost.setEntity(new UrlEncodedFormEntity(this.params, "UTF-8"));
            }
            HttpResponse response = client.execute(httppost);
            InputStream is = response.getEntity().getContent();
            // The body is UTF-8 text, so it is read as characters rather than single bytes.
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            int next;
            StringBuffer sb = new StringBuffer();
            // Each read gives one UTF-16 char, until -1 marks the end of the stream.
            while ( (next = reader.read()) != -1) {
                sb.append((char)next);
            }
            return sb.toString();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    protected void deliverResult(String result){
        super.onPostExecute(result);
        // The HUD is dismissed on success and failure alike, before the callback runs, so the
        // callback can open its own dialogs.
        dialog.dismiss();
        if(result != null){
            if(AppConfig.debugMode){
                Log.w(AppConfig.logTag, "Service Resp: " + result);
            }
            // Unlike FormPostTask, the callback is not null-checked here, so callers must pass
            // one.
            this.callback.onResult(result);
        } else {
            Log.w(AppConfig.logTag, "Server unavailable.");
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return post(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}
