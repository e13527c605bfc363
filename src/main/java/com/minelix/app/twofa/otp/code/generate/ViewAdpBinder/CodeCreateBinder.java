/*
 * Shows stored tokens from a cursor in an order the user can change by dragging. rowOrder maps
 * each adapter position to a cursor row. CursorSwap resets it to the cursor's own order,
 * tokenReorderItem permutes it at each drag step, and saveNewTokenSortOrder writes that order into
 * the tokens' sort values through Cupboard. Row actions come back through the TokenDataMenuEvent
 * methods: storing, sharing and removing go to tokenOptionEvent, while copying and the delete
 * dialog are handled here.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Databse.ProviderHelper;
import com.minelix.app.twofa.otp.code.generate.EventItem.TokenDataMenuEvent;
import com.minelix.app.twofa.otp.code.generate.EventItem.TokenOptionEvent;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.DragDropTouchHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Lists the tokens of the loader's cursor. Drag moves are kept in a position map over the cursor
 * until saveNewTokenSortOrder stores them; the next cursor starts from the stored order.
 */
public class CodeCreateBinder extends RecyclerView.Adapter<TokenGenerateBinder> implements TokenDataMenuEvent {

    Context context;
    TokenOptionEvent tokenOptionEvent;
    Cursor cursor;
    /** Cursor row shown at each adapter position. */
    List<Integer> rowOrder = new ArrayList<>();
    /**
     * Handed to every row at bind time; this class neither reads nor changes it.
     */
    TreeSet<Long> rowVisibility = new TreeSet<>();

    /**
     * context must also be the DragDropTouchHelper.ReorderListener of the list.
     */
    public CodeCreateBinder(Context context, TokenOptionEvent tokenOptionEvent, Cursor cursor) {
        this.context = context;
        this.tokenOptionEvent = tokenOptionEvent;
        // Builds rowOrder from the first cursor, so counts and binds work as soon as the adapter
        // exists.
        CursorSwap(cursor);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast throws ClassCastException if context does not implement ReorderListener; drag
        // and swipe events reach that listener, not this adapter.
        new ItemTouchHelper(new DragDropTouchHelper((DragDropTouchHelper.ReorderListener) context))
                .attachToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public TokenGenerateBinder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.binder_token_generate, parent, false);
        return new TokenGenerateBinder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TokenGenerateBinder holder, int position) {
        // The token is read fresh from the cursor at each bind, through the position map; it is
        // null when there is no cursor or the mapped row can't be reached.
        holder.showBindData(getTokenCursor(position), this, rowVisibility, tokenOptionEvent);
    }

    @Override
    public int getItemCount() {
        return getTokenItem();
    }

    public int getTokenItem() {
        // The count comes from the map rather than the cursor, so positions and map entries always
        // line up.
        return rowOrder.size();
    }

    public Cursor getCursorToken() {
        return cursor;
    }

    public void CursorSwap(Cursor newCursor) {
        cursor = newCursor;
        // The map starts as the identity: a cursor of three rows gives [0, 1, 2], and a null
        // cursor gives an empty map and so no rows.
        rowOrder.clear();
        for (int i = 0; newCursor != null && i < newCursor.getCount(); i++) {
            rowOrder.add(i);
        }
        notifyDataSetChanged();
    }

    public Token getTokenCursor(int position) {
        // After row 0 is dragged to position 2 the map is [1, 2, 0], so position 2 reads cursor
        // row 0.
        if (cursor == null || !cursor.moveToPosition(rowOrder.get(position))) {
            return null;
        }
        return cupboard().withCursor(cursor).get(Token.class);
    }

    public void tokenReorderItem(int fromPosition, int toPosition) {
        // Removing and then inserting shifts the rows between the two places by one: [0, 1, 2]
        // moved from 0 to 2 becomes [1, 2] and then [1, 2, 0].
        rowOrder.add(toPosition, rowOrder.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Gives the listed tokens their own sort values again, ascending in the shown order, so
     * tokens left out of the list (hidden or not matching a search) keep their places. Returns
     * the highest value given.
     */
    public int saveNewTokenSortOrder() {
        List<Token> tokens = new ArrayList<>();
        List<Integer> orders = new ArrayList<>();
        // Tokens are collected in shown order, each with the sort value it has now.
        for (int i = 0; i < rowOrder.size(); i++) {
            Token token = getTokenCursor(i);
            tokens.add(token);
            orders.add(token.getSortOrder());
        }
        // Sorting the old values lets the listed tokens share out the same values among
        // themselves, smallest first, in their new order.
        Collections.sort(orders);
        int last = Integer.MIN_VALUE;
        for (int i = 0; i < tokens.size(); i++) {
            // Equal values are spread apart, so every token gets its own place.
            last = i == 0 ? orders.get(0) : Math.max(orders.get(i), last + 1);
            // Example: old values 5, 5 and 9 become 5, then max(5, 6) = 6, then max(9, 7) = 9.
            tokens.get(i).setSortOrder(last);
        }
        // All listed tokens are written back in one call, each keeping its database id.
        cupboard().withContext(context).put(ProviderHelper.GENERATE_TOKEN_URI, Token.class, tokens);
        // An empty list returns 0, not Integer.MIN_VALUE.
        return tokens.isEmpty() ? 0 : last;
    }

    @Override
    public void setHiddenState(Token token, int position, boolean hide) {
        token.setHidden(hide);
        tokenOptionEvent.StoreTokenData(token);
    }

    @Override
    public void copyToClipboard(Token token, int pos) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the code computed at the moment of copying, under the token's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(token.getLabel(), token.getCode()));
        Toast.makeText(context, R.string.token_copied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void share(Context context, Token token, int pos) {
        tokenOptionEvent.ShareTokenData(token);
    }

    @Override
    public void confirmDelete(Context context, Token token, int pos) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_delete_token);

        LinearLayout linYes = dialog.findViewById(R.id.linYes);
        LinearLayout linNo = dialog.findViewById(R.id.linNo);

        linYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the yes view removes the token; both views close the dialog.
                tokenOptionEvent.RemoveTokenData(token);
                dialog.dismiss();
            }
        });
        linNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Advances the counter on the bound token itself, which the row then reads its new code from,
     * and stores it.
     */
    @Override
    public void onNewHOTPRequested(Token token) {
        token.increaseCounter();
        tokenOptionEvent.StoreTokenData(token);
    }
}
