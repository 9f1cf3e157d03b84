/*
 * Shows the saved videos recorded in DBHelper as RecyclerView rows of thumbnail and name, with
 * share, rename and delete actions. The list is read from the database once in the constructor and
 * then edited in place, along with the database and the files on disk, so the three stay in step
 * only through this adapter's own handlers. Thumbnails come from a shared Picasso instance that
 * routes "video:" addresses to VideoRequestHandler. Row taps and long presses are passed out
 * through OnItemsViewClickListener.
 */
package com.solrivo.direct.videodownloaderfortwitter.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solrivo.direct.videodownloaderfortwitter.DBHelper;
import com.solrivo.direct.videodownloaderfortwitter.Items.Videos;
import com.solrivo.direct.videodownloaderfortwitter.R;
import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;
import com.solrivo.direct.videodownloaderfortwitter.Utils.VideoRequestHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class VideoViewAdapter extends RecyclerView.Adapter<VideoViewAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Snapshot of dbHelper.getVideos() taken at construction; its indices are the adapter
     * positions.
     */
    private ArrayList<Videos> videos;
    private Context context;
    private static Picasso picassoInstance;
    private OnItemsViewClickListener onItemsViewClickListener;
    private DBHelper dbHelper;

    public VideoViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The same helper serves the initial read and the later rename and delete updates.
        dbHelper = new DBHelper(context);
        videos = dbHelper.getVideos();
        VideoRequestHandler videoRequestHandler = new VideoRequestHandler();
        // Built once, on the application context so the Picasso instance does not hold on to the
        // activity, and shared by every adapter.
        if (picassoInstance == null)
            picassoInstance = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(videoRequestHandler)
                    .build();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.video_view_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Copied so the click lambdas below use the bind-time position.
        final int pos = position;
        // Rows whose file no longer exists are removed from the database while being bound, and
        // from the list with a notify call once the layout pass that binds them is over.
        if (new File(videos.get(position).getPath()).exists()) {
            // Builds a request such as "video:/storage/clip.mp4", whose scheme makes the shared
            // Picasso hand it to VideoRequestHandler, which reads the path part back out.
            picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + videos.get(position).getPath())
                    .into(holder.imageView);
            holder.name.setText(videos.get(position).getName());
            holder.share.setOnClickListener(view -> Share(videos.get(pos)));
            holder.more.setOnClickListener(v -> {
                PopupMenu popupMenu = new PopupMenu(context, holder.more);
                popupMenu.inflate(R.menu.options_menu);
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case R.id.rename:
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            EditText name = new EditText(context);
                            name.setText(videos.get(pos).getName());
                            dialog.setTitle(context.getString(R.string.saveAs));
                            dialog.setView(name);
                            dialog.setPositiveButton(context.getString(R.string.done), (dialogInterface, i) -> {
                                File file1 = new File(videos.get(pos).getPath());
                                // The extension is taken from the current file, so the user types
                                // only the base name; renaming "/dl/a.mp4" to "clip" targets
                                // "/dl/clip.mp4".
                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file1).toString());
                                File file2 = new File(videos.get(pos).getPath().replace(file1.getName(), name.getText() + "." + extension));
                                // The label and record are updated and the media store rescanned
                                // only when the file was actually renamed, never over another
                                // video; a name differing only in case is the same file on the
                                // shared storage.
                                if ((!file2.exists() || file2.getName().equalsIgnoreCase(file1.getName())) && file1.renameTo(file2)) {
                                    holder.name.setText(name.getText());
                                    videos.get(pos).setName(name.getText().toString());
                                    videos.get(pos).setPath(file2.getPath());
                                    // Passes the record, now holding the new name and path, to
                                    // dbHelper.InsertVideo.
                                    dbHelper.InsertVideo(videos.get(pos));
                                    Utils.scanner(context, videos.get(pos).getPath());
                                }
                            });

                            dialog.setNegativeButton(context.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
                            dialog.show();
                            break;
                        case R.id.delete:
                            Utils.showDeleteDialog(context, (dialogInterface, i) -> {
                                // On a successful delete the record is dropped and the old path
                                // rescanned, both reading the path before videos.remove(pos),
                                // which has to stay after them.
                                if (new File(videos.get(pos).getPath()).delete()) {
                                    dbHelper.DeleteVideos(videos.get(pos));
                                    Utils.scanner(context, videos.get(pos).getPath());
                                    videos.remove(pos);
                                    notifyDataSetChanged();
                                } else if (!new File(videos.get(pos).getPath()).exists()) {
                                    dbHelper.DeleteVideos(videos.get(pos));
                                    videos.remove(pos);
                                    notifyDataSetChanged();
                                }
                            }, (dialogInterface, i) -> {
                            }, R.string.deleteMsgVideo);
                            break;
                        case R.id.share:
                            Share(videos.get(pos));
                            break;
                    }
                    // Returning false reports the menu click as not consumed; the chosen action
                    // has already run.
                    return false;
                });
                popupMenu.show();
            });
        } else {
            dbHelper.DeleteVideos(videos.get(position));
            // The object, not the index, is captured because earlier posted removals may shift
            // positions before this one runs.
            Videos missing = videos.get(position);
            new Handler().post(() -> {
                videos.remove(missing);
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Forces a full rebind on attach, then lets the listener react to the current size through
        // onSizeChange.
        notifyDataSetChanged();
        if (onItemsViewClickListener != null)
            onItemsViewClickListener.onSizeChange();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setOnItemsViewClickListener(OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
    }

    private void Share(Videos share) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.app_name) + "\n https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.putExtra(Intent.EXTRA_STREAM, Utils.getVideoContentUriFromFilePath(context, share.getPath()));
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_using)));
    }

    /**
     * Callbacks for row taps, long presses and a size change on attach; each call site checks for
     * null, so setting a listener is optional.
     */
    public interface OnItemsViewClickListener {
        void onItemsViewClickListener(Videos videos);

        void onItemsViewLongClickListener(Videos videos);

        void onSizeChange();
    }

    /**
     * Click lookups use getAdapterPosition() at click time, so a row bound before earlier removals
     * still reports its current item.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, more, share;
        TextView name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            name = itemView.findViewById(R.id.name);
            more = itemView.findViewById(R.id.more);
            share = itemView.findViewById(R.id.share);
            itemView.setOnClickListener(view -> {
                if (onItemsViewClickListener != null)
                    onItemsViewClickListener.onItemsViewClickListener(videos.get(getAdapterPosition()));
            });

            itemView.setOnLongClickListener(view -> {
                if (onItemsViewClickListener != null)
                    onItemsViewClickListener.onItemsViewLongClickListener(videos.get(getAdapterPosition()));
                // Returning true consumes the long click, so the plain click handler does not run too.
                return true;
            });
        }
    }
}
