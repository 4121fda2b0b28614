/*
 * Replacement for the native transcoder that MainActivity loads, whose FFmpeg build is not served:
 * each native method runs Debian's ffmpeg program (fork/exec, no shell) and returns its exit
 * status. An mp4 encoded with H.264 needs even sizes, so every encode makes odd sizes even.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>
#include <sys/wait.h>

#define FFMPEG "ffmpeg", "-nostdin", "-loglevel", "error", "-y"
#define ENCODE "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac"
#define EVEN "scale=trunc(iw/2)*2:trunc(ih/2)*2"

typedef char Text[4096];

static const char *text(JNIEnv *env, jstring value, char *out) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, sizeof(Text), "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return out;
}

static int run(const char *const argv[]) {
    int status;
    pid_t pid = fork();
    if (pid < 0)
        return -1;
    if (pid == 0) {
        execvp(argv[0], (char *const *)argv);
        _exit(127);
    }
    if (waitpid(pid, &status, 0) < 0)
        return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* The first frame of src as a JPEG. */
JNIEXPORT jint JNICALL Java_com_briroto_videoreverse_MainActivity_VideoThumb(JNIEnv *env, jclass cls,
        jstring src, jstring dst) {
    Text s, d;
    const char *argv[] = { FFMPEG, "-i", text(env, src, s), "-frames:v", "1", "-q:v", "2", text(env, dst, d), NULL };
    return run(argv);
}

/* The range [start, start + length] of src; times as mm:ss or hh:mm:ss. */
JNIEXPORT jint JNICALL Java_com_briroto_videoreverse_MainActivity_VideoTrim(JNIEnv *env, jclass cls,
        jstring src, jstring dst, jstring start, jstring length) {
    Text s, d, from, span;
    const char *argv[] = { FFMPEG, "-ss", text(env, start, from), "-i", text(env, src, s), "-t", text(env, length, span),
            "-vf", EVEN, ENCODE, text(env, dst, d), NULL };
    return run(argv);
}

/* Crop width, height, left and top, as CropFragment passes them. */
JNIEXPORT jint JNICALL Java_com_briroto_videoreverse_MainActivity_VideoCrop(JNIEnv *env, jclass cls,
        jstring src, jstring dst, jstring width, jstring height, jstring left, jstring top) {
    Text s, d, w, h, x, y;
    char filter[sizeof(Text)];
    snprintf(filter, sizeof(filter), "crop=trunc(%s/2)*2:trunc(%s/2)*2:%s:%s",
            text(env, width, w), text(env, height, h), text(env, left, x), text(env, top, y));
    const char *argv[] = { FFMPEG, "-i", text(env, src, s), "-vf", filter, ENCODE, text(env, dst, d), NULL };
    return run(argv);
}

JNIEXPORT jint JNICALL Java_com_briroto_videoreverse_MainActivity_VideoResize(JNIEnv *env, jclass cls,
        jstring src, jstring dst, jstring width, jstring height) {
    Text s, d, w, h;
    char filter[sizeof(Text)];
    snprintf(filter, sizeof(filter), "scale=trunc(%s/2)*2:trunc(%s/2)*2", text(env, width, w), text(env, height, h));
    const char *argv[] = { FFMPEG, "-i", text(env, src, s), "-vf", filter, ENCODE, text(env, dst, d), NULL };
    return run(argv);
}

/* The frames of [start, start + length] through filter, as JPEGs named by pattern, 25 a second. */
JNIEXPORT jint JNICALL Java_com_briroto_videoreverse_MainActivity_VideoReverseOpen(JNIEnv *env, jclass cls,
        jstring src, jstring pattern, jstring start, jstring length, jstring filter) {
    Text s, p, from, span, f;
    const char *argv[] = { FFMPEG, "-ss", text(env, start, from), "-i", text(env, src, s), "-t", text(env, length, span),
            "-vf", text(env, filter, f), "-r", "25", "-q:v", "2", text(env, pattern, p), NULL };
    return run(argv);
}

/* The frames named by pattern, read 25 a second, with sound cut or padded to the video's length. */
JNIEXPORT jint JNICALL Java_com_briroto_videoreverse_MainActivity_VideoReverseClose(JNIEnv *env, jclass cls,
        jstring pattern, jstring dst, jstring sound) {
    Text p, d, a;
    const char *argv[] = { FFMPEG, "-framerate", "25", "-i", text(env, pattern, p), "-i", text(env, sound, a),
            "-map", "0:v", "-map", "1:a", "-vf", EVEN, "-af", "apad", "-shortest", ENCODE, text(env, dst, d), NULL };
    return run(argv);
}
