/*
 * Stand-in for liblicense.so, the native licence-code generator of the SDK
 * (com.dravaren.basesdk.login.LicenseGenerator.nGenerateLicense). Written from its caller,
 * LoginManager.generateLicenseInfo, which splits the answer on '|' into the license and the appCode
 * that it sends to the licence server. It makes no key and decides nothing: it only joins its
 * arguments, "<licenseKey>:<licenseId>|<appName>", and the licence server refuses.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_dravaren_basesdk_login_LicenseGenerator_nGenerateLicense(JNIEnv *env, jobject self,
        jstring licenseKey, jstring licenseId, jstring appName)
{
    jstring in[3] = { licenseKey, licenseId, appName };
    const char *s[3];
    const char *sep[3] = { ":", "|", "" };
    size_t n = 1;
    char *out;
    jstring ret;
    int i;
    for (i = 0; i < 3; i++) {
        s[i] = in[i] ? (*env)->GetStringUTFChars(env, in[i], NULL) : "";
        n += strlen(s[i]) + 1;
    }
    out = malloc(n);
    out[0] = 0;
    for (i = 0; i < 3; i++) {
        strcat(strcat(out, s[i]), sep[i]);
        if (in[i])
            (*env)->ReleaseStringUTFChars(env, in[i], s[i]);
    }
    ret = (*env)->NewStringUTF(env, out);
    free(out);
    return ret;
}
