/*
 * Shows one image per URI, each loaded by Glide into its row's image view, and reports taps to an
 * optional listener. The adapter reads the `uris` list it was given directly, so that list's size
 * and order decide the row count and what each position shows. Each view holder is its own row
 * click handler and passes on the tapped view and the row's current adapter position.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GalleryBinder extends RecyclerView.Adapter<GalleryBinder.LanguageViewHolder> {

    Activity activity;
    ItemClickListener listener;
    /**
     * The caller's list is stored by reference, so changes made to it appear once the adapter is
     * notified.
     */
    ArrayList<Uri> uris;

    public GalleryBinder(Activity activity, ArrayList<Uri> uris) {
        this.activity = activity;
       this.uris=uris;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(activity.getLayoutInflater().inflate(R.layout.binder_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, final int position) {
     // Glide is given the application context, so the load follows the application's lifecycle
     // rather than the activity's.
     Glide.with(activity.getApplicationContext()).load(uris.get(position)).into(holder.ivw_gallery);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivw_gallery;
        public LanguageViewHolder(View itemView) {
            super(itemView);
            ivw_gallery=itemView.findViewById(R.id.ivw_gallery);
           itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects rows that have moved since
            // binding. Nothing is sent until setListener has been called with a listener.
            if (listener!=null) listener.onClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
