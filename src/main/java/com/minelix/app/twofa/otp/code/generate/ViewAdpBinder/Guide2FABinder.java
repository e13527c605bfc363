/*
 * Lists the steps of a guide. Each step shows a 1-based step number, an optional title, an
 * optional subtitle and an optional image that Picasso loads from the entity's image value. A null
 * or empty text hides its own view, and a null or empty image hides the whole image container.
 * Tapping the image opens a dialog with a zoomable PhotoView that loads the same image and has a
 * close button. Each step entity is read from the constructor's list by position, both at bind
 * time and when the image is tapped.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.EntityModel.GuideStepsEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Guide2FABinder extends RecyclerView.Adapter<Guide2FABinder.SocialViewHolder> {

    Activity activity;
    ArrayList<GuideStepsEntity> stepsEntities;
    public Guide2FABinder(Activity activity,  ArrayList<GuideStepsEntity> stepsEntities) {
        this.activity = activity;
        this.stepsEntities=stepsEntities;
    }

    @Override
    public SocialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.binder_social_item_, parent, false);
        return new SocialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SocialViewHolder holder, final int position) {
        // Positions start at 0, so position 0 shows "1" and position 4 shows "5".
        holder.tvw_Position.setText(String.valueOf(position + 1));

        // Null is tested before equals, so a missing title does not throw. Both null and "" hide
        // the view.
        if (stepsEntities.get(position).getStep_title() == null ||
                stepsEntities.get(position).getStep_title().equals("")) {
            holder.tvw_STitle.setVisibility(View.GONE);
        } else {
            // Shown again, since a recycled holder may have had it hidden for an earlier step.
            holder.tvw_STitle.setVisibility(View.VISIBLE);
            holder.tvw_STitle.setText(stepsEntities.get(position).getStep_title());

        }
        if (stepsEntities.get(position).getSub_title() == null ||
                stepsEntities.get(position).getSub_title().equals("")) {
            holder.tvw_Subtitle.setVisibility(View.GONE);
        } else {
            holder.tvw_Subtitle.setVisibility(View.VISIBLE);
            holder.tvw_Subtitle.setText(stepsEntities.get(position).getSub_title());

        }


        try {
            if (stepsEntities.get(position).getImages() == null ||
                    stepsEntities.get(position).getImages() .equals("")){
                // Hiding rel_guide hides the image and its container together, so a step without
                // an image takes up no space.
                holder.rel_guide.setVisibility(View.GONE);
            }else {
                holder.rel_guide.setVisibility(View.VISIBLE);
                Picasso
                        .get().load(stepsEntities.get(position).getImages())
                        .into(holder.ivw_guide);
            }

        }catch (Exception e){
            // If starting the image load throws, the image area is hidden as if the step had no
            // image, and the rest of the row still binds.
            holder.rel_guide.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // Each bind sets a new listener, replacing the one left from the step this holder showed
        // before. The listener is set even when the image area is hidden.
        holder.ivw_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap. It uses the activity as its context so it
                // appears over that screen.
                final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
                // The window feature has to be requested before setContentView, because Android
                // rejects it once content has been added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pop_guide);
                // The transparent window background removes the default dialog panel, so only the
                // layout's own views are drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Lets the back key close the dialog as well as the close button.
                dialog.setCancelable(true);

                ImageView closeButton = dialog.findViewById(R.id.imgClose);
                PhotoView photoView = dialog.findViewById(R.id.photoView) ;
                // The image is loaded again at full size into the PhotoView from the same source
                // the row used.
                Picasso
                .get().load(stepsEntities.get(position).getImages())

                .into(photoView);




                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        return stepsEntities.size();
    }

    public class SocialViewHolder extends RecyclerView.ViewHolder {

        ImageView ivw_guide;
        TextView tvw_STitle,tvw_Subtitle,tvw_Position;
        RelativeLayout rel_main,rel_guide;
        public SocialViewHolder(View itemView) {
            super(itemView);
            ivw_guide = itemView.findViewById(R.id.ivw_guide);
            rel_main = itemView.findViewById(R.id.rl__main);
            rel_guide = itemView.findViewById(R.id.rel_guide);
            tvw_STitle = itemView.findViewById(R.id.tvw_STitle);
            tvw_Position = itemView.findViewById(R.id.tvw_Position);
            tvw_Subtitle = itemView.findViewById(R.id.tvw_Subtitle);


        }
    }
}
