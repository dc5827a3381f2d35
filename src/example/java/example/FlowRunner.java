/*
 * Drives an SDK flow end to end inside a Robolectric test. Public fields are set before call().
 * call invokes one engine method by reflection. drive() then alternates settle(), which lets
 * queued background requests and main-thread posts finish, with one of two moves: launching the
 * screen an open activity just started, or having act() perform one scripted user or camera step
 * on the top screen. backOn and openLicence are consumed the first time they apply, while seen
 * keeps growing across calls. nv21 is a separate helper that turns a Bitmap into the byte layout
 * frame holds.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.api.ApiServiceAsyncTask;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQH5Activity;
import com.belleria.faceu.sdk.inf.ApiCloudAuthEngine;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import server.VerificationServer;

/**
 * Plays the host app, the device and the user around the SDK under Robolectric: starts the
 * verification server stand-in, creates ApiCloudAuthEngine on a host activity, calls a jsmethod,
 * then launches each screen the SDK starts, feeds the camera screens a preview frame, types into
 * the confirm screen, taps each screen's main control (or the back key and OK) and destroys
 * finished screens, until no screen is left.
 */
public class FlowRunner {
    public static final String APP_KEY = "demo-app-key";

    public final VerificationServer server;
    /**
     * Plain activity the engine works on; drive() reads its shadow each round for activities it
     * started.
     */
    public final Activity host;
    public final ApiCloudAuthEngine engine;
    /** NV21 preview frame (640x480) fed to the camera screens. */
    public byte[] frame = new byte[640 * 480 * 3 / 2];
    /** Typed into the confirm screen when set. */
    public String name;
    /**
     * Like name, typed into the tv_cardno field of the confirm screen only when non-null.
     */
    public String idNo;
    /** Simple name of the screen the user leaves by the back key and OK; none when null. */
    public String backOn;
    /**
     * When true, the next guide-page tap opens the licence page instead of starting; act clears it
     * after any guide tap, so a later guide visit taps start.
     */
    public boolean openLicence;
    /** What the user saw and heard: screens, toasts, spoken prompts. */
    public final List<String> seen = new ArrayList<String>();

    /**
     * Order matters: serverOverride is set before any engine call, so every request the SDK sends
     * during the flow reaches this server, and the host is fully set up so it can start activities
     * that drive() reads back.
     */
    public FlowRunner(Map<String, String> card, Map<String, String> scores) throws IOException {
        server = new VerificationServer(APP_KEY, card, scores);
        ApiServiceAsyncTask.serverOverride = server.url();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new ApiCloudAuthEngine(new UZWebView(host));
    }

    /**
     * Card fields handed to the server; HostExample uses them as the default card.
     */
    public static Map<String, String> card() {
        Map<String, String> card = new HashMap<String, String>();
        card.put("name", "张三");
        card.put("gender", "男");
        card.put("race", "汉");
        card.put("birth", "19491231");
        card.put("address", "北京市东城区");
        card.put("id_no", "11010519491231002X");
        card.put("issued_by", "北京市公安局东城分局");
        card.put("valid_date", "20200101-20400101");
        return card;
    }

    /**
     * Score fields handed to the server alongside the card, as decimal strings.
     */
    public static Map<String, String> scores() {
        Map<String, String> scores = new HashMap<String, String>();
        scores.put("liveness_score", "0.98");
        scores.put("similarity", "0.87");
        scores.put("real_auth_similarity", "0.91");
        return scores;
    }

    /**
     * Looks up the public jsmethod_<method>(UZModuleContext) on the engine, so an unknown name
     * throws NoSuchMethodException before anything runs, and exceptions thrown inside it arrive
     * wrapped in InvocationTargetException. Because drive() runs the whole flow first, the
     * returned context already holds every reply.
     */
    public UZModuleContext call(String method, JSONObject params) throws Exception {
        UZModuleContext context = new UZModuleContext(params);
        ApiCloudAuthEngine.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(engine, context);
        drive();
        return context;
    }

    /**
     * Each of at most 60 rounds either launches one newly started screen or performs one act step.
     * It stops early when nothing was started and there is no screen left, or when act returns
     * false. The cap bounds a flow that keeps reacting without ending.
     */
    private void drive() throws Exception {
        // Open screens in launch order; the last entry is the top screen act works on.
        List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
        for (int round = 0; round < 60; round++) {
            // Lets the previous step's requests and main-thread posts finish before any started
            // intent is read.
            settle();
            Intent next = shadowOf(host).getNextStartedActivity();
            // Iterates a copy so finished screens can be removed mid-loop. A screen's started
            // intent overrides the host's, and a later screen's intent overrides an earlier one's.
            for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
                Intent started = shadowOf(screen.get()).getNextStartedActivity();
                next = started != null ? started : next;
                if (screen.get().isFinishing()) {
                    // Robolectric does not advance the lifecycle after finish(), so the controller
                    // drives pause, stop and destroy here before the screen is dropped.
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                }
            }
            if (next != null) {
                // The intent's component names the class to build, and setup() runs create, start
                // and resume with that intent.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(type, next).setup());
                seen.add("screen " + type.getSimpleName());
            } else if (screens.isEmpty() || !act(screens.get(screens.size() - 1).get())) {
                break;
            }
        }
        // One more settle so replies posted by the last step reach the context.
        settle();
        // Only the last TextToSpeech instance's spoken prompts are recorded, once per drive.
        if (ShadowTextToSpeech.getLastTextToSpeechInstance() != null) {
            seen.add("spoken " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        }
    }

    /** One step of the user or the device on the top screen; false when the user stops. */
    private boolean act(Activity screen) throws Exception {
        // backOn is cleared first, so the back-and-OK exit happens once even if the same screen
        // type shows up again.
        if (screen.getClass().getSimpleName().equals(backOn)) {
            backOn = null;
            screen.onBackPressed();
            // settle lets the exit dialog appear before the latest dialog is taken and its
            // positive button is pressed.
            settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (screen instanceof ZQH5Activity) {
            // Records the URL the licence page loaded, then leaves it through its back control.
            seen.add("licence " + shadowOf((android.webkit.WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
            screen.findViewById(R.id.ll_back).performClick();
        } else if (screen instanceof ZQCardInfoActivity) {
            if (name != null) {
                ((EditText) screen.findViewById(R.id.et_name)).setText(name);
            }
            if (idNo != null) {
                ((EditText) screen.findViewById(R.id.tv_cardno)).setText(idNo);
            }
            // Clearing toasts first means any toast found afterwards came from this tap. Such a
            // toast is taken as the screen refusing the input, which ends the drive.
            ShadowToast.reset();
            screen.findViewById(R.id.tv_sure).performClick();
            if (ShadowToast.getTextOfLatestToast() != null) {
                seen.add("toast " + ShadowToast.getTextOfLatestToast());
                return false;
            }
        } else if (screen instanceof ZQFaceLivenessActivity && screen.findViewById(R.id.ll_guide).getVisibility() == View.VISIBLE) {
            // Guide page: taps the licence link when openLicence is set, otherwise start.
            screen.findViewById(openLicence ? R.id.tv_license : R.id.btn_start).performClick();
            openLicence = false;
        } else {
            // Remaining screens are camera screens; those other than liveness need the capture tap
            // before a frame is fed.
            if (!(screen instanceof ZQFaceLivenessActivity)) {
                screen.findViewById(R.id.btn_capture).performClick();
            }
            // mCamera must be declared on the screen's direct superclass, or getDeclaredField
            // throws NoSuchFieldException. The frame then goes through the shadow's preview
            // callback as if the device had delivered it.
            Field camera = screen.getClass().getSuperclass().getDeclaredField("mCamera");
            camera.setAccessible(true);
            shadowOf((Camera) camera.get(screen)).invokePreviewCallback(frame);
        }
        // Any step that did not meet a toast keeps the drive going.
        return true;
    }

    /** Waits for the posts under way and runs what they hand to the main thread. */
    public static void settle() throws InterruptedException {
        // Three passes, because main-thread work run by idle() can queue further background tasks,
        // which the next pass waits for.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // The latch task queues behind tasks already on the serial executor, so its countdown
            // means they have finished. await's result is ignored, so after 30 seconds the pass
            // continues anyway.
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            latch.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An image as the camera's NV21 preview frame. */
    public static byte[] nv21(Bitmap image, int width, int height) {
        int[] pixels = new int[width * height];
        // Scales to the target size first, so pixels holds exactly width*height ARGB values, row
        // by row.
        Bitmap.createScaledBitmap(image, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        // A Y plane of width*height bytes, followed by interleaved V,U pairs at quarter
        // resolution: 640x480 gives 307200 + 153600 = 460800 bytes, the size frame starts with.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // Integer BT.601 luma: white (255,255,255) gives (220*255+128)>>8 = 219, plus 16 =
                // 235.
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is sampled from the top-left pixel of each 2x2 block.
                if (y % 2 == 0 && x % 2 == 0) {
                    // y/2 rows of width bytes each, and x is even, so the index lands on a V,U
                    // pair: for 640 wide, y=2 and x=4 give 307200 + 640 + 4 = 307844.
                    int uv = width * height + (y / 2) * width + x;
                    // V first, then U, as NV21 orders them; any grey pixel, with r = g = b, yields
                    // 128 for both.
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
