package com.mellarix.photo.photo_edit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Starts the editor as Home does and drives its tools with clicks and touch events. */
public final class ToolDriver {
    /** Actions of the second finger coming down and going up. */
    public static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    public final EditPhotoActivity activity;
    public final File output;
    private long downTime;

    /** A PNG of the given size: left half red, right half blue. */
    public static File photo(String name, int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, x < w / 2 ? 0xff0000 : 0x0000ff);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Opens the editor on photo; waits until it shows the photo or, if it can't, is finishing. */
    public ToolDriver(File photo) throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        output = new File(photo.getParentFile(), "out_" + photo.getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
                .putExtra("source_image_path", photo.getPath()).putExtra("output_image_path", output.getPath());
        activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        waitFor(() -> preview() != null || activity.isFinishing());
        idle(100);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs posted work until the condition holds, giving background threads time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (i == 2000) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(300);
    }

    BaseEditFragment tool() {
        return (BaseEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_holder);
    }

    /** Taps a tool button and waits until the tool has slid in. */
    public <T extends BaseEditFragment> T open(int buttonId) throws InterruptedException {
        activity.findViewById(buttonId).performClick();
        waitFor(() -> tool() != null && tool().getView() != null);
        idle(1000);
        @SuppressWarnings("unchecked") T t = (T) tool();
        return t;
    }

    /** Taps Done and waits until the preview has been re-rendered and the tool has gone. */
    public void done() throws InterruptedException {
        close(R.id.done_button);
    }

    /** Taps the tool's Done or Cancel button and waits until the tool has gone. */
    public void close(int buttonId) throws InterruptedException {
        tool().getView().findViewById(buttonId).performClick();
        waitFor(() -> tool() == null);
        idle(100);
    }

    public Bitmap preview() {
        ImageView view = activity.findViewById(R.id.active_image_view);
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** One touch event through the window, 16 ms on; xy: pointer positions relative to v. */
    public void touch(View v, int action, float... xy) {
        touchAt(v, action, SystemClock.uptimeMillis() + 16, xy);
    }

    private void touchAt(View v, int action, long time, float... xy) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] + loc[0];
            coords[i].y = xy[2 * i + 1] + loc[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        if (action == MotionEvent.ACTION_DOWN) downTime = time;
        SystemClock.setCurrentTimeMillis(time);
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** A one-finger drag in steps of stepMs. */
    public void drag(View v, float x0, float y0, float x1, float y1, int steps, long stepMs) {
        long t = SystemClock.uptimeMillis();
        touchAt(v, MotionEvent.ACTION_DOWN, t, x0, y0);
        for (int k = 1; k <= steps; k++)
            touchAt(v, MotionEvent.ACTION_MOVE, t + stepMs * k, x0 + (x1 - x0) * k / steps, y0 + (y1 - y0) * k / steps);
        touchAt(v, MotionEvent.ACTION_UP, t + stepMs * (steps + 1), x1, y1);
    }

    /** Two fingers moving apart horizontally about (cx, cy), from span to span + grow. */
    void pinch(View v, float cx, float cy, float span, float grow) {
        long t = SystemClock.uptimeMillis();
        touchAt(v, MotionEvent.ACTION_DOWN, t, cx - span / 2, cy);
        touchAt(v, SECOND_DOWN, t, cx - span / 2, cy, cx + span / 2, cy);
        for (int k = 1; k <= 5; k++) {
            float half = (span + grow * k / 5) / 2;
            touchAt(v, MotionEvent.ACTION_MOVE, t + 20 * k, cx - half, cy, cx + half, cy);
        }
        float half = (span + grow) / 2;
        touchAt(v, SECOND_UP, t + 120, cx - half, cy, cx + half, cy);
        touchAt(v, MotionEvent.ACTION_UP, t + 130, cx - half, cy);
    }
}
