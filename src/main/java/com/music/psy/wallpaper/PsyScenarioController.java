/*
 * Drives an elevator-themed live wallpaper scene. It looks up plane engines from the loaded
 * scenario, slides two door planes open and shut on each frame, and plays short sound clips
 * through one MediaPlayer that is created when first needed. A double tap on a door starts an
 * elevator run. An incoming sms or email bundle starts a notification run, which opens the doors
 * wider, holds them open longer and shows a random notification dance over alternating
 * backgrounds. The frame loop, touch handler, bundle handler and visibility callback all share the
 * door flags, notifisActive and pendingNotification, so a notification that arrives while the
 * doors are busy or the surface is hidden waits and plays later.
 */
package com.music.psy.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.livewallpaper.graphic.GLPlaneAnimationGraphicEngine;
import com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.scenario.SceneDimensions;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.syvavo.livewallpaper.utils.SoundManagement;
import com.talbedor.lib.bi.SyvavoBI;
import com.talbedor.lib.lwpbi.SyvavoLwpBi;
import com.talbedor.lib.lwpbi.utils.Funcs;
import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.activity.InitBiLib;
import com.music.psy.activity.Settings;
import com.music.psy.activity.StoreUpsellActivity;
import com.music.psy.graphic.GLBannerGraphicEngine;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.Camera2D;

import android.support.v4.content.LocalBroadcastManager;

/**
 * The PSY Live Wallpaper controller.
 * <p/>
 * This controller uses a scenario containing plane graphic
 * engines.
 */
public class PsyScenarioController extends ScenarioController {


    private Camera2D camera;
    /**
     * Hidden right after lookup and shown only during an elevator run started by a door double
     * tap, so handleBundle reads its visibility to tell whether such a run is in progress.
     */
    protected GLPlaneAnimationGraphicEngine danceAnimation = null;
    protected GLPlaneGraphicEngine doorLeft = null;
    protected GLPlaneGraphicEngine doorRight = null;
    protected GLPlaneGraphicEngine background1 = null;
    protected GLPlaneGraphicEngine background2 = null;
    protected GLPlaneGraphicEngine banner = null;
    protected GLPlaneGraphicEngine bannerFadePanel = null;
    protected GLBannerGraphicEngine bannerFront = null;
    protected GLPlaneGraphicEngine messageRight = null;
    protected GLPlaneGraphicEngine messageLeft = null;
    /**
     * Raw list that holds three GLPlaneAnimationGraphicEngine items when the scenario has all
     * three dances; each element is cast back when read.
     */
    protected ArrayList notificationDances = null;
    /**
     * Index of the notification dance shown last; randomIndex draws a different one each time.
     */
    private int notifIndex = 0;
    /**
     * Set by playNotification and cleared by resetNotificationState; while it is true, the
     * backgrounds cycle and new notifications are queued instead of played.
     */
    protected boolean notifisActive = false;
    /**
     * The single player for elevator clips and notification tones; getMediaPlayer creates it and
     * detachRenderer releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Read from settings with a default of 50; playTone divides it by 100, so 50 becomes 0.5 on
     * each channel.
     */
    protected float audioVolume;
    protected boolean emailEnabled;
    protected boolean smsEnabled;
    protected boolean elevatorAudioEnabled;
    protected boolean twitterEnabled;
    protected boolean iconVisible = true;
    private String[] elevatorClips;
    private int elevatorIndex = 0;
    /**
     * Raw resource names that playTone appends to soundBaseUri, for sms and email respectively.
     */
    private final String smsToneResource = "ttwiineun_nom";
    private final String emailToneResource = "sexy_lady";
    /**
     * Millisecond timestamps from System.currentTimeMillis; visibleDuration is the hide time minus
     * the last show time.
     */
    private long visibleSince;
    private long hiddenSince;
    private long visibleDuration;
    private SceneDimensions sceneDimensions;
    /**
     * Service name of a notification waiting to play; null and the empty string both mean nothing
     * is waiting, and a newer arrival overwrites an older one.
     */
    private String pendingNotification;
    protected BroadcastReceiver preferencesReceiver = null;
    /**
     * Together with doorsMoving this gives the door state: neither flag set means closed and idle,
     * moving alone means opening, open alone means the pause before closing, and both set means
     * closing.
     */
    protected boolean doorsOpen = false;
    protected boolean doorsMoving = false;
    /**
     * Time spent with the doors fully open; once it reaches pauseDuration the doors start closing.
     */
    protected float pauseElapsed = 0f;
    /**
     * Door travel per unit of elapsed frame time, set to speedFraction of the scene width; a scene
     * width of 1000 gives 250.
     */
    protected float doorSpeed = 0f;
    protected float speedFraction = 0.25f;
    /**
     * Open-door pause: 2.0 normally, raised to 7.0 by playNotification, and set back to 2 when
     * closing begins or the notification is reset.
     */
    protected float pauseDuration = 2.0f;
    /**
     * Closed positions the doors snap back to in snapDoorsClosed. They are
     * recomputed on orientation change.
     */
    protected float doorLeftClosedX = 0f;
    protected float doorRightClosedX = 0f;
    /**
     * Background swap interval during a notification; cycleElapsed adds up frame time toward it.
     */
    protected float cycleInterval = 0.5f;
    protected float cycleElapsed = 0f;
    protected boolean spareFlag = false;
    protected GLPlaneGraphicEngine psyLogo = null;
    protected int spareIndex = 0;
    protected int spareCount = 0;
    protected boolean spareState = false;
    Uri soundBaseUri = Uri.parse("android.resource://com.music.psy/raw/");
    /**
     * Last visibility passed to update; while it is false, door double taps do nothing and
     * notifications are queued.
     */
    private boolean surfaceVisible = true;
    /**
     * Extra opening distance on each side: a quarter of the door width during a notification,
     * otherwise 0.
     */
    private float doorOffset = 0f;

    /**
     * Class constructor.
     *
     * @param context          the application context.
     * @param scenarioFileName the scenario file name.
     * @param settingsMode     flag indicating if we are running in settings mode.
     */
    public PsyScenarioController(Context context, String scenarioFileName, boolean settingsMode) {
        // The onResize call below fills sceneDimensions, which attachRenderer later reads to
        // compute doorSpeed.
        super(context, scenarioFileName, settingsMode);
        // Initialize scene members
        this.onResize();
    }

    /**
     * Attach renderer callback. Called by the renderer surface when it is started.
     *
     * @param renderer the attached renderer.
     */
    @Override
    public void attachRenderer(GLGenericRenderer renderer) {
        // The lookups below must come before hideNotificationScene() and reloadSettings(), which
        // dereference these engines.
        super.attachRenderer(renderer);

        // Set elevator clip
        elevatorClips = new String[4];
        // Four clips; each door double tap picks one that differs from the previous pick.
        elevatorClips[0] = "intro1";
        elevatorClips[1] = "intro2";
        elevatorClips[2] = "intro3";
        elevatorClips[3] = "intro4";
        // initializing BI library
        Intent myIntent = new Intent(getContext(), InitBiLib.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; each launch in this class sets it.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(myIntent);

        // Store the left and right doors engine so we can animate them
        if (getScenario().findObject("door_left") != null) {
            this.doorLeft = (GLPlaneGraphicEngine) getScenario().findObject("door_left").getEngine();
            // The door's X as loaded from the scenario becomes its closed position, which
            // updateDoors closes back to.
            this.doorLeftClosedX = this.doorLeft.getPlane().getX();

        }
        if (getScenario().findObject("door_right") != null) {
            this.doorRight = (GLPlaneGraphicEngine) getScenario().findObject("door_right").getEngine();
            this.doorRightClosedX = this.doorRight.getPlane().getX();
        }

        // Get the PSY logo plane engine
        if (getScenario().findObject("psy_logo") != null) {
            this.psyLogo = (GLPlaneGraphicEngine) getScenario().findObject("psy_logo").getEngine();
        }
        // Store the dance animation engine so we can animate it
        if (getScenario().findObject("psy_dance") != null) {
            this.danceAnimation = (GLPlaneAnimationGraphicEngine) getScenario().findObject("psy_dance").getEngine();
            // Stays hidden until a door double tap starts an elevator run.
            this.danceAnimation.setHidden(true);
        }
        if (getScenario().findObject("background1") != null && getScenario().findObject("background2") != null) {
            background1 = (GLPlaneGraphicEngine) getScenario().findObject("background1").getEngine();
            background2 = (GLPlaneGraphicEngine) getScenario().findObject("background2").getEngine();
        }
        if (getScenario().findObject("message_left") != null && getScenario().findObject("message_right") != null) {
            messageLeft = (GLPlaneGraphicEngine) getScenario().findObject("message_left").getEngine();
            messageRight = (GLPlaneGraphicEngine) getScenario().findObject("message_right").getEngine();
        }
        if (getScenario().findObject("banner") != null) {
            banner = (GLPlaneGraphicEngine) getScenario().findObject("banner").getEngine();
        }
        if (getScenario().findObject("banner_front") != null) {
            bannerFront = (GLBannerGraphicEngine) getScenario().findObject("banner_front").getEngine();
        }
        if (getScenario().findObject("banner_front_fade_panel") != null) {
            bannerFadePanel = (GLPlaneGraphicEngine) getScenario().findObject("banner_front_fade_panel").getEngine();
            // Places the fade panel over the banner front, which therefore has to be looked up
            // first; updateScene then keeps the panel's opacity and visibility matched to it.
            bannerFadePanel.getPlane().setX(bannerFront.getPlane().getX());
            bannerFadePanel.getPlane().setY(bannerFront.getPlane().getY());
        }

        if (getScenario().findObject("notification_psy_dance") != null && getScenario().findObject("notification_psy_dance1") != null && getScenario().findObject("notification_psy_dance2") != null) {
            // All three dances exist or none do. showNotificationScene picks one of indexes 0 to 2.
            notificationDances = new ArrayList();
            notificationDances.add((GLPlaneAnimationGraphicEngine) getScenario().findObject("notification_psy_dance").getEngine());
            notificationDances.add((GLPlaneAnimationGraphicEngine) getScenario().findObject("notification_psy_dance1").getEngine());
            notificationDances.add((GLPlaneAnimationGraphicEngine) getScenario().findObject("notification_psy_dance2").getEngine());
        }
        // Starts with every notification element hidden; reloadSettings then applies the logo,
        // banner and audio settings.
        hideNotificationScene();
        reloadSettings();
        // Each local broadcast of this action makes the receiver call reloadSettings, so settings
        // changes apply while the wallpaper runs.
        preferencesReceiver = new onEventReceiver(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(preferencesReceiver, new IntentFilter("com.syvavo.event.preferences"));
        // Compute door runtime speed value (fraction of the scene width)
        this.doorSpeed = sceneDimensions.getSceneWidth() * this.speedFraction;
    }

    /**
     * Update surface orientation callback. Called by the attached
     * renderer every time there is a change of surface orientation.
     */
    @Override
    public void updateOrientation() {
        // Recompute all values
        if (orientation != -1) {
            // Acts only when orientation is not -1 and differs from the current configuration, and
            // the check runs before super.updateOrientation.
            if (orientation != this.getContext().getResources().getConfiguration().orientation) {
                sceneDimensions = new SceneDimensions(this.getContext());
                this.doorSpeed = sceneDimensions.getSceneWidth() * this.speedFraction;
                // Recompute the closed door positions in pc values
                this.doorLeftClosedX = sceneDimensions.percentToWidthScaled(this.doorLeft.getXPercent());
                this.doorRightClosedX = sceneDimensions.percentToWidthScaled(this.doorRight.getXPercent());
                // Ends any run in progress with both doors shut at the new positions; notification
                // flags are left as they are.
                snapDoorsClosed();
            }
        }
        super.updateOrientation();
    }

    /**
     * Detach renderer callback
     *
     * @param renderer is the attached renderer.
     */
    @Override
    public void detachRenderer(GLGenericRenderer renderer) {
        super.detachRenderer(renderer);
        // Undoes the registration made in attachRenderer; after the release, getMediaPlayer builds
        // a new player on its next call.
        if (preferencesReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(preferencesReceiver);
            preferencesReceiver = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * On resize event.
     * The 2D camera is initialized to match the scenario layout.
     */
    @Override
    public void onResize() {
        // Rebuilt on every resize so the camera size and later door speeds use the current surface
        // size.
        sceneDimensions = new SceneDimensions(this.getContext());
        // Setup 2D camera for scene
        this.camera = (Camera2D) this.getCamera();
        // The camera view matches the scene size, with its origin at 0,0,0.
        this.camera.setWidth(sceneDimensions.getWidth());
        this.camera.setHeight(sceneDimensions.getHeight());
        this.camera.setX(0f);
        this.camera.setY(0f);
        this.camera.setZ(0f);
        this.camera.setProjectionMatrix(sceneDimensions.getWidth(), sceneDimensions.getHeight());
    }

    @Override
    public void resetScene() {
        super.resetScene();
        // The fade panel is aligned with the banner front again, as at start.
        bannerFadePanel.getPlane().setX(bannerFront.getPlane().getX());
        bannerFadePanel.getPlane().setY(bannerFront.getPlane().getY());
    }

    @Override
    public void onTouchOffset(float xOffset, float yOffset) {
        super.onTouchOffset(xOffset, yOffset);
        Log.v("Surface Changed", "");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        Log.v("Surface Created", "");
        // Realigns the fade panel with the banner front each time a GL surface is created, as
        // attachRenderer did at setup.
        bannerFadePanel.getPlane().setX(bannerFront.getPlane().getX());
        bannerFadePanel.getPlane().setY(bannerFront.getPlane().getY());
    }

    /**
     * Update scene drawn at every frame
     */
    @Override
    public void updateScene(Context rc, GLGenericRenderer renderer, int frame, int renderMode, float elapsedTime) {
        // Per frame the steps run in this order: doors, background cycling, any queued
        // notification, then the fade panel sync.
        super.updateScene(rc, renderer, frame, renderMode, elapsedTime);
        updateDoors(elapsedTime);
        if (notifisActive) {
            advanceNotificationCycle(elapsedTime);
        }
        // Play a notification that was saved while the doors were busy
        if (!notifisActive && !this.doorsMoving && !this.doorsOpen && pendingNotification != null && !pendingNotification.equalsIgnoreCase("")) {
            // A queued notification waits until no notification is active and the doors are closed
            // and still. resetNotificationState first clears any leftover notification scene, and
            // the empty string then marks the queue as empty.
            Log.v("Notification On draw", "Playing");
            resetNotificationState();
            playNotification(this.pendingNotification);
            pendingNotification = "";
        }
        // The fade panel copies the banner front's opacity and hidden flag each frame, so banner
        // fades and resets carry over to it.
        if (this.bannerFadePanel.getOpacity() != this.bannerFront.getOpacity()) {
            this.bannerFadePanel.setOpacity(this.bannerFront.getOpacity());
        }
        if (this.bannerFadePanel.isHidden() != this.bannerFront.isHidden()) {
            this.bannerFadePanel.setHidden(this.bannerFront.isHidden());
        }
    }

    /**
     * Swaps background1 and background2 each time cycleElapsed reaches cycleInterval, and any
     * excess time is dropped. At 0.016 per frame, 31 frames give 0.496 and 32 frames give 0.512,
     * which triggers a swap and restarts the count at 0. showNotificationScene leaves both
     * backgrounds visible, so the first swap hides background1 and the next one shows it again.
     */
    public void advanceNotificationCycle(float elapsedTime) {
        // Advance elapsed cycle time
        this.cycleElapsed += elapsedTime;
        // Check if new cycle is due
        if (this.cycleElapsed >= this.cycleInterval) {
            // Make sure we start immediately the next cycle
            this.cycleElapsed = 0f;
            // Alternate the backgrounds while the dance animation is hidden
            if (this.danceAnimation.isHidden()) {
                // Runs only while danceAnimation is hidden; playNotification hides it, so swaps
                // happen during every notification.
                if (this.background1.isHidden()) {
                    this.background1.setHidden(false);
                    this.background2.setHidden(true);
                } else {
                    this.background2.setHidden(false);
                    this.background1.setHidden(true);
                }
            }
        }
    }

    /**
     * Animate doors action
     *
     * @param eventTimePeriod the elapsed time from previous run call
     */
    public void updateDoors(float eventTimePeriod) {
        // Each frame moves each door by doorSpeed times eventTimePeriod; a doorSpeed of 250 with
        // 0.016 gives 4 units per frame.
        if (doorsMoving) {
            if (doorsOpen) {
                if (doorLeft != null && doorRight != null) {
                    // Advance left door on the right side
                    this.doorLeft.getPlane().setX(this.doorLeft.getPlane().getX() + this.doorSpeed * eventTimePeriod);
                    // Advance right door on the left side
                    this.doorRight.getPlane().setX(this.doorRight.getPlane().getX() - this.doorSpeed * eventTimePeriod);
                    // Stop closing if we reach the midpoint of the scene
                    if (this.doorLeft.getPlane().getX() >= this.doorLeftClosedX) {
                        // Closing ends once the left door reaches its closed X; the banner and
                        // dance then return to their idle state.
                        this.bannerFront.reset();
                        if (this.danceAnimation != null) {
                            this.danceAnimation.stopAnimation();
                            this.danceAnimation.setHidden(true);
                        }
                        // Places both doors exactly on their closed X, removing the overshoot of
                        // the last step.
                        snapDoorsClosed();
                        // A notification run also hides its planes and restores the normal pause
                        // and offset; an elevator run only needs its clip stopped.
                        if (this.notifisActive) {
                            resetNotificationState();
                        } else {
                            stopTone();
                        }
                    }
                }
            } else {
                if (doorLeft != null && doorRight != null) {
                    // Advance left door on the left side
                    this.doorLeft.getPlane().setX(this.doorLeft.getPlane().getX() - this.doorSpeed * eventTimePeriod);
                    // Advance right door on the right side
                    this.doorRight.getPlane().setX(this.doorRight.getPlane().getX() + this.doorSpeed * eventTimePeriod);
                    // Stop opening if we reach the maximum opening extents
                    if (this.doorLeft.getPlane().getX() <= -(this.doorLeft.getWidth() * 0.75f + this.doorOffset)) {
                        // Opening stops at 0.75 of the door width plus doorOffset on each side,
                        // and clamping removes the overshoot. A width of 400 gives -300 and 300,
                        // or -400 and 400 during a notification, where doorOffset is 100.
                        this.doorLeft.getPlane().setX(-(this.doorLeft.getWidth() * 0.75f + this.doorOffset));
                        this.doorRight.getPlane().setX(this.doorRight.getWidth() * 0.75f + this.doorOffset);
                        // Open and not moving sends later frames to the pause branch below.
                        this.doorsOpen = true;
                        this.doorsMoving = false;
                    }
                }
            }
        } else {
            if (this.doorsOpen) {
                // Counts the time the doors stay open; when it reaches pauseDuration, closing
                // starts and pauseDuration drops back to 2.0, so a notification's 7.0 pause lasts
                // for one opening only.
                this.pauseElapsed += eventTimePeriod;
                if (this.pauseElapsed >= this.pauseDuration) {
                    this.pauseElapsed = 0f;
                    this.doorsMoving = true;
                    this.pauseDuration = 2.0f;
                }
            }
        }
    }

    /**
     * Called by the renderer's object picker when an object is touched.
     *
     * @param object           the engine mapped to the touched object
     * @param touchDescription the name of the touch event
     */
    @Override
    public void onObjectPicked(BaseObject3D object, String touchDescription) {
        super.onObjectPicked(object, touchDescription);
        EasyTracker tracker = (EasyTracker) SyvavoContext.getService(getContext(), "analytic");
        // On a door, a single click activates the banner front when the doors are shut and idle
        // and the twitter setting is on; a double click starts an elevator run.
        if (object.getName().equalsIgnoreCase("door_left") || object.getName().equalsIgnoreCase("door_right")) {
            if (touchDescription.equalsIgnoreCase("click")) {
                if (this.bannerFront != null && !doorsMoving && !doorsOpen && twitterEnabled) {
                    this.bannerFront.activate();
                }
            } else if (touchDescription.equalsIgnoreCase("doubleClick")) {
                // Runs only when the doors are shut, idle and visible, so repeated taps during a
                // run do nothing.
                if (!doorsOpen && !doorsMoving && this.surfaceVisible) {
                    EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "Click", "elevator doors", 0L);
                    // Picks a clip other than the last one; playTone skips it when elevator audio
                    // is off or a sound is already playing.
                    this.elevatorIndex = randomIndex(this.elevatorIndex, elevatorClips.length);
                    this.playTone(elevatorClips[elevatorIndex], elevatorAudioEnabled);
                    // With doorsOpen false, setting this flag makes updateDoors start opening on
                    // the next frame.
                    doorsMoving = true;
                    if (this.danceAnimation != null) {
                        danceAnimation.startAnimation();
                        this.danceAnimation.setHidden(false);
                    }
                    if (this.bannerFront != null) {
                        this.bannerFront.fadeOut();
                        this.bannerFront.pause();
                    }
                }
            }
        } else if (object.getName().equalsIgnoreCase("psy_logo") && (touchDescription.equalsIgnoreCase("click") || touchDescription.equalsIgnoreCase("down"))) {
            // Logo touch: while tutorial_displayed is absent from psy_settings, it logs an
            // activation time and opens StoreUpsellActivity; otherwise it opens Settings.
            SharedPreferences internalStatePreferences = getContext().getSharedPreferences("psy_settings", 0);
            if (!internalStatePreferences.contains("tutorial_displayed")) {
                EasyTracker.getTracker().sendView("Settings Icon First Touch Tutorial Activation");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String activationDate = simpleDateFormat.format(Calendar.getInstance().getTime());
                SyvavoBI.logEvent(getContext(), "LWPActivationDate", activationDate);
                Intent myIntent = new Intent(getContext(), StoreUpsellActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(myIntent);
            } else{
                EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "Click", "settings icon", 0L);
                Intent myIntent = new Intent(getContext(), Settings.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(myIntent);
            }
        } else if (object.getName().equalsIgnoreCase("background1") || object.getName().equalsIgnoreCase("background2") || object.getName().equalsIgnoreCase("banner") || object.getName().matches("notification_psy_dance.*") || object.getName().matches("message_left") || object.getName().matches("message_right")) {
            // Touching a background, the banner, any notification dance or a message plane only
            // stops the current sound; doors and scene state stay as they are.
            stopTone();
        }

    }

    @Override
    public boolean handleBundle(Context context, Bundle notifData) {
        // Acts on "sms" and "email" only, ignoring case; any other service name is ignored, and
        // true is returned in every case.
        String serviceName = notifData.getString("service");
        Log.v("Notification received", serviceName);
        if (serviceName.equalsIgnoreCase("sms")) {
            // Queues the notification instead of playing it when the surface is hidden, a
            // notification is running or the elevator dance is visible.
            if (!this.surfaceVisible || this.notifisActive || !danceAnimation.isHidden()) {
                Log.v("SMS Notification", "Saved");
                pendingNotification = serviceName;
            } else {
                Log.v("SMS Notification", "Running");
                // Settings are read again first, so the current volume and flags apply.
                reloadSettings();
                playNotification(serviceName);
            }
        } else if (serviceName.equalsIgnoreCase("email")) {
            if (!this.surfaceVisible || this.notifisActive || !danceAnimation.isHidden()) {
                Log.v("Gmail Notification", "Saved");
                pendingNotification = serviceName;
            } else {
                Log.v("Gmail Notification", "Running");
                reloadSettings();
                playNotification(serviceName);
            }
        }
        return true;
    }

    // Puts the doors back to their closed position
    private void snapDoorsClosed() {
        // This snaps the doors closed and clears the door flags and pause
        // counter.
        this.doorLeft.getPlane().setX(this.doorLeftClosedX);
        this.doorRight.getPlane().setX(this.doorRightClosedX);
        // Clearing both flags puts updateDoors back in its idle branch; notification state is not
        // touched here.
        this.doorsOpen = false;
        this.doorsMoving = false;
        this.pauseElapsed = 0f;
    }

    /**
     * showNotificationScene shows every notification plane first, then the doors start opening with a 7.0
     * pause and a wider opening. Finally one message plane is hidden: sms keeps the left one and
     * email the right one.
     */
    private void playNotification(String notifName) {
        this.danceAnimation.setHidden(true);
        showNotificationScene();
        // With doorsOpen false this starts opening on the next frame, using the longer pause and
        // the wider offset set next.
        this.doorsMoving = true;
        this.pauseDuration = 7.0f;
        // A door width of 400 gives an offset of 100 per side, so the doors open to -400 and 400
        // instead of -300 and 300.
        this.doorOffset = this.doorLeft.getWidth() / 4.0f;
        this.notifisActive = true;
        selectNotificationTone(notifName);
        if (notifName.equalsIgnoreCase("sms")) {
            this.messageRight.setHidden(true);
            this.messageLeft.setHidden(false);
        } else if (notifName.equalsIgnoreCase("email")) {
            this.messageRight.setHidden(false);
            this.messageLeft.setHidden(true);
        }
    }

    // Sets up the scene for a notification and shows one random notification dance
    private void showNotificationScene() {
        this.danceAnimation.setHidden(true);
        this.bannerFront.fadeOut();
        this.bannerFront.pause();
        this.messageLeft.setHidden(false);
        this.messageRight.setHidden(false);
        this.banner.setHidden(false);
        this.background1.setHidden(false);
        this.background2.setHidden(false);
        // All dances are hidden first, so exactly one is visible afterwards.
        for (int i = 0; i < notificationDances.size(); i++) {
            ((GLPlaneAnimationGraphicEngine) this.notificationDances.get(i)).setHidden(true);
        }
        // Draws from 0 to 2 and avoids the last index, so the same dance never shows twice in a
        // row.
        this.notifIndex = this.randomIndex(this.notifIndex, 3);
        ((GLPlaneAnimationGraphicEngine) this.notificationDances.get(notifIndex)).setHidden(false);
    }

    // Hides the notification elements again
    private void hideNotificationScene() {
        // Called from attachRenderer and resetNotificationState; danceAnimation and the doors are
        // left as they are.
        Log.v("Animation Notif Reset", "");
        this.bannerFront.reset();
        this.messageLeft.setHidden(true);
        this.messageRight.setHidden(true);
        this.banner.setHidden(true);
        this.background1.setHidden(true);
        this.background2.setHidden(true);
        for (int i = 0; i < notificationDances.size(); i++) {
            ((GLPlaneAnimationGraphicEngine) this.notificationDances.get(i)).setHidden(true);
        }
    }

    private MediaPlayer getMediaPlayer() {
        // Creates the player on first use; detachRenderer sets the field back to null, so the next
        // call builds a fresh one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    private void selectNotificationTone(String notifName) {
        boolean notifEnabled = true;
        String tone = null;
        // Picks the tone and its setting flag by service name; playTone starts the tone only when
        // the flag is true.
        if (notifName.equalsIgnoreCase("sms")) {
            tone = smsToneResource;
            notifEnabled = smsEnabled;
        } else if (notifName.equalsIgnoreCase("email")) {
            tone = emailToneResource;
            notifEnabled = emailEnabled;
        }
        this.notifisActive = true;
        playTone(tone, notifEnabled);
    }

    private void playTone(String tone, boolean enable) {
        this.mediaPlayer = getMediaPlayer();
        // A new tone is skipped while another is playing, so a clip is never cut off. reset puts
        // the player back into its idle state so it can take a new data source.
        if (!mediaPlayer.isPlaying() && enable) {
            try {
                mediaPlayer.reset();
                // The URI is soundBaseUri followed by the tone name, for example ending in
                // raw/intro2 for the second elevator clip.
                mediaPlayer.setDataSource(getContext(), Uri.withAppendedPath(this.soundBaseUri, tone));
                mediaPlayer.setVolume(audioVolume / 100f, audioVolume / 100f);
                // prepare blocks until the clip is loaded; any of the caught failures is printed
                // and no sound plays.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopTone() {
        // Stops only a playing clip and keeps the player, which the next playTone resets.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void update(boolean visible) {
        super.update(visible);
        // On every visibility change the doors shut at once and settings are read again.
        this.surfaceVisible = visible;
        Log.v("Surface Visibility changed", "");
        snapDoorsClosed();
        if (visible) {
            // Example: shown at 10000 ms and hidden at 70000 ms gives 60000 ms, sent as display
            // time.
            visibleSince = System.currentTimeMillis();
        } else {
            hiddenSince = System.currentTimeMillis();
            visibleDuration = hiddenSince - visibleSince;
            EasyTracker tracker = (EasyTracker) SyvavoContext.getService(getContext(), "analytic");
            EasyTracker.getTracker().sendTiming("livewallpaper", this.visibleDuration, "display_time", null);
        }
        reloadSettings();
        try {
            // The BI calls are wrapped so that an exception from them does not stop the rest of
            // this callback.
            Funcs.log("visibility changed : " + visible);
            if (visible) {
                SyvavoLwpBi.recordVisible(getContext());
            } else {
                SyvavoLwpBi.recordHidden(getContext());
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
        if (this.surfaceVisible) {
            // On becoming visible, a queued notification plays; otherwise, if a player exists,
            // leftover notification state is cleared.
            if (pendingNotification != null && !pendingNotification.equalsIgnoreCase("")) {
                playNotification(pendingNotification);
                pendingNotification = "";
            } else if (mediaPlayer != null) {
                resetNotificationState();
            }
        } else {
            // On hide, the banner, dance and any notification scene or tone are reset, so the
            // scene is idle when it is shown again.
            this.bannerFront.reset();
            this.danceAnimation.stopAnimation();
            this.danceAnimation.setHidden(true);
            if (this.notifisActive) {
                resetNotificationState();
            } else {
                stopTone();
            }
            Log.v("Not visible", "Doors are close");
        }
    }

    /**
     * Also sets pauseDuration back to 2 and doorOffset back to 0, so the next elevator run uses
     * normal values.
     */
    private void resetNotificationState() {
        hideNotificationScene();
        stopTone();
        this.pauseDuration = 2f;
        this.doorOffset = 0f;
        this.notifisActive = false;
    }

    // Picks a random index below limit that differs from the given one
    private int randomIndex(int index, int limit) {
        // Draws from 0 to limit minus 1 and bumps a repeat of index up by one, wrapping to 0.
        // Index 2 with limit 3 and a draw of 2 gives 3, which wraps to 0. Random.nextInt throws if
        // limit is not positive.
        Random ran = new Random();
        int i = ran.nextInt(limit);
        if (i == index) {
            i += 1;
            if (i >= limit) {
                i = 0;
            }
        }
        return i;
    }

    // Reloads the user settings and applies them to the scene
    public void reloadSettings() {
        // Reads psy_settings in private mode; missing keys give a volume of 50 and elevator audio,
        // icon and twitter flags of true.
        SharedPreferences internalStatePreferences = getContext().getSharedPreferences("psy_settings", 0);
        this.audioVolume = internalStatePreferences.getFloat("AudioVolume", 50);
        // Cleared on every reload; selectNotificationTone passes these flags to playTone as the on
        // switch for notification tones.
        this.smsEnabled = false;
        this.emailEnabled = false;

        this.elevatorAudioEnabled = internalStatePreferences.getBoolean("elevator_audio_box", true);
        this.iconVisible = internalStatePreferences.getBoolean("icon_box", true);
        // psyLogo is dereferenced here, so the scenario needs a psy_logo object before this runs.
        psyLogo.setHidden(!this.iconVisible);
        this.twitterEnabled = internalStatePreferences.getBoolean("twitter_box", true);
        this.elevatorAudioEnabled = internalStatePreferences.getBoolean("elevator_audio_box", true);
        Log.v("Banner visible", " " + this.twitterEnabled);
        // These once-only flags count only whether the key exists; the stored boolean is never
        // read.
        if (isFirstRun(internalStatePreferences)) {
            markFirstStart(internalStatePreferences);
        }
        if (isToneSetupNeeded(internalStatePreferences)) {
            // Runs once: looks up the raw resource id of sexy_lady by name, passes it to
            // SoundManagement.setAsNotification, and then records notif_tone_set_once.
            SoundManagement.setAsNotification(getContext(), getContext().getResources().getIdentifier("sexy_lady", "raw", getContext().getPackageName()));
            markToneSetOnce(internalStatePreferences);
        }
    }

    private boolean isToneSetupNeeded(SharedPreferences internalStatePreferences) {
        return !internalStatePreferences.contains("notif_tone_set_once");

    }

    private boolean isFirstRun(SharedPreferences internalStatePreferences) {
        return !internalStatePreferences.contains("firstStart");
    }

    private void markFirstStart(SharedPreferences internalStatePreferences) {
        SharedPreferences.Editor editor = internalStatePreferences.edit();
        // commit writes synchronously, so the key exists before the next presence check.
        editor.putBoolean("firstStart", true);
        editor.commit();
    }

    public void markToneSetOnce(SharedPreferences internalStatePreferences) {
        SharedPreferences.Editor editor = internalStatePreferences.edit();
        editor.putBoolean("notif_tone_set_once", true);
        editor.commit();
    }

    /**
     * Static nested receiver that holds its controller; attachRenderer registers it and
     * detachRenderer unregisters it.
     */
    public static class onEventReceiver extends BroadcastReceiver {

        final PsyScenarioController owner;

        public onEventReceiver(PsyScenarioController controller) {
            owner = controller;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Compares the action ignoring case; any other action does nothing.
            if (action.equalsIgnoreCase("com.syvavo.event.preferences")) {
                owner.reloadSettings();
            }
        }
    }
}
