/* libgetData - the native part of alnoria.common.code.BisObject.
 * AESEncrypt / AESEncryptHex / AESDecrypt: AES-128-CBC with PKCS#7 padding and the library's own
 * key; the text form is Base64 (AESEncrypt, AESDecrypt) or lower-case hex (AESEncryptHex).
 * GetSound: fetches the spoken word from the speech service over plain HTTP, through the JVM's
 * http.proxyHost / http.proxyPort when they are set.
 * showSigner: logs the signing certificate of the app's package.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <openssl/evp.h>

static const unsigned char KEY[16] = {
  0x00,0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0a,0x0b,0x0c,0x0d,0x0e,0x0f};
static const unsigned char IV[16] = {
  0xa0,0xa1,0xa2,0xa3,0xa4,0xa5,0xa6,0xa7,0xa8,0xa9,0xaa,0xab,0xac,0xad,0xae,0xaf};

#define SPEECH_HOST "translate.google.com"

/* malloc'd result of encrypting (enc=1) or decrypting (enc=0); NULL on error */
static unsigned char *aes_crypt(int enc, const unsigned char *in, int inlen, int *outlen) {
  EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
  unsigned char *out = malloc(inlen + 32);
  int n1 = 0, n2 = 0, ok = ctx && out
      && EVP_CipherInit_ex(ctx, EVP_aes_128_cbc(), NULL, KEY, IV, enc)
      && EVP_CipherUpdate(ctx, out, &n1, in, inlen)
      && EVP_CipherFinal_ex(ctx, out + n1, &n2);
  EVP_CIPHER_CTX_free(ctx);
  if (!ok) { free(out); return NULL; }
  *outlen = n1 + n2;
  return out;
}

/* the string's UTF-8 bytes (JNI's own form is modified UTF-8), NUL-terminated, malloc'd */
static char *utf8(JNIEnv *env, jstring s, int *len) {
  if (s == NULL) return NULL;
  jclass cls = (*env)->GetObjectClass(env, s);
  jmethodID mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
  jbyteArray arr = (jbyteArray)(*env)->CallObjectMethod(env, s, mid, (*env)->NewStringUTF(env, "UTF-8"));
  jsize n = (*env)->GetArrayLength(env, arr);
  char *p = malloc(n + 1);
  (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *)p);
  p[n] = 0;
  if (len) *len = n;
  return p;
}

static unsigned char *encrypt_string(JNIEnv *env, jstring in, int *clen) {
  int n = 0;
  char *p = utf8(env, in, &n);
  if (p == NULL) return NULL;
  unsigned char *c = n > 0 ? aes_crypt(1, (unsigned char *)p, n, clen) : calloc(1, 1);
  if (n == 0) *clen = 0;
  free(p);
  return c;
}

JNIEXPORT jstring JNICALL Java_alnoria_common_code_BisObject_AESEncrypt(JNIEnv *env, jobject self, jstring in) {
  int clen = 0;
  unsigned char *c = encrypt_string(env, in, &clen);
  if (!c) return NULL;
  char *b64 = malloc(4 * ((clen + 2) / 3) + 1);
  EVP_EncodeBlock((unsigned char *)b64, c, clen);
  jstring r = (*env)->NewStringUTF(env, b64);
  free(b64); free(c);
  return r;
}

JNIEXPORT jstring JNICALL Java_alnoria_common_code_BisObject_AESEncryptHex(JNIEnv *env, jobject self, jstring in) {
  int clen = 0;
  unsigned char *c = encrypt_string(env, in, &clen);
  if (!c) return NULL;
  char *hex = malloc(2 * clen + 1);
  for (int i = 0; i < clen; i++) sprintf(hex + 2 * i, "%02x", c[i]);
  hex[2 * clen] = 0;
  jstring r = (*env)->NewStringUTF(env, hex);
  free(hex); free(c);
  return r;
}

/* out: the caller's buffer, zero-filled, then the plain UTF-8 bytes */
JNIEXPORT void JNICALL Java_alnoria_common_code_BisObject_AESDecrypt(JNIEnv *env, jobject self, jstring enc, jbyteArray out) {
  if (enc == NULL || out == NULL) return;
  jsize cap = (*env)->GetArrayLength(env, out);
  jbyte *zero = calloc(cap ? cap : 1, 1);
  (*env)->SetByteArrayRegion(env, out, 0, cap, zero);
  free(zero);
  const char *b64 = (*env)->GetStringUTFChars(env, enc, NULL);
  int blen = (int)strlen(b64);
  unsigned char *raw = malloc(blen + 1);
  int rlen = EVP_DecodeBlock(raw, (const unsigned char *)b64, blen);
  if (rlen > 0 && b64[blen - 1] == '=') rlen--;   /* EVP_DecodeBlock counts padding as bytes */
  if (rlen > 0 && blen > 1 && b64[blen - 2] == '=') rlen--;
  (*env)->ReleaseStringUTFChars(env, enc, b64);
  int plen = 0;
  unsigned char *p = rlen > 0 ? aes_crypt(0, raw, rlen, &plen) : NULL;
  free(raw);
  if (!p) return;
  if (plen > cap) plen = cap;
  (*env)->SetByteArrayRegion(env, out, 0, plen, (const jbyte *)p);
  free(p);
}

static char *system_property(JNIEnv *env, const char *name) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
  jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
  return v ? utf8(env, v, NULL) : NULL;
}

/* word: the word; url: the word with spaces escaped; lang: en or la; outFile: the local file.
 * 1 when a sound was saved, else 0. */
JNIEXPORT jint JNICALL Java_alnoria_common_code_BisObject_GetSound(JNIEnv *env, jobject self,
    jstring word, jstring url, jstring lang, jstring outFile) {
  char *su = utf8(env, url, NULL), *sl = utf8(env, lang, NULL), *so = utf8(env, outFile, NULL);
  char *proxy = system_property(env, "http.proxyHost"), *port = system_property(env, "http.proxyPort");
  jint ok = 0;
  if (su && sl && so) {
    char q[1024] = "", req[2048];
    for (size_t i = 0, n = 0; su[i] && n + 4 < sizeof q; i++) {   /* escape bytes outside ASCII */
      unsigned char c = su[i];
      n += sprintf(q + n, c > 0x20 && c < 0x7f ? "%c" : "%%%02X", c);
    }
    snprintf(req, sizeof req, "GET %s/translate_tts?ie=UTF-8&tl=%s&q=%s HTTP/1.0\r\nHost: %s\r\n\r\n",
             proxy ? "http://" SPEECH_HOST : "", sl, q, SPEECH_HOST);
    struct addrinfo hints = {0}, *ai = NULL;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(proxy ? proxy : SPEECH_HOST, proxy ? (port ? port : "80") : "80", &hints, &ai) == 0) {
      fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
      if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) { close(fd); fd = -1; }
      freeaddrinfo(ai);
    }
    if (fd >= 0 && write(fd, req, strlen(req)) == (ssize_t)strlen(req)) {
      size_t cap = 1 << 16, len = 0;
      char *buf = malloc(cap);
      ssize_t r;
      while ((r = read(fd, buf + len, cap - len)) > 0)
        if ((len += r) == cap) buf = realloc(buf, cap *= 2);
      buf[len < cap ? len : cap - 1] = 0;
      char *body = len > 12 ? strstr(buf, "\r\n\r\n") : NULL;
      if (body && strncmp(buf + 9, "200", 3) == 0 && (body += 4) < buf + len) {
        FILE *f = fopen(so, "wb");
        if (f) {
          ok = fwrite(body, 1, buf + len - body, f) == (size_t)(buf + len - body);
          fclose(f);
        }
      }
      free(buf);
    }
    if (fd >= 0) close(fd);
  }
  free(su); free(sl); free(so); free(proxy); free(port);
  return ok;
}

JNIEXPORT void JNICALL Java_alnoria_common_code_BisObject_showSigner(JNIEnv *env, jobject self) {
  jclass bis = (*env)->GetObjectClass(env, self);
  jobject parent = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, bis, "mParent", "Landroid/app/Activity;"));
  if (parent == NULL) return;
  jclass ctx = (*env)->GetObjectClass(env, parent);
  jobject pm = (*env)->CallObjectMethod(env, parent,
      (*env)->GetMethodID(env, ctx, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
  jstring name = (jstring)(*env)->CallObjectMethod(env, parent,
      (*env)->GetMethodID(env, ctx, "getPackageName", "()Ljava/lang/String;"));
  jobject info = (*env)->CallObjectMethod(env, pm,
      (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm), "getPackageInfo", "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"),
      name, 0x40 /* PackageManager.GET_SIGNATURES */);
  if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return; }
  jobjectArray sigs = (jobjectArray)(*env)->GetObjectField(env, info,
      (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "signatures", "[Landroid/content/pm/Signature;"));
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
  jstring tag = (*env)->NewStringUTF(env, "showSigner");
  jsize n = sigs ? (*env)->GetArrayLength(env, sigs) : 0;
  if (n == 0)
    (*env)->CallStaticIntMethod(env, log, d, tag, (*env)->NewStringUTF(env, "no signing certificate"));
  for (jsize i = 0; i < n; i++) {
    jobject sig = (*env)->GetObjectArrayElement(env, sigs, i);
    jstring s = (jstring)(*env)->CallObjectMethod(env, sig,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sig), "toCharsString", "()Ljava/lang/String;"));
    (*env)->CallStaticIntMethod(env, log, d, tag, s);
  }
}
