/*
 * Manages one player badge on the game carpet. bind() finds or inflates the badge for a seat,
 * places an opponent with RelativeLayout rules and margins chosen from its slot and the number of
 * active players, creates a message bubble next to it, and fills in hand size, name and
 * background. The badge stores the bubble's id in messageViewId, and the message and card methods
 * reach the bubble through the badge's parent, so they only work after bind has run and the badge
 * is attached. Message fades use AlphaAnimation, and listeners holding the view weakly set the
 * lasting alpha when each fade ends.
 */
package com.mivorix.andr.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.model.PresidentCard;
import com.mivorix.andr.R;
import com.mivorix.andr.async.PlayerLabels;

import java.lang.ref.WeakReference;

public class PlayerView extends RelativeLayout {
    /**
     * Ends a fade-out. With showOnEnd set, it puts alpha back to 0.8, swaps in the pending text
     * and keeps the view visible, so the new message appears at once where the old one faded.
     * Otherwise alpha is left at 0. The view is held through a WeakReference, so a pending
     * animation does not keep the view reachable.
     */
    private static final class TextFadeListener implements Animation.AnimationListener {
        public TextFadeListener(TextView v, boolean so, CharSequence t) {
            viewRef = new WeakReference<TextView>(v);
            showOnEnd = so;
            pendingText = t;
        }

        public final void onAnimationEnd(Animation animation) {
            TextView v = viewRef.get();
            if (v != null) {
                // An AlphaAnimation only changes how the view is drawn while it runs, so the
                // lasting alpha must be set on the view itself here, or the view would snap back
                // to its previous alpha.
                ViewUtils.setViewAlphaCompat(v, showOnEnd ? 0.8f : 0.0f);
                if (showOnEnd) {
                    if (pendingText != null)
                        v.setText(pendingText);
                    v.setVisibility(View.VISIBLE);
                }
                v.clearAnimation();
            }
            // Removing the listener drops the animation's reference to this object once it has
            // done its work.
            animation.setAnimationListener(null);
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }

        private boolean showOnEnd;
        private WeakReference<TextView> viewRef;
        private CharSequence pendingText;
    }

    /**
     * Ends a fade-in by fixing the view's alpha at 0.8, the same level showMessage uses for a
     * visible message, and then clears the finished animation.
     */
    private static final class FadeInListener implements Animation.AnimationListener {
        private WeakReference<View> viewRef;

        public FadeInListener(View view) {
            viewRef = new WeakReference<View>(view);
        }

        public final void onAnimationEnd(Animation animation) {
            final View v = viewRef.get();
            if (v != null) {
                ViewUtils.setViewAlphaCompat(v, 0.8f);
                v.clearAnimation();
            }
            animation.setAnimationListener(null);
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }
    
    /**
     * A finished player gets orange bold text at the final size, and any other player gets grey
     * normal text at the usual size. Both branches set colour, typeface and size, so one badge can
     * switch either way repeatedly.
     */
    public final void setRank(CharSequence pos, boolean finished) {
        TextView tv = (TextView) findViewById(R.id.playerRank);        
        tv.setText(pos);
        if (finished) {
            tv.setTextColor(ViewUtils.getColorCompat(this.getContext(), R.color.orange4));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.opponent_position_final_text_size));
        } else {
            tv.setTextColor(ViewUtils.getColorCompat(this.getContext(), R.color.grey05));
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.opponent_position_text_size));
        }
    }
    
    /**
     * isOpponent is set only by bind, so a badge that has not been bound yet gets the player
     * artwork here and in setFinishedBackground.
     */
    public final void refreshBackground() {
        setBackgroundResource(isOpponent ? R.drawable.opponent_background : R.drawable.player_background);
    }

    public final void setFinishedBackground() {
        setBackgroundResource(isOpponent ? R.drawable.opponent_finished_background : R.drawable.player_finished_background);
    }
    
    public final TextView getHandView() {
        return (TextView) findViewById(R.id.playerHand);
    }
    
    public final TextView getNameView() {
        return (TextView) findViewById(R.id.playerName);
    }
       
    /**
     * The message text lives in the bubble, which is a sibling of the badge rather than a child,
     * so it is looked up under the container that getMsgContainer finds.
     */
    private TextView getMsgView() {
        return (TextView) getMsgContainer().findViewById(R.id.playerMsg);
    }
    
    /**
     * Looks up the bubble id that addMessageView stored. The search goes through the badge's
     * parent because the bubble was added to the carpet beside the badge.
     */
    private ViewGroup getMsgContainer() {
        return (ViewGroup) ((ViewGroup) this.getParent()).findViewById(messageViewId);
    }
    
    /**
     * When not immediate, a message that is already showing fades out over 400 ms and
     * TextFadeListener puts in the new text at the end; a hidden message gets its text at once and
     * fades from 0 to 0.8 over 400 ms. When immediate, the text and 0.8 alpha are set with no
     * animation. messageVisible decides which animated path the next call takes.
     */
    protected final void showMessage(CharSequence message, boolean immediate) {
        final TextView tv = getMsgView();
        if (tv == null)
            return;
        if (!immediate) {
            if (messageVisible) {
                AlphaAnimation anim = new AlphaAnimation(0.8f, 0.0f);
                anim.setAnimationListener(new TextFadeListener(tv, true, message));
                anim.setDuration(400);
                tv.startAnimation(anim);
            } else {
                tv.setVisibility(View.VISIBLE);
                messageVisible = true;
                tv.setText(message);
                AlphaAnimation anim = new AlphaAnimation(0.0f, 0.8f);
                anim.setAnimationListener(new FadeInListener(tv));
                anim.setDuration(400);
                tv.startAnimation(anim);
            }
        } else {
            tv.setVisibility(View.VISIBLE);
            messageVisible = true;
            tv.setText(message);
            ViewUtils.setViewAlphaCompat(tv, 0.8f); 
        }
    }
    
    /**
     * messageVisible is cleared first, so the next showMessage fades in fresh instead of fading
     * out. The animated path leaves the view VISIBLE at alpha 0. The immediate path clears any
     * running fade before writing alpha 0, so 0 is the last value set.
     */
    protected final void hideMessage(boolean immediate) {
        messageVisible = false;
        final TextView tv = getMsgView();
        if (!immediate) {
            AlphaAnimation anim = new AlphaAnimation(0.8f, 0.0f);
            anim.setAnimationListener(new TextFadeListener(tv, false, null));
            tv.startAnimation(anim);
        } else {
            tv.clearAnimation();
            ViewUtils.setViewAlphaCompat(tv, 0.0f);
        }
    }

    /**
     * Slots 0 to 5 map to bubble ids opp1_msg to opp6_msg, and any other value, such as the -1
     * passed for the south player, maps to south_msg. An existing bubble with that id in the
     * carpet is reused; otherwise one is inflated. The bubble is given the opponent zone width and
     * normally placed below the badge and left-aligned with it. Its id is stored on the badge for
     * later message lookups.
     */
    private static void addMessageView(int playerIndex, PresidentPlayerCtrl2 model, PlayerView playerView, int idView, ViewGroup carpetView, LayoutInflater inflater) {
        int messageViewId;
        switch (playerIndex) {
            case 0:
                messageViewId = R.id.opp1_msg;
                break;
            case 1:
                messageViewId = R.id.opp2_msg;
                break;
            case 2:
                messageViewId = R.id.opp3_msg;
                break;
            case 3:
                messageViewId = R.id.opp4_msg;
                break;
            case 4:
                messageViewId = R.id.opp5_msg;
                break;
            case 5:
                messageViewId = R.id.opp6_msg;
                break;
            default:
                messageViewId = R.id.south_msg;
        }
        View messageView = carpetView.findViewById(messageViewId);
        if (messageView == null) {
            messageView = inflater.inflate(R.layout.ingame_player_msg, carpetView, false);
            messageView.setId(messageViewId);
            // Inserting before the last two children keeps those two drawn on top of the bubble.
            carpetView.addView(messageView, carpetView.getChildCount()-2);
        }
        int playerWidth = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_zone_width);
        RelativeLayout.LayoutParams messageViewParams = new RelativeLayout.LayoutParams(playerWidth, LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams playerViewParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        // BELOW adds the anchor's bottom margin to the bubble's top, so the same amount as a
        // negative top margin cancels it. For example, a 12px bottom margin on the badge gives
        // topMargin -12, and the bubble sits right under the badge.
        if (playerViewParams.bottomMargin > 0) {
            messageViewParams.topMargin = -playerViewParams.bottomMargin;
        }
        // In poker mode with the debugOpponents preference, the player at index 1 on a small screen
        // gets the bubble to the right of the badge instead of below it.
        if (model.usesPokerRules() && playerIndex == 1 
                                    && !ScreenUtils.isLargeScreen(carpetView.getContext()) 
                                    && PreferenceManager.getDefaultSharedPreferences(playerView.getContext()).getBoolean("debugOpponents", false)) {
            messageViewParams.addRule(RelativeLayout.RIGHT_OF, idView);
            messageViewParams.addRule(RelativeLayout.ALIGN_TOP, idView);
            messageViewParams.topMargin = playerViewParams.topMargin;
        } else {
            messageViewParams.addRule(RelativeLayout.ALIGN_LEFT, idView);
            messageViewParams.addRule(RelativeLayout.BELOW, idView);
        }        
        messageView.setLayoutParams(messageViewParams);
        playerView.messageViewId = messageViewId;
    }
    
    /**
     * Finds or creates the badge for a player and fills in its count, name, background and hand.
     * If ctrl.isAi() is true, slot playerIndex-1 is used, so playerIndex runs 1..6. Otherwise the
     * south player view is used.
     */
    public static PlayerView bind(Activity activity, final PresidentPlayerCtrl2 ctrl, final int playerIndex, final int nbActivePlayers, boolean showHand) {
        PlayerView playerView;
        int idView;
        if (ctrl.isAi()) {
            // playerIndex is 1-based here, so playerIndex 1 maps to opp1 and an index outside 1 to
            // 6 gives -1.
            switch (playerIndex-1) {
                case 0:
                    idView = R.id.opp1;
                    break;
                case 1:
                    idView = R.id.opp2;
                    break;
                case 2:
                    idView = R.id.opp3;
                    break;
                case 3:
                    idView = R.id.opp4;
                    break;
                case 4:
                    idView = R.id.opp5;
                    break;
                case 5:
                    idView = R.id.opp6;
                    break;
                default:
                    idView = -1;
            }
                        
            ViewGroup carpetView = (ViewGroup) activity.findViewById(R.id.CarpetView);
            // An opponent badge already in the carpet is reused as is. Its layout, mirroring and
            // bubble from the first bind are kept, and only the text, background and visibility
            // steps after this branch run again.
            if (carpetView.findViewById(idView) != null) {
                playerView = (PlayerView) carpetView.findViewById(idView);
                playerView.isOpponent = true;
            } else {
                LayoutInflater inflater = activity.getLayoutInflater();
                playerView = (PlayerView) inflater.inflate(R.layout.ingame_player, carpetView, false);
                playerView.setId(idView);
                    
                // All margins below are computed in pixels from the display size and resources at
                // bind time. Rotating the screen or changing the size does not move a badge that
                // is reused.
                int deviceWidth = playerView.getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                int playerWidth = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_zone_width);
                float southWeight = (float) playerView.getContext().getResources().getInteger(R.integer.south_zone_weight);
                float totalWeight = (float) playerView.getContext().getResources().getInteger(R.integer.carpet_view_weightsum);
                float deviceHeight = (float) playerView.getContext().getResources().getDisplayMetrics().heightPixels;
                // Height left after removing the south weight's share. For example, a 1000px tall
                // display with weight 3 of 10 gives 1000 - 300 = 700.
                int southZoneHeight = (int)(deviceHeight-(southWeight/totalWeight)*deviceHeight);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(playerWidth, LayoutParams.WRAP_CONTENT);
                // Left and right margins start at the low margin, and topMargin and bottomMargin
                // start at 0. Each case below overrides only the values it needs.
                int leftMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_low_margin);
                int topMargin = 0;
                int rightMargin = leftMargin;
                int bottomMargin = 0;
                // Slot 0 hugs the left edge, slots 4 and 5 hug the right edge, and slots 1 to 3
                // are placed along the top or right edge depending on nbActivePlayers.
                switch (playerIndex-1) {
                    case 0:
                        // Player on the left (above the south zone if nbPlayers >= 5)
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                        playerView.mirrorHandLayout();                        
                        if (nbActivePlayers < 5) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                            topMargin = (southZoneHeight-LayoutParams.WRAP_CONTENT)/2;
                        } else {
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.SouthPlayerZone);
                            bottomMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent1_bottom_margin);
                        }
                        break;
                        
                    case 1:
                        // Player on top
                        rightMargin = leftMargin;
                        if (nbActivePlayers < 5) {
                            if (nbActivePlayers == 4) {
                               // Top left player is on left (also when in portrait mode)
                               layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                               // For example, a 1280px wide display and a 16px low margin give
                               // leftMargin 1280 / 4 - 16 = 304.
                               leftMargin = deviceWidth / 4 - playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_low_margin);
                               playerView.mirrorHandLayout();
                            } else if (ScreenUtils.isLandscape(playerView.getContext())) {
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                                // The badge starts right of the centre by four fifths of its own
                                // width. For example, a 1280px display and a 200px badge give 640
                                // + 800 / 5 = 800.
                                leftMargin = deviceWidth / 2 + playerWidth * 4/5;
                            } else {
                               // Portrait mode and top first player
                               layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                               // Forced margin
                               leftMargin = 0;
                            }
                        } else {
                            // Top left player
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                            playerView.mirrorHandLayout();
                            
                        }
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        // With fewer than 5 players no top margin is set here, so topMargin stays
                        // 0.
                        if (nbActivePlayers == 5) {
                            // Special 5 players second top player
                            topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent3_top_margin);
                            
                        } else if (nbActivePlayers > 5) {
                            topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent2_top_margin);
                        }
                        break;
                        
                    case 2:
                        // Player on top right
                        if (nbActivePlayers == 6) {
                            // Special 6 players third top player   
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                            rightMargin = leftMargin;
                            if (!ScreenUtils.isLandscape(playerView.getContext())) {
                                // Portrait subtracts three low margins from a quarter of the
                                // width, and landscape subtracts two. For example, 1280px and a
                                // 16px margin give 272 in portrait and 288 in landscape.
                                leftMargin = deviceWidth / 4 - playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_low_margin) * 3;
                            } else {
                                leftMargin = deviceWidth / 4 - playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_low_margin) * 2;
                            }
                            playerView.mirrorHandLayout();
                            
                        } else {
                            if (nbActivePlayers == 4) {
                                // Top right player is on right
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                                rightMargin = deviceWidth / 4 - playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_low_margin);
                            } else {
                                // This branch is reached for 5 players, or for player counts
                                // outside 3 to 6.
                                if (nbActivePlayers != 3) {
                                    if (ScreenUtils.isLandscape(playerView.getContext())) {
                                       layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                                       leftMargin = deviceWidth / 2 + playerWidth * 4/5;                               
                                       playerView.mirrorHandLayout();
                                    } else {
                                       // Portrait mode and top first player
                                       layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                                       // Forced margin
                                       leftMargin = 0;
                                    }
                                } else {
                                    // 3 players, top right player is on right
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                                    rightMargin = leftMargin;
                                }
                            }
                        }
                        // Both branches pin the badge to the top. Only games with fewer than four
                        // players add the southZoneHeight-based top margin, which slot 0 also uses
                        // in small games.
                        if (nbActivePlayers < 4) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                            topMargin = (southZoneHeight-LayoutParams.WRAP_CONTENT)/2;
                        } else {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        }
                        break;
                        
                    case 3:
                        // Player on the right
                        if (nbActivePlayers == 6) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                            rightMargin = !ScreenUtils.isLandscape(playerView.getContext())
                                    ? deviceWidth / 4 - playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_low_margin) * 3
                                    : deviceWidth / 4 - playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent_low_margin) * 2;
                        } else {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                            rightMargin = leftMargin;
                        }
                        if (nbActivePlayers == 4) {
                            // In the case of game with 4 players, the last one is centered vertically
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                            topMargin = (southZoneHeight-LayoutParams.WRAP_CONTENT)/2;
                        } else {
                            // With six players neither inner test matches, so topMargin stays 0
                            // and this badge sits flush with the top.
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                            if (nbActivePlayers == 5) {
                                topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent3_top_margin);
                            } else if (nbActivePlayers < 6) {
                                topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent2_top_margin);
                            }
                        }
                        break;
                        
                    case 4:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                        if (nbActivePlayers == 6) {
                            // Special 6 players, aligned on top with a top margin
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                            topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent2_top_margin);
                        } else {
                            // Right player above the south zone
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.SouthPlayerZone);
                            bottomMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent1_bottom_margin);
                        }
                        break;
                        
                    case 5:
                        // Right player above the south zone
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.SouthPlayerZone);
                        bottomMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.opponent1_bottom_margin);
                        break;
                }
                layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                playerView.setLayoutParams(layoutParams);
                playerView.isOpponent = true;
                // Inserting at index 1 draws the badge after the first carpet child and before the
                // rest.
                carpetView.addView(playerView, 1);
               
                // This runs after setLayoutParams because addMessageView reads the badge's margins
                // to place the bubble.
                addMessageView(playerIndex-1, ctrl, playerView, idView, carpetView, inflater);
            }
        }  else {
            // The human player's badge comes from the activity layout and is never inflated. Its
            // layout params and bubble placement are redone on every bind.
            playerView = (PlayerView) activity.findViewById(R.id.southPlayer);
            playerView.setBackgroundResource(R.drawable.player_background);
            playerView.setVisibility(View.VISIBLE);
            playerView.isOpponent = false;
            int playerWidth = activity.getResources().getDimensionPixelSize(R.dimen.opponent_zone_width);

            // The south badge is mirrored once, on its first bind; later binds leave it as is.
            playerView.mirrorHandLayout();
            
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(playerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_TOP, R.id.SouthPlayerZone);
            layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.player_south_top_margin);
            layoutParams.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.opponent_low_margin);
            playerView.setLayoutParams(layoutParams);

            // Passing -1 selects the south_msg bubble, which goes into the badge's own parent.
            addMessageView(-1, ctrl, playerView, R.id.southPlayer, (ViewGroup) playerView.getParent(), activity.getLayoutInflater());
        }
        // These steps run for every bind, including reused opponents, so the hand size, name and
        // background are refreshed each time.
        playerView.getHandView().setText(Integer.toString(ctrl.getPlayer().getHandSize()));
        playerView.getNameView().setText(PlayerLabels.getPlayerName(activity, ctrl));
        playerView.setBackgroundResource(ctrl.isAi() ? R.drawable.opponent_background : R.drawable.player_background);
        
        // INVISIBLE keeps the bubble's space in the layout while hiding it, unlike GONE.
        // messageVisible is not changed here.
        playerView.getMsgView().setVisibility(View.INVISIBLE);
        if (showHand) {
            playerView.showCards(ctrl);
        } else {
            playerView.hideCards();
        }
        
        return playerView;
    }
    
    /**
     * Pins the hand count to the left and the first-player marker to the right, both aligned to
     * the bottom of the rank, by giving each view new params and moving its horizontal margin to
     * the other side. handMirrored stops a second call, which would copy the now-zero margin back
     * and lose the gap.
     */
    private void mirrorHandLayout() {
        if (handMirrored)
            return;
        handMirrored = true;
        // Moves the hand count to the left and the first player marker to the right
        View handView = this.findViewById(R.id.playerHand);
        ViewGroup.MarginLayoutParams handParams = (ViewGroup.MarginLayoutParams) handView.getLayoutParams();
        RelativeLayout.LayoutParams newHandParams = new RelativeLayout.LayoutParams(handParams);
        newHandParams.addRule(ALIGN_BOTTOM, R.id.playerRank);
        newHandParams.addRule(ALIGN_PARENT_LEFT);
        newHandParams.leftMargin = newHandParams.rightMargin;
        newHandParams.rightMargin = 0;
        handView.setLayoutParams(newHandParams);
        
        View firstView = this.findViewById(R.id.playerFirst);
        ViewGroup.MarginLayoutParams firstParams = (ViewGroup.MarginLayoutParams) firstView.getLayoutParams();
        RelativeLayout.LayoutParams newFirstParams = new RelativeLayout.LayoutParams(firstParams);
        newFirstParams.addRule(ALIGN_BOTTOM, R.id.playerRank);
        newFirstParams.addRule(ALIGN_PARENT_RIGHT);
        newFirstParams.rightMargin = newFirstParams.leftMargin;
        newFirstParams.leftMargin = 0; 
        firstView.setLayoutParams(newFirstParams);
    }
    
    /**
     * The playerHand view is looked up inside the bubble, not inside the badge, and nothing
     * happens if the bubble has none. For players where ctrl.isAi() is false, the view is set to
     * GONE.
     */
    public final void showCards(PresidentPlayerCtrl2 ctrl) {
        TextView handView = (TextView) getMsgContainer().findViewById(R.id.playerHand);
        if (handView != null) {
            if (ctrl.isAi()) {
                 // Large screens get the full card text and smaller ones the compact form. The
                 // hand is only shown for players where ctrl.isAi() is true.
                 handView.setText(ScreenUtils.isLargeScreen(this.getContext()) 
                                     ? PresidentCard.toDisplayString(ctrl.getPlayer().getHand())
                                     : PresidentCard.toCompactString(ctrl.getPlayer().getHand()));
                 handView.setVisibility(View.VISIBLE);
            } else {
                handView.setVisibility(View.GONE);
            }
        }        
    }
    
    /**
     * Looks in the bubble, as showCards does, and does nothing if the bubble has no playerHand
     * view.
     */
    public final void hideCards() {
        View handView = getMsgContainer().findViewById(R.id.playerHand);
        if (handView != null)
            handView.setVisibility(View.GONE);
    }
    
    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This constructor calls a RelativeLayout constructor from a later API level. SuppressLint
     * only silences the lint check and does not make the call available on older platforms.
     */
    @SuppressLint("NewApi")
    public PlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * True after showMessage and false after hideMessage, and false at the start. showMessage
     * reads it to choose between replacing a visible message and fading in a hidden one.
     */
    private boolean messageVisible;    
    
    /**
     * Bubble id written by addMessageView. It stays 0 until bind has run for this badge.
     */
    private int messageViewId;
    
    /**
     * Badge ids in slot order 0 to 5, matching the ids bind assigns for playerIndex 1 to 6.
     */
    public static int[] opponentIds = { R.id.opp1, R.id.opp2, R.id.opp3, R.id.opp4, R.id.opp5, R.id.opp6};
        
    /**
     * Set by bind and read by refreshBackground and setFinishedBackground to choose opponent or
     * player artwork.
     */
    private boolean isOpponent;

    /**
     * Set on the first mirrorHandLayout call so the margin swap happens at most once per badge.
     */
    private boolean handMirrored;
}
