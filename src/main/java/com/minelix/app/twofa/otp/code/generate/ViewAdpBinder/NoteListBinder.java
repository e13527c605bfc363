/*
 * Lists saved notes by title and text and lets each row open or delete its note. A tap starts
 * NotesView with type "details" and the note's id. A long press asks for confirmation in an
 * AlertDialog. On yes, refresh_item_list deletes the note through DatabaseManager, removes it from
 * the list and tells the RecyclerView which rows changed. The list passed to the constructor is
 * the one edited, so the caller's list loses the note too.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.NotesView;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.NoteEntity;
import com.minelix.app.twofa.otp.code.generate.R;

import java.util.List;

public class NoteListBinder extends RecyclerView.Adapter<NoteListBinder.ViewHolder> {
    Activity activity;
    List<NoteEntity> entities;
    DatabaseManager manager;

    public NoteListBinder(Activity activity, List<NoteEntity> entities, DatabaseManager manager){
        this.activity=activity;
        this.entities=entities;
        this.manager=manager;
    }

    @NonNull
    @Override
    public NoteListBinder.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.binder_create_notes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NoteListBinder.ViewHolder holder, final int position) {
      if(entities!=null){
          NoteEntity noteEntity=entities.get(position);
          holder.tvw_noteTitle.setText(noteEntity.getTitle());
          holder.tvw_noteDes.setText(noteEntity.getText());
      }


     // Both listeners keep the position given at bind time, which is why a removal rebinds the
     // rows after it.
     holder.ll_notes.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             Intent intent=new Intent(activity, NotesView.class);
             // The extras pass a mode string and the note's id to NotesView.
             intent.putExtra("type","details");
             intent.putExtra("id",entities.get(position).getId());
             activity.startActivity(intent);
         }
     });

     holder.ll_notes.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
             delete_note_data(position);
             // Returning true consumes the long press, so a normal click does not also fire.
             return true;
         }
     });

    }





    public void delete_note_data(final int pos) {
        // The dialog only asks. Nothing is removed until yes is pressed, and choosing no or
        // cancelling leaves the note in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.delete_notes)
                .setTitle(R.string.app_name)
                .setCancelable(true)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // pos is the position this row held when it was last bound.
                                refresh_item_list(pos);


                            }
                        }
                )
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }

                );
        builder.create().show();


    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvw_noteTitle,tvw_noteDes;
        LinearLayout ll_notes;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvw_noteTitle=itemView.findViewById(R.id.tvw_noteTitle);
            tvw_noteDes=itemView.findViewById(R.id.tvw_noteDes);
            ll_notes=itemView.findViewById(R.id.ll_notes);
        }
    }

    public void refresh_item_list(int pos) {
        try {
            // The database delete runs before the in-memory removal, so if it throws, the catch
            // leaves both the list and the rows unchanged.
            manager.discardNote(entities.get(pos));
            entities.remove(pos);
            // Example: deleting position 1 of 4 notes leaves 3. Row 1 is animated away, and rows 1
            // and 2 are rebound, since the count is 3 - 1 = 2.
            notifyItemRemoved(pos);
            // rebind the following rows so their click listeners get the shifted positions
            notifyItemRangeChanged(pos, entities.size() - pos);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
