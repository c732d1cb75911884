/*
 * Stand-in for the emulator engine library "retrojni", which is not in this tree.
 * Each native method is forwarded to a static method of the same name, prefixed with its class, that does the
 * engine's work: GameList's to stubs/java/retrojni/GameListEngine.java, EmuInst's and Utils_GameStuff's to
 * stubs/java/retrojni/EmuEngine.java. The instance is passed first.
 */
#include <jni.h>

static jclass cls(JNIEnv *env, jclass *c, const char *name)
{
    if (!*c) *c = (*env)->NewGlobalRef(env, (*env)->FindClass(env, name));
    return *c;
}
static jclass gl, ei;
#define engine(env) (name[0] == 'G' ? cls(env, &gl, "retrojni/GameListEngine") : cls(env, &ei, "retrojni/EmuEngine"))

#define MID(n, sig) static const char *name = n; static jmethodID m; if (!m) m = (*env)->GetStaticMethodID(env, engine(env), name, sig)
#define GL(ret, name) JNIEXPORT ret JNICALL Java_com_lorririo_retro_GameList_##name
#define EI(ret, name) JNIEXPORT ret JNICALL Java_com_lorririo_retro_EmuInst_##name
#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"
#define M "Ljava/util/Map;"

/* GameList */
GL(jint, npCheckAndFetchOriginalFirmware)(JNIEnv *env, jobject o, jlong i, jstring k, jboolean u)
{ MID("GameList_npCheckAndFetchOriginalFirmware", "(" O "J" S "Z)I"); return (*env)->CallStaticIntMethod(env, engine(env), m, o, i, k, u); }
GL(void, npDestroy)(JNIEnv *env, jobject o, jlong i)
{ MID("GameList_npDestroy", "(" O "J)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i); }
GL(jint, npDoPrecursorStatus)(JNIEnv *env, jobject o, jlong i, jstring k, jboolean u)
{ MID("GameList_npDoPrecursorStatus", "(" O "J" S "Z)I"); return (*env)->CallStaticIntMethod(env, engine(env), m, o, i, k, u); }
GL(jlong, npGetArgonGameDBPtr)(JNIEnv *env, jobject o, jlong i)
{ MID("GameList_npGetArgonGameDBPtr", "(" O "J)J"); return (*env)->CallStaticLongMethod(env, engine(env), m, o, i); }
GL(jobject, npGetDatabaseExtras)(JNIEnv *env, jobject o, jlong i)
{ MID("GameList_npGetDatabaseExtras", "(" O "J)" M); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i); }
GL(jlong, npGetEntriesChangeCount)(JNIEnv *env, jobject o, jlong i)
{ MID("GameList_npGetEntriesChangeCount", "(" O "J)J"); return (*env)->CallStaticLongMethod(env, engine(env), m, o, i); }
GL(jobject, npGetGameDetailMap)(JNIEnv *env, jobject o, jlong i, jstring k)
{ MID("GameList_npGetGameDetailMap", "(" O "J" S ")" M); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i, k); }
GL(jobject, npGetGameItem)(JNIEnv *env, jobject o, jlong i, jstring k)
{ MID("GameList_npGetGameItem", "(" O "J" S ")Lcom/lorririo/retro/GameItem;"); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i, k); }
GL(jobject, npGetGameItems)(JNIEnv *env, jobject o, jlong i, jboolean h, jboolean s)
{ MID("GameList_npGetGameItems", "(" O "JZZ)Ljava/util/List;"); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i, h, s); }
GL(jint, npGetPlayableStatus)(JNIEnv *env, jobject o, jlong i, jstring k)
{ MID("GameList_npGetPlayableStatus", "(" O "J" S ")I"); return (*env)->CallStaticIntMethod(env, engine(env), m, o, i, k); }
GL(jstring, npGetScanDescription)(JNIEnv *env, jobject o, jlong i, jstring u, jboolean d)
{ MID("GameList_npGetScanDescription", "(" O "J" S "Z)" S); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i, u, d); }
GL(jboolean, npHasSpecialFiles_1Atari5200)(JNIEnv *env, jobject o, jlong i)
{ MID("GameList_npHasSpecialFiles_Atari5200", "(" O "J)Z"); return (*env)->CallStaticBooleanMethod(env, engine(env), m, o, i); }
GL(jboolean, npHasSpecialFiles_1Intv)(JNIEnv *env, jobject o, jlong i)
{ MID("GameList_npHasSpecialFiles_Intv", "(" O "J)Z"); return (*env)->CallStaticBooleanMethod(env, engine(env), m, o, i); }
GL(jboolean, npIsReady)(JNIEnv *env, jobject o, jlong i)
{ MID("GameList_npIsReady", "(" O "J)Z"); return (*env)->CallStaticBooleanMethod(env, engine(env), m, o, i); }
GL(jlong, npMakeNativeInstance)(JNIEnv *env, jobject o, jstring apk)
{ MID("GameList_npMakeNativeInstance", "(" O S ")J"); return (*env)->CallStaticLongMethod(env, engine(env), m, o, apk); }
GL(void, npUpdate)(JNIEnv *env, jobject o, jlong i, jobject d, jobject r)
{ MID("GameList_npUpdate", "(" O "J" O "Ljava/util/Iterator;)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i, d, r); }

/* Utils_GameStuff */
JNIEXPORT jbyteArray JNICALL Java_com_lorririo_retro_Utils_1GameStuff_nspScreenshotFromSaveData(JNIEnv *env, jclass c, jbyteArray d)
{ (void) c; MID("Utils_GameStuff_nspScreenshotFromSaveData", "([B)[B"); return (*env)->CallStaticObjectMethod(env, engine(env), m, d); }

/* EmuInst */
EI(jobject, npMakeNativeInstance)(JNIEnv *env, jobject o, jstring apk, jlong db, jint p, jint e, jstring rom, jstring save, jboolean magic)
{ MID("EmuInst_npMakeNativeInstance", "(" O S "JII" S S "Z)" O); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, apk, db, p, e, rom, save, magic); }
EI(void, npControlChange)(JNIEnv *env, jobject o, jlong i, jint s, jint c, jboolean d)
{ MID("EmuInst_npControlChange", "(" O "JIIZ)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i, s, c, d); }
EI(void, npDestroy)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npDestroy", "(" O "J)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i); }
EI(void, npPause)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npPause", "(" O "J)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i); }
EI(void, npResume)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npResume", "(" O "J)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i); }
EI(jstring, npGetPlatform)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npGetPlatform", "(" O "J)" S); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i); }
EI(jbyteArray, npGetSaveData)(JNIEnv *env, jobject o, jlong i, jbyteArray b)
{ MID("EmuInst_npGetSaveData", "(" O "J[B)[B"); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i, b); }
EI(jobject, npGetToggle)(JNIEnv *env, jobject o, jlong i, jstring n)
{ MID("EmuInst_npGetToggle", "(" O "J" S ")" O); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i, n); }
EI(jobject, npGetUiLayout)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npGetUiLayout", "(" O "J)" M); return (*env)->CallStaticObjectMethod(env, engine(env), m, o, i); }
EI(jboolean, npHardReset)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npHardReset", "(" O "J)Z"); return (*env)->CallStaticBooleanMethod(env, engine(env), m, o, i); }
EI(jboolean, npHasSoftReset)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npHasSoftReset", "(" O "J)Z"); return (*env)->CallStaticBooleanMethod(env, engine(env), m, o, i); }
EI(jchar, npReadByte)(JNIEnv *env, jobject o, jlong i, jchar a, jfloat t)
{ MID("EmuInst_npReadByte", "(" O "JCF)C"); return (*env)->CallStaticCharMethod(env, engine(env), m, o, i, a, t); }
EI(void, npRedrawLastFrame)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npRedrawLastFrame", "(" O "J)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i); }
EI(void, npSetVideoFlags)(JNIEnv *env, jobject o, jlong i, jboolean c, jboolean f)
{ MID("EmuInst_npSetVideoFlags", "(" O "JZZ)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i, c, f); }
EI(void, npSoftReset)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npSoftReset", "(" O "J)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i); }
EI(void, npStart)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npStart", "(" O "J)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i); }
EI(void, npStickChangeXY)(JNIEnv *env, jobject o, jlong i, jint s, jfloat x, jfloat y)
{ MID("EmuInst_npStickChangeXY", "(" O "JIFF)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i, s, x, y); }
EI(void, npStopWait)(JNIEnv *env, jobject o, jlong i)
{ MID("EmuInst_npStopWait", "(" O "J)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i); }
EI(void, npWriteByte)(JNIEnv *env, jobject o, jlong i, jchar a, jfloat t, jchar d)
{ MID("EmuInst_npWriteByte", "(" O "JCFC)V"); (*env)->CallStaticVoidMethod(env, engine(env), m, o, i, a, t, d); }
EI(jboolean, npSetToggle)(JNIEnv *env, jobject o, jlong i, jstring n, jboolean v)
{ MID("EmuInst_npSetToggle", "(" O "J" S "Z)Z"); return (*env)->CallStaticBooleanMethod(env, engine(env), m, o, i, n, v); }
