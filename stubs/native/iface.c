/*
 * Stand-in for the IFace face engine library (libiface), loaded through JNA by
 * com.bribetra.iface.IFaceLibFactory. Only the IFACE_* functions the app's jobs call.
 * The licence is always refused: IFACE_Init and IFACE_InitWithLicence fail with the licence
 * error (106); every other function works without init.
 * Detection: the face is the largest region that stands out from the image's background
 * (the colour of the image border); the eyes are the dark spots in its upper half, the nose
 * tip below their middle. Template: the face's gray levels on a grid aligned to the eyes,
 * normalised; matching is their correlation as a 0..100 similarity.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define OK 0
#define ERR_GENERIC 101
#define ERR_MEMORY 102
#define ERR_PARAM 104
#define ERR_LICENSE 106
#define ERR_NUM_FACE_CONTEXTS 304
#define ERR_INSTANCE_CONTEXT 401
#define ERR_FACE_CONTEXT 402
#define ERR_FACE_INDEX 405
#define ERR_BUFFER_SIZE 411
#define ERR_CORRUPTED 903

#define FEATURE_RIGHT_EYE 1
#define FEATURE_LEFT_EYE 4
#define FEATURE_NOSE_TIP 8

#define GRID 16
#define TEMPLATE_SIZE (4 + GRID * GRID)
static const char MAGIC[4] = { 'I', 'F', 'T', '1' };

typedef struct {
    float rx, ry, lx, ly;       /* right eye (image left), left eye (image right) */
    float nx, ny;               /* nose tip */
    float eyeDistance;
    int confidence;
    unsigned char templ[TEMPLATE_SIZE];
} FaceCtx;

typedef struct {
    int maxFaces;
    int faceCount;
    FaceCtx *faces;
    char speedAccuracyMode[16];
} InstanceCtx;

static const char *message(int code)
{
    switch (code) {
    case OK: return "OK";
    case ERR_GENERIC: return "Generic error";
    case ERR_MEMORY: return "Memory allocation failed";
    case ERR_PARAM: return "Invalid parameter";
    case ERR_LICENSE: return "License integration error: the license is not valid for this hardware";
    case ERR_NUM_FACE_CONTEXTS: return "Invalid number of face contexts";
    case ERR_INSTANCE_CONTEXT: return "Invalid instance context";
    case ERR_FACE_CONTEXT: return "Invalid face context";
    case ERR_FACE_INDEX: return "Face index out of range";
    case ERR_BUFFER_SIZE: return "Buffer too small";
    case ERR_CORRUPTED: return "Template corrupted";
    default: return NULL;
    }
}

int IFACE_GetErrorMessage(int errorCode, int messageSize, char *errorMessage)
{
    const char *m = message(errorCode);
    if (errorMessage == NULL || messageSize <= 0)
        return ERR_PARAM;
    if (m == NULL)
        snprintf(errorMessage, messageSize, "Unknown error code %d", errorCode);
    else
        snprintf(errorMessage, messageSize, "%s", m);
    return OK;
}

int IFACE_Init(void)
{
    return ERR_LICENSE;
}

int IFACE_InitWithLicence(const unsigned char *licence, int licenceSize)
{
    (void) licence;
    (void) licenceSize;
    return ERR_LICENSE;
}

int IFACE_Terminate(void)
{
    return OK;
}

/* FNV-1a hash of /etc/machine-id (or the host name), as 16 hex digits. */
int IFACE_GetHardwareId(char *hardwareId, int *hardwareIdSize)
{
    char src[256] = "";
    char id[17];
    unsigned long long h = 1469598103934665603ULL;
    size_t i, n = 0;
    FILE *f = fopen("/etc/machine-id", "r");

    if (hardwareIdSize == NULL)
        return ERR_PARAM;
    if (f != NULL) {
        n = fread(src, 1, sizeof(src) - 1, f);
        fclose(f);
    }
    if (n == 0 && gethostname(src, sizeof(src) - 1) == 0)
        n = strlen(src);
    for (i = 0; i < n; i++) {
        if (src[i] == '\n')
            continue;
        h ^= (unsigned char) src[i];
        h *= 1099511628211ULL;
    }
    snprintf(id, sizeof(id), "%016llx", h);
    if (hardwareId == NULL) {
        *hardwareIdSize = (int) sizeof(id);
        return OK;
    }
    if (*hardwareIdSize < (int) sizeof(id))
        return ERR_BUFFER_SIZE;
    memcpy(hardwareId, id, sizeof(id));
    *hardwareIdSize = (int) sizeof(id);
    return OK;
}

int IFACE_CreateInstanceContext(int faceContextsCount, void **instanceContext)
{
    InstanceCtx *ic;
    if (instanceContext == NULL)
        return ERR_PARAM;
    if (faceContextsCount <= 0)
        return ERR_NUM_FACE_CONTEXTS;
    ic = calloc(1, sizeof(InstanceCtx));
    if (ic == NULL)
        return ERR_MEMORY;
    ic->faces = calloc(faceContextsCount, sizeof(FaceCtx));
    if (ic->faces == NULL) {
        free(ic);
        return ERR_MEMORY;
    }
    ic->maxFaces = faceContextsCount;
    strcpy(ic->speedAccuracyMode, "balanced");
    *instanceContext = ic;
    return OK;
}

int IFACE_ReleaseInstanceContext(void *instanceContext)
{
    InstanceCtx *ic = instanceContext;
    if (ic == NULL)
        return ERR_INSTANCE_CONTEXT;
    free(ic->faces);
    free(ic);
    return OK;
}

/* Only the detector's speed/accuracy mode is known; a null context sets nothing global here. */
int IFACE_SetParam(void *instanceContext, const char *paramName, const char *value)
{
    InstanceCtx *ic = instanceContext;
    if (paramName == NULL || value == NULL || strcmp(paramName, "fd.speed_accuracy_mode") != 0)
        return ERR_PARAM;
    if (strcmp(value, "accurate") != 0 && strcmp(value, "balanced") != 0 && strcmp(value, "fast") != 0)
        return ERR_PARAM;
    if (ic == NULL)
        return ERR_INSTANCE_CONTEXT;
    snprintf(ic->speedAccuracyMode, sizeof(ic->speedAccuracyMode), "%s", value);
    return OK;
}

static int grayAt(const unsigned char *bgr, int w, int h, int x, int y)
{
    const unsigned char *p;
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    if (x >= w) x = w - 1;
    if (y >= h) y = h - 1;
    p = bgr + 3 * ((size_t) y * w + x);
    return (29 * p[0] + 150 * p[1] + 77 * p[2]) >> 8;
}

static int median(const int *hist, int count)
{
    int v, acc = 0;
    for (v = 0; v < 256; v++) {
        acc += hist[v];
        if (2 * acc >= count)
            return v;
    }
    return 255;
}

/* Gray levels on a GRID x GRID lattice in the eyes' frame, zero mean and unit spread, as signed bytes. */
static void makeTemplate(FaceCtx *f, const unsigned char *bgr, int w, int h)
{
    float v[GRID * GRID], mean = 0, var = 0;
    float d = f->eyeDistance;
    float ux = (f->lx - f->rx) / d, uy = (f->ly - f->ry) / d;
    float mx = (f->lx + f->rx) / 2, my = (f->ly + f->ry) / 2;
    int i, j, a, b;

    for (j = 0; j < GRID; j++) {
        for (i = 0; i < GRID; i++) {
            float sum = 0;
            for (b = 0; b < 3; b++) {
                for (a = 0; a < 3; a++) {
                    /* s across the face, t down it, in eye distances */
                    float s = -1.5f + 3.0f * (i + (a + 0.5f) / 3) / GRID;
                    float t = -1.2f + 3.2f * (j + (b + 0.5f) / 3) / GRID;
                    float x = mx + d * (s * ux - t * uy);
                    float y = my + d * (s * uy + t * ux);
                    sum += grayAt(bgr, w, h, (int) lroundf(x), (int) lroundf(y));
                }
            }
            v[j * GRID + i] = sum / 9;
            mean += sum / 9;
        }
    }
    mean /= GRID * GRID;
    for (i = 0; i < GRID * GRID; i++)
        var += (v[i] - mean) * (v[i] - mean);
    var = sqrtf(var / (GRID * GRID)) + 1e-3f;
    memcpy(f->templ, MAGIC, 4);
    for (i = 0; i < GRID * GRID; i++) {
        float q = (v[i] - mean) / var * 40;
        if (q > 127) q = 127;
        if (q < -127) q = -127;
        f->templ[4 + i] = (unsigned char) (signed char) lroundf(q);
    }
}

/* Centroid of the pixels darker than limit in the box, within the face's row extents. */
static int darkCentroid(const unsigned char *bgr, int w, int h, const int *rowL, const int *rowR,
                        int x0, int x1, int y0, int y1, int limit, float *cx, float *cy)
{
    double sx = 0, sy = 0;
    int n = 0, x, y;
    for (y = y0; y <= y1; y++) {
        int l = rowL[y], r = rowR[y];
        if (l > r)
            continue;
        for (x = x0 > l ? x0 : l; x <= x1 && x <= r; x++) {
            if (grayAt(bgr, w, h, x, y) < limit) {
                sx += x;
                sy += y;
                n++;
            }
        }
    }
    if (n < 3)
        return 0;
    *cx = (float) (sx / n);
    *cy = (float) (sy / n);
    return 1;
}

int IFACE_DetectFaces(const unsigned char *pixelData, int width, int height, int minEyeDistance,
                      int maxEyeDistance, int flags, void *instanceContext, int *faceCount)
{
    InstanceCtx *ic = instanceContext;
    int histB[256] = {0}, histG[256] = {0}, histR[256] = {0}, histSkin[256] = {0};
    int bgB, bgG, bgR, border = 0, dev = 0, threshold;
    int x, y, i, best = 0, bestLabel = 0, label = 0;
    int x0 = 0, x1 = 0, y0 = 0, y1 = 0, skinCount = 0, skin, limit;
    size_t npix = (size_t) width * height;
    unsigned char *fg;
    int *lab, *stack, *rowL, *rowR;
    FaceCtx *f;
    float fw, fh;
    (void) flags;

    if (ic == NULL)
        return ERR_INSTANCE_CONTEXT;
    if (pixelData == NULL || faceCount == NULL || width < 8 || height < 8)
        return ERR_PARAM;
    *faceCount = 0;
    ic->faceCount = 0;

    /* background: the median colour of the image border */
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            const unsigned char *p;
            if (y != 0 && y != height - 1 && x != 0 && x != width - 1)
                continue;
            p = pixelData + 3 * ((size_t) y * width + x);
            histB[p[0]]++; histG[p[1]]++; histR[p[2]]++;
            border++;
        }
    }
    bgB = median(histB, border); bgG = median(histG, border); bgR = median(histR, border);
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            const unsigned char *p;
            if (y != 0 && y != height - 1 && x != 0 && x != width - 1)
                continue;
            p = pixelData + 3 * ((size_t) y * width + x);
            dev += abs(p[0] - bgB) + abs(p[1] - bgG) + abs(p[2] - bgR);
        }
    }
    threshold = 48 + 3 * dev / border;

    fg = malloc(npix);
    lab = calloc(npix, sizeof(int));
    stack = malloc(npix * sizeof(int));
    rowL = malloc(height * sizeof(int));
    rowR = malloc(height * sizeof(int));
    if (fg == NULL || lab == NULL || stack == NULL || rowL == NULL || rowR == NULL) {
        free(fg); free(lab); free(stack); free(rowL); free(rowR);
        return ERR_MEMORY;
    }
    for (i = 0; i < (int) npix; i++) {
        const unsigned char *p = pixelData + 3 * (size_t) i;
        fg[i] = abs(p[0] - bgB) + abs(p[1] - bgG) + abs(p[2] - bgR) > threshold;
    }

    /* the largest 4-connected region that stands out from the background */
    for (i = 0; i < (int) npix; i++) {
        int top = 0, size = 0;
        if (!fg[i] || lab[i])
            continue;
        lab[i] = ++label;
        stack[top++] = i;
        while (top > 0) {
            int k = stack[--top], kx = k % width, ky = k / width;
            size++;
            if (kx > 0 && fg[k - 1] && !lab[k - 1]) { lab[k - 1] = label; stack[top++] = k - 1; }
            if (kx < width - 1 && fg[k + 1] && !lab[k + 1]) { lab[k + 1] = label; stack[top++] = k + 1; }
            if (ky > 0 && fg[k - width] && !lab[k - width]) { lab[k - width] = label; stack[top++] = k - width; }
            if (ky < height - 1 && fg[k + width] && !lab[k + width]) { lab[k + width] = label; stack[top++] = k + width; }
        }
        if (size > best) {
            best = size;
            bestLabel = label;
        }
    }

    if (best >= 64) {
        x0 = width; y0 = height; x1 = -1; y1 = -1;
        for (y = 0; y < height; y++) {
            rowL[y] = width;
            rowR[y] = -1;
            for (x = 0; x < width; x++) {
                if (lab[(size_t) y * width + x] != bestLabel)
                    continue;
                if (x < rowL[y]) rowL[y] = x;
                if (x > rowR[y]) rowR[y] = x;
                if (x < x0) x0 = x;
                if (x > x1) x1 = x;
                if (y < y0) y0 = y;
                if (y > y1) y1 = y;
                histSkin[grayAt(pixelData, width, height, x, y)]++;
                skinCount++;
            }
        }
    }
    free(fg); free(lab); free(stack);

    if (best < 64 || x1 - x0 < 8 || y1 - y0 < 8) {
        free(rowL); free(rowR);
        return OK;
    }

    f = &ic->faces[0];
    fw = (float) (x1 - x0 + 1);
    fh = (float) (y1 - y0 + 1);
    /* eyes: dark spots in the upper half, one each side of the nose; else where eyes usually are */
    skin = median(histSkin, skinCount);
    limit = skin - 50;
    if (!darkCentroid(pixelData, width, height, rowL, rowR, x0 + (int) (0.1f * fw), x0 + (int) (0.42f * fw),
                      y0 + (int) (0.2f * fh), y0 + (int) (0.55f * fh), limit, &f->rx, &f->ry)) {
        f->rx = x0 + 0.3f * fw;
        f->ry = y0 + 0.4f * fh;
    }
    if (!darkCentroid(pixelData, width, height, rowL, rowR, x0 + (int) (0.58f * fw), x0 + (int) (0.9f * fw),
                      y0 + (int) (0.2f * fh), y0 + (int) (0.55f * fh), limit, &f->lx, &f->ly)) {
        f->lx = x0 + 0.7f * fw;
        f->ly = y0 + 0.4f * fh;
    }
    free(rowL); free(rowR);

    f->eyeDistance = hypotf(f->lx - f->rx, f->ly - f->ry);
    if (f->eyeDistance < 1 || (minEyeDistance > 0 && f->eyeDistance < minEyeDistance)
            || (maxEyeDistance > 0 && f->eyeDistance > maxEyeDistance))
        return OK;
    /* nose tip: 0.6 eye distances below the middle of the eyes, across the eye line */
    f->nx = (f->rx + f->lx) / 2 - 0.6f * (f->ly - f->ry);
    f->ny = (f->ry + f->ly) / 2 + 0.6f * (f->lx - f->rx);
    f->confidence = (int) (100.0f * best / (fw * fh));
    makeTemplate(f, pixelData, width, height);
    ic->faceCount = 1;
    *faceCount = 1;
    return OK;
}

int IFACE_GetFaceContext(void *instanceContext, int iFace, void **faceContext)
{
    InstanceCtx *ic = instanceContext;
    if (ic == NULL)
        return ERR_INSTANCE_CONTEXT;
    if (faceContext == NULL)
        return ERR_PARAM;
    if (iFace < 0 || iFace >= ic->faceCount)
        return ERR_FACE_INDEX;
    *faceContext = &ic->faces[iFace];
    return OK;
}

/* Right eye, left eye, confidence and flags, in the order FaceContext.getFace reads them. */
int IFACE_GetFaceFloat(void *faceContext, float *rightEyeX, float *rightEyeY, float *leftEyeX,
                       float *leftEyeY, int *confidence, int *faceFlags)
{
    FaceCtx *f = faceContext;
    if (f == NULL)
        return ERR_FACE_CONTEXT;
    if (rightEyeX) *rightEyeX = f->rx;
    if (rightEyeY) *rightEyeY = f->ry;
    if (leftEyeX) *leftEyeX = f->lx;
    if (leftEyeY) *leftEyeY = f->ly;
    if (confidence) *confidence = f->confidence;
    if (faceFlags) *faceFlags = 0;
    return OK;
}

/* Eyes and nose tip are located; any other feature gets score -2 (not available). */
int IFACE_GetFaceFeaturesFloat(void *faceContext, const int *featureCodeList, int count, float *x,
                               float *y, int *featureDataList)
{
    FaceCtx *f = faceContext;
    int i;
    if (f == NULL)
        return ERR_FACE_CONTEXT;
    if (count < 0 || (count > 0 && (featureCodeList == NULL || x == NULL || y == NULL || featureDataList == NULL)))
        return ERR_PARAM;
    for (i = 0; i < count; i++) {
        featureDataList[i] = f->confidence;
        switch (featureCodeList[i]) {
        case FEATURE_RIGHT_EYE: x[i] = f->rx; y[i] = f->ry; break;
        case FEATURE_LEFT_EYE: x[i] = f->lx; y[i] = f->ly; break;
        case FEATURE_NOSE_TIP: x[i] = f->nx; y[i] = f->ny; break;
        default: x[i] = 0; y[i] = 0; featureDataList[i] = -2;
        }
    }
    return OK;
}

int IFACE_GetEyeDistance(void *faceContext, int *eyeDistance)
{
    FaceCtx *f = faceContext;
    if (f == NULL)
        return ERR_FACE_CONTEXT;
    if (eyeDistance == NULL)
        return ERR_PARAM;
    *eyeDistance = (int) lroundf(f->eyeDistance);
    return OK;
}

/* With a null buffer only the size is written. */
int IFACE_CreateTemplate(void *faceContext, int version, int *templSize, unsigned char *templ)
{
    FaceCtx *f = faceContext;
    (void) version;
    if (f == NULL)
        return ERR_FACE_CONTEXT;
    if (templSize == NULL)
        return ERR_PARAM;
    if (templ != NULL) {
        if (*templSize < TEMPLATE_SIZE)
            return ERR_BUFFER_SIZE;
        memcpy(templ, f->templ, TEMPLATE_SIZE);
    }
    *templSize = TEMPLATE_SIZE;
    return OK;
}

/* Correlation of the two grids, negative taken as 0, times 100. */
int IFACE_MatchTemplateFloat(void *instanceContext, const unsigned char *templ1,
                             const unsigned char *templ2, float *score)
{
    double s12 = 0, s11 = 0, s22 = 0, r;
    int i;
    if (instanceContext == NULL)
        return ERR_INSTANCE_CONTEXT;
    if (templ1 == NULL || templ2 == NULL || score == NULL)
        return ERR_PARAM;
    if (memcmp(templ1, MAGIC, 4) != 0 || memcmp(templ2, MAGIC, 4) != 0)
        return ERR_CORRUPTED;
    for (i = 4; i < TEMPLATE_SIZE; i++) {
        double a = (signed char) templ1[i], b = (signed char) templ2[i];
        s12 += a * b;
        s11 += a * a;
        s22 += b * b;
    }
    r = (s11 > 0 && s22 > 0) ? s12 / sqrt(s11 * s22) : 0;
    *score = r > 0 ? (float) (100 * r) : 0.0f;
    return OK;
}
