/*
 * Builds and runs a full-screen overlay: it inflates a layout with a background image, a clock and
 * date, a paged feed of cards and footer controls, then slides the view in and fades the content
 * in. Both constructors run getView, which wires the click handlers and calls startPowerWall; that
 * shows either the opt-in prompt or the enabled footer and loads cards, refreshing them in the
 * background when they have expired, before handleFeeds fills the pager. Dismissal runs
 * animateDownView and then animateDownFrameAndExit, whose end applies the opt-in rule, broadcasts
 * the dismiss action and notifies the overlay listener. A static PowerWallCard carries a card
 * requested for full view from one instance to the next. The listener constructor also registers a
 * receiver that keeps the clock current while the screen is on.
 */
package com.allefen.sdk.powerwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AdUtil;
import com.allefen.sdk.AppKeys;
import com.allefen.sdk.Cards;
import com.allefen.sdk.DateFormats;
import com.allefen.sdk.OverlayActivity;
import com.allefen.sdk.PinInvokeActivity;
import com.allefen.sdk.PowerWallCard;
import com.allefen.sdk.R;
import com.allefen.sdk.Statics;
import com.allefen.sdk.TriggerService;
import com.allefen.sdk.Util;
import com.allefen.sdk.ads.AdManagerInterstitial;
import com.allefen.sdk.ads.InterstitialSource;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.allefen.sdk.util.AppThread;
import com.allefen.sdk.util.PrefUtil;
import com.allefen.sdk.util.Res;
import com.allefen.sdk.util.UserCountry;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * The PowerWall UI. Renders a background image with date, clock, feed cards and slide to dismiss layout.
 */
public class PowerWall extends RelativeLayout implements PowerWallFeedAdapter.FeedCallBackListener {

    public static final String LOG_TAG = PowerWall.class.getName();

    /**
     * Preference key that postPowerWallDismiss sets to true on every dismissal.
     */
    public static final String POWER_WALL_DISSMISS_KEY = "powerwalldismiss";
    /**
     * Broadcast sent from postGetView each time a wall is shown; ACTION_POWER_WALL_DISMISS is sent
     * from postPowerWallDismiss.
     */
    public static final String ACTION_POWER_WALL_LAUNCHED  = "POWERWALL_LAUNCHED";
    public static final String ACTION_POWER_WALL_DISMISS = "POWERWALL_DISMISS";

    /**
     * Values sent as the "action" of event "855" or "859": SWIPE from animateDownView,
     * BACK_BUTTON_CLICKED when the footer closes an article, DISABLE from disablePowerWall.
     */
    public static final String DISMISS_ACTION_SWIPE = "SWIPE";
    public static final String DISMISS_NEWS_ARTICLE = "BACK_BUTTON_CLICKED";
    public static final String KEY_POWER_WALL_BAN = "notinterested";

    public static final String DISMISS_ACTION_DISABLE="DISABLE";
    public static final String DISMISS_ACTION_DISABLE_ALL="DISABLE ALL";

    /**
     * True when the listener constructor finds a pending full-view card; it is static, so the last
     * constructed wall sets it.
     */
    private static boolean isFullLaunch = false;
    /**
     * Pending full-view card shared across instances. loadFullView stores it while the keyguard is
     * locked, animateDownFrameAndExit then opens the PIN screen, and the next wall's handleFeeds
     * renders it and clears it.
     */
    private static PowerWallCard powerWallCard;
    private LinearLayout swipeDismissLayout, newsOptInFooter, contextLayout;
    private TextView time, date, footerCloseButton, optInText, newsOptInOk;
    private ViewPager powerPager,newsFeedPager;
    private RelativeLayout rootView, welcomeLayout, fullViewLayout, newsOptInLayout,closeButtonBorder,contentsLayout;
    ImageView backgroundScene;
    private ImageView closePowerwall, contextIcon;
    /**
     * Tracked by the time receiver so that clock and background updates stop while the screen is
     * off.
     */
    public boolean isScreenOn = true;
    /**
     * Background bitmap this view currently shows; it is recycled before each replacement here and
     * in PowerWallBackgroundRecycleListener.
     */
    Bitmap bitmap = null;
    RelativeLayout powerWallContentScreen;
    // PowerWall context
    final Context mContext;
    private BroadcastReceiver timeChangedReceiver = null;
    private Handler adTimeOutHandler = new Handler();
    /**
     * When posted to adTimeOutHandler, runs the same frame exit as a dismissal.
     */
    private Runnable adTimeOutRunnable = () -> animateDownFrameAndExit();
    /**
     * OverlayListener
     */
    private final OverlayActivity.OverlayListener powerWallListener;
    private final int AD_TIME_OUT_IN_MS = 3000;
    /**
     * Must be true for time broadcasts to redraw the clock.
     */
    private boolean isForeground = true;
    /**
     * Filtered cards given to the feed adapter; the page listener indexes into this same object,
     * so both must describe the same list.
     */
    private Cards latestCards;
    /**
     * Static flag reset to false by each constructor before getView, which sets it to true while
     * the wall is not opted in.
     */
    public static boolean isSkipAdForPreview = false;

    public enum TriggerAction {
        SCREEN_ON("screenOn"),
        CHARGER_EVENT("chargerEvent");

        private final String event;

        private TriggerAction(String event) {
            this.event = event;
        }

        public String getEvent() {
            return event;
        }

        // Unknown events fall back to SCREEN_ON
        public static TriggerAction fromAction(String action) {
            // equals is called on the constant's string, so a null action does not throw and also
            // ends at SCREEN_ON.
            for (TriggerAction triggerAction : values()) {
                if (triggerAction.getEvent().equals(action)) {
                    return triggerAction;
                }
            }
            return SCREEN_ON;
        }
    }

    /**
     * Returns the label of OPT_IN_NEWS ("Opt In News") while the wall is enabled, otherwise
     * OPT_OUT_NEWS ("Opt Out News").
     */
    public static String getOptInModeString() {
        String mode = "";
        if (PowerWallOptinUtil.isPowerWallEnabled()) {
            mode = OverlayInsightParams.Name.OPT_IN_NEWS.toString();
        } else {
            mode = OverlayInsightParams.Name.OPT_OUT_NEWS.toString();
        }
        return mode;
    }

    /**
     * Constructor used for layout inflation: no listener and no time receiver, so the clock is set
     * only once by getView, and isFullLaunch is left as it was.
     */
    public PowerWall(Context context, AttributeSet attrs) {
        super(context, attrs);
        isSkipAdForPreview = false;
        this.mContext = context;
        // getView must run before postGetView, because postGetView animates
        // powerWallContentScreen, which getView assigns.
        View contentView = getView(context);
        powerWallListener = null;
        addView(contentView);
        postGetView(context, contentView);
    }

    public PowerWall(final Context context, OverlayActivity.OverlayListener listener) {
        super(context);
        // Read before getView, because getView can reach handleFeeds, which renders the pending
        // card and clears it.
        isFullLaunch = getPowerWallCard() != null;
        isSkipAdForPreview = false;
        this.mContext = context;
        this.powerWallListener = listener;
        View contentView = getView(context);
        addView(contentView);
        postGetView(context, contentView);
        // The receiver is unregistered in onDetachedFromWindow.
        registerTimeChangeListener();
    }

    public static PowerWallCard getPowerWallCard() {
        return powerWallCard;
    }

    public static void setPowerWallCard(PowerWallCard card) {
        powerWallCard = card;
    }

    /**
     * Detaches the feed adapter; the feed shows again only after a later handleFeeds sets a new
     * one.
     */
    public void cleanUp() {
        powerPager.setAdapter(null);
    }

    /**
     * Called by the feed adapter. A null card is ignored. While the keyguard is locked the card is
     * stored and the wall slides away, so the PIN screen can be opened and a later wall can render
     * it. Otherwise it is rendered into fullViewLayout, and an interstitial is shown in the
     * completion callback only when requestedByFeeds is true.
     */
    @Override
    public void loadFullView(PowerWallCard powerWallCard, final boolean requestedByFeeds) {
        if (powerWallCard != null) {
            if (Util.isKeyguardLocked()) {
                setPowerWallCard(powerWallCard);
                animateDownView();
                return;
            }
            PowerWallFullViewRenderer.getInstance().renderFullView(mContext, powerWallCard, fullViewLayout, footerCloseButton, swipeDismissLayout, closeButtonBorder, new AppThread.OnComplete<Void>() {
                @Override
                public void execute(boolean success, Void aVoid, String msg) {
                    Log.d(LOG_TAG, "loadFullView - renderView:" + requestedByFeeds + "");
                    // interstitial ad shown in this callback
                    if (requestedByFeeds) {
                        AdUtil.showInterstitial(Statics.appContext());
                    }
                }

            });
        }
    }

    /**
     * The footer button's text is the marker for an open article or settings view;
     * launchSettingCard sets it to command_back.
     */
    public void onBackPressed() {
        // Pressed "Back" on Article view. Close the Full view Layout.
        if (footerCloseButton != null && footerCloseButton.getText().equals(mContext.getString(R.string.command_back))) {
            closeFullView();
        }
    }

    // -----------------------------------------
    // View specific methods and utilities
    // -----------------------------------------
    public void postGetView(Context context, View view) {
        // Show view with slide in animation from layout container
        Animation slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
        // 250 ms replaces the duration from the animation resource; fillAfter keeps the view at
        // its final position.
        slideInAnimation.setDuration(250);
        slideInAnimation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        slideInAnimation.setFillAfter(true);
        view.startAnimation(slideInAnimation);
        // Hide PowerWall contentscreen view - post 1 second do a fade in animation
        powerWallContentScreen.setVisibility(RelativeLayout.GONE);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeInAnimation.setStartOffset(1000);
        fadeInAnimation.setDuration(2000);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                powerWallContentScreen.setVisibility(RelativeLayout.VISIBLE);
            }
        });
        powerWallContentScreen.startAnimation(fadeInAnimation);
        // Sent on every show, including the layout-inflation constructor.
        context.sendBroadcast(new Intent(ACTION_POWER_WALL_LAUNCHED));

    }

    /**
     * Creates a session id only when none exists, such as "PW" followed by the current
     * milliseconds; repeated calls keep the first id.
     */
    public static void putOpportunityInQueue(Context context) {
                if(TextUtils.isEmpty(TriggerService.pwSessionId)) {
            TriggerService.pwSessionId = "PW" + System.currentTimeMillis();

        }

    }

    private void updateDateAndTime(boolean animate) {

        Calendar c = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11, so noon and midnight read 0. For example, 12:05 gives HOUR
        // 0 and PM, and is shown as "12:05 PM"; 0:05 is shown as "12:05 AM".
        int hour = c.get(Calendar.HOUR);
        if (hour == 0)
            hour = 12;
        // "%d" does not pad, so 9 shows as "9", while "%02d" turns minute 5 into "05", giving
        // "9:05 AM".
        String hourInString = String.format("%d", hour);
        String minsInString = String.format("%02d", c.get(Calendar.MINUTE));
        String amPm = c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        time.setText(hourInString + ":" + minsInString + " " + amPm);


        int monthIndex = c.get(Calendar.MONTH);
        // Short month names come from the default locale; index 0 is January, so it gives "Jan" in
        // English.
        DateFormatSymbols sym = new DateFormatSymbols();
        String month = "";
        if (monthIndex >= Calendar.JANUARY && monthIndex <= Calendar.DECEMBER) {
            month = sym.getShortMonths()[monthIndex];
        }
        String dayOfMonth = c.get(Calendar.DAY_OF_MONTH) + "";
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes WEEKDAYS from 0; Sunday
        // reads WEEKDAYS[0].
        String weekDayName = DateFormats.WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
        String entireDate = weekDayName + ", " + month + " " + dayOfMonth;
        date.setText(entireDate);
        // Only animated updates fetch a new background; the screen-on refresh passes false and
        // redraws the text alone.
        if (animate) {
            updateBackground();
        }
    }

    /**
     * The fetch runs on a background thread and the callback hops back to the UI thread to
     * animate. The chain is this fade, then PowerWallBackgroundFadeListener's second fade, whose
     * start in PowerWallBackgroundRecycleListener installs the new bitmap.
     */
    private void updateBackground() {
        AppThread.bgndPost(LOG_TAG, "PowerWall### fetching background image", () -> PowerWallBackgroundManager.getInstance(mContext).getBackgroundForPowerWall(backgroundScene, new PowerWallBackgroundCallback() {
            @Override
            public void imageAvailableCallback(Bitmap background) {
                AppThread.uiPost(LOG_TAG, "PowerWall### imageAvailableCallback", () -> {
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                    fadeInAnimation.setDuration(2000);
                    fadeInAnimation.setStartOffset(300);
                    fadeInAnimation.setFillAfter(true);
                    fadeInAnimation.setAnimationListener(new PowerWallBackgroundFadeListener(PowerWall.this, background));
                    backgroundScene.startAnimation(fadeInAnimation);
                });

            }
        }));
    }


    /**
     * Inflates and wires the layout and returns it unattached; the constructor adds it. Every
     * field used by startPowerWall and handleFeeds is assigned before startPowerWall is called
     * near the end.
     */
    private View getView(Context context) {

        Log.d(LOG_TAG, "PowerWall### getview method");
        // Records when the wall was last shown while enabled, or when the opt-in prompt was shown
        // while not.
        if (PowerWallOptinUtil.isPowerWallEnabled()) {
            PowerWallUtil.updatePowerwallLastShown(System.currentTimeMillis());
        } else {
            PowerWallOptinUtil.updatePowerWallOptInUiShown(System.currentTimeMillis());
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View mView = inflater.inflate(R.layout.power_wall_layout, null, false);
        backgroundScene = mView.findViewById(R.id.background_scene);

        // A cached background file is decoded synchronously so an image shows at once; any earlier
        // bitmap is recycled first.
        File f = new File(PowerWallBackgroundManager.BG_PATH);
        if (f.exists()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = BitmapFactory
                    .decodeFile(PowerWallBackgroundManager.BG_PATH);
            backgroundScene.setImageBitmap(bitmap);
        }

        powerWallContentScreen = mView.findViewById(R.id.power_wall_main_screen);
        welcomeLayout = mView.findViewById(R.id.welcome_layout);
        welcomeLayout.setVisibility(GONE);

        rootView = mView.findViewById(R.id.rootview);

        powerPager = mView.findViewById(R.id.power_feed_viewpager);

        ImageView settingsGear = mView.findViewById(R.id.settings_powerwall);

        fullViewLayout = mView.findViewById(R.id.full_view_layout);

        // Context switch icon
        contextLayout = mView.findViewById(R.id.context_switch_layout);
        contextIcon = mView.findViewById(R.id.context_switch_icon);

        // Same id as powerPager, so both fields refer to one ViewPager.
        newsFeedPager = mView.findViewById(R.id.power_feed_viewpager);
        newsOptInLayout = mView.findViewById(R.id.news_opt_in_layout);
        newsOptInOk = mView.findViewById(R.id.news_opt_in_ok_button);
        optInText = mView.findViewById(R.id.news_opt_in_ok_text);

        settingsGear.setVisibility(VISIBLE);
        // While the wall is not enabled, the gear also calls NewsWallUtil.enablePowerWall on a
        // background thread before sending event "852" and opening the settings card.
        settingsGear.setOnClickListener(view -> {
            Log.d(LOG_TAG, "Settings click - OptIn:" + PowerWallOptinUtil.isPowerWallEnabled());
            if (!PowerWallOptinUtil.isPowerWallEnabled()) {
                AppThread.bgndPost(LOG_TAG, LOG_TAG, () -> NewsWallUtil.enablePowerWall(false, getOptInModeString(), null, PowerWallCardType.News.toString()));
            }
            sendInsight("852",null);
            launchSettingCard(context);
        });

        time = mView.findViewById(R.id.time);
        date = mView.findViewById(R.id.date);
        swipeDismissLayout = mView.findViewById(R.id.swipe_dismiss_layout);
        closeButtonBorder = mView.findViewById(R.id.close_button_border);
        footerCloseButton = mView.findViewById(R.id.slide_dismiss);
        RelativeLayout slideDismissLayout = mView.findViewById(R.id.initial_power_layout);
        RelativeLayout miniWeather = mView.findViewById(R.id.mini_weather_layout);

        closePowerwall = mView.findViewById(R.id.close_powerwall);
        SharedPrefs.remove(PowerWallUiUtil.NEW_PW_USER_LOCATION_CHECK);

        // The close icon may be absent from the layout, hence the null check.
        if (closePowerwall != null)
            closePowerwall.setOnClickListener(view -> animateDownView());

        newsOptInFooter = mView.findViewById(R.id.news_optin_footer);
        TextView footerLater = mView.findViewById(R.id.news_optin_footer_later);
        TextView footerDisable = mView.findViewById(R.id.news_optin_footer_disable);
        TextView footerOk = mView.findViewById(R.id.news_optin_footer_ok);
        LinearLayout laterDisable = mView.findViewById(R.id.later_disable_layout);

        // The disable link is always hidden. The later/disable row shows only while the wall is
        // not enabled; once enabled, the OK button reads learn_more instead.
        footerDisable.setVisibility(GONE);
        laterDisable.setVisibility(VISIBLE);

        if (PowerWallOptinUtil.isPowerWallEnabled()) {
            laterDisable.setVisibility(GONE);
            footerOk.setText(R.string.learn_more);
        } else {
            laterDisable.setVisibility(VISIBLE);
        }

        // Sends "859" with action DisableForEver, then disablePowerWall dismisses the wall.
        footerDisable.setOnClickListener(v -> {
            InsightEvent event = new InsightEvent("859");
            event.set("contextid", getPWContextId());
            event.set("name", OverlayInsightParams.Name.NEWS.toString());
            event.set("type", OverlayInsightParams.Type.Settings.toString());
            event.set("action", OverlayInsightParams.Action.DisableForEver.toString());
            event.set("source", (Util.isKeyguardLocked() ? "lockscreen" : "homescreen"));
            Insights.send(event);

            disablePowerWall();
        });

        // Sends "859" DecideLater and "855", then exits. The exit passes through
        // checkOptOutAndDismiss, which enables the wall unless it was disabled from settings.
        footerLater.setOnClickListener(v -> {
            InsightEvent event = new InsightEvent("859");
            event.set("contextid", getPWContextId());
            event.set("name", OverlayInsightParams.Name.OPT_IN_NEWS.toString());
            event.set("type", OverlayInsightParams.Type.Settings.toString());
            event.set("action", OverlayInsightParams.Action.DecideLater.toString());
            event.set("source", (Util.isKeyguardLocked() ? "lockscreen" : "homescreen"));
            Insights.send(event);

            InsightEvent intelligentEvent = new InsightEvent("855");
            intelligentEvent.set("contextid", getPWContextId());
            intelligentEvent.set("name", OverlayInsightParams.Name.NEWS.toString());
            intelligentEvent.set("type", OverlayInsightParams.Type.Settings.toString());
            intelligentEvent.set("source", (Util.isKeyguardLocked() ? "lockscreen" : "homescreen"));
            Insights.send(intelligentEvent);

            animateAndDismiss();
        });

        // Has an effect only while the wall is off: it turns it on and reruns startPowerWall,
        // which hides the opt-in views and reloads the feed.
        footerOk.setOnClickListener(view -> {

            if (!PowerWallOptinUtil.isPowerWallEnabled()) {
                PowerWallOptinUtil.setPowerWallEnabled(true);
                NewsWallUtil.enablePowerWall(false, getOptInModeString(), null, PowerWallCardType.News.toString());
                startPowerWall(context);
            }
        });

        // In back mode this closes the article and sends "859". Otherwise it disables itself, to
        // ignore repeat taps during the slide-out, until animateDownFrameAndExit enables it again.
        swipeDismissLayout.setOnClickListener(view -> {
            if (footerCloseButton != null && footerCloseButton.getText().equals(mContext.getString(R.string.command_back))) {
                InsightEvent event = new InsightEvent("859");
                event.set("contextid", getPWContextId());
                event.set("action", DISMISS_NEWS_ARTICLE);
                Insights.send(event);
                closeFullView();
            } else {
                swipeDismissLayout.setEnabled(false);
                animateDownView();
            }
        });

        // Same id as footerCloseButton; setting swipe_to_unlock here leaves the footer out of back
        // mode.
        TextView dismissText = mView.findViewById(R.id.slide_dismiss);
        contentsLayout = mView.findViewById(R.id.powerwall_contents_layout);
        contentsLayout.setVisibility(View.VISIBLE);
        dismissText.setText(mContext.getString(R.string.swipe_to_unlock));
        startPowerWall(context);
        // Passing true also starts the first background fetch.
        updateDateAndTime(true);

        // Skip ad for preview while not opted in yet
        if (!PowerWallOptinUtil.isPowerWallEnabled()) {
            isSkipAdForPreview = true;
        }
        // Fetch the list of background URLs
        PowerWallUiUtil.fetchBackgroundUrls(null);
        return mView;
    }

    /**
     * Removes the rendered article or settings view. When the close icon is visible the footer is
     * hidden as well, so the close icon stays the only dismiss control.
     */
    public void closeFullView() {
        PowerWallFullViewRenderer.getInstance().destroy(fullViewLayout, footerCloseButton);
        fullViewLayout.setVisibility(View.GONE);
        if (closePowerwall.getVisibility() == View.VISIBLE) {
            swipeDismissLayout.setVisibility(View.GONE);
            footerCloseButton.setVisibility(View.GONE);
            closeButtonBorder.setVisibility(View.GONE);
        }
        setKeepScreenOn(false);
    }

    /**
     * Sends "855" with SWIPE, slides the contents down in 400 ms, and then runs the frame exit,
     * which waits 500 ms and slides for 400 ms, about 1.3 s in all.
     */
    private void animateDownView() {
        sendDismissEvent(mContext, DISMISS_ACTION_SWIPE);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down);
        slideDownAnimation.setFillAfter(true);
        slideDownAnimation.setDuration(400);
        slideDownAnimation.setInterpolator(mContext, android.R.anim.accelerate_interpolator);

        Animation.AnimationListener slideDownAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                contentsLayout.setVisibility(GONE);

                if (Util.isKeyguardLocked()) {
                    animateDownFrameAndExit();
                } else {
                    animateDownFrameAndExit();
                }
            }
        };
        slideDownAnimation.setAnimationListener(slideDownAnimationListener);
        contentsLayout.startAnimation(slideDownAnimation);
    }

    /**
     * Slides the whole root view out. Its end re-enables the swipe control, applies the opt-in
     * rule and schedules the dismiss broadcast and listener call.
     */
    private void animateDownFrameAndExit() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down);
        animation.setFillAfter(true);
        animation.setDuration(400);
        animation.setStartOffset(500);
        animation.setInterpolator(mContext, android.R.anim.accelerate_interpolator);

        Animation.AnimationListener mUnLockAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The application context outlives this view and is used for the preference write
                // in postPowerWallDismiss.
                final Context context = Statics.appContext();
                swipeDismissLayout.setEnabled(true);
                checkOptOutAndDismiss();
                postPowerWallDismiss(context);
                // requesting full launch
                if (getPowerWallCard() != null) {
                    Toast.makeText(mContext,R.string.unlock_to_continue, Toast.LENGTH_LONG).show();
                    Intent pinIntent = new Intent(mContext, PinInvokeActivity.class);
                    mContext.startActivity(pinIntent);
                }
            }
        };
        animation.setAnimationListener(mUnLockAnimationListener);
        rootView.startAnimation(animation);
    }

    private void handleFeeds() {

        // Cards come from the shared manager and are filtered by user preferences before display.
        latestCards = PowerWallCardsManager.getInstance().getLatestCards();

        latestCards = PowerWallUiUtil.filterCardsWithPrefs (latestCards);

        List<PowerWallCard> newsCards = latestCards.getPowerWallCards();
        Log.d(LOG_TAG, "handleFeeds - getPowerwallCard: " + (getPowerWallCard() != null));

        // Renders a card left pending by a locked-screen request with requestedByFeeds true, which
        // also shows an interstitial, then clears it so it renders once.
        if (getPowerWallCard() != null) {
            loadFullView(getPowerWallCard(), true);
            setPowerWallCard(null);
        }


        Log.d(LOG_TAG, "handleFeeds:" + (latestCards != null)+ " "+ (newsCards != null && newsCards.size () >0 ));

        if (latestCards != null && newsCards != null && newsCards.size () >0 ){
            // Event "863" records the first card's type and id and the number of cards.
            InsightEvent event = new InsightEvent("863");
            event.set("contextid", getPWContextId());
            if (!TextUtils.isEmpty(newsCards.get(0).getType()))
                event.set("name", newsCards.get(0).getType());
            if (!TextUtils.isEmpty(newsCards.get(0).getId()))
                event.set("article_id", newsCards.get(0).getId());
            event.set("article_count", newsCards.size());
            event.set("type", OverlayInsightParams.Type.Card.toString());
            event.set("source", (Util.isKeyguardLocked() ? "lockscreen" : "homescreen"));
            Insights.send(event);

            powerPager.setVisibility(VISIBLE);
            powerPager.setClipToPadding(false);
            // Padding of 40 dp on each side with clipToPadding off lets neighbouring pages show at
            // the edges, with 20 dp between pages.
            powerPager.setPadding(Util.convertDpToPixelInt(mContext.getResources(), 40), 0, Util.convertDpToPixelInt(mContext.getResources(), 40), 0);
            powerPager.setPageMargin(Util.convertDpToPixelInt(mContext.getResources(), 20));
            powerPager.setAdapter(new PowerWallFeedAdapter(mContext, latestCards, this));

            // A rebuilt feed replaces the previous feed's listener, so each page change sends one 859.
            powerPager.clearOnPageChangeListeners();
            powerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    InsightEvent event = new InsightEvent("859");
                    event.set("contextid", getPWContextId());
                    // position indexes latestCards, which must stay the list given to the adapter
                    // above.
                    String type = latestCards.getPowerWallCards().get(position).getType();
                    String articleId = latestCards.getPowerWallCards().get(position).getId();
                    if (!TextUtils.isEmpty(type))
                        event.set("name", type);
                    if (!TextUtils.isEmpty(articleId))
                        event.set("article_id", articleId);
                    event.set("article_position", position);
                    event.set("type", OverlayInsightParams.Type.Card.toString());
                    event.set("source", (Util.isKeyguardLocked() ? "lockscreen" : "homescreen"));
                    Insights.send(event);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // With no cards the pager is hidden.
            powerPager.setVisibility(GONE);
        }

    }

    /**
     * Sends event "855" with the given action through sendInsight.
     */
    public void sendDismissEvent(final Context context, String action) {
        sendInsight("855", action);
    }

    /**
     * If the wall was off, it is turned on and an OptIn insight is logged. Nothing happens when it
     * is already on, or was turned off from the settings card.
     */
    public void checkOptOutAndDismiss() {
        boolean isOptedOut = !PowerWallOptinUtil.isPowerWallEnabled() && !PowerWallOptinUtil.isDisabledFromSettings();
        Log.d(LOG_TAG, "checkOptOutAndDismiss - OptOut:" + isOptedOut);
        if (isOptedOut) {
            // For example, a user who leaves through Later while the wall is off and not disabled
            // from settings is opted in on this exit.
            PowerWallOptinUtil.setPowerWallEnabled(true);
            InsightEvent event = new InsightEvent("859");
            event.set("contextid", getPWContextId());
            event.set("name", OverlayInsightParams.Name.OPT_IN_PROFILE.toString());
            event.set("action", OverlayInsightParams.Action.OptIn.toString());
            event.set("type", OverlayInsightParams.Type.Settings.toString());
            event.set("source", (Util.isKeyguardLocked() ? "lockscreen" : "homescreen"));
            Insights.send(event);
        }
    }

    /**
     * The footer switches to back mode before rendering, so the next footer tap or back press
     * closes the settings card.
     */
    public void launchSettingCard(Context context) {
        Log.d(LOG_TAG, "launchSettingCard");

        footerCloseButton.setText(R.string.command_back);
        InsightEvent event = new InsightEvent("863");
        event.set("contextid", getPWContextId());
        event.set("name", OverlayInsightParams.Name.SETTINGS.toString());
        event.set("type", OverlayInsightParams.Type.Card.toString());
        Insights.send(event);
        PowerWallFullViewRenderer.getInstance().renderSettingsCard(context, fullViewLayout, this, footerCloseButton);
    }

    /**
     * Marks the wall disabled from settings before dismissing, so checkOptOutAndDismiss in the
     * exit animation does not turn it back on.
     */
    @Override
    public void disablePowerWall() {
        PowerWallOptinUtil.disablePowerWallFromSettings(true);
        sendInsight("855", DISMISS_ACTION_DISABLE);
        animateAndDismiss();
    }

    @Override
    public void startPowerWall(Context context) {

        Log.d(LOG_TAG, "startPowerWall - optin:" + PowerWallOptinUtil.isPowerWallEnabled() + " optin msg:" + SharedPrefs.get(AppKeys.OPT_IN_MESSAGE));

        handleContextSwitchIcon();
        if (!PowerWallOptinUtil.isPowerWallEnabled()) {
            newsOptInLayout.setVisibility(View.VISIBLE);
            // The default opt-in text is stored on first use, so later shows read the saved
            // message.
            String text = SharedPrefs.get(AppKeys.OPT_IN_MESSAGE);
            if (TextUtils.isEmpty(text)) {
                text = Res.getString(R.string.news_opt_in_text);
                SharedPrefs.put(AppKeys.OPT_IN_MESSAGE, text);
            }
            optInText.setText(text);
            newsOptInOk.setOnClickListener(view -> {
                newsOptInLayout.setVisibility(View.GONE);
                NewsWallUtil.enablePowerWall(false, getOptInModeString(), PowerWall.this, PowerWallCardType.News.toString());
            });

        } else {
            newsOptInLayout.setVisibility(View.GONE);
        }

        // Expired cards are refreshed asynchronously, and handleFeeds runs on the UI thread only
        // on success; after a failure the pager keeps whatever it had. Fresh cards are shown at
        // once.
        boolean isExpired = PowerWallCardsManager.getInstance().isCardsExpired(System.currentTimeMillis());
        Log.d(LOG_TAG, "card isExpired:" + isExpired);
        if (isExpired) {
            PowerWallCardsManager.getInstance().updateLatestCards(UserCountry.getDeviceCountryCode(context), System.currentTimeMillis(), new AppThread.OnComplete<Cards>() {
                @Override
                public void execute(boolean success, Cards cards, String msg) {
                    if (success) {
                        AppThread.uiPost(LOG_TAG, "showfeeds", () -> handleFeeds());
                    }
                }
            });
        } else {
            handleFeeds();
        }

        // The footer is chosen 500 ms later from the enabled state at that moment: the swipe
        // control when enabled, otherwise the opt-in footer.
        swipeDismissLayout.setVisibility(GONE);
        AppThread.uiPost(LOG_TAG, "enabling swipe to dismiss ", () -> {
            if (swipeDismissLayout != null) {
                if (!PowerWallOptinUtil.isPowerWallEnabled()) {
                    swipeDismissLayout.setVisibility(GONE);
                    newsOptInFooter.setVisibility(VISIBLE);
                }else{
                    swipeDismissLayout.setVisibility(VISIBLE);
                    newsOptInFooter.setVisibility(GONE);
                }
            }
        }, 500);

    }

    /**
     * Skips the contents slide and the SWIPE event of animateDownView and goes straight to the
     * frame exit.
     */
    public void animateAndDismiss() {
        animateDownFrameAndExit();
    }

    /**
     * Posted to the UI thread. It sets the dismiss preference, broadcasts the dismiss action and
     * calls onDismissed when a listener was given; walls built from a layout have none.
     */
    public void postPowerWallDismiss(final Context context) {

        AppThread.uiPost(LOG_TAG, "removing power wall", () -> {

            PrefUtil.putBool(context, POWER_WALL_DISSMISS_KEY, true);
            mContext.sendBroadcast(new Intent(ACTION_POWER_WALL_DISMISS));

            if (powerWallListener != null) {
                powerWallListener.onDismissed();
            }

        });
    }


    /**
     * Keeps the context switch row hidden in either opt-in state.
     */
    private void handleContextSwitchIcon() {
        if (!PowerWallOptinUtil.isPowerWallEnabled()) {
            contextLayout.setVisibility(View.GONE);
        } else {
            contextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(LOG_TAG, "PowerWall### detached from window");

        // Pairs with the registration made by the listener constructor.
        unregisterTimeChangeListener();

        setKeepScreenOn(true);

        super.onDetachedFromWindow();
    }

    /**
     * Builds an event with a fixed contextid of 146 and a fixed name. The opportunity_id is added
     * only once a session id exists, and uuid is added only for "855", taken from the
     * interstitial's request time.
     */
    public static void sendInsight(String eventId, String action) {
        InsightEvent event = new InsightEvent(eventId);
        event.set("contextid", 146);
        if (!TextUtils.isEmpty(TriggerService.pwSessionId))
            event.set("opportunity_id", TriggerService.pwSessionId);
        event.set("source", (Util.isScreenLocked() ? "lockscreen" : "homescreen"));

        if (!TextUtils.isEmpty(action)) {
            event.set("action", action);
        }
        event.set("name", "REGULAR_POWERWALL");

        if ("855".equals(eventId)) {
            event.set("uuid", String.valueOf(AdManagerInterstitial.adRequestedTimeInMillis));
        }
        Insights.send(event);
    }

    @Override
    public void onViewRemoved(View view) {

        super.onViewRemoved(view);
    }

    /**
     * Returns 149 while the wall is enabled and 150 otherwise.
     */
    public static int getPWContextId() {
        // if powerwall is ON then contextId is 149
        if (PowerWallOptinUtil.isPowerWallEnabled()) {
            return 149;
        } else if (!PowerWallOptinUtil.isPowerWallEnabled()) {
            return 150;
        } else {
            if (isFullLaunch)
                return 100;
            else
                return 146;

        }
    }

    private void registerTimeChangeListener() {

        // The null check makes repeated calls register only one receiver.
        if (timeChangedReceiver == null) {

            timeChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    boolean updateDateTime = false;
                    // A screen-on that follows a screen-off redraws the clock at once without
                    // fetching a background; screen events alone never set updateDateTime.
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        if (!isScreenOn)
                            updateDateAndTime(false);
                        isScreenOn = true;
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        isScreenOn = false;
                    }

                    if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                            Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                            Intent.ACTION_TIME_TICK.equals(action)) {
                        updateDateTime = true;
                    }
                    // Time ticks and time or zone changes redraw the clock and fetch a new
                    // background, but only while the screen is on and isForeground holds.
                    if (updateDateTime && isScreenOn && isForeground) {
                        updateDateAndTime(true);
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);

            // ACTION_TIME_TICK is delivered only to receivers registered in code, once a minute,
            // which is why this receiver is registered at runtime.
            mContext.registerReceiver(timeChangedReceiver, intentFilter);
        }
    }

    private void unregisterTimeChangeListener() {
        // Clearing the field lets registration run again and prevents a second unregister, which
        // Android rejects with IllegalArgumentException.
        if (timeChangedReceiver != null) {
            mContext.unregisterReceiver(timeChangedReceiver);
            timeChangedReceiver = null;
        }
    }

    public static void clearOpportunity(Context context) {
    }

    /**
     * Ensures a session id exists, counts the opportunity and, unless skipAd is true, starts
     * loading a power-wall interstitial.
     */
    public static void putPowerWallOpportunityInQueueAndRequestAd(Context context, boolean skipAd) {
        putOpportunityInQueue(context);
        Opportunity.increment();
        if (!skipAd) {
            AdManagerInterstitial.getInstance().loadInterstitial(InterstitialSource.POWERWALL, false, context);
        }
    }


    //Insight Params..
    public static final class OverlayInsightParams {
        public enum Action {
            Visible("Visible"),
            Yes_IAMIN("Personal"),
            Later("Curated"),
            Silent("Silent"),
            Ring("Ring"),
            AutoScroll("Auto-scroll"),
            Mute("Mute"),
            Yank("Yank Photo"),
            Scroll("Scroll"),
            TappedOutSide("Tapped Outside"),
            Swipe("Swipe"),
            ButtonTap("Button Tap"),
            SleepModeTileTap("tap_audio_tile"),
            AudioDownload("audio_file_download"),
            StartAudio("Start Audio"),
            PauseAudio("Pause Audio"),
            ResumeAudio("Resume Audio"),
            StopAudio("Stop Audio"),
            AutoStopAudio("Auto Stop Audio"),
            Launch("Launch"),
            Other("Other"),
            Done("Done"),
            Dismiss("Dismiss"),
            TileTap("Tile Tap"),
            Yes("Yes"),
            ChangeSign("Change Sign"),
            DownloadHoroScope("Download Horoscope"),
            AddContact("Add Contact"),
            Spam("Mark As Spam"),
            NotSpam("Not Spam"),
            DecideLater("Decide Later"),
            On("On"),
            Off("Off"),
            OptIn("OptIn"),
            DisableForEver("Disable For Ever"),
            Exit("Exit"),
            Explore("Explore"),
            AutoDismiss("Auto Dismiss"),
            ScreenOn("Screen On"),
            JobDispatcher("Job Dispatcher"),
            WorkManager("Work Manager"),
            LaunchFromLock("Launch from lock"),
            ReadMoreTapped("Read More tapped"),
            PlayTapped("Play tapped"),
            CardTapped("Card tapped"),
            AutoDismissWhenScreenOff("Auto Dismiss When Screen OFF"),
            DoneButtonTapped("Done Tap"),
            TurnOffButton("TurnOff Tap"),
            NotificationClicked("Notification clicked"),
            SettingsGearTapped("Settings gear"),
            BatteryConserved("Battery conserved");


            /**
             * Events receive this display label rather than the constant name.
             */
            public String toString() {
                return name;
            }

            private final String name;


            private Action(String s) {
                name = s;
            }
        }

        public enum Name {
            PHOTO_ACESS("Photo Access"),
            SOUND_PROFILE("Sound Profile"),
            SLEEP_CARD("Sleep Card"),
            MISSED_CALL("Missed Call"),
            SLEEP_MODE_PROFILE("Sleep Mode Profile"),
            ADD_CONTACT("Add Contact"),
            SPAM_ALERT("Spam Alert"),
            HOROSCOPE("Horoscope"),
            NEWS("News"),
            GAME("Game"),
            OPT_HOROSCOPE("Opt Horoscope"),
            WEATHER_CARD("Weather Card"),
            WEATHER_SEVENDAY_CARD("Weather 7 Days Card"),
            SAVE_BATTERY_OVERLAY_MODE("Save Battery"),
            SAVE_BATTERY_RESULT("Save Battery Result"),
            SETTINGS("Settings"),
            ALERT("Alert"),
            Cancel("Cancel"),
            Save("Save"),
            OPT_IN_PROFILE("Opt In Profile"),
            OPT_IN_NEWS("Opt In News"),
            OPT_OUT_NEWS("Opt Out News"),
            OPT_IN_GAMES("Opt In Games"),
            OPT_OUT_GAMES("Opt Out Games"),
            OPT_OUT_PROFILE("Opt Out Profile"),
            RESTORE_SETTINGS("Restore settings"),
            DO_ALL_BUTTON_TAP("Do all, Automatically"),
            Done("Done"),
            START_SAVING_BUTTON_TAP("Start saving");

            public String toString() {
                return name;
            }

            private final String name;

            private Name(String s) {
                name = s;
            }
        }

        public enum Type {
            Card,
            Overlay,
            Widget,
            Settings,
            SaveBatteryOverlay,
            SaveBatterySettings
        }

        public enum Status {
            Init,
            Success,
            Fail
        }
    }
}
