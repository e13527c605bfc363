package com.minelix.app.twofa.otp.code.generate.EventItem;

/**
 * Callback interface declaring three no-argument note actions for an implementer to supply.
 */
public interface NoteOptionEvent {
    void CreateNoteItem();
    void NoteViewItem();
     void AlterNoteItem();
}
