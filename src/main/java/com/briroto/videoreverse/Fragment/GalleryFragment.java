/*
 * Shows the saved videos in Utils.m_videos and lets the user play, share or delete one. The mode
 * in m_nEditFlag is chosen with the header buttons. SetFlag updates the title and button
 * visibility and passes the mode to the adapter. The item click listener acts on the current mode:
 * play opens PlayerFragment with the row index in its arguments, share hands the index to
 * Utils.shareVideo, and delete asks for confirmation before removing the entry. The back button
 * returns to MainFragment.
 */
package com.briroto.videoreverse.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.videoreverse.Adapters.GalleryAdapter;
import com.briroto.videoreverse.MainActivity;
import com.briroto.videoreverse.R;
import com.briroto.videoreverse.Utils.Utils;

public class GalleryFragment extends BaseFragment {

    /**
     * Static flag set to true whenever the gallery is set up; this class never sets it back to
     * false.
     */
    static public boolean m_bShow = false;

    GalleryAdapter m_galleryAdapter;
    ListView m_listView;
    TextView m_txtTitle;
    ImageView m_btnShare;
    ImageView m_btnDelete;
    TextView m_btnCancel;

    // 0: play, 1: share, 2: delete
    int     m_nEditFlag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_gallery, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {

        // Each new gallery view starts in play mode.
        m_nEditFlag = 0;
        m_bShow = true;
        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });

        m_txtTitle = (TextView)parent.findViewById(R.id.txt_title);
        m_btnShare = (ImageView)parent.findViewById(R.id.btn_share);
        m_btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFlag(1);
            }
        });
        m_btnDelete = (ImageView)parent.findViewById(R.id.btn_remove);
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFlag(2);
            }
        });
        m_btnCancel = (TextView)parent.findViewById(R.id.btn_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFlag(0);
            }
        });

        // Uses the same Utils.m_videos list that the delete dialog removes entries from and that
        // PlayerFragment indexes.
        m_galleryAdapter = new GalleryAdapter(getActivity(), Utils.m_videos);
        m_listView = (ListView)parent.findViewById(R.id.listVieo);
        m_listView.setOnItemClickListener(CellClickListener);
        m_listView.setAdapter(m_galleryAdapter);

        m_txtTitle.setText(getActivity().getResources().getString(R.string.title_video_list, getActivity().getResources().getString(R.string.gallery_list)));
        m_galleryAdapter.refreshList(Utils.m_videos);

        // Must come after the adapter is assigned, because SetFlag calls m_galleryAdapter; it also
        // gives the adapter the initial mode.
        SetFlag(0);
    }

    /**
     * Modes 1 (share) and 2 (delete) hide the share and delete buttons and show cancel, which
     * calls SetFlag(0) to restore them. Any other value only stores the flag and forwards it to
     * the adapter. For example, tapping delete calls SetFlag(2), which puts the gallery_delete
     * label in the title and makes cancel visible.
     */
    void SetFlag(int nFlag) {
        m_nEditFlag = nFlag;
        if (nFlag == 0) {
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_video_list, getActivity().getResources().getString(R.string.gallery_list)));
            m_btnShare.setVisibility(View.VISIBLE);
            m_btnDelete.setVisibility(View.VISIBLE);
            m_btnCancel.setVisibility(View.GONE);
        } else if (nFlag == 1) {
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_video_list, getActivity().getResources().getString(R.string.gallery_share)));
            m_btnShare.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.GONE);
            m_btnCancel.setVisibility(View.VISIBLE);
        } else if (nFlag == 2) {
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_video_list, getActivity().getResources().getString(R.string.gallery_delete)));
            m_btnShare.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.GONE);
            m_btnCancel.setVisibility(View.VISIBLE);
        }
        m_galleryAdapter.refreshListWithFlag(nFlag);
    }

    /**
     * Confirmation dialog, built on MainActivity.m_instance, for deleting the row at nPos. Yes
     * removes that entry through Utils.RemoveInfo and then calls notifyDataSetChanged so the list
     * redraws. No only dismisses the dialog.
     */
    public void showDialog(final int nPos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.m_instance);
        builder.setTitle(getActivity().getResources().getString(R.string.dialog_title));
        builder.setMessage(getActivity().getResources().getString(R.string.dialog_message));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // nPos is final so the click handler can use the row position captured when the
                // dialog was opened.
                Utils.RemoveInfo(nPos, Utils.m_videos);
                m_galleryAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Chooses the action from the current mode; the row position doubles as the index into
     * Utils.m_videos.
     */
    private AdapterView.OnItemClickListener CellClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (m_nEditFlag == 0) {
                Bundle bundle = new Bundle();
                // PlayerFragment.onCreate reads this key and passes the value to
                // Utils.m_videos.get.
                bundle.putInt(Utils.m_keygalleryIndex, position);

                PlayerFragment fragment = new PlayerFragment();
                fragment.setArguments(bundle);
                MainActivity.m_instance.replaceFragment(fragment, 1, false);
            }
            else if (m_nEditFlag == 1) {
               Utils.shareVideo(position);
            } else if (m_nEditFlag == 2) {
                showDialog(position);
            }
        }
    };

    /**
     * Leaves the gallery for MainFragment, whatever mode is active.
     */
    void backTo() {
        MainActivity.m_instance.replaceFragment(new MainFragment(), 2, false);
    }

    /**
     * Replaces the base behaviour of exiting the app with a return to the main screen.
     */
    public void onBackPressed() {
        backTo();
    }
}
