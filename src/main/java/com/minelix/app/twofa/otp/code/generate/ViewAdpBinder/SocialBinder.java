/*
 * Shows a list of Datum entries as rows, each with an optional logo loaded through Picasso, a
 * title and a website. Tapping a row logs a click event and opens SocialDetailsGuideView with the
 * entry's title. The list is read by position on every bind and every click, and filter swaps in a
 * new copy of a list and redraws every row.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.SocialDetailsGuideView;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.EntityModel.Datum;
import com.minelix.app.twofa.otp.code.generate.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialBinder extends RecyclerView.Adapter<SocialBinder.SocialListViewHolder> {

    Activity activity;
    ArrayList<Datum> arrayLists;
    /**
     * The activity is used both to inflate rows and to start the detail screen, so it must stay
     * usable for the adapter's lifetime.
     */
    public SocialBinder(Activity activity, ArrayList<Datum> arrayLists) {
        this.activity = activity;
        this.arrayLists = arrayLists;
    }

    @NonNull
    @Override
    public SocialBinder.SocialListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.binder_social_main, parent, false);
        return new SocialListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SocialBinder.SocialListViewHolder holder, int position) {
        holder.ll_social_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the listener's class name, since this refers to the anonymous
                // listener here. A title of X gives the label SocialList_X_clicked.
                MainApplication.getInstance().clickLogFirebaseEvent("19", this.getClass().getSimpleName(), "SocialList_" + arrayLists.get(position).title + "_clicked");

                Intent intent = new Intent(activity, SocialDetailsGuideView.class);
                // The detail screen receives only the title, under the key heading.
                intent.putExtra("heading",arrayLists.get(position).title);
                activity.startActivity(intent);
            }
        });

        if (!arrayLists.get(position).logo.isEmpty()){
            // Shown again, since a recycled row may have had it hidden for an entry with no logo.
            holder.ivmg_logo.setVisibility(View.VISIBLE);
            Picasso.get().load(arrayLists.get(position).logo).into(holder.ivmg_logo);
        }else {
            holder.ivmg_logo.setVisibility(View.GONE);
        }


        // A null or empty title clears the text, so a recycled row does not keep the previous
        // entry's heading.
        if (arrayLists.get(position).title == null || arrayLists.get(position).title.isEmpty()){
            holder.tvw_heading.setText("");
        }else {
            holder.tvw_heading.setText(arrayLists.get(position).title);
        }

        // The same clearing as for the title stops a recycled row from showing another entry's
        // website.
        if (arrayLists.get(position).website == null || arrayLists.get(position).website.isEmpty()){
            holder.tvw_website.setText("");
        }else {
            holder.tvw_website.setText(arrayLists.get(position).website);
        }
    }


    public void filter(ArrayList<Datum> arrayLists){
        // The entries are added to a new list, so later adds or removes on the caller's list do
        // not change the rows.
        this.arrayLists = new ArrayList<Datum>();
        this.arrayLists.addAll(arrayLists);
        // Every row is redrawn because the old and new lists are not compared.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return arrayLists.size();
    }

    /**
     * Looks up the four row views once, so binding only sets their content.
     */
    public class SocialListViewHolder extends RecyclerView.ViewHolder{


        ImageView ivmg_logo;
        TextView tvw_heading,tvw_website;
        LinearLayout ll_social_main;

        public SocialListViewHolder(@NonNull View itemView) {
            super(itemView);


            ivmg_logo = itemView.findViewById(R.id.ivmg_logo);
            tvw_heading = itemView.findViewById(R.id.tvw_heading);
            tvw_website = itemView.findViewById(R.id.tvw_website);
            ll_social_main = itemView.findViewById(R.id.ll_social_main);
        }
    }
}
