/*
 * Stand-in for the Xamarin.Android runtime's native part (monodroid), a host program that is not
 * rebuilt here. mono.android.Runtime binds each n_ method that a Java peer registers to one of
 * the handlers below, chosen by the method's JNI signature, with RegisterNatives. Each handler
 * hands the call on to the stand-in's managed side, mono.android.Runtime.receive(peer, arguments),
 * with a boolean boxed. The build compiles it into libmonodroid.so.
 *
 * Signature shapes: ()V, (Z)V, one, two or three objects, and three objects and a boolean.
 */
#include <jni.h>
#include <string.h>

static jclass runtime_class;
static jmethodID receive_method;

static void receive(JNIEnv *env, jobject peer, int count, const jobject *arguments)
{
    jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, arguments[i]);
    }
    (*env)->CallStaticVoidMethod(env, runtime_class, receive_method, peer, array);
}

static jobject box(JNIEnv *env, jboolean value)
{
    jclass type = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, type, "valueOf", "(Z)Ljava/lang/Boolean;");
    return (*env)->CallStaticObjectMethod(env, type, valueOf, value);
}

static void no_arguments(JNIEnv *env, jobject peer)
{
    receive(env, peer, 0, NULL);
}

static void one_boolean(JNIEnv *env, jobject peer, jboolean p0)
{
    jobject arguments[] = {box(env, p0)};
    receive(env, peer, 1, arguments);
}

static void one_object(JNIEnv *env, jobject peer, jobject p0)
{
    jobject arguments[] = {p0};
    receive(env, peer, 1, arguments);
}

static void two_objects(JNIEnv *env, jobject peer, jobject p0, jobject p1)
{
    jobject arguments[] = {p0, p1};
    receive(env, peer, 2, arguments);
}

static void three_objects(JNIEnv *env, jobject peer, jobject p0, jobject p1, jobject p2)
{
    jobject arguments[] = {p0, p1, p2};
    receive(env, peer, 3, arguments);
}

static void three_objects_boolean(JNIEnv *env, jobject peer, jobject p0, jobject p1, jobject p2,
                                  jboolean p3)
{
    jobject arguments[] = {p0, p1, p2, box(env, p3)};
    receive(env, peer, 4, arguments);
}

/* Counts the parameters of a JNI signature; *last is set to the last parameter's first char. */
static int count_parameters(const char *signature, char *last)
{
    int count = 0;
    const char *c = signature + 1;
    while (*c != ')') {
        const char *start = c;
        while (*c == '[') c++;
        if (*c == 'L') c = strchr(c, ';');
        c++;
        *last = *start;
        count++;
    }
    return count;
}

/* mono.android.Runtime.bind(Class peer, String name, String signature) */
JNIEXPORT void JNICALL Java_mono_android_Runtime_bind(JNIEnv *env, jclass runtime, jclass peer,
                                                      jstring name, jstring signature)
{
    if (runtime_class == NULL) {
        runtime_class = (*env)->NewGlobalRef(env, runtime);
        receive_method = (*env)->GetStaticMethodID(env, runtime, "receive",
                                                   "(Ljava/lang/Object;[Ljava/lang/Object;)V");
    }
    const char *method_name = (*env)->GetStringUTFChars(env, name, NULL);
    const char *method_signature = (*env)->GetStringUTFChars(env, signature, NULL);
    char last = 0;
    int count = count_parameters(method_signature, &last);
    void *handler = NULL;
    if (count == 0) handler = no_arguments;
    else if (count == 1) handler = last == 'Z' ? (void *) one_boolean : (void *) one_object;
    else if (count == 2 && last != 'Z') handler = two_objects;
    else if (count == 3 && last != 'Z') handler = three_objects;
    else if (count == 4 && last == 'Z') handler = three_objects_boolean;

    if (handler == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                         method_signature);
    } else {
        JNINativeMethod method = {(char *) method_name, (char *) method_signature, handler};
        (*env)->RegisterNatives(env, peer, &method, 1);
    }
    (*env)->ReleaseStringUTFChars(env, name, method_name);
    (*env)->ReleaseStringUTFChars(env, signature, method_signature);
}
