/*
 * Binds the caller's comment list to rows of R.layout.commentview_item. onCreateViewHolder goes
 * through makeViewHolder to build a CommentViewHolder that looks up its four views once.
 * onBindViewHolder casts it back, and bindViewHolder writes the author, text, a relative time and
 * the profile picture. The list is read in place, so changes to it need the matching notify call.
 */
package com.cm3.allwrestling.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.model.Comment;
import com.cm3.allwrestling.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post's comments: author, text, time and profile picture.
 */
public class CommentListAdapter extends RecyclerView.Adapter {
	private Activity activity;
    private List<Comment> comments = new ArrayList<>();

    // Imageloader to load image
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    Boolean enabled = false;
    private int selectedPosition = -1;


    /**
     * Stores the caller's list itself; the initial empty ArrayList is discarded.
     */
    public CommentListAdapter(Activity activity, List<Comment> feedItems) {
		this.activity = activity;
		this.comments = feedItems;
	}

	/**
	 * Static holder that keeps only its views and the activity given as context.
	 */
	public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Context context;
        TextView authorView;
        TextView contentView;
        TextView timestampView;
        ImageView profilePicView;

        public CommentViewHolder(View v, int viewType, Context c) {
            super(v);
            context = c;
            v.setClickable(true);
            v.setOnClickListener(this);
            authorView = (TextView) v.findViewById(R.id.author);
            contentView = (TextView) v.findViewById(R.id.content);
            timestampView = (TextView) v.findViewById(R.id.timestamp);
            profilePicView = (ImageView) v.findViewById(R.id.profilePic);
        }

        @Override
        public void onClick(View view) {


        }

    }

    public CommentViewHolder makeViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commentview_item, parent, false);
        // The holder receives the adapter's activity as its context rather than the parent's.
        return new CommentViewHolder(itemView, viewType, activity);
    }

    public void bindViewHolder(final CommentViewHolder holder, int position) {
        final Comment item = comments.get(position);

        holder.authorView.setText(AppUtils.fromHtml(item.getAuthor()));
        holder.contentView.setText(AppUtils.fromHtml(item.getContent()));

        // getTimeStamp() must be epoch milliseconds written as digits. Otherwise parseLong throws
        // and the bind fails.
        CharSequence timeAgo = android.text.format.DateUtils.getRelativeTimeSpanString(
                Long.parseLong(item.getTimeStamp()) ,
                System.currentTimeMillis(), android.text.format.DateUtils.SECOND_IN_MILLIS,
                android.text.format.DateUtils.FORMAT_ABBREV_ALL);
        // The relative time is computed against the clock at bind time, so it is refreshed only
        // when the row is bound again.
        holder.timestampView.setText(timeAgo);

        //Loading Image
        Log.i("asdf CommentListAdapter","Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " item.getProfilePic() " + item.getProfilePic());
        // Both branches set visibility because recycled holders keep the state of the row they
        // last showed.
        if (item.getProfilePic() != null) {
            holder.profilePicView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(item.getProfilePic())
                    .into(holder.profilePicView);
        } else {
            holder.profilePicView.setVisibility(View.GONE);
        }
    }

	@Override
	public int getItemCount() {
		// Follows the current size of the shared list.
		return comments.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when comments are inserted or removed.
		return position;
	}

    @Override
     public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The cast holds because onCreateViewHolder only produces CommentViewHolder instances.
         bindViewHolder((CommentListAdapter.CommentViewHolder) holder, position);
     }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return makeViewHolder(parent, viewType);
    }
}
