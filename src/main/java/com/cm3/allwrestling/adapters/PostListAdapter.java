/*
 * Turns the caller's story list into RecyclerView rows that mix headers and posts. getItemViewType
 * picks each row's type from the story's header flag. makeViewHolder inflates a divider for
 * headers, and for posts either the layout given to the constructor or one chosen by the display
 * format stored in the app database; bindViewHolder then fills the matching holder. The format is
 * read again on each holder creation and bind, and it must not change between them, because the
 * description view is looked up only when a holder is created under the large format.
 */
package com.cm3.allwrestling.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import com.cm3.allwrestling.model.Story;
import com.cm3.allwrestling.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Two view types: 0 for header rows, drawn as a divider showing the header title, and 1 for
 * ordinary posts.
 */
public class PostListAdapter extends RecyclerView.Adapter {
	private Activity activity;
    private List<Story> posts = new ArrayList<>();

    // Imageloader to load image
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    Boolean enabled = false;
    private int selectedPosition = -1;
    /**
     * Layout for post rows; the default -1, or any value not above 0, means the layout comes from
     * the display format.
     */
    private int layoutResId = -1;


    public PostListAdapter(Activity activity, List<Story> feedItems) {
		this.activity = activity;
		this.posts = feedItems;
	}

    /**
     * A positive item makes every post row use that layout and skips the large format's font and
     * description styling.
     */
    public PostListAdapter(Activity activity, List<Story> feedItems, int item) {
        this.activity = activity;
        this.posts = feedItems;
        this.layoutResId = item;
    }

    /**
     * Inner class, so each holder is tied to its adapter; its views come from whichever post
     * layout was inflated.
     */
    public class PostViewHolder extends BaseViewHolder implements View.OnClickListener{
        Context context;
        TextView titleView;
        TextView categoryView;
        TextView descriptionView;
        TextView timestampView;
        ImageView imageView;
        ImageView lockIcon;
        LinearLayout rtlLayout;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public PostViewHolder(View v, int viewType, Context c) {
            super(v);
            context = c;
            v.setClickable(true);
            v.setOnClickListener(this);
            titleView = (TextView) v.findViewById(R.id.name);
            categoryView = (TextView) v.findViewById(R.id.category);
            timestampView = (TextView) v.findViewById(R.id.timestamp);
            imageView = (ImageView) v.findViewById(R.id.feedImage1);
            lockIcon = (ImageView) v.findViewById(R.id.icon_lock);
            rtlLayout = (LinearLayout) v.findViewById(R.id.rtlView);
            // RTL mode flips the row content; setLayoutDirection needs API 17, hence the TargetApi
            // annotation.
            if (AppFlags.RTL_LAYOUT) rtlLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            // Large style has a description view
            switch(AppController.getInstance().getAppDatabase().getPostDisplayFormat()) {
                case "large":
                    // Only under the large format is descriptionView looked up; otherwise it stays
                    // null, and bindViewHolder touches it only under that format.
                    descriptionView = (TextView) v.findViewById(R.id.txtDescription);
            }

        }

        @Override
        public void onClick(View view) {


        }

    }

    /**
     * Header rows are not clickable and carry only a title view.
     */
    public class HeaderViewHolder extends BaseViewHolder implements View.OnClickListener{
        Context context;
        TextView titleView;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public HeaderViewHolder(View v, int viewType, Context c) {
            super(v);
            context = c;
            v.setClickable(false);
            titleView = (TextView) v.findViewById(R.id.name);

        }

        @Override
        public void onClick(View view) {


        }

    }

    /**
     * A common base lets makeViewHolder return either holder type and bindViewHolder branch on
     * getItemViewType.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        public BaseViewHolder(View v) {
            super(v);


        }

        @Override
        public void onClick(View view) {


        }

    }

    public BaseViewHolder makeViewHolder(ViewGroup parent, final int viewType) {
        View itemView = null;

        // Type 1 is a post row: a positive layoutResId takes precedence over the stored display
        // format.
        if(viewType == 1) {
            if (layoutResId > 0)
            {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(layoutResId, parent, false);
            } else {
                // Each of the three known format values, large, small and title-overlay, picks its
                // own post layout.
                switch(AppController.getInstance().getAppDatabase().getPostDisplayFormat()) {
                    case "large":
                        itemView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.listview_item_large, parent, false);
                        break;
                    case "small":
                        itemView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.listview_item, parent, false);
                        break;
                    case "title-overlay":
                        itemView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.listview_item_title_overlay, parent, false);
                        break;
                }
            }
            return new PostViewHolder(itemView, viewType, activity);
        }
        else if(viewType == 0) {
            // Type 0 is a header row and always uses the divider layout.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_divider, parent, false);
            return new HeaderViewHolder(itemView, viewType, activity);
        }
        return null;
    }

    public void bindViewHolder(BaseViewHolder baseHolder, int position) {
        // Header and post rows both read the story at this position; a header uses only its header
        // title.
        final Story item = posts.get(position);

        // The holder's view type is the one it was created with, so each cast below matches the
        // class makeViewHolder built for that type.
        if(baseHolder.getItemViewType() == 1) {
            final PostViewHolder holder = (PostViewHolder)baseHolder;
            holder.titleView.setText(AppUtils.fromHtml(item.getTitle()));
            holder.categoryView.setText(AppUtils.fromHtml(item.getCategory()));


            // Set Large Styles
            switch(AppController.getInstance().getAppDatabase().getPostDisplayFormat()) {
                case "large":
                    // The large styling applies only to the format's own layout, not to one passed
                    // to the constructor.
                    if (layoutResId <= 0) {
                        // The font is loaded from the app's assets each time a row is bound.
                        Typeface typeface=Typeface.createFromAsset(activity.getAssets(),"fonts/GenR102.ttf");
                        holder.titleView.setTypeface(typeface);
                        // setTextSize with a bare float reads the value in sp, so this is 24sp.
                        holder.titleView.setTextSize(24);
                        // getDescription() must be non-null. An empty one hides the description.
                        if(item.getDescription().length() > 0){
                            holder.descriptionView.setVisibility(View.VISIBLE);
                            holder.descriptionView.setText(AppUtils.fromHtml(item.getDescription()));
                        } else {
                            holder.descriptionView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }

            // getTimeStamp() must be epoch milliseconds written as digits, or parseLong throws.
            CharSequence timeAgo = android.text.format.DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(item.getTimeStamp()) ,
                    System.currentTimeMillis(), android.text.format.DateUtils.SECOND_IN_MILLIS,
                    android.text.format.DateUtils.FORMAT_ABBREV_ALL);
            holder.timestampView.setText(timeAgo);
            Log.i("asdf PostListAdapter","Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " item.getImage() " + item.getImage());

            // Both branches set visibility because recycled holders keep the previous row's state.
            if (item.getImage() != null) {
                Log.i("asdf PostListAdapter","Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " item.getImage() " + item.getImage());
                // getImage() is appended to the fixed host as a path, so "img/1.jpg" is loaded
                // from that host's img/1.jpg.
                holder.imageView.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load("https://news.example/" + item.getImage())
						.into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            // The lock shows only when isProtected() equals Boolean.TRUE; any other value hides
            // it.
            if (item.isProtected() == Boolean.TRUE) {

                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
        } else if (baseHolder.getItemViewType() == 0) {
            final HeaderViewHolder holder = (HeaderViewHolder)baseHolder;

            // Header rows show only the header title.
            holder.titleView.setText(AppUtils.fromHtml(item.getHeaderTitle()));
        }
    }

	@Override
	public int getItemCount() {
		// Follows the current size of the shared list.
		return posts.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when stories are inserted or removed.
		return position;
	}

    @Override
    public int getItemViewType(int position) {
        // A header item becomes a header row (type 0). Every other item is a post (type 1).
        if (posts.get(position).isHeader() == true) {
            return 0;
        } else {
            return 1;
        }

     }

    @Override
     public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The cast holds because makeViewHolder only builds BaseViewHolder subclasses.
         bindViewHolder((BaseViewHolder) holder, position);
     }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return makeViewHolder(parent, viewType);
    }
}
