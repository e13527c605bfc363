/*
 * Shows website entries in a RecyclerView, one row per WebsiteEntity, with an initial letter, the
 * name, the description and a short date. A tap opens WebsiteView with the details option and the
 * entry's id as extras. A long press asks for confirmation and, on yes, deletes the entry from the
 * database, then from the list, then tells the adapter which row went away. The list is the
 * caller's own object, so removals made here change it for the caller too.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.WebsiteView;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.WebsiteEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.AppConfig;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.DateHandler;

import java.util.List;

public class WebsiteBinder extends RecyclerView.Adapter<WebsiteBinder.ViewHolder> {

    Activity activity;
    List<WebsiteEntity> websiteEntities;
    DatabaseManager databaseClass;

    public WebsiteBinder(Activity activity, List<WebsiteEntity> websiteEntities, DatabaseManager databaseClass) {
        this.activity = activity;
        this.websiteEntities = websiteEntities;
        this.databaseClass = databaseClass;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.binder_create_website, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The name must be non-empty: charAt(0) throws on an empty name, and a null name throws
        // before any view of this holder is set.
        WebsiteEntity websiteEntity = websiteEntities.get(position);
        String firstChar = String.valueOf(websiteEntity.getName().charAt(0));
        holder.tvw_image.setText(firstChar);
        holder.tvw_website_name.setText(websiteEntity.getName());
        holder.tvw_description.setText(websiteEntity.getDescription());
        // The date's String form goes to DateHandler, which expects the Date.toString pattern and
        // gives day plus short month, or null when parsing fails.
        holder.tvw_website_date.setText(DateHandler.convertDate(String.valueOf(websiteEntity.getDate())));
        holder.relWebsites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this row's entity, so the id sent is the one bound here,
                // not the one at this position later.
                Intent intent = new Intent(activity, WebsiteView.class);
                intent.putExtra(AppConfig.ST_TYPE, AppConfig.DETAILS_OPTION);
                intent.putExtra("id", websiteEntity.getId());
                activity.startActivity(intent);
            }
        });
        holder.relWebsites.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // positions shift after removals, so use the holder's current one
                int currentPosition = holder.getAdapterPosition();
                // NO_POSITION comes back while the row is being removed or laid out again, and
                // indexing the list with it would fail.
                if (currentPosition != RecyclerView.NO_POSITION) {
                    RemoveWebsite(currentPosition);
                }
                // Consumed, so releasing the finger does not also open the details screen.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return websiteEntities.size();
    }

    /**
     * The steps run in a fixed order: database, then list, then notification. If discardWebsite
     * throws, the catch skips the other two, so the row stays on screen and the list still matches
     * what the adapter shows.
     */
    public void refreshAdapter(int i) {
        try {

            databaseClass.discardWebsite(websiteEntities.get(i));
            websiteEntities.remove(i);
            notifyItemRemoved(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void RemoveWebsite(final int position) {
        // The position is fixed at long-press time and used only if yes is chosen; no, back or a
        // tap outside the dialog just closes it, since it is cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        AlertDialog dialog = builder.setMessage(R.string.delete_website).setTitle(R.string.app_name).setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                refreshAdapter(position);
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).create();
        dialog.show();
    }


    /**
     * Looks up the row's views once per created holder, so binding only sets text and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvw_website_name, tvw_description, tvw_website_date, tvw_image;
        RelativeLayout relWebsites;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvw_website_name = itemView.findViewById(R.id.tww_website_name);
            tvw_description = itemView.findViewById(R.id.tww_description);
            tvw_image = itemView.findViewById(R.id.tw_image);
            tvw_website_date = itemView.findViewById(R.id.tvt_website_date);
            relWebsites = itemView.findViewById(R.id.relWebsites);

        }
    }
}
