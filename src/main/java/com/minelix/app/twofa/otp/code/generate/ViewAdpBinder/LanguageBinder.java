/*
 * Lists languages by name and flag icon and marks the row at selectedPosition with a visible radio
 * image. A tap passes the row's position and its radio, name and flag views to the listener, so
 * the caller can change those views directly. setSelectedPosition only stores the new index, and
 * each row redraws its mark the next time it is bound.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.EntityModel.LanguageEntity;
import com.minelix.app.twofa.otp.code.generate.R;

import java.util.ArrayList;

public class LanguageBinder extends RecyclerView.Adapter<LanguageBinder.LanguageViewHolder> {
    Activity activity;
    ArrayList<LanguageEntity> entities;
    ItemClickListener listener;
    /**
     * Index into entities of the chosen language. A value outside the list, such as -1, marks no
     * row.
     */
    int selectedPosition;

    public LanguageBinder(Activity activity, ArrayList<LanguageEntity> entities,int selectedPostion) {
        this.activity = activity;
        this.entities = entities;
        this.selectedPosition=selectedPostion;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(activity.getLayoutInflater().inflate(R.layout.binder_language, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, final int position) {
        holder.textView.setText(entities.get(position).getLanguageName());
        holder.ivw_flag.setImageResource(entities.get(position).getLanguageIcon());
        // Each bind sets the radio's visibility in both branches, so a recycled row that was
        // marked does not keep the mark.
        if(position == selectedPosition) {
            holder.ivw_radio.setVisibility(View.VISIBLE);

        }else{
            // INVISIBLE keeps the radio's space, unlike GONE, so the row's layout stays the same
            // whether or not it is marked.
            holder.ivw_radio.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView  textView;
        ImageView ivw_flag,ivw_radio;
        public LanguageViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.txt_language);
            ivw_flag = itemView.findViewById(R.id.ivw_flag);
            ivw_radio = itemView.findViewById(R.id.ivw_radio);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, and no call is made while no listener is set.
            if (listener!=null) listener.onClick(v, getAdapterPosition(), ivw_radio, textView, ivw_flag);
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position, ImageView ivw_radio, TextView textView, ImageView ivw_flag);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition=position;
    }





}
