/*
 * Binds VideoItem rows for the main screen's lists. Each bind sets the title, a date-and-duration
 * subtitle, a status badge whose rules depend on isSentTab, the thumbnails, an optional overflow
 * menu and, for reactions, a link to the original video. Clicks go to ActionClickListener with a
 * code: 0 for the menu, 1 for the original, 2 for the row. Remote thumbnails load on a new
 * thread per bind through UiTask. Local ones come from the shared loader's cache or are decoded on
 * its executor and delivered through BitmapCallback. The items list belongs to the caller, and
 * MainActivity removes rows by editing it directly.
 */
package com.talvelio.app;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
    public final List<VideoItem> items;
    public final MainActivityHolder clickListener;
    public MainActivityHolder shareListener;
    public MainActivityHolder menuListener;
    public MainActivityHolder originalListener;
    public final boolean isSentTab;
    public final AccountActionCallback imageLoader;

    public VideoAdapter(List<VideoItem> items, MainActivityHolder clickListener,
                        boolean isSentTab) {
        this.items = items;
        this.clickListener = clickListener;
        this.isSentTab = isSentTab;
        // Shared thumbnail loader, created on first use
        AccountActionCallback loader;
        // Locking on the class means two adapters built at the same moment still get one shared
        // loader. Every later adapter reuses the stored instance.
        synchronized (AccountActionCallback.class) {
            if (AccountActionCallback.instance == null) {
                AccountActionCallback.instance = new AccountActionCallback(0);
            }
            loader = AccountActionCallback.instance;
        }
        this.imageLoader = loader;
    }

    @Override
    public final VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        holder.thumbnail = view.findViewById(R.id.thumbnail);
        holder.titleText = view.findViewById(R.id.titleText);
        holder.subtitleText = view.findViewById(R.id.subtitleText);
        holder.statusText = view.findViewById(R.id.statusBadge);
        holder.menuButton = view.findViewById(R.id.menuButton);
        ImageView playOverlay = view.findViewById(R.id.playOverlay);
        holder.originalContainer = view.findViewById(R.id.originalContainer);
        holder.originalThumbnail = view.findViewById(R.id.originalThumbnail);
        holder.originalNameText = view.findViewById(R.id.originalNameText);
        return holder;
    }

    @Override
    public final void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoItem item = items.get(position);

        // Title
        holder.titleText.setText(item.title != null ? item.title : "Video");

        // Subtitle: date + duration
        String date = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault())
                .format(new Date(item.timestamp));
        // Example: 125000 ms gives 125 s, shown as "2:05". A zero or negative duration leaves the
        // date alone.
        if (item.durationMs > 0) {
            long secs = item.durationMs / 1000;
            date += " · " + secs / 60 + ":" +
                    String.format(Locale.getDefault(), "%02d", secs % 60);
        }
        holder.subtitleText.setText(date);

        // Status badge
        if (isSentTab) {
            // Sent-tab badges, in priority order: an uploaded item shows PUBLIC or PRIVATE with
            // its reaction count, a watched item with a reaction file shows REACTED, an unwatched
            // item shows NEW, and the rest show NOT SHARED. Example: a public item with 1 reaction
            // reads "PUBLIC · 1 reaction", and with 3 it reads "PUBLIC · 3 reactions".
            if (item.serverId != null) {
                String statusText = item.isPublic ? "PUBLIC" : "PRIVATE";
                if (item.reactionCount > 0) {
                    holder.statusText.setText(statusText + " · " + item.reactionCount
                            + " reaction" + (item.reactionCount != 1 ? "s" : ""));
                    holder.statusText.setTextColor(holder.itemView.getContext()
                            .getColor(R.color.accent));
                } else {
                    holder.statusText.setText(statusText);
                    holder.statusText.setTextColor(item.isPublic
                            ? holder.itemView.getContext().getColor(R.color.accent)
                            : holder.itemView.getContext().getColor(R.color.text_secondary));
                }
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (item.watched && item.reactionPath != null) {
                holder.statusText.setText("REACTED");
                holder.statusText.setTextColor(holder.itemView.getContext()
                        .getColor(R.color.reaction_color));
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (!item.watched) {
                holder.statusText.setText("NEW");
                holder.statusText.setTextColor(holder.itemView.getContext()
                        .getColor(R.color.accent));
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setText("NOT SHARED");
                holder.statusText.setTextColor(holder.itemView.getContext()
                        .getColor(R.color.text_secondary));
                holder.statusText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.statusText.setText("REACTION");
            holder.statusText.setTextColor(holder.itemView.getContext()
                    .getColor(R.color.accent));
            holder.statusText.setVisibility(View.VISIBLE);
        }

        // Thumbnail: server image, or a cached / background-loaded one for local files
        holder.thumbnail.setImageBitmap(null);
        String thumbUrl = item.thumbnailUrl;
        // A server URL takes precedence over local files. For local items a reaction uses its
        // reaction file and anything else its video file. A path starting with "http" is skipped,
        // which leaves the cleared thumbnail blank.
        if (thumbUrl != null) {
            new Thread(new UiTask(thumbUrl, holder.thumbnail)).start();
        } else {
            String thumbPath = item.isReaction ? item.reactionPath : item.videoPath;
            if (thumbPath != null && !thumbPath.startsWith("http")) {
                BitmapCallback callback = new BitmapCallback(holder, 0);
                // A cache hit is delivered at once on the binding thread. A miss queues a
                // FrameExtractTask sized 144 by 108 on the loader's executor, with the same
                // callback.
                Bitmap cached = imageLoader.cache.get(thumbPath);
                if (cached != null) {
                    callback.deliver(cached);
                } else {
                    imageLoader.executor.execute(
                            new FrameExtractTask(imageLoader, thumbPath, 144, 108, callback));
                }
            }
        }

        // Menu button
        if (menuListener != null && (item.isReaction || item.serverId != null)) {
            // The menu appears only when a menu listener is set and the item is a reaction or has
            // a server id.
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.menuButton.setOnClickListener(new ActionClickListener(0, this, item));
        } else {
            holder.menuButton.setVisibility(View.GONE);
        }

        // Original video link for reactions
        if (!isSentTab && item.isReaction
                && (item.videoPath != null || item.originalVideoUrl != null)) {
            // Shown only on lists other than the sent tab, and only for reactions that know their
            // original through a local path or a URL. The original's thumbnail follows the same
            // URL, then cache, then executor order at 80 by 60.
            holder.originalContainer.setVisibility(View.VISIBLE);
            holder.originalThumbnail.setImageBitmap(null);
            String origUrl = item.originalThumbnailUrl;
            if (origUrl != null) {
                new Thread(new UiTask(origUrl, holder.originalThumbnail)).start();
            } else {
                if (item.videoPath != null && !item.videoPath.startsWith("http")) {
                    BitmapCallback callback = new BitmapCallback(holder, 1);
                    Bitmap cached = imageLoader.cache.get(item.videoPath);
                    if (cached != null) {
                        callback.deliver(cached);
                    } else {
                        imageLoader.executor.execute(
                                new FrameExtractTask(imageLoader, item.videoPath, 80, 60, callback));
                    }
                }
            }
            String origName = item.originalVideoName;
            // Generated-looking names are replaced by "Watch original". The first pattern,
            // case-insensitive, catches names starting with inbox_, recorded_, sent_ or video_ and
            // ending in mp4, webm or mkv. The second catches names starting with five or more
            // digits, optionally negative, such as "1234567_clip.mp4".
            if (origName == null
                    || origName.matches("(?i)^(inbox_|recorded_|sent_|video_).*\\.(mp4|webm|mkv)$")
                    || origName.matches("-?\\d{5,}.*\\.(mp4|webm|mkv)$")) {
                origName = "Watch original";
            }
            holder.originalNameText.setText(origName);
            // Tapping the original's area sends code 1, while tapping anywhere else on the row
            // sends code 2.
            holder.originalContainer.setOnClickListener(new ActionClickListener(1, this, item));
        } else {
            holder.originalContainer.setVisibility(View.GONE);
        }

        // Item click
        holder.itemView.setOnClickListener(new ActionClickListener(2, this, item));

        // Long click
        holder.itemView.setOnLongClickListener(new VideoLongClickListener(
                this, item, holder));
    }

    @Override
    public final int getItemCount() {
        // Reads the live size of the shared list, so a removal MainActivity has already made shows
        // up before notifyItemRemoved runs.
        return items.size();
    }
}
