package com.briroto.videoreverse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.briroto.videoreverse.Fragment.BaseFragment;
import com.briroto.videoreverse.Utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helpers: the working folder, test videos made and read back with ffmpeg, and the UI driven. */
final class TestApp {

    static final File WORK = new File(Utils.OUT_FOLDER_PATH);

    /** The activity that launch last started, for the system to destroy. */
    static ActivityController<MainActivity> controller;

    private TestApp() {
    }

    /** Empties the working folder and starts MainActivity to its main screen. */
    static MainActivity start() {
        WORK.mkdirs();
        for (File file : WORK.listFiles())
            file.delete();
        return launch();
    }

    /** Starts MainActivity over the working folder as it is. */
    static MainActivity launch() {
        // Robolectric's MediaPlayer knows a file's length only from this provider: ffprobe reads it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) (1000 * probe(pathOf(source), "format=duration")), 0));
        // The provider is set before setup, so a MediaPlayer prepared while the activity starts
        // already uses it. ffprobe's seconds become milliseconds, e.g. 2.04 gives 2040, and an
        // unreadable file gives 0.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Fragment commits run later on the looper, so idle runs them before the caller looks at
        // the screen.
        idle();
        return controller.get();
    }

    /** Live threads running code of the given class, such as a screen's polling loop. */
    static long threadsOf(Class<?> owner) {
        // A thread counts once, however many frames match. Only nested and anonymous classes
        // (Owner$...) match; frames of the owner itself, lambdas included, do not.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$"))).count();
    }

    /** Runs the main looper's tasks, fragment animations included. */
    static void idle() {
        // Moves the paused looper's clock on by 500 ms, so tasks delayed within that time run too;
        // later ones stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Polls until done holds, running the looper between checks, and fails the test after 60 s of
     * wall time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }

    static Fragment current(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void open(MainActivity activity, BaseFragment fragment) {
        activity.replaceFragment(fragment, 0, false);
        idle();
    }

    static View view(MainActivity activity, int id) {
        // Searches only the current fragment's view; an id that is not there gives null.
        return current(activity).getView().findViewById(id);
    }

    /** What the host does once a VideoView's file is ready: the prepared listener hears it. */
    static void prepare(VideoView video) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoPath());
        player.prepare();
        // The duration is set before the listener runs, so a listener that asks the VideoView for
        // its duration gets the file's length.
        shadowOf(video).setDuration(player.getDuration());
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /** A finger pressed at (x0, y0), moved to (x1, y1) and lifted. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Down, move and up share one time, and the single move jumps straight to the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Drags the range seek bar's thumb at one fraction of its track to another. */
    static void slide(View seekBar, float from, float to) {
        // Thumbs are inset by half the height, as in RangeSeekbar. E.g. width 500 and height 40
        // give radius 20 and track 460, so fraction 0.5 lands at x 250.
        float radius = seekBar.getHeight() / 2f;
        float track = seekBar.getWidth() - 2 * radius;
        drag(seekBar, radius + from * track, radius, radius + to * track, radius);
    }

    /** A 160x120 video with one second of each solid colour, e.g. "red", "green". */
    static String makeVideo(String name, String... colours) throws Exception {
        // Each colour is a separate one-second input at 25 fps, and concat joins them: "red",
        // "green" gives 2 s and 50 frames. -y overwrites an existing file.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        StringBuilder inputs = new StringBuilder();
        for (int i = 0; i < colours.length; i++) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=" + colours[i] + ":s=160x120:r=25:d=1"));
            inputs.append('[').append(i).append(":v]");
        }
        String file = new File(WORK, name).getPath();
        command.addAll(Arrays.asList("-filter_complex", inputs + "concat=n=" + colours.length + ":v=1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", file));
        // A nonzero exit fails the test, and ffmpeg's errors go to the test output.
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
        return file;
    }

    /** One ffprobe entry, such as "format=duration" or "stream=width", of the first video stream. */
    static double probe(String file, String entry) {
        String text = output("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                "-of", "csv=p=0", file).trim();
        // Empty output gives 0 instead of a parse error.
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    static boolean hasAudio(String file) {
        return output("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file).contains("audio");
    }

    /** The first frame's mean colour as r, g, b. */
    static int[] firstColour(String file) {
        // scale=1:1 averages the frame into one pixel, so rgb24 yields three bytes. ISO-8859-1
        // maps each byte to one char and back unchanged.
        byte[] rgb = output("ffmpeg", "-loglevel", "error", "-i", file, "-frames:v", "1", "-vf", "scale=1:1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        // The & 0xFF turns signed bytes into 0..255.
        return new int[] { rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF };
    }

    private static String output(String... command) {
        try {
            Process process = new ProcessBuilder(command).start();
            try (InputStream in = process.getInputStream()) {
                // All of stdout is read before waitFor, so a full pipe cannot stall the process.
                // stderr is not read.
                String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
                process.waitFor();
                return text;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String pathOf(DataSource source) {
        try {
            // Reads the path from DataSource's private field, which has no getter.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
