/*
 * Shows a list of service logos and passes the tapped entity to a RecyclerOnclick handler. Each
 * logo is an SVG file read from the app's assets at the path the entity gives. On each bind the
 * SVG is parsed and rendered to a Picture, and the resulting drawable is handed to Glide for
 * display. AlterIconList swaps in a new list and redraws every row. The handler must be set with
 * ClickRecycleHandle before the first tap, because BindViewHolderClick calls it directly.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.EntityModel.IconEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;

import java.util.List;

public class LogoListBinder extends RecyclerView.Adapter<LogoListBinder.ViewHolder> {
    /*Context*/
    Context context;


    /*List*/
    List<IconEntity> modelArrayList;


    RecyclerOnclick recyclerOnclick;

    /*Constructor */
    public LogoListBinder(Context context, List<IconEntity>list){
        this.context = context;
        this.modelArrayList = list;
    }
    @NonNull
    @Override
    public LogoListBinder.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.binder_icon_token_list,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final LogoListBinder.ViewHolder viewHolder, final int position) {
        IconEntity iconEntity = modelArrayList.get(position);
        // getDrawable returns an asset path string here, not a Drawable.
        setSvgImage(viewHolder.ivw_appLogo, iconEntity.getDrawable());

       try {
           // Each bind replaces the holder's previous click listener with a new one.
           viewHolder.ivw_appLogo.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   BindViewHolderClick(viewHolder,v);
               }
           });
       }catch (Exception e){}

    }

    // Renders an SVG from the assets folder into the image view
    private void setSvgImage(ImageView ivw_appImg, String pathString) {
        try {

            // A missing asset or a malformed SVG throws here and is caught below, which leaves the
            // image view showing whatever it showed before.
            SVG svg  = SVG.getFromInputStream(context.getAssets().open(pathString));
            // renderToPicture draws the SVG at its own document size, and PictureDrawable wraps
            // that Picture so an ImageView can display it.
            Drawable drawable = new PictureDrawable(svg.renderToPicture());
            Glide.with(context).asDrawable().load(drawable).into(ivw_appImg);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void BindViewHolderClick(LogoListBinder.ViewHolder viewHolder, View v) {

        // The entity is looked up by the holder's current position rather than the position it was
        // bound at, so a tap after the list changes picks the item now in that row.
        recyclerOnclick.ClickOnLogo(modelArrayList.get(viewHolder.getAdapterPosition()));


    }

    @Override
    public int getItemCount() {

        return modelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /*Image View */
        private ImageView ivw_appLogo;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivw_appLogo = itemView.findViewById(R.id.ivw_appLogo);





        }
    }

    public void AlterIconList(List<IconEntity> modelArrayList) {

        this.modelArrayList = modelArrayList;
        // notifyDataSetChanged redraws every row, because no finer detail of what changed is
        // passed in.
        notifyDataSetChanged();

    }


    public void ClickRecycleHandle(RecyclerOnclick recyclerOnclick) {

        this.recyclerOnclick=recyclerOnclick;
    }

    public interface RecyclerOnclick {
        void ClickOnLogo(IconEntity iconEntity);
    }
}
