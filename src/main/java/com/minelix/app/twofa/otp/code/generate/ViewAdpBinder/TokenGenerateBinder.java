/*
 * Holds one token row: showBindData fills its views from a Token, sets up the refresh, copy and
 * menu actions, and starts a ticker. Menu choices go to displayDialog, which passes them to
 * TokenDataMenuEvent callbacks or opens the edit screen. The token field is the state they share:
 * showBindData sets it, and each tick of HandlerCodeTicker, queued on the thread that created the
 * ticker, calls update_progress. That method reads the field again to refresh the code, the
 * progress bar and the seconds left. No tick does anything until a token has been bound.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.AddManualAccView;
import com.minelix.app.twofa.otp.code.generate.CircleProgressbar.CircleProgressBar;
import com.minelix.app.twofa.otp.code.generate.EventItem.TokenDataMenuEvent;
import com.minelix.app.twofa.otp.code.generate.EventItem.TokenOptionEvent;
import com.minelix.app.twofa.otp.code.generate.EventItem.TokenType;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PopupMenuDialog;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;
import com.caverock.androidsvg.SVG;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.TreeSet;

public class TokenGenerateBinder  extends RecyclerView.ViewHolder {
    CircleProgressBar bar;
    ViewGroup group;
    TextView tvw_Time;
    RelativeLayout rel_More, rel_Time;
    TextView tvw_issuerTxt;
    TextView tvw_issuer;
    ImageView ivw_logo;
    TextView tvw_User;
    TextView tvw_tokenNumber;
    Token token;
    ImageView ivw_Refresh;
    ImageView ivw_Copy;
    ImageView tokenMoreDetails;
    HandlerCodeTicker handler;


    public TokenGenerateBinder(View itemView) {
        super(itemView);
        group = (ViewGroup) itemView;
        bar = itemView.findViewById(R.id.progressBar);
        // The progress scale runs from 0 to 1000, and the threshold of 950 in update_progress is
        // measured on this scale.
        bar.setMax(1000);

        tvw_tokenNumber = itemView.findViewById(R.id.tvw_tokenNumber);
        tvw_User = itemView.findViewById(R.id.tvw_User);
        tvw_issuerTxt = itemView.findViewById(R.id.tvw_issuerTxt);
        tvw_issuer = itemView.findViewById(R.id.tvw_issuer);
        ivw_Refresh = itemView.findViewById(R.id.ivw_Refresh);
        ivw_Copy = itemView.findViewById(R.id.ivw_Copy);
        rel_More = itemView.findViewById(R.id.rel_More);
        tvw_Time = itemView.findViewById(R.id.tvw_Time);
        rel_Time = itemView.findViewById(R.id.rel_Time);
        ivw_logo = itemView.findViewById(R.id.ivw_logo);
        tokenMoreDetails = itemView.findViewById(R.id.tokenMoreDetails);

    }

    public void showBindData(final Token tok, final TokenDataMenuEvent menuEvent
            , TreeSet<Long> RowVisibility, TokenOptionEvent tokenOptionEvent) {
        final Context more_context = rel_More.getContext();

        this.token = tok;

        // A hidden token is drawn faded for this one bind. Its flag is then cleared and stored
        // through StoreTokenData, so the next bind shows it at full opacity.
        if (token.isHidden()) {
            group.setAlpha(0.5f);
            tok.setHidden(false);
            tokenOptionEvent.StoreTokenData(tok);
        } else {
            group.setAlpha(1.0f);
        }

        setSvgImage(ivw_logo, token.getStrIcon(), more_context);

        bar.setProgress(tok.getProgress());
        // The label is used when the issuer is empty. An empty issuer with the label bob shows
        // bob:.
        String title = TextUtils.isEmpty(tok.getIssuer()) ? tok.getLabel() : tok.getIssuer();
        tvw_issuer.setText(title + ":");
        tvw_User.setText(tok.mLabel);

        // A TOTP row first shows its period, and ticks then replace that with the seconds left. A
        // HOTP row hides the field.
        if (tok.getType() == TokenType.TOTP) {
            tvw_Time.setText("" + token.mPeriod);
        }
        else if (tok.getType() == TokenType.HOTP) {
            tvw_Time.setVisibility(View.GONE);
        }

        if (token.mIssuerInt != null) {
            tvw_issuerTxt.setText(tok.mIssuerInt);
        } else {
            tvw_issuerTxt.setText(tok.getIssuer());
        }

        // A single space is shown when there is no code yet, so the text view still gets a value.
        if (token.getCode() != null) {
            tvw_tokenNumber.setText(tok.getCode());
        }
        else {
            tvw_tokenNumber.setText(" ");
        }

        if (tok.getType() == TokenType.TOTP) {
            ivw_Refresh.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);

        }
        else {
            ivw_Refresh.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
        }

        if (tok.getType() == TokenType.HOTP) {
            // The next HOTP value is requested before show_HOTP reads the token's code, so the new
            // code is displayed. The icon then spins back from 360 to 0 degrees over 500 ms.
            ivw_Refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuEvent.onNewHOTPRequested(tok);
                    show_HOTP(tok);
                    ObjectAnimator.ofFloat(v, "rotation", 360, 0).
                            setDuration(500).start();
                }
            });
        } else {
            // The listener is cleared so that a row recycled from a HOTP token does not refresh
            // the wrong token.
            ivw_Refresh.setOnClickListener(null);
        }

        tokenMoreDetails.setOnClickListener(v1 -> {
            // The context is cast to Activity, so the row must be inflated with an activity
            // context. Menu selections are handled by displayDialog.
            PopupMenuDialog popup = new PopupMenuDialog((Activity) more_context, R.layout.pop_menu_token,
                    new NavigationView.OnNavigationItemSelectedListener() {

                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                            return displayDialog(more_context, menuEvent, tok, menuItem);
                        }
                    });

            tok.isHidden();
            popup.displayView(itemView);
        });


        rel_More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this area and the copy icon copy the code. getAdapterPosition is read at
                // click time, so it gives the row's current position.
                menuEvent.copyToClipboard(tok, getAdapterPosition());
            }
        });

        ivw_Copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuEvent.copyToClipboard(tok, getAdapterPosition());
            }
        });


        // The holder's one ticker calls update_progress every 100 ms for as long as the row view
        // can still be reached. A rebind restarts it rather than adding another.
        if (handler == null) handler = new HandlerCodeTicker(this, this.group);
        handler.delayGo();
    }

    /**
     * Returns true when the menu id matched one of the four actions and false otherwise. Edit
     * passes the token as a Parcelable extra named EditToken, so Token must implement Parcelable
     * or the cast fails.
     */
    public boolean displayDialog(Context more_context, TokenDataMenuEvent T_menuEvent, Token tok, MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.action_delete) {
            T_menuEvent.confirmDelete(group.getContext(), tok, getAdapterPosition());
            return true;
        } else if (itemId == R.id.action_edit) {
            Intent intent = new Intent(more_context, AddManualAccView.class);
            intent.putExtra("EditToken", (Parcelable) tok);

            more_context.startActivity(intent);
            return true;
        } else if (itemId == R.id.action_copy) {
            T_menuEvent.copyToClipboard(tok, getAdapterPosition());
            return true;
        } else if (itemId == R.id.action_show_qr) {
            T_menuEvent.share(group.getContext(), tok, getAdapterPosition());
            return true;
        } else {
            return false;
        }
    }

    public void show_HOTP(Token tok) {
        tvw_tokenNumber.setText(tok.getCode());
    }

    /**
     * Loads an SVG logo from the app's assets at the path stored on the token. Any exception, such
     * as a missing or unparsable file, falls back to ic_default_user.
     */
    private void setSvgImage(ImageView imageView, String filePath, Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            SVG svg = SVG.getFromInputStream(assetManager.open(filePath));
            PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());

            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.ic_default_user);
            e.printStackTrace();
        }
    }

    public void update_progress() {

        // Returns without doing anything until showBindData has set a token.
        if (this.token != null) {
            tvw_tokenNumber.setText(this.token.getCode());

            int progress = this.token.getProgress();
            bar.setProgress(progress);
            if (this.token.getType() == TokenType.TOTP) {
                try {
                    long curr = System.currentTimeMillis();
                    int interval = token.getIntervalSec();

                    // This gives the seconds left in the current interval. With a 30 s interval at
                    // 1000 s since the epoch, 1000 % 30 = 10, so 30 − 10 = 20 seconds remain.
                    long leftSec = (interval - (curr / 1000) % interval) * 1000;
                    leftSec = leftSec / 1000;

                    tvw_Time.setText("" + leftSec);
                } catch (Exception ignored) {
                }
                // This makes the time visible again for a TOTP token, even on a row whose earlier
                // bind hid it for a HOTP token.
                tvw_Time.setVisibility(View.VISIBLE);
            }
            else if (this.token.getType() == TokenType.HOTP) {
                tvw_Time.setVisibility(View.GONE);
            }


            // The row is only ever enabled here, while progress is between 1 and 949. Nothing here
            // disables it.
            if (progress > 0 && progress < 950) {
                group.setEnabled(true);
            }

            if (this.token.getType() == TokenType.HOTP) {
                ivw_Refresh.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Holds the row view and the binder weakly, so a queued tick keeps neither alive. Ticking stops
     * once they have been collected.
     */
    private static class HandlerCodeTicker extends Handler {
        private final WeakReference<View> weakReference;
        private final WeakReference<TokenGenerateBinder> tokenGenerateBinder;

        public HandlerCodeTicker(TokenGenerateBinder tokInstance, View view) {
            weakReference = new WeakReference<>(view);
            tokenGenerateBinder = new WeakReference<>(tokInstance);
        }

        @Override
        public void handleMessage(Message msg) {       // process incoming messages here
            // The chain of ticks ends once either the view or the binder has been collected,
            // because no new message is queued then.
            View view = weakReference.get();
            TokenGenerateBinder binder = tokenGenerateBinder.get();

            if (view != null && binder != null) {
                binder.update_progress();
                this.delayGo();
            }
        }

        public void delayGo() {
            // Pending ticks are removed first, so at most one message with what 0 is waiting at
            // any time, however often delayGo is called.
            removeMes();
            sendEmptyMessageDelayed(0, 100);
        }

        public void removeMes() {
            removeMessages(0);
        }
    };
}
