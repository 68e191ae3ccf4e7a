/* Stand-in for libgame.so, the game's own C++ code, as far as Java calls it: the JNI functions of the
 * app's *Jni wrappers and delegates (com.privotec.mobile). It keeps the game's vars and scores, answers the
 * web view's questions as the game does (it handles every link scheme but http/https; design size
 * 1024x768, landscape), and prints each call it gets through Java's System.out. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>

#define MAX_ENTRIES 256
#define MAX_NAME 128

struct var { char name[MAX_NAME]; float value; };
struct score { char name[MAX_NAME]; int value; };

static struct var vars[MAX_ENTRIES];
static int var_count;
static struct score scores[MAX_ENTRIES];
static int score_count;

/* Prints one line through System.out (a native printf is lost under the test runner). */
static void say(JNIEnv *env, const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Copies a Java string (or "null") into buf. */
static const char *str(JNIEnv *env, jstring value, char *buf, size_t size) {
    if (value == NULL) {
        snprintf(buf, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return buf;
}

static struct var *find_var(const char *name) {
    for (int i = 0; i < var_count; i++) {
        if (strcmp(vars[i].name, name) == 0) return &vars[i];
    }
    return NULL;
}

static struct score *find_score(const char *name) {
    for (int i = 0; i < score_count; i++) {
        if (strcmp(scores[i].name, name) == 0) return &scores[i];
    }
    return NULL;
}

/* A native method with no arguments that only tells the game an event happened. */
#define EVENT(pkg, cls, method) \
    JNIEXPORT void JNICALL Java_com_privotec_mobile_##pkg##_##cls##_##method(JNIEnv *env, jobject self) { \
        say(env, "game: %s.%s", #cls, #method); \
    }

/* A native method with one String argument, told to the game. */
#define EVENT_STR(pkg, cls, method) \
    JNIEXPORT void JNICALL Java_com_privotec_mobile_##pkg##_##cls##_##method(JNIEnv *env, jobject self, jstring a) { \
        char buf[MAX_NAME]; \
        say(env, "game: %s.%s %s", #cls, #method, str(env, a, buf, sizeof buf)); \
    }

/* A native method with one boolean argument, told to the game. */
#define EVENT_BOOL(pkg, cls, method) \
    JNIEXPORT void JNICALL Java_com_privotec_mobile_##pkg##_##cls##_##method(JNIEnv *env, jobject self, jboolean a) { \
        say(env, "game: %s.%s %s", #cls, #method, a ? "true" : "false"); \
    }

/* ---- com.privotec.mobile.acs.services.ActionUtilsWrapperJni ---- */

JNIEXPORT void JNICALL Java_com_privotec_mobile_acs_services_ActionUtilsWrapperJni_setVar(JNIEnv *env, jobject self, jstring name, jfloat value) {
    char buf[MAX_NAME];
    str(env, name, buf, sizeof buf);
    struct var *v = find_var(buf);
    if (v == NULL && var_count < MAX_ENTRIES) {
        v = &vars[var_count++];
        snprintf(v->name, sizeof v->name, "%s", buf);
    }
    if (v != NULL) v->value = value;
    say(env, "game: ActionUtilsWrapperJni.setVar %s %g", buf, value);
}

JNIEXPORT jfloat JNICALL Java_com_privotec_mobile_acs_services_ActionUtilsWrapperJni_getVar(JNIEnv *env, jobject self, jstring name) {
    char buf[MAX_NAME];
    struct var *v = find_var(str(env, name, buf, sizeof buf));
    return v == NULL ? 0 : v->value;
}

EVENT(acs_services, ActionUtilsWrapperJni, inAppPurchaseComplete)
EVENT(acs_services, ActionUtilsWrapperJni, inAppPurchaseRefund)
EVENT(acs_services, ActionUtilsWrapperJni, notifyCameraTookPicture)
EVENT(acs_services, ActionUtilsWrapperJni, onAppshelfStartAnimationEnded)

/* ---- com.privotec.mobile.acs.services.GameDataManagerWrapperJni ---- */

JNIEXPORT jboolean JNICALL Java_com_privotec_mobile_acs_services_GameDataManagerWrapperJni_scoreExists(JNIEnv *env, jobject self, jstring name) {
    char buf[MAX_NAME];
    return find_score(str(env, name, buf, sizeof buf)) != NULL;
}

JNIEXPORT jint JNICALL Java_com_privotec_mobile_acs_services_GameDataManagerWrapperJni_getScore(JNIEnv *env, jobject self, jstring name) {
    char buf[MAX_NAME];
    struct score *s = find_score(str(env, name, buf, sizeof buf));
    return s == NULL ? 0 : s->value;
}

JNIEXPORT void JNICALL Java_com_privotec_mobile_acs_services_GameDataManagerWrapperJni_setScore(JNIEnv *env, jobject self, jstring name, jint value) {
    char buf[MAX_NAME];
    str(env, name, buf, sizeof buf);
    struct score *s = find_score(buf);
    if (s == NULL && score_count < MAX_ENTRIES) {
        s = &scores[score_count++];
        snprintf(s->name, sizeof s->name, "%s", buf);
    }
    if (s != NULL) s->value = value;
    say(env, "game: GameDataManagerWrapperJni.setScore %s %d", buf, value);
}

/* ---- com.privotec.mobile.acs.services.S3ServiceWrapperJni ---- */

JNIEXPORT void JNICALL Java_com_privotec_mobile_acs_services_S3ServiceWrapperJni_notifyWrapper(JNIEnv *env, jobject self, jstring event, jstring file) {
    char e[MAX_NAME], f[512];
    say(env, "game: S3ServiceWrapperJni.%s %s", str(env, event, e, sizeof e), str(env, file, f, sizeof f));
}

/* ---- com.privotec.mobile.acs.services.WebViewJniBridge ---- */

JNIEXPORT jboolean JNICALL Java_com_privotec_mobile_acs_services_WebViewJniBridge_shouldOverrideUrlLoading(JNIEnv *env, jobject self, jstring scheme, jobjectArray names, jobjectArray values) {
    char s[MAX_NAME], line[900];
    str(env, scheme, s, sizeof s);
    snprintf(line, sizeof line, "%s:", s);
    jsize count = (*env)->GetArrayLength(env, names);
    for (jsize i = 0; i < count; i++) {
        char n[MAX_NAME], v[MAX_NAME];
        str(env, (jstring) (*env)->GetObjectArrayElement(env, names, i), n, sizeof n);
        str(env, (jstring) (*env)->GetObjectArrayElement(env, values, i), v, sizeof v);
        size_t used = strlen(line);
        snprintf(line + used, sizeof line - used, " %s=%s", n, v);
    }
    jboolean handled = strcasecmp(s, "http") != 0 && strcasecmp(s, "https") != 0;
    say(env, "game: WebViewJniBridge.shouldOverrideUrlLoading %s -> %s", line, handled ? "true" : "false");
    return handled;
}

JNIEXPORT void JNICALL Java_com_privotec_mobile_acs_services_WebViewJniBridge_onWebViewClosed(JNIEnv *env, jobject self, jstring soundFile, jboolean playSound) {
    char buf[512];
    say(env, "game: WebViewJniBridge.onWebViewClosed %s %s", str(env, soundFile, buf, sizeof buf), playSound ? "true" : "false");
}

JNIEXPORT jfloat JNICALL Java_com_privotec_mobile_acs_services_WebViewJniBridge_getDesignResolutionWidth(JNIEnv *env, jobject self) {
    return 1024;
}

JNIEXPORT jfloat JNICALL Java_com_privotec_mobile_acs_services_WebViewJniBridge_getDesignResolutionHeight(JNIEnv *env, jobject self) {
    return 768;
}

/* ---- com.privotec.mobile.acs.services.YouTubeDelegateWrapperJni ---- */

EVENT_STR(acs_services, YouTubeDelegateWrapperJni, nativeOnLoad)
EVENT_STR(acs_services, YouTubeDelegateWrapperJni, nativeOnError)
EVENT_STR(acs_services, YouTubeDelegateWrapperJni, nativeOnClose)

JNIEXPORT void JNICALL Java_com_privotec_mobile_acs_services_YouTubeDelegateWrapperJni_nativeOnImageDownload(JNIEnv *env, jobject self, jstring id, jstring videoId, jstring url, jboolean success) {
    char i[MAX_NAME], v[MAX_NAME], u[512];
    say(env, "game: YouTubeDelegateWrapperJni.onImageDownload %s %s %s %s", str(env, id, i, sizeof i), str(env, videoId, v, sizeof v),
            str(env, url, u, sizeof u), success ? "true" : "false");
}

/* ---- com.privotec.mobile.acs.services.LocalNotificationCallback ---- */

JNIEXPORT void JNICALL Java_com_privotec_mobile_acs_services_LocalNotificationCallback_notificationTapped(JNIEnv *env, jobject self, jstring id, jstring message, jstring params, jint time) {
    char i[MAX_NAME], m[512], p[512];
    say(env, "game: LocalNotificationCallback.notificationTapped %s %s %s %d", str(env, id, i, sizeof i),
            str(env, message, m, sizeof m), str(env, params, p, sizeof p), time);
}

/* ---- com.privotec.mobile.services: the publishing SDK's delegates ---- */

EVENT(services, PSDKBannersServiceDelegateJni, onBannerShown)
EVENT(services, PSDKBannersServiceDelegateJni, onBannerHidden)
EVENT(services, PSDKBannersServiceDelegateJni, onBannerFailed)
EVENT(services, PSDKBannersServiceDelegateJni, onBannerConfigurationUpdate)

EVENT_STR(services, PSDKServicesWrapperJni, onAppShelfShown)
EVENT_STR(services, PSDKServicesWrapperJni, onAppShelfClose)
EVENT_STR(services, PSDKServicesWrapperJni, onLocationLoaded)
EVENT_STR(services, PSDKServicesWrapperJni, onLocationFailed)

EVENT(services, AppRewardedAdsDelegate, adWillShow)
EVENT(services, AppRewardedAdsDelegate, adDidClose)
EVENT(services, AppRewardedAdsDelegate, adIsReady)
EVENT(services, AppRewardedAdsDelegate, adIsNotReady)
EVENT(services, AppRewardedAdsDelegate, adShouldReward)
EVENT(services, AppRewardedAdsDelegate, adShouldNotReward)

EVENT(services, SocialGameDelegateWrapper, socialServiceConnected)
EVENT_STR(services, SocialGameDelegateWrapper, connectionFailed)
EVENT(services, SocialGameDelegateWrapper, connectDialogWillShow)
EVENT(services, SocialGameDelegateWrapper, connectDialogDidClose)
EVENT(services, SocialGameDelegateWrapper, achievementsWillShow)
EVENT_BOOL(services, SocialGameDelegateWrapper, achievementsDidClose)
EVENT(services, SocialGameDelegateWrapper, leaderboardWillShow)
EVENT_BOOL(services, SocialGameDelegateWrapper, leaderboardDidClose)

EVENT(services, StartupDelegateImpl, onConfigurationReady)
EVENT(services, StartupDelegateImpl, onPSDKReady)

/* ---- com.privotec.mobile.services.imagepicker.ImagePickerWrapperJni ---- */

JNIEXPORT void JNICALL Java_com_privotec_mobile_services_imagepicker_ImagePickerWrapperJni_notifySuccessfulPick(JNIEnv *env, jobject self, jintArray pixels, jint width, jint height, jfloat scale, jfloat offsetX, jfloat offsetY, jfloat rotation, jboolean flag) {
    jsize count = (*env)->GetArrayLength(env, pixels);
    say(env, "game: ImagePicker.notifySuccessfulPick %dx%d pixels %d scale %g offset %g,%g rotation %g %s", width, height, count,
            scale, offsetX, offsetY, rotation, flag ? "true" : "false");
}

EVENT(services_imagepicker, ImagePickerWrapperJni, notifyPickingCancelled)
