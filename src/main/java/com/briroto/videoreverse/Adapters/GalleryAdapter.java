/*
 * Binds a list of ContentInfo entries to gallery rows inflated from cell_gallery, keeping one
 * CellViewHolder per row in the view's tag so recycled rows skip the view lookups. SetContent
 * fills in the date, the duration, a thumbnail and an action icon. The icon depends on a mode flag
 * shared by all rows. refreshList swaps in a new list and refreshListWithFlag changes the mode;
 * both call notifyDataSetChanged so visible rows are rebound through getView.
 */
package com.briroto.videoreverse.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.videoreverse.R;
import com.briroto.videoreverse.Utils.ContentInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Finds the four child views once per inflated row, so rebinding a recycled row only sets
     * content.
     */
    public static class CellViewHolder {

        ImageView iconImage;
        ImageView image;
        TextView m_time;
        TextView m_length;

        public CellViewHolder(View convertView){
            iconImage       =   (ImageView) convertView.findViewById(R.id.img_icon);
            image           =   (ImageView) convertView.findViewById(R.id.imgThumb);
            m_time          =   (TextView) convertView.findViewById(R.id.txtDate);
            m_length        =   (TextView) convertView.findViewById(R.id.txtLength);
        }

        public void SetContent(Context context, ContentInfo info , int nFlag){
            m_time.setText(info.strDate);
            m_length.setText(info.strDuration);
            // A load still pending for the row's earlier entry must not overwrite this one.
            Picasso.with(context).cancelRequest(image);

            // "audio" gets the sound drawable, and a non-empty path to an existing file is loaded
            // by Picasso scaled to fit the view. An empty path or a missing file gets the default
            // drawable. strThumb must not be null, since equals is called on it.
            if(info.strThumb.equals("audio"))
                image.setImageResource(R.drawable.thumb_sound);
            else if(!info.strThumb.equals("")) {
                File file   =   new File(info.strThumb);
                if (file.exists()) {
                    Picasso.with(context).load(file).fit().into(image);
                } else
                    image.setImageResource(R.drawable.thumb_default);
            }
            else
                image.setImageResource(R.drawable.thumb_default);

            // Flag 0 shows the next arrow, 1 share and 2 remove; any other value sets nothing, so
            // a recycled row keeps the icon it last showed.
            if(nFlag    ==  0)
                iconImage.setImageResource(R.drawable.btn_cell_next);
            else if(nFlag   ==  1)
                iconImage.setImageResource(R.drawable.btn_gallery_share0);
            else if(nFlag   ==  2)
                iconImage.setImageResource(R.drawable.btn_gallery_remove0);
        }
    }

    /**
     * Held by reference, not copied; getCount reads its size on every call.
     */
    List<ContentInfo>    m_contentList;
    private Activity mContext;
    /**
     * Starts at 0, so rows show the next arrow until refreshListWithFlag changes it.
     */
    int     m_nFlag;

    public GalleryAdapter(Activity context, List<ContentInfo> contentList) {
        m_contentList =  contentList;
        mContext        =   context;

        m_nFlag         =   0;
    }

    public void refreshList(List<ContentInfo>  contentList) {
        m_contentList =  contentList;
        notifyDataSetChanged();
    }

    public void refreshListWithFlag(int nFlag) {
        m_nFlag = nFlag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled view is offered, and attaches the holder right away. This
        // is why the cast below holds for every view this adapter creates.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.cell_gallery, parent, false);

            CellViewHolder  viewHolder  =   new CellViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        CellViewHolder  viewHolder  =   (CellViewHolder)convertView.getTag();
        viewHolder.SetContent(mContext, m_contentList.get(position), m_nFlag);

        return convertView;
    }


}
