/*
 * A STAND-IN for the hidapi C library and for the USB devices behind it (a pedal and a hub with a
 * pedal behind it). No real device or USB access: hid4java loads this file's libhidapi.so from
 * -Djna.library.path, lists the devices below and talks to them; each device answers the commands
 * the project's code sends (infrastructure/communication/command) from in-memory state only.
 *
 * Settings (environment, read at the first call):
 *   HIDAPI_STANDIN_DEVICES  devices to present, "pedal,hub" (default), "pedal", "hub" or "" (none)
 *   HIDAPI_STANDIN_PID      the pedal's USB pid and product id (default 263)
 *   HIDAPI_STANDIN_PARAMS   byte widths of the pedal's controls 0,1,2... in the parameter block,
 *                           stored big-endian one after another (default "1,2,4,1")
 *   HIDAPI_STANDIN_PRESETS  flash address of user preset slot 0, 4 KB per slot (default 0x80000)
 *   HIDAPI_STANDIN_EEPROM   1: 0x80 is an EEPROM read; else (default) 0x80 is an engage write
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <wchar.h>

struct hid_device_info {
    char *path;
    unsigned short vendor_id, product_id;
    wchar_t *serial_number;
    unsigned short release_number;
    wchar_t *manufacturer_string, *product_string;
    unsigned short usage_page, usage;
    int interface_number;
    struct hid_device_info *next;
    int bus_type;
};

#define REPORT 38
#define QN 64
#define FLASH (1 << 21)
#define SCENE 704
#define HUB_PID 256
#define HUB_PRODUCT 164
#define FW_MAJOR 1
#define FW_MINOR 0
#define FW_AT 20 /* ping bytes of the firmware version: the seed JSON's firmwareVersionOffset */

typedef struct dev {
    const char *path;
    const wchar_t *prod;
    int pid, is_hub, open, nonblock;
    unsigned char q[QN][REPORT];
    int qh, qt;
    unsigned char params[256], hw[256], eeprom[256], *flash;
    int preset, edited, boot;
    unsigned img_sum, disp_sum;
    unsigned char globals[16], xfer[SCENE], scenes[128][SCENE];
    int port, channel, scene_set[128];
    struct dev *hosted;
} dev;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static dev *devs[2];
static int ndev, started, nparams, width[64], offs[64], psize, eeprom;
static long pedal_pid = 263, presets = 0x80000;

static dev *new_dev(const char *path, const wchar_t *prod, int pid, int is_hub) {
    dev *d = calloc(1, sizeof(dev));
    d->path = path; d->prod = prod; d->pid = pid; d->is_hub = is_hub;
    d->flash = malloc(FLASH);
    memset(d->flash, 0xFF, FLASH);
    memset(d->eeprom, 0xFF, sizeof d->eeprom);
    return d;
}

static void start(void) {
    if (started) return;
    started = 1;
    const char *e;
    if ((e = getenv("HIDAPI_STANDIN_PID"))) pedal_pid = strtol(e, NULL, 0);
    if ((e = getenv("HIDAPI_STANDIN_PRESETS"))) presets = strtol(e, NULL, 0);
    eeprom = (e = getenv("HIDAPI_STANDIN_EEPROM")) && *e == '1';
    e = getenv("HIDAPI_STANDIN_PARAMS");
    for (char *s = (char *)(e ? e : "1,2,4,1"), *end; nparams < 64; s = end + 1) {
        width[nparams] = (int)strtol(s, &end, 10);
        if (end == s) break;
        offs[nparams] = psize;
        psize += width[nparams++];
        if (*end != ',') break;
    }
    if (psize > 256) psize = 256;
    e = getenv("HIDAPI_STANDIN_DEVICES");
    if (!e) e = "pedal,hub";
    if (strstr(e, "pedal")) devs[ndev++] = new_dev("standin-pedal", L"Stand-in Pedal", (int)pedal_pid, 0);
    if (strstr(e, "hub")) {
        dev *h = new_dev("standin-hub", L"Stand-in Hub", HUB_PID, 1);
        h->hosted = new_dev("", L"", (int)pedal_pid, 0);
        h->port = 1; h->channel = 1;
        devs[ndev++] = h;
    }
}

/* Queues one 38-byte input report. */
static unsigned char *reply(dev *d) {
    unsigned char *r = d->q[d->qt];
    memset(r, 0, REPORT);
    d->qt = (d->qt + 1) % QN;
    if (d->qt == d->qh) d->qh = (d->qh + 1) % QN;
    return r;
}

static void reply3(dev *d, int a, int b, int c) {
    unsigned char *r = reply(d);
    r[0] = a; r[1] = b; r[2] = c;
}

static unsigned sum(const unsigned char *p, int n) {
    unsigned s = 0;
    while (n-- > 0) s += *p++;
    return s & 0xFFFF;
}

static void set_control(dev *d, int i, unsigned v) {
    if (i < 0 || i >= nparams || offs[i] + width[i] > 256) return;
    for (int k = 0, o = offs[i]; k < width[i]; k++, v >>= 8) d->params[o + k] = v; /* low byte first, as the code reads it */
    d->edited = 1;
}

static void ping(dev *d) {
    unsigned char *r = reply(d);
    r[0] = 0x45; r[FW_AT] = FW_MAJOR; r[FW_AT + 1] = FW_MINOR;
    if (d->boot) {
        r[0] = r[1] = 0x42; r[2] = 3;
    } else if (d->is_hub) {
        r[1] = d->globals[0]; r[3] = HUB_PRODUCT;
        memcpy(r + 4, d->globals + 1, 10);
    } else {
        unsigned h = 1;
        for (int i = 0; i < psize; i++) h = h * 31 + d->params[i];
        h = (h + d->preset) & 0x7FFF;
        if (!h) h = 1;
        r[3] = d->pid; r[5] = d->preset;
        r[6] = r[32] = r[35] = h >> 8; r[7] = r[33] = r[36] = h;
        r[8] = r[16] = r[34] = d->edited;
        r[37] = (d->preset & 0x7F) | d->edited << 7;
    }
}

static void burn(dev *d, int slot, int has_name, const unsigned char *name, int n) {
    unsigned char *p = d->flash + ((presets + slot * 4096L) & (FLASH - 1));
    unsigned s = sum(d->params, psize);
    memset(p, 0xFF, 4096);
    p[0] = d->pid == 0xA3 ? 0xBB : 0xEE; p[1] = d->pid == 0xA3 ? 0x76 : 0x37;
    p[2] = psize; p[3] = psize >> 8; p[4] = s; p[5] = s >> 8; p[6] = has_name; p[7] = 1;
    memcpy(p + 32, d->params, psize);
    memset(p + 32 + psize, 0, 32);
    memcpy(p + 32 + psize, name, n < 0 ? 0 : n > 32 ? 32 : n);
    d->preset = slot; d->edited = 0;
}

static void load(dev *d, int slot) {
    unsigned char *p = d->flash + ((presets + slot * 4096L) & (FLASH - 1));
    if ((p[0] == 0xEE && p[1] == 0x37) || (p[0] == 0xBB && p[1] == 0x76)) {
        int n = p[2] | p[3] << 8;
        memcpy(d->params, p + 32, n < psize ? n : psize);
    }
    d->preset = slot; d->edited = 0;
}

/* Products a hub keeps as plain bytes; the others travel as (high-bit flag, low 7 bits) pairs. */
static int plain(int pid) {
    return (pid >= 0xF8 && pid <= 0xFC) || pid == 0x10E || pid == 0x118 || pid == 0x119;
}

/* Applies a 133-byte hub pedal record (pid-200, channel, fw, engaged, size, data) to the pedal. */
static void apply_hosted(dev *h, const unsigned char *rec) {
    dev *p = h->hosted;
    if (rec[0] != (unsigned char)(p->pid - 200) || rec[1] != h->channel) return;
    int n = rec[4];
    for (int i = 0; i < psize; i++)
        if (plain(p->pid)) p->params[i] = i < n ? rec[5 + i] : 0;
        else if (2 * i + 1 < n && 2 * i + 1 < 128) p->params[i] = rec[6 + 2 * i] | (rec[5 + 2 * i] == 1) << 7;
    p->edited = 1;
}

/* Sends data as 38-byte blocks: 0xAC, block count, block index, 32 bytes at [5]. */
static void stream(dev *d, const unsigned char *data, int n) {
    int blocks = (n + 31) / 32;
    for (int b = 0; b < blocks; b++) {
        unsigned char *r = reply(d);
        r[0] = 0xAC; r[1] = blocks >> 8; r[2] = blocks; r[3] = b >> 8; r[4] = b;
        memcpy(r + 5, data + b * 32, n - b * 32 < 32 ? n - b * 32 : 32);
    }
}

static int hub_command(dev *d, const unsigned char *b, int n) {
    dev *p = d->hosted;
    unsigned char pp = p->pid - 200, rec[160];
    switch (b[0]) {
    case 0x46: {
        unsigned char *r = reply(d);
        r[0] = 0x46; r[2] = pp; r[3] = d->port; r[5] = d->channel;
        return 1;
    }
    case 0x4A: memcpy(d->globals, b + 1, n - 1 < 16 ? n - 1 : 16); return 1;
    case 0x58: if (b[1] == d->port && b[2] == pp) d->channel = b[3]; return 1;
    case 0x71:
        if (b[1] == pp && b[2] == d->channel && n >= 8)
            set_control(p, b[3], b[4] | b[5] << 8 | b[6] << 16 | (unsigned)b[7] << 24);
        return 1;
    case 0x6C:
        if (b[1] != pp || b[2] != d->channel) { reply(d)[0] = 0x11; return 1; }
        memset(rec, 0, sizeof rec);
        rec[0] = pp; rec[1] = d->channel; rec[2] = FW_MINOR; rec[3] = 1;
        for (int i = 0; i < psize && i < 128; i++)
            if (plain(p->pid)) rec[5 + i] = p->params[i], rec[4] = i + 1;
            else if (2 * i < 128) rec[5 + 2 * i] = p->params[i] >> 7, rec[6 + 2 * i] = p->params[i] & 0x7F, rec[4] = 2 * i + 2;
        stream(d, rec, 133);
        return 1;
    case 0x4D: case 0x6D: memset(d->xfer, 0, SCENE); return 1;
    case 0x4E: case 0x6E: {
        int i = b[4] << 8 | b[5], m = n - 6 < 32 ? n - 6 : 32;
        if (i * 32 + m > SCENE - 4) m = SCENE - 4 - i * 32;
        if (m > 0) memcpy(d->xfer + 4 + i * 32, b + 6, m);
        return 1;
    }
    case 0x4F:
        memcpy(d->scenes[b[2] & 127], d->xfer, SCENE);
        d->scenes[b[2] & 127][0] = FW_MAJOR; d->scenes[b[2] & 127][1] = FW_MINOR;
        d->scenes[b[2] & 127][2] = (SCENE - 4) >> 8; d->scenes[b[2] & 127][3] = (SCENE - 4) & 0xFF;
        d->scene_set[b[2] & 127] = 1;
        return 1;
    case 0x6F: apply_hosted(d, d->xfer + 4); return 1;
    case 0x44: {
        unsigned char *r = reply(d);
        r[0] = 0x44; r[1] = b[1];
        if (d->scene_set[b[1] & 127]) memcpy(r + 5, d->scenes[b[1] & 127] + 4 + 5 * 133, 31);
        return 1;
    }
    case 0x48:
        if (d->scene_set[b[1] & 127]) stream(d, d->scenes[b[1] & 127], SCENE);
        else reply(d)[0] = 0x11;
        return 1;
    case 0x43:
        if (d->scene_set[b[1] & 127])
            for (int i = 0; i < 5; i++) apply_hosted(d, d->scenes[b[1] & 127] + 4 + i * 133);
        return 1;
    }
    return 0;
}

/* One output report from the host (report id already removed). */
static void command(dev *d, const unsigned char *b, int n) {
    if (n < 1 || (d->is_hub && hub_command(d, b, n))) return;
    unsigned char *r;
    long a;
    switch (b[0]) {
    case 0x45: ping(d); break;
    case 0x74: if (n >= 6) set_control(d, b[1], b[2] | b[3] << 8 | b[4] << 16 | (unsigned)b[5] << 24); break;
    case 0x70: if (n >= 3) set_control(d, b[1], n == 3 ? b[2] : b[2] << 8 | b[3]); break;
    case 0x6F:
        if (n == 3) d->hw[b[1]] = b[2];
        else if (n >= 4) { d->hw[b[1]] = b[2]; d->hw[(b[1] + 1) & 255] = b[3]; }
        break;
    case 0x76:
        if (n >= 4) for (int i = 0; i < b[3] && 4 + i < n; i++) d->params[(b[2] + i) & 255] = b[4 + i];
        d->edited = 1;
        break;
    case 0x75:
        r = reply(d);
        r[0] = 0x75;
        if (n >= 2 && b[1] == 1) {
            int o = n >= 3 ? b[2] : 0;
            r[1] = 1; r[2] = o;
            for (int i = 0; i < 35; i++) r[3 + i] = d->hw[(o + i) & 255];
        } else if (n >= 4) {
            for (int i = 0; i < b[3] && i < 32; i++) r[1 + i] = d->params[(b[2] + i) & 255];
            r[33] = d->edited; r[34] = d->preset;
        }
        break;
    case 0x77: if (n >= 2) load(d, b[1]); break;
    case 0x6E: if (n >= 3) burn(d, b[1], b[2], b + 3, n - 3); reply(d)[0] = 0x6E; break;
    case 0x6B:
        memset(d->params, 0, 256); memset(d->hw, 0, 256);
        d->preset = d->edited = 0;
        reply(d)[0] = 0x6B;
        break;
    case 0x80:
        if (!eeprom) { if (n >= 3) set_control(d, b[2], b[1]); break; }
        r = reply(d);
        r[0] = 0x80;
        for (int i = 0; n >= 3 && i <= b[2] && i < 37; i++) r[1 + i] = d->eeprom[(b[1] + i) & 255];
        break;
    case 0x81: for (int i = 0; n >= 3 && i < b[2] && 3 + i < n; i++) d->eeprom[(b[1] + i) & 255] = b[3 + i]; break;
    case 0x36:
        a = (long)b[1] << 16 | b[2] << 8 | b[3];
        r = reply(d);
        r[0] = 0x36;
        for (int i = 0; i < 32; i++) r[1 + i] = d->flash[(a + i) & (FLASH - 1)];
        break;
    case 0x35:
        a = (long)b[1] << 16 | b[2] << 8 | b[3];
        for (int i = 0; i < b[4] && i < 32 && 5 + i < n; i++) d->flash[(a + i) & (FLASH - 1)] = b[5 + i];
        break;
    case 0x38: memset(d->flash + ((b[1] | b[2] << 8) * 4096L & (FLASH - 1)), 0xFF, 4096); reply(d)[0] = 0x37; break;
    case 0x39: {
        unsigned s = 0, len = b[4] << 16 | b[5] << 8 | b[6];
        a = (long)b[1] << 16 | b[2] << 8 | b[3];
        for (unsigned i = 0; i < len; i++) s += d->flash[(a + i) & (FLASH - 1)];
        reply3(d, 0x39, (s >> 8) & 0xFF, s & 0xFF);
        break;
    }
    case 0xA0: d->boot = 1; reply(d)[0] = 0x33; break;
    case 0xA1: d->img_sum = 0; reply(d)[0] = 0x37; break;
    case 0xAA: d->img_sum = 0; break;
    case 0xAC: d->img_sum += sum(b + 6, n - 6); break;
    case 0xA7: reply3(d, 0x35, (d->img_sum >> 8) & 0xFF, d->img_sum & 0xFF); break;
    case 0xA4: case 0xA5: d->boot = 0; break;
    case 0xD0: reply(d)[0] = 0xD8; break;
    case 0xD1: d->disp_sum = 0; break;
    case 0xD2: d->disp_sum += sum(b + 3, n - 3); break;
    case 0xD3: reply3(d, 0xD3, (d->disp_sum >> 8) & 0xFF, d->disp_sum & 0xFF); break;
    }
}

/* ---- the hidapi 0.14 functions hid4java 0.8.0 calls ---- */

int hid_init(void) { pthread_mutex_lock(&mu); start(); pthread_mutex_unlock(&mu); return 0; }
int hid_exit(void) { return 0; }
const char *hid_version_str(void) { return "0.14.0-stand-in"; }

struct hid_device_info *hid_enumerate(unsigned short vid, unsigned short pid) {
    struct hid_device_info *head = NULL, **tail = &head;
    pthread_mutex_lock(&mu);
    start();
    for (int i = 0; i < ndev; i++) {
        if ((vid && vid != 0x1209) || (pid && pid != devs[i]->pid)) continue;
        struct hid_device_info *x = calloc(1, sizeof *x);
        x->path = strdup(devs[i]->path);
        x->vendor_id = 0x1209; x->product_id = devs[i]->pid; x->release_number = 0x100;
        x->serial_number = wcsdup(L"0001");
        x->manufacturer_string = wcsdup(L"One Series");
        x->product_string = wcsdup(devs[i]->prod);
        x->usage_page = 0xFF00; x->usage = 1;
        *tail = x; tail = &x->next;
    }
    pthread_mutex_unlock(&mu);
    return head;
}

void hid_free_enumeration(struct hid_device_info *x) {
    while (x) {
        struct hid_device_info *next = x->next;
        free(x->path); free(x->serial_number); free(x->manufacturer_string); free(x->product_string); free(x);
        x = next;
    }
}

dev *hid_open_path(const char *path) {
    dev *d = NULL;
    pthread_mutex_lock(&mu);
    start();
    for (int i = 0; i < ndev; i++)
        if (!strcmp(path, devs[i]->path)) d = devs[i];
    if (d) { d->open = 1; d->nonblock = 0; d->qh = d->qt = 0; }
    pthread_mutex_unlock(&mu);
    return d;
}

dev *hid_open(unsigned short vid, unsigned short pid, const wchar_t *serial) {
    for (int i = 0; i < ndev; i++)
        if (devs[i]->pid == pid) return hid_open_path(devs[i]->path);
    return NULL;
}

void hid_close(dev *d) { pthread_mutex_lock(&mu); if (d) d->open = 0; pthread_mutex_unlock(&mu); }

int hid_write(dev *d, const unsigned char *data, size_t length) {
    if (!d || !d->open || length < 1) return -1;
    pthread_mutex_lock(&mu);
    command(d, data + 1, (int)length - 1);
    pthread_mutex_unlock(&mu);
    return (int)length;
}

int hid_read_timeout(dev *d, unsigned char *data, size_t length, int ms) {
    for (int waited = 0;; waited++) {
        pthread_mutex_lock(&mu);
        if (!d || !d->open) { pthread_mutex_unlock(&mu); return -1; }
        if (d->qh != d->qt) {
            size_t n = length < REPORT ? length : REPORT;
            memcpy(data, d->q[d->qh], n);
            d->qh = (d->qh + 1) % QN;
            pthread_mutex_unlock(&mu);
            return (int)n;
        }
        pthread_mutex_unlock(&mu);
        if (ms >= 0 && waited >= ms) return 0;
        usleep(1000);
    }
}

int hid_read(dev *d, unsigned char *data, size_t length) {
    return hid_read_timeout(d, data, length, d && d->nonblock ? 0 : -1);
}

int hid_set_nonblocking(dev *d, int nonblock) { if (!d) return -1; d->nonblock = nonblock; return 0; }

static int copy_string(const wchar_t *s, wchar_t *buf, size_t maxlen) {
    /* hid4java passes a buffer of maxlen bytes. */
    size_t n = maxlen / sizeof(wchar_t);
    if (!buf || n == 0) return -1;
    wcsncpy(buf, s, n - 1);
    buf[n - 1] = 0;
    return 0;
}

int hid_get_manufacturer_string(dev *d, wchar_t *s, size_t n) { return d ? copy_string(L"One Series", s, n) : -1; }
int hid_get_product_string(dev *d, wchar_t *s, size_t n) { return d ? copy_string(d->prod, s, n) : -1; }
int hid_get_serial_number_string(dev *d, wchar_t *s, size_t n) { return d ? copy_string(L"0001", s, n) : -1; }
int hid_get_indexed_string(dev *d, int i, wchar_t *s, size_t n) { return -1; }
int hid_get_feature_report(dev *d, unsigned char *data, size_t length) { return -1; }
int hid_send_feature_report(dev *d, const unsigned char *data, size_t length) { return -1; }
int hid_get_report_descriptor(dev *d, unsigned char *buf, size_t size) { return -1; }
const wchar_t *hid_error(dev *d) { return NULL; }
