/*
 * Lets the user choose the output width and height for the video, shown over a sample frame.
 * setupFragment wires the buttons and text boxes, registers this fragment for FFmpeg callbacks
 * with MainActivity, and asks Utils.prepareFrame for a frame image. On success, initFragment fits
 * that image's size to a 640 long side and fills the boxes. Width and height typed by the user are
 * applied only on the keyboard's Done action, and the other side is recomputed while the aspect
 * lock is on. Next or the bottom bar hands the size to ReverseFragment through its static fields;
 * Back returns to CropFragment.
 */
package com.briroto.videoreverse.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.videoreverse.MainActivity;
import com.briroto.videoreverse.R;
import com.briroto.videoreverse.Utils.FFMpegCallback;
import com.briroto.videoreverse.Utils.Utils;

public class ResizeFragment extends BaseFragment implements FFMpegCallback {
    ImageView       m_imgFrame;
    CheckBox        m_checkBox;
    EditText        m_txtWidth;
    EditText        m_txtHeight;

    /**
     * Aspect-lock flag that mirrors the checkbox. It starts true, and while it is set, editing one
     * side recomputes the other from m_fScale.
     */
    boolean         m_bScale;
    /**
     * Width divided by height of the sample frame, computed once in initFragment. It is not
     * updated when the user edits the sizes, so the lock always keeps the frame's original ratio.
     */
    float           m_fScale;

    /**
     * Current target size shown in the boxes; both stay 0 if no frame could be prepared.
     */
    int             m_nWidth;
    int             m_nHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate( R.layout.fragment_resize, null );
        return  view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment( view );
    }

    void setupFragment( View parent ) {

        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backTo();
            }
        });

        ImageView btnNext = (ImageView)parent.findViewById( R.id.btn_next );
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeCommand( m_nWidth, m_nHeight );
            }
        });

        FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeCommand( m_nWidth, m_nHeight );
            }
        });

        // MainActivity delivers FFmpeg completions to whichever fragment registered last, so
        // FFMpegCompleted below reaches this fragment only after this call.
        MainActivity.m_instance.setCallback(this);

        // Set before setChecked so the checkbox starts checked and agrees with the flag.
        m_bScale = true;
        m_checkBox= (CheckBox)parent.findViewById(R.id.checkBox);
        m_txtWidth = (EditText)parent.findViewById(R.id.txtWidth);
        m_txtHeight = (EditText)parent.findViewById(R.id.txtHeight);

        m_checkBox.setChecked( m_bScale );
        m_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bScale = isChecked;
            }
        });

        // Text is read only on IME_ACTION_DONE; other actions return false and keep their default
        // handling. Digits typed without pressing Done never reach m_nWidth, so Next uses the
        // previous value.
        m_txtWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bHandled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetWidth();
                    hideKeyboard();
                    bHandled = true;
                }
                return bHandled;
            }
        });
        m_txtWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        m_txtHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bHandled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetHeight();
                    hideKeyboard();
                    bHandled = true;
                }
                return bHandled;
            }
        });
        m_txtHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        m_imgFrame = (ImageView) parent.findViewById(R.id.imgFrame);
        // initFragment reads Utils.m_strFrame, so it runs only after prepareFrame succeeds. On
        // failure both sizes stay 0, and MakeCommand then stores them without navigating.
        if ( Utils.prepareFrame(Utils.m_strVideo) ) {
            initFragment();
        } else {
            MainActivity.m_instance.ShowErrorMessage();
        }
    }

    /**
     * A 1920x1080 frame gives scale 1.777…, the wider branch, 640 and (int)(640/1.777…) = 360. A
     * 1080x1920 frame takes the other branch and gives 360x640. A square frame also takes the
     * other branch and stays 640x640. If decoding fails, the 640x320 fallback (scale 2) stays
     * 640x320.
     */
    void initFragment() {
        final Bitmap pImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        if ( pImage!=null ) {
            m_nWidth = pImage.getWidth();
            m_nHeight = pImage.getHeight();
        } else {
            m_nWidth = 640;
            m_nHeight= 320;
        }
        m_fScale = (float)m_nWidth/m_nHeight;
        if ( m_nWidth>m_nHeight ) {
            m_nWidth = 640;
            m_nHeight = (int)(m_nWidth/m_fScale);
        } else {
            m_nHeight = 640;
            m_nWidth = (int)(m_nHeight*m_fScale);
        }

        m_imgFrame.setImageBitmap( pImage );
        RefreshUI();
    }

    /**
     * The size is always written to ReverseFragment, but the fragment changes only when both sides
     * are nonzero.
     */
    public void MakeCommand( int nWidth, int nHeight ) {
        ReverseFragment.m_nWidth = nWidth;
        ReverseFragment.m_nHeight = nHeight;
        if ( nWidth ==0 || nHeight==0 ) {
        } else {
            nextTo();
        }
    }

    @Override
    public void FFMpegCompleted(String strReturnID, String error) {
        if ( Utils.saveTempVideo( false ) )
            nextTo();
    }

    void nextTo() {
        MainActivity.m_instance.replaceFragment( new ReverseFragment(), 1, false );
    }

    void backTo() {
        MainActivity.m_instance.replaceFragment( new CropFragment(), 2, false );
    }

    @Override
    public void onBackPressed() {
        backTo();
    }

    /**
     * Utils.StringToInt parses the box text. With the lock on and scale 2, entering 800 sets
     * height (int)(800/2) = 400; the int cast drops any fraction.
     */
    void SetWidth() {
        m_nWidth = Utils.StringToInt( m_txtWidth.getText().toString() );
        if ( m_bScale ) {
            m_nHeight = (int)(m_nWidth/m_fScale);
        }
        RefreshUI();
    }

    /**
     * Mirror of SetWidth: with scale 2, entering 300 sets width (int)(300*2) = 600.
     */
    void SetHeight() {
        m_nHeight = Utils.StringToInt( m_txtHeight.getText().toString() );
        if ( m_bScale ) {
            m_nWidth = (int)(m_nHeight*m_fScale);
        }
        RefreshUI();
    }

    /**
     * Rewrites both boxes from the fields, which also replaces the typed text with the stored
     * value.
     */
    void RefreshUI() {
        m_txtWidth.setText( Utils.IntToString( m_nWidth ));
        m_txtHeight.setText( Utils.IntToString( m_nHeight));
    }

    /**
     * Both boxes share the fragment's window, so the height box's token hides the keyboard for
     * either one.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_txtHeight.getWindowToken(), 0);
    }

}
