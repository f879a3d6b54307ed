/*
 * Feeds a list of YouTubeItem entries to a ListView. Each row's layout is picked from the entry's
 * view type, and the row shows the entry's title plus an arrow when the entry's flag is set. The
 * list is held by reference, so changes the caller makes appear only after notifyDataSetChanged.
 * Tapping a row whose arrow is shown and whose video id is not empty passes that id to setVideo on
 * the hosting YoutubeActivity.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Activity.YoutubeActivity;
import hk.com.quavonex.netzhome.Model.YouTubeItem;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class YouTubeListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<YouTubeItem> mData;
    /**
     * These codes must stay within 0..2, because ListView files recycled views under the value
     * getItemViewType returns and getViewTypeCount reports 3.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SEPARATOR = 2;

    public YouTubeListAdapter(Context context, ArrayList<YouTubeItem> items){
        mData = items;
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final String item) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        int type;

        switch (mData.get(position).getViewType()) {
            case TYPE_ITEM: {
                type = TYPE_ITEM;
                break;
            }
            case TYPE_HEADER: {
                type = TYPE_HEADER;
                break;
            }
            case TYPE_SEPARATOR: {
                type = TYPE_SEPARATOR;
                break;
            }
            // Any code other than 0, 1 or 2 becomes TYPE_ITEM, so getView always reaches one of
            // its three cases and the holder's views are always assigned.
            default: {
                type = TYPE_ITEM;
                break;
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType can return; a type of 3 or
        // more would index past ListView's recycle bins.
        return 3;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public YouTubeItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so the ids shift whenever entries are inserted or
        // removed ahead of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int rowType = getItemViewType(position);

        ViewHolder holder = new ViewHolder();

        switch (rowType) {
            case TYPE_ITEM: {
                // The root is passed as null, so the layout_* attributes on the layout's root
                // element are not applied when the row is inflated.
                convertView = mInflater.inflate(R.layout.youtube_list_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.arrow = (ImageView) convertView.findViewById(R.id.youtube_list_item_arrow);
                break;
            }
            case TYPE_HEADER: {
                convertView = mInflater.inflate(R.layout.youtube_list_header, null);
                holder.textView = (TextView) convertView.findViewById(R.id.textSeparator);
                holder.arrow = (ImageView) convertView.findViewById(R.id.youtube_list_head_arrow);
                break;
            }
            case TYPE_SEPARATOR: {
                convertView = mInflater.inflate(R.layout.youtube_list_separator, null);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.arrow = (ImageView) convertView.findViewById(R.id.youtube_list_separator_arrow);
                break;
            }
        }

        holder.textView.setText(mData.get(position).getTitle());

        boolean showArrow = mData.get(position).isShowArrow();

        holder.arrow.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);

        // The listener captures position at bind time and reads mData again on click, so it acts
        // on whatever entry sits at that index when tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mContext instanceof YoutubeActivity) {
                    // Rows with a hidden arrow or an empty id take no action when tapped; only the
                    // log below runs for them.
                    if (!mData.get(position).getVideoId().isEmpty() && mData.get(position).isShowArrow()) {
                        ((YoutubeActivity) mContext).setVideo(mData.get(position).getVideoId());
                    }
                }

                // This logs on every tap, including taps that skipped setVideo or came from a
                // context other than YoutubeActivity.
                Log.v("videoId", mData.get(position).getVideoId());
            }
        });


        convertView.setTag(holder);

        return convertView;
    }

    public static class ViewHolder {
        TextView textView;
        ImageView arrow;
    }
}
