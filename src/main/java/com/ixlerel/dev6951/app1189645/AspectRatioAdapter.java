/*
 * Shows a screen's video rows from a cursor as grid cells whose thumbnail height follows a fixed
 * width-to-height ratio. The owning YouTubeActivityBase hands over each new query result through
 * swapCursor. Binding goes to that activity's ItemBindingUtils, and each thumbnail view resizes
 * itself from its own width after every layout.
 */
package com.ixlerel.dev6951.app1189645;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerel.dev6951.app1189645.FeedContract.VideosTable;

/**
 * The grid of a screen's video rows. Each cell's thumbnail keeps the width:height ratio given, such as
 * "16:9"; tapping a cell opens its video.
 */
public class AspectRatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final float heightPerWidth;
    private Cursor cursor;

    public AspectRatioAdapter(Context context, String ratio) {
        this.context = context;
        String[] sides = ratio.split(":");
        // The ratio is kept as height over width: "16:9" gives 9 / 16 = 0.5625. A text without a
        // colon, or with a side that is not a number, throws here.
        heightPerWidth = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
    }

    /** Shows these rows instead, and closes the former ones. */
    public void swapCursor(Cursor rows) {
        // Closing the old cursor makes the adapter the owner of every cursor it is given. Passing
        // null clears the grid, and getItemCount then returns 0.
        if (cursor != null) cursor.close();
        cursor = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(context).inflate(R.layout.youtube_item, parent, false);
        cell.findViewById(R.id.thumbnail).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A 320 px wide thumbnail at 0.5625 gets a height of 180 px. The height is set
                // only when it differs, so the next layout, which gives the same height, ends the
                // cycle.
                int height = Math.round((right - left) * heightPerWidth);
                if (view.getLayoutParams().height != height) {
                    view.getLayoutParams().height = height;
                    // The new height takes effect on a later layout pass. It is posted because
                    // this callback runs inside the current pass.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.requestLayout();
                        }
                    });
                }
            }
        });
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions match cursor rows, so the cursor is moved before binding and before reading
        // the video id. The context must be a YouTubeActivityBase for the cast on the next line.
        cursor.moveToPosition(position);
        ((YouTubeActivityBase) context).getItemBindingUtils().bindItem(holder.itemView, cursor);
        final String videoId = cursor.getString(cursor.getColumnIndexOrThrow(VideosTable.VIDEO_ID));
        // The listener is replaced at each bind, so a recycled cell opens the video it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
            }
        });
    }
}
