package com.briroto.videoreverse.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briroto.videoreverse.MainActivity;
import com.briroto.videoreverse.R;
import com.briroto.videoreverse.Utils.Utils;

/**
 * Main screen: choose a video to edit, open the saved videos or rate the app. Back keeps
 * BaseFragment's behaviour and closes the app.
 */
public class MainFragment extends BaseFragment {

    /**
     * Matched in onActivityResult. Any other request code is ignored there.
     */
    static final int REQUEST_VIDEO = 1;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_main, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {
        Button btnVideo = (Button)parent.findViewById(R.id.btn_video);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so the result comes back through
                // MainActivity.onActivityResult, which hands it to this fragment.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                getActivity().startActivityForResult(intent, REQUEST_VIDEO);
            }
        });
        Button btnGallery = (Button)parent.findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
            }
        });
        Button btnRate = (Button)parent.findViewById(R.id.btn_rate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.m_instance.rateApp();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the main screen as it was.
        if (requestCode != REQUEST_VIDEO || resultCode != Activity.RESULT_OK)
            return;

        // TrimFragment works on Utils.m_strVideo, so it is set before that screen opens.
        Utils.m_strVideo = getPath(data.getData());
        MainActivity.m_instance.replaceFragment(new TrimFragment(), 1, false);
    }

    /**
     * A file: Uri gives its path; a content: Uri is looked up in MediaStore's DATA column.
     */
    String getPath(Uri uri) {
        // A file: Uri needs no lookup. Its path is the picked file's path as it stands.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{ MediaStore.Video.Media.DATA }, null, null, null);
        // Stays empty when the query finds no row.
        String strPath = "";
        if (cursor.moveToFirst())
            strPath = cursor.getString(0);
        cursor.close();
        return strPath;
    }
}
