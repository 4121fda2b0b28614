/*
 * Hosts the app's fragments and runs native video operations off the UI thread. ProcessVideo
 * starts an FFMpegTask for one operation chosen by a ComType code. The task's result reaches the
 * UI thread through the FFMpegCallback set with setCallback. ShowProgress and HideProgress drive a
 * pie dialog with simulated progress from a helper thread, coordinated through m_bProgressing.
 * Storage permission is checked in onCreate, and a later grant sets up the workspace again.
 */
package com.briroto.videoreverse;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.briroto.videoreverse.Fragment.MainFragment;
import com.briroto.videoreverse.ProgressBar.ACProgressConstant;
import com.briroto.videoreverse.ProgressBar.ACProgressPie;
import com.briroto.videoreverse.Utils.ComType;
import com.briroto.videoreverse.Utils.FFMpegCallback;
import com.briroto.videoreverse.Utils.Utils;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends BaseActivity {

    static {
        // loadLibrary throws UnsatisfiedLinkError when a library cannot be found, which fails
        // class initialization before any native method below can run.
        System.loadLibrary("mp3lame");
        System.loadLibrary("x264_148");
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("postproc-53");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("avdevice-56");
        System.loadLibrary("sfftranscoder");
    }

    /**
     * Numeric arguments cross into native code as strings; each call returns an int that
     * FFMpegTask treats as success only when it is 0.
     */
    public static native int VideoCrop(String srcFile, String dstFile, String strLeft, String strRight, String strTop, String strBottom);
    public static native int VideoResize(String srcFile, String dstFile, String strWidth, String strHeight);
    public static native int VideoTrim(String srcFile, String dstFile, String strStart, String strEnd);
    public static native int VideoThumb(String srcFile, String dstFile);
    public static native int VideoReverseOpen(String srcFile, String dstFile, String strID, String strPath, String strWorkspace);
    public static native int VideoReverseClose(String strID, String strPath, String strWorkspace);

    ACProgressPie   mlDialog;
    int m_nProgress;

    /**
     * Keeps the progress thread looping; HideProgress clears it.
     */
    boolean m_bProgressing;
    /**
     * Written by verifyStoragePermissions and by the permission result callback.
     */
    static boolean m_bAgreeAccess;
    /**
     * Set in onCreate; ProcessVideo and the progress thread reach the activity through it.
     */
    public static MainActivity  m_instance;

    @Override
    public  void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_main);

        // The permission request is asynchronous, so the workspace setup below runs whatever the
        // answer; onRequestPermissionsResult repeats it after a grant.
        verifyStoragePermissions(this);

        m_instance  =   this;
        Utils.initWorkspace();

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        MainFragment fragment   =   MainFragment.newInstance();
        // Direction 0 means no animation, and leaving it off the back stack keeps back from
        // emptying the container.
        replaceFragment(fragment, 0, false);
    }

    public void rateApp(){
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store page out of this app's history. With MULTIPLE_TASK,
        // NEW_DOCUMENT on Lollipop and later opens it as its own task, and older versions use
        // CLEAR_WHEN_TASK_RESET instead.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Shows the toast, then resets to a fresh MainFragment with no back stack entry.
     */
    public void ShowErrorMessage(){
        Toast.makeText(this, "There is problem in sound's codec.", Toast.LENGTH_SHORT).show();
        replaceFragment(MainFragment.newInstance(), 0, false);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the current fragment without calling super; onCreate has already
        // set that fragment.
        m_currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public FFMpegCallback m_callback;
    public void setCallback(FFMpegCallback callback){
        m_callback  =   callback;
    }

    /**
     * An empty array returns false and starts nothing. True only means the task started, and the
     * outcome arrives later through m_callback. The array must hold as many strings as the chosen
     * call reads: crop 6, resize 4, trim 4, thumb 2, reverse open 5, reverse close 3.
     */
    public  boolean  ProcessVideo(int type, String[] strCommand){
        if(strCommand.length    ==  0)
            return  false;

        FFMpegTask  task    =   new FFMpegTask(m_instance, type, strCommand);
        task.execute();

        return  true;
    }

    /**
     * Static nested class, so it holds the activity only through the explicit m_activity
     * reference.
     */
    private static class FFMpegTask extends AsyncTask<Void, Integer, Void> {

        MainActivity    m_activity;
        int             m_type;
        String[]        m_strCommand;
        String          m_strID;
        int             m_nResult;

        FFMpegTask(MainActivity pContext, int type, String[] command) {
            m_activity      =   pContext;
            m_type          =   type;
            m_strCommand    =   command;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The native return code, 0 on success, is kept for the callback; an unknown type does
            // nothing and still reports completion.
            if(m_type   ==  ComType.TYPE_CROP)
                m_nResult = VideoCrop(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4], m_strCommand[5]);
            else if(m_type  ==  ComType.TYPE_RESIZE)
                m_nResult = VideoResize(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3]);
            else if(m_type  ==  ComType.TYPE_TRIM){
                m_nResult = VideoTrim(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3]);
            } else if(m_type  ==  ComType.TYPE_THUMB)
                m_nResult = VideoThumb(m_strCommand[0], m_strCommand[1]);
            else if(m_type  ==  ComType.TYPE_REVERSE_OPEN)
                m_nResult = VideoReverseOpen(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4]);
            else if(m_type  ==  ComType.TYPE_REVERSE_CLOSE) {
                m_nResult = VideoReverseClose(m_strCommand[0], m_strCommand[1], m_strCommand[2]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // m_strID is never assigned, so the callback receives null as the id; m_callback must
            // be set before the task finishes. A failed command reports its return code.
            m_activity.m_callback.FFMpegCompleted(m_strID, m_nResult == 0 ? "OK" : Utils.IntToString(m_nResult));
        }
    }

    /**
     * Built once and reused on later calls; setCancelable(false) keeps the user from dismissing
     * it.
     */
    public void ShowProgress(){
        if(mlDialog == null) {
            mlDialog = new ACProgressPie.Builder(this).ringColor(Color.WHITE).pieColor(Color.WHITE)
                    .updateType(ACProgressConstant.PIE_MANUAL_UPDATE).build();

            mlDialog.setCancelable(false);
        }

        m_bProgressing      =   true;
        mlDialog.show();

        // Each tick posts an update every 200 ms. The pie shows m_nProgress/100, and the value
        // then rises by 1 while it is below 97. So it reaches 0.97 after about 98 ticks, roughly
        // 20 seconds, and holds there until HideProgress.
        m_nProgress     =   0;
        Thread  thread  =   new Thread(new Runnable() {
            @Override
            public void run() {
                // do-while, so at least one update is posted even if HideProgress runs at once.
                do{

                    m_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mlDialog.setPiePercentage((float) m_nProgress / 100);

                            if(m_nProgress < 97)
                                m_nProgress++;
                        }
                    });

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }while (m_bProgressing);
            }
        });
        thread.start();
    }

    /**
     * Dismisses only a showing dialog; clearing the flag ends the progress loop after its current
     * sleep.
     */
    public void HideProgress(){
        if(mlDialog != null && mlDialog.isShowing())
            mlDialog.dismiss();

        m_bProgressing     =   false;
    }

    /**
     * Delegates to BaseActivity, which routes back presses to the current fragment.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 matches the request below. Only the first result, WRITE_EXTERNAL_STORAGE, is
        // checked, and the camera and read results are ignored.
        if(requestCode  ==  100 && grantResults.length >0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            m_bAgreeAccess  =   true;
            Utils.initWorkspace();
        }
    }

    /**
     * Returns true only when access is already granted or the device is older than Marshmallow.
     * After a request it returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        m_bAgreeAccess  =   false;

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            int permission = ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE },
                        100
                );
            }
            else
                m_bAgreeAccess  =   true;
        }
        else
            m_bAgreeAccess  =   true;

        return  m_bAgreeAccess;
    }
}
