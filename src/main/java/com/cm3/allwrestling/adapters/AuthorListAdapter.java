/*
 * Binds the caller's author list to rows of R.layout.author_item. onCreateViewHolder builds each
 * row through makeViewHolder as an AuthorViewHolder that looks up its child views once.
 * onBindViewHolder casts the holder back, and bindViewHolder fills in the name, post count,
 * relative registration time and avatar. The list is read in place, so any change to it must be
 * followed by the matching notify call.
 */
package com.cm3.allwrestling.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.app.AppFlags;
import com.cm3.allwrestling.model.FeedItem;
import com.cm3.allwrestling.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows authors stored as FeedItem: name, post count, registration time in epoch milliseconds and
 * picture URL.
 */
public class AuthorListAdapter extends RecyclerView.Adapter {
	private Activity activity;
    private List<FeedItem> authors = new ArrayList<>();

    // Imageloader to load image
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    Boolean enabled = false;
    private int selectedPosition = -1;


    /**
     * Keeps a reference to the caller's list, not a copy; the empty list from the field
     * initializer is replaced.
     */
    public AuthorListAdapter(Activity activity, List<FeedItem> feedItems) {
		this.activity = activity;
		this.authors = feedItems;
	}

	/**
	 * Static, so holders keep no link to the adapter; their context is the activity handed in by
	 * makeViewHolder.
	 */
	public static class AuthorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Context context;
        TextView nameView;
        TextView categoryView;
        TextView descriptionView;
        TextView timestampView;
        ImageView feedImageView;
        LinearLayout rtlLayout;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public AuthorViewHolder(View v, int viewType, Context c) {
            super(v);
            context = c;
            v.setClickable(true);
            v.setOnClickListener(this);
            nameView = (TextView) v.findViewById(R.id.name);
            categoryView = (TextView) v.findViewById(R.id.category);
            timestampView = (TextView) v.findViewById(R.id.timestamp);
            feedImageView = (ImageView) v.findViewById(R.id.feedImage1);
            rtlLayout = (LinearLayout) v.findViewById(R.id.rtlView);
            // With the RTL flag set, the row content runs right to left; setLayoutDirection needs
            // API 17, hence the TargetApi annotation.
            if (AppFlags.RTL_LAYOUT) rtlLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            descriptionView = (TextView) v.findViewById(R.id.txtDescription);

        }

        @Override
        public void onClick(View view) {


        }

    }

    public AuthorViewHolder makeViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.author_item, parent, false);
        // The holder gets the adapter's activity as its context, not the parent view's context.
        return new AuthorViewHolder(itemView, viewType, activity);
    }

    public void bindViewHolder(final AuthorViewHolder holder, int position) {
        final FeedItem item = authors.get(position);

        holder.nameView.setText(AppUtils.fromHtml(item.getName()));
        // A post count of "12" is shown as "12 posts".
        holder.categoryView.setText(AppUtils.fromHtml(item.getPostCount() + " posts"));

        // The registration time must be digits only. Anything else throws NumberFormatException and the bind
        // fails.
        CharSequence timeAgo = android.text.format.DateUtils.getRelativeTimeSpanString(
                Long.parseLong(item.getRegisterSince()) ,
                System.currentTimeMillis(), android.text.format.DateUtils.SECOND_IN_MILLIS,
                android.text.format.DateUtils.FORMAT_ABBREV_ALL);
        // The text is relative to the clock at bind time, with seconds as the smallest unit and
        // abbreviated words, so it changes only when the row is bound again.
        holder.timestampView.setText(timeAgo);

        Log.i("asdf AuthorListAdapter","Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        //Loading Image
        if (item.getAvatar() != null) {
            // Both branches set visibility because holders are reused: a row recycled from an
            // author without a picture would otherwise keep its image hidden.
            holder.feedImageView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(item.getAvatar())
                    .into(holder.feedImageView);
        } else {
            holder.feedImageView.setVisibility(View.GONE);
        }
    }

	@Override
	public int getItemCount() {
		// Follows the current size of the shared list.
		return authors.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows move; stable ids are not switched
		// on in this adapter.
		return position;
	}

    @Override
     public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The cast holds because onCreateViewHolder only creates AuthorViewHolder instances.
         bindViewHolder((AuthorListAdapter.AuthorViewHolder) holder, position);
     }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return makeViewHolder(parent, viewType);
    }
}
