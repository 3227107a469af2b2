/* libexamparser: reads the EXAMTEXT exam format described in FORMAT.md. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>

#define PKG "com/bradebex/vcemobileandroid/examparser/"
#define MAGIC "EXAMTEXT 1 "
#define MAX_VARIANTS 256
#define MAX_SECTIONS 256
#define MAX_QUESTIONS 8192
#define MAX_ITEMS 64

enum { K_SINGLE, K_MULTI, K_BLANK, K_HOTAREA, K_POINT, K_PLACE, K_UNSUPPORTED };
static const char *KINDS[] = { "single", "multi", "blank", "hotarea", "point", "place" };

typedef struct { const char *p; int n; } str;

typedef struct { int flag, group, x, y, w, h, k; } area_t;

typedef struct {
	int kind, var, sec, shuffle, cs, spaces, trim, mode;
	str stem, explain, case_title, case_html, task;
	str ans[26]; int ans_ok[26]; int nans;
	str accept[MAX_ITEMS]; int naccept;
	area_t areas[MAX_ITEMS]; int nareas, nsources;
	str exh_name[MAX_ITEMS], exh_title[MAX_ITEMS]; int nexh;
	str img_name[MAX_ITEMS], img_data[MAX_ITEMS]; int nimg;
} qblock;

typedef struct {
	int type, passing, npassing, nv, ns, nq, has_desc, desc_off, unsupported;
	str vname[MAX_VARIANTS];
	str sname[MAX_SECTIONS]; int sid[MAX_SECTIONS];
	int qoff[MAX_QUESTIONS], qkind[MAX_QUESTIONS], qvar[MAX_QUESTIONS], qsec[MAX_QUESTIONS];
} scan_t;

typedef struct { char *p; size_t n, cap; } sb;

static void sb_add(sb *b, const char *s, size_t n) {
	if (b->n + n + 1 > b->cap) {
		b->cap = (b->n + n + 1) * 2;
		b->p = realloc(b->p, b->cap);
	}
	memcpy(b->p + b->n, s, n);
	b->n += n;
	b->p[b->n] = 0;
}

static void sb_s(sb *b, const char *s) { sb_add(b, s, strlen(s)); }
static void sb_str(sb *b, str s) { sb_add(b, s.p, s.n); }

static void sb_esc(sb *b, const char *s, size_t n) {
	size_t i;
	for (i = 0; i < n; i++) {
		switch (s[i]) {
		case '<': sb_s(b, "&lt;"); break;
		case '>': sb_s(b, "&gt;"); break;
		case '&': sb_s(b, "&amp;"); break;
		case '"': sb_s(b, "&quot;"); break;
		default: sb_add(b, s + i, 1);
		}
	}
}

static void sb_int(sb *b, int v) { char t[16]; snprintf(t, sizeof t, "%d", v); sb_s(b, t); }

static int str_eq(str s, const char *c) { return (int) strlen(c) == s.n && memcmp(s.p, c, s.n) == 0; }

static char *read_all(const char *path, size_t *len) {
	FILE *f = fopen(path, "rb");
	char *buf = NULL;
	long n;
	if (!f) return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 0 && n < 0x7fffffffL && fseek(f, 0, SEEK_SET) == 0) {
		buf = malloc(n + 1);
		if (buf && fread(buf, 1, n, f) != (size_t) n) { free(buf); buf = NULL; }
		if (buf) { buf[n] = 0; *len = n; }
	}
	fclose(f);
	return buf;
}

static int next_line(const char *b, size_t len, size_t *pos, str *line, size_t *start) {
	while (*pos < len) {
		size_t s = *pos, e = s;
		while (e < len && b[e] != '\n') e++;
		*pos = e < len ? e + 1 : e;
		if (e > s && b[e - 1] == '\r') e--;
		if (e == s || b[s] == '#') continue;
		line->p = b + s; line->n = (int) (e - s); *start = s;
		return 1;
	}
	return 0;
}

static str word(str *rest) {
	str w = *rest;
	int i = 0;
	while (i < rest->n && rest->p[i] != ' ') i++;
	w.n = i;
	rest->p += i < rest->n ? i + 1 : i;
	rest->n -= i < rest->n ? i + 1 : i;
	return w;
}

static int to_int(str s, int *v) {
	int i = 0, neg = 0;
	long r = 0;
	if (s.n > 0 && s.p[0] == '-') { neg = 1; i = 1; }
	if (i >= s.n || s.n - i > 9) return 0;
	for (; i < s.n; i++) {
		if (s.p[i] < '0' || s.p[i] > '9') return 0;
		r = r * 10 + (s.p[i] - '0');
	}
	*v = (int) (neg ? -r : r);
	return 1;
}

static int to_flag(str s, int *v) { return to_int(s, v) && (*v == 0 || *v == 1); }

static int valid_name(str s) {
	int i;
	if (s.n < 1 || s.n > 64 || !((s.p[0] >= 'a' && s.p[0] <= 'z') || (s.p[0] >= 'A' && s.p[0] <= 'Z'))) return 0;
	for (i = 0; i < s.n; i++) {
		char c = s.p[i];
		if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-')) return 0;
	}
	return !str_eq(s, "style.css") && !str_eq(s, "jquery.js") && !str_eq(s, "lib.js") && !str_eq(s, "events.js")
		&& !str_eq(s, "input_icons_sprite.png") && !str_eq(s, "question.html") && !str_eq(s, "casestudy.html")
		&& !str_eq(s, "description.html") && !(s.n >= 14 && memcmp(s.p, "task-subimage-", 14) == 0);
}

static int b64v(char c) {
	if (c >= 'A' && c <= 'Z') return c - 'A';
	if (c >= 'a' && c <= 'z') return c - 'a' + 26;
	if (c >= '0' && c <= '9') return c - '0' + 52;
	if (c == '+') return 62;
	if (c == '/') return 63;
	return -1;
}

static unsigned char *b64_decode(str s, int *outlen) {
	unsigned char *out;
	int i, o = 0;
	if (s.n == 0 || s.n % 4) return NULL;
	out = malloc(s.n / 4 * 3);
	for (i = 0; i < s.n; i += 4) {
		int a = b64v(s.p[i]), b = b64v(s.p[i + 1]), last = i + 4 == s.n;
		int c = (last && s.p[i + 2] == '=' && s.p[i + 3] == '=') ? -2 : b64v(s.p[i + 2]);
		int d = (last && s.p[i + 3] == '=') ? -2 : b64v(s.p[i + 3]);
		if (a < 0 || b < 0 || c == -1 || d == -1) { free(out); return NULL; }
		out[o++] = (unsigned char) (a << 2 | b >> 4);
		if (c >= 0) out[o++] = (unsigned char) (b << 4 | c >> 2);
		if (c >= 0 && d >= 0) out[o++] = (unsigned char) (c << 6 | d);
	}
	*outlen = o;
	return out;
}

static int png_size(str data, int *w, int *h) {
	static const unsigned char sig[] = { 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R' };
	int n, ok;
	unsigned char *p = b64_decode(data, &n);
	ok = p && n >= 24 && memcmp(p, sig, sizeof sig) == 0;
	if (ok) {
		*w = p[16] << 24 | p[17] << 16 | p[18] << 8 | p[19];
		*h = p[20] << 24 | p[21] << 16 | p[22] << 8 | p[23];
		ok = *w > 0 && *h > 0;
	}
	free(p);
	return ok;
}

static int find_image(const qblock *q, str name) {
	int i;
	for (i = 0; i < q->nimg; i++)
		if (q->img_name[i].n == name.n && memcmp(q->img_name[i].p, name.p, name.n) == 0) return i;
	return -1;
}

static int parse_kind(str k) {
	int i;
	for (i = 0; i < K_UNSUPPORTED; i++)
		if (str_eq(k, KINDS[i])) return i;
	return K_UNSUPPORTED;
}

static int header_type(const char *b, size_t len) {
	size_t m = strlen(MAGIC);
	if (len < m + 2 || memcmp(b, MAGIC, m) != 0 || b[m] < '1' || b[m] > '5') return 0;
	if (b[m + 1] == '\n' || (b[m + 1] == '\r' && len > m + 2 && b[m + 2] == '\n')) return b[m] - '0';
	return 0;
}

static int scan(const char *b, size_t len, scan_t *s) {
	size_t pos = 0, start;
	str line, w;
	int done = 0, v;
	memset(s, 0, sizeof *s);
	if (!(s->type = header_type(b, len))) return 0;
	next_line(b, len, &pos, &line, &start);
	while (next_line(b, len, &pos, &line, &start)) {
		if (done) return 0;
		w = word(&line);
		if (str_eq(w, "passing")) {
			if (s->npassing++ || !to_int(line, &s->passing) || s->passing < 0 || s->passing > 1000) return 0;
		} else if (str_eq(w, "variant")) {
			if (s->nv == MAX_VARIANTS || line.n == 0) return 0;
			s->vname[s->nv++] = line;
		} else if (str_eq(w, "section")) {
			if (s->ns == MAX_SECTIONS || !to_int(word(&line), &v) || v < 0 || line.n == 0) return 0;
			s->sid[s->ns] = v;
			s->sname[s->ns++] = line;
		} else if (str_eq(w, "description") || str_eq(w, "question")) {
			if (str_eq(w, "description")) {
				if (s->has_desc || line.n) return 0;
				s->has_desc = 1;
				s->desc_off = (int) start;
			} else {
				if (s->nq == MAX_QUESTIONS) return 0;
				s->qkind[s->nq] = parse_kind(word(&line));
				if (!to_int(word(&line), &s->qvar[s->nq]) || !to_int(word(&line), &s->qsec[s->nq]) || line.n) return 0;
				if (s->qkind[s->nq] == K_UNSUPPORTED) s->unsupported = 1;
				s->qoff[s->nq++] = (int) start;
			}
			for (;;) {
				if (!next_line(b, len, &pos, &line, &start)) return 0;
				if (str_eq(line, "end")) break;
			}
		} else if (str_eq(w, "end-of-exam") && line.n == 0) {
			done = 1;
		} else {
			return 0;
		}
	}
	return done && s->npassing == 1 && s->nv > 0;
}

static int parse_rect(str *line, area_t *a) {
	return to_int(word(line), &a->x) && to_int(word(line), &a->y) && to_int(word(line), &a->w) && to_int(word(line), &a->h)
		&& a->x >= 0 && a->y >= 0 && a->w > 0 && a->h > 0;
}

static const char *parse_question(const char *b, size_t len, int off, qblock *q) {
	size_t pos = off, start;
	str line, w;
	int i, tw, th, ncorrect = 0;
	memset(q, 0, sizeof *q);
	if (off < 0 || (size_t) off >= len || (off > 0 && b[off - 1] != '\n')) return "bad offset";
	if (!next_line(b, len, &pos, &line, &start) || start != (size_t) off) return "bad offset";
	w = word(&line);
	if (!str_eq(w, "question")) return "no question at offset";
	q->kind = parse_kind(word(&line));
	if (q->kind == K_UNSUPPORTED) return "unsupported question kind";
	to_int(word(&line), &q->var);
	to_int(word(&line), &q->sec);
	q->trim = 1;
	for (;;) {
		str key;
		int f;
		if (!next_line(b, len, &pos, &line, &start)) return "unterminated question";
		if (str_eq(line, "end")) break;
		key = word(&line);
		if (str_eq(key, "stem") && !q->stem.p) q->stem = line;
		else if (str_eq(key, "explain") && !q->explain.p) q->explain = line;
		else if (str_eq(key, "case-title") && !q->case_title.p) q->case_title = line;
		else if (str_eq(key, "case-html") && !q->case_html.p) q->case_html = line;
		else if (str_eq(key, "exhibit") && q->nexh < MAX_ITEMS) {
			q->exh_name[q->nexh] = word(&line);
			q->exh_title[q->nexh++] = line;
		} else if (str_eq(key, "image") && q->nimg < MAX_ITEMS) {
			q->img_name[q->nimg] = word(&line);
			q->img_data[q->nimg] = line;
			if (!valid_name(q->img_name[q->nimg]) || find_image(q, q->img_name[q->nimg]) >= 0) return "bad image name";
			q->nimg++;
		} else if ((q->kind == K_SINGLE || q->kind == K_MULTI) && str_eq(key, "answer") && q->nans < 26) {
			if (!to_flag(word(&line), &q->ans_ok[q->nans])) return "bad answer flag";
			ncorrect += q->ans_ok[q->nans];
			q->ans[q->nans++] = line;
		} else if ((q->kind == K_SINGLE || q->kind == K_MULTI) && str_eq(key, "shuffle")) {
			if (!to_flag(line, &q->shuffle)) return "bad shuffle";
		} else if (q->kind == K_BLANK && str_eq(key, "accept") && q->naccept < MAX_ITEMS) {
			q->accept[q->naccept++] = line;
		} else if (q->kind == K_BLANK && (str_eq(key, "case") || str_eq(key, "spaces") || str_eq(key, "trim"))) {
			if (!to_flag(line, &f)) return "bad flag";
			*(str_eq(key, "case") ? &q->cs : str_eq(key, "spaces") ? &q->spaces : &q->trim) = f;
		} else if (q->kind >= K_HOTAREA && str_eq(key, "task") && !q->task.p) {
			q->task = line;
		} else if (q->kind == K_PLACE && str_eq(key, "mode")) {
			if (str_eq(line, "move")) q->mode = 0;
			else if (str_eq(line, "copy")) q->mode = 1;
			else return "bad mode";
		} else if (q->nareas < MAX_ITEMS && ((q->kind == K_HOTAREA && str_eq(key, "area"))
				|| (q->kind == K_POINT && str_eq(key, "target") && q->nareas == 0)
				|| (q->kind == K_PLACE && (str_eq(key, "source") || str_eq(key, "target"))))) {
			area_t *a = &q->areas[q->nareas];
			a->flag = q->kind == K_PLACE ? (str_eq(key, "source") ? 1 : 2) : 1;
			if (q->kind == K_HOTAREA && !to_flag(word(&line), &a->flag)) return "bad area flag";
			if (q->kind == K_PLACE && !to_int(word(&line), &a->group)) return "bad group";
			if (!parse_rect(&line, a)) return "bad rectangle";
			if (a->flag == 2 && q->kind == K_PLACE) {
				if (!to_int(word(&line), &a->k)) return "bad target object";
			} else if (a->flag == 1 && q->kind == K_PLACE) {
				a->k = -1;
				q->nsources++;
			}
			if (line.n) return "trailing text";
			q->nareas++;
		} else {
			return "unknown or repeated key";
		}
	}
	for (i = 0; q->kind == K_PLACE && i < q->nareas; i++) {
		area_t *a = &q->areas[i];
		if (a->flag == 2 && a->k != i && (a->k < 0 || a->k >= q->nareas || q->areas[a->k].flag != 1 || q->areas[a->k].group != a->group))
			return "target object is not a source of its group";
	}
	if (!q->stem.p) return "no stem";
	if (!q->case_title.p != !q->case_html.p) return "case-title and case-html go together";
	for (i = 0; i < q->nexh; i++)
		if (find_image(q, q->exh_name[i]) < 0 || q->exh_title[i].n == 0) return "bad exhibit";
	if (q->kind == K_SINGLE && (q->nans < 1 || ncorrect != 1)) return "single needs answers and exactly one correct";
	if (q->kind == K_MULTI && (q->nans < 1 || ncorrect < 1)) return "multi needs answers and a correct one";
	if (q->kind == K_BLANK && q->naccept < 1) return "blank needs an accept line";
	if (q->kind >= K_HOTAREA) {
		if (!q->task.p || (i = find_image(q, q->task)) < 0 || !png_size(q->img_data[i], &tw, &th)) return "task image missing or not a PNG";
		if (q->nareas < 1 || (q->kind == K_PLACE && q->nsources < 1)) return "no areas";
		for (i = 0; i < q->nareas; i++)
			if (q->areas[i].x + q->areas[i].w > tw || q->areas[i].y + q->areas[i].h > th) return "area outside the task image";
	}
	return NULL;
}

static jstring jstr(JNIEnv *env, const char *s, int n) {
	jchar *u = malloc((n + 1) * sizeof(jchar));
	int i = 0, o = 0;
	jstring r;
	while (i < n) {
		unsigned c = (unsigned char) s[i], cp, extra = 0;
		if (c < 0x80) cp = c;
		else if ((c & 0xe0) == 0xc0) { cp = c & 0x1f; extra = 1; }
		else if ((c & 0xf0) == 0xe0) { cp = c & 0x0f; extra = 2; }
		else if ((c & 0xf8) == 0xf0) { cp = c & 0x07; extra = 3; }
		else { cp = 0xfffd; }
		i++;
		while (extra-- && i < n && ((unsigned char) s[i] & 0xc0) == 0x80) cp = cp << 6 | ((unsigned char) s[i++] & 0x3f);
		if (cp >= 0x10000) {
			cp -= 0x10000;
			u[o++] = (jchar) (0xd800 | cp >> 10);
			u[o++] = (jchar) (0xdc00 | (cp & 0x3ff));
		} else {
			u[o++] = (jchar) cp;
		}
	}
	r = (*env)->NewString(env, u, o);
	free(u);
	return r;
}

static jstring jstr_s(JNIEnv *env, str s) { return jstr(env, s.p, s.n); }

static void set_obj(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v) {
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig), v);
	(*env)->DeleteLocalRef(env, c);
}

static void set_int(JNIEnv *env, jobject o, const char *name, int v) {
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
	(*env)->DeleteLocalRef(env, c);
}

static void set_bool(JNIEnv *env, jobject o, const char *name, int v) {
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetBooleanField(env, o, (*env)->GetFieldID(env, c, name, "Z"), v ? JNI_TRUE : JNI_FALSE);
	(*env)->DeleteLocalRef(env, c);
}

static void set_string(JNIEnv *env, jobject o, const char *name, str v) {
	jstring s = jstr_s(env, v);
	set_obj(env, o, name, "Ljava/lang/String;", s);
	(*env)->DeleteLocalRef(env, s);
}

static jobject new_object(JNIEnv *env, const char *cls) {
	jclass c = (*env)->FindClass(env, cls);
	jobject o;
	if (!c) return NULL;
	o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	(*env)->DeleteLocalRef(env, c);
	return o;
}

static void list_add(JNIEnv *env, jobject list, jobject item) {
	jclass c = (*env)->GetObjectClass(env, list);
	(*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), item);
	(*env)->DeleteLocalRef(env, c);
	(*env)->DeleteLocalRef(env, item);
}

static void list_add_int(JNIEnv *env, jobject list, int v) {
	jclass c = (*env)->FindClass(env, "java/lang/Integer");
	jobject i = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"), v);
	(*env)->DeleteLocalRef(env, c);
	list_add(env, list, i);
}

static jobject new_rect(JNIEnv *env, const area_t *a) {
	jclass c = (*env)->FindClass(env, "android/graphics/Rect");
	jobject r = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(IIII)V"), a->x, a->y, a->x + a->w, a->y + a->h);
	(*env)->DeleteLocalRef(env, c);
	return r;
}

static void throw_io(JNIEnv *env, const char *msg) {
	jclass c;
	if ((*env)->ExceptionCheck(env)) return;
	c = (*env)->FindClass(env, "java/io/IOException");
	if (c) (*env)->ThrowNew(env, c, msg);
}

static void sb_label(JNIEnv *env, sb *b, int id) {
	jclass c = (*env)->FindClass(env, PKG "StringsAccessor");
	jstring s = NULL;
	if (c) s = (jstring) (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "getStringByID", "(I)Ljava/lang/String;"), id);
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); s = NULL; }
	if (s) {
		const char *u = (*env)->GetStringUTFChars(env, s, NULL);
		sb_esc(b, u, strlen(u));
		(*env)->ReleaseStringUTFChars(env, s, u);
		(*env)->DeleteLocalRef(env, s);
	}
	if (c) (*env)->DeleteLocalRef(env, c);
}

static int write_file(const char *dir, const char *name, int namelen, const void *data, size_t n) {
	size_t dl = strlen(dir);
	char *path = malloc(dl + namelen + 1), *tmp = malloc(dl + namelen + 16);
	int fd, ok = 0;
	sprintf(path, "%s%.*s", dir, namelen, name);
	sprintf(tmp, "%s.%.*s.XXXXXX", dir, namelen, name);
	if ((fd = mkstemp(tmp)) >= 0) {
		ok = fchmod(fd, 0644) == 0 && write(fd, data, n) == (ssize_t) n;
		ok = (close(fd) == 0) && ok;
		if (ok) ok = rename(tmp, path) == 0;
		if (!ok) unlink(tmp);
	}
	free(path);
	free(tmp);
	return ok;
}

static void page_head(sb *b, const char *body_class, int offset, const char *kind) {
	sb_s(b, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">\n"
		"<link rel=\"stylesheet\" href=\"style.css\"><script src=\"jquery.js\"></script>"
		"<script src=\"lib.js\"></script><script src=\"events.js\"></script></head>\n<body class=\"");
	sb_s(b, body_class);
	sb_s(b, "\"");
	if (offset >= 0) { sb_s(b, " data-offset=\""); sb_int(b, offset); sb_s(b, "\""); }
	if (kind) { sb_s(b, " data-kind=\""); sb_s(b, kind); sb_s(b, "\""); }
	sb_s(b, ">\n");
}

static void page_button(JNIEnv *env, sb *b, const char *id, const char *method, int label) {
	sb_s(b, "<button type=\"button\" id=\""); sb_s(b, id);
	sb_s(b, "\" class=\"command-button\" data-method=\""); sb_s(b, method); sb_s(b, "\">");
	sb_label(env, b, label);
	sb_s(b, "</button>");
}

static void question_page(JNIEnv *env, sb *b, const qblock *q, int offset) {
	static const char *task_methods[] = { "onHotAreaButtonClicked", "onPointAndShootButtonClicked", "onSelectAndPlaceButtonClicked" };
	static const int task_labels[] = { 6, 4, 7 };
	char cls[32];
	int i;
	snprintf(cls, sizeof cls, "question q-%s", KINDS[q->kind]);
	page_head(b, cls, offset, KINDS[q->kind]);
	if (q->case_html.p || q->nexh) {
		sb_s(b, "<div id=\"toolbar\">");
		if (q->case_html.p) page_button(env, b, "caseStudyButton", "onCaseStudyButtonClicked", 1);
		if (q->nexh) page_button(env, b, "exhibitsButton", "onExhibitsButtonClicked", 0);
		sb_s(b, "</div>\n");
	}
	sb_s(b, "<div id=\"stem\" class=\"stem\">"); sb_str(b, q->stem); sb_s(b, "</div>\n");
	if (q->kind == K_SINGLE || q->kind == K_MULTI) {
		sb_s(b, "<div id=\"answers\" class=\"answers\">\n");
		for (i = 0; i < q->nans; i++) {
			char l[2] = { (char) ('A' + i), 0 };
			sb_s(b, "<div class=\"answer\" data-letter=\""); sb_s(b, l);
			sb_s(b, q->ans_ok[i] ? "\" data-correct=\"1\">" : "\" data-correct=\"0\">");
			sb_s(b, q->kind == K_SINGLE ? "<input type=\"radio\" name=\"answer\"" : "<input type=\"checkbox\" name=\"answer\"");
			sb_s(b, " id=\"answer-"); sb_s(b, l); sb_s(b, "\" value=\""); sb_s(b, l);
			sb_s(b, "\"><label for=\"answer-"); sb_s(b, l); sb_s(b, "\"><span class=\"position-letter\">"); sb_s(b, l);
			sb_s(b, ".</span> <span class=\"answer-text\">"); sb_str(b, q->ans[i]); sb_s(b, "</span></label></div>\n");
		}
		sb_s(b, "</div>\n");
	} else if (q->kind >= K_HOTAREA) {
		sb_s(b, "<div id=\"task\" class=\"task\"><img class=\"task-image\" src=\""); sb_str(b, q->task); sb_s(b, "\"></div>\n");
		page_button(env, b, "taskButton", task_methods[q->kind - K_HOTAREA], task_labels[q->kind - K_HOTAREA]);
		sb_s(b, "\n");
	}
	sb_s(b, "<div id=\"explanation\" class=\"explanation\" style=\"display:none\">\n");
	if (q->kind == K_BLANK) {
		sb_s(b, "<p class=\"your-answer\"><span class=\"label\">"); sb_label(env, b, 2);
		sb_s(b, "</span> <span id=\"userAnswer\" class=\"user-answer\"></span></p>\n");
	}
	sb_s(b, "<p class=\"correct-answer\"><span class=\"label\">"); sb_label(env, b, 3); sb_s(b, "</span> ");
	if (q->kind == K_BLANK) {
		for (i = 0; i < q->naccept; i++) {
			sb_s(b, "<span class=\"accepted-answer\">"); sb_esc(b, q->accept[i].p, q->accept[i].n); sb_s(b, "</span> ");
		}
	} else if (q->kind == K_SINGLE || q->kind == K_MULTI) {
		for (i = 0; i < q->nans; i++)
			if (q->ans_ok[i]) { char l[2] = { (char) ('A' + i), 0 }; sb_s(b, "<span class=\"correct-letter\">"); sb_s(b, l); sb_s(b, "</span> "); }
	} else {
		sb_s(b, "<img class=\"corrected-image\" src=\""); sb_label(env, b, 5); sb_s(b, "\">");
	}
	sb_s(b, "</p>\n<div class=\"explanation-text\">");
	if (q->explain.p) sb_str(b, q->explain);
	sb_s(b, "</div>\n</div>\n</body></html>\n");
}

#define FN(name) Java_com_bradebex_vcemobileandroid_examparser_ExamFileReader_##name

static char *jpath(JNIEnv *env, jstring s) {
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return r;
}

JNIEXPORT jint JNICALL FN(getExamFileType)(JNIEnv *env, jobject thiz, jstring fileName) {
	char head[16];
	size_t n = 0;
	char *path;
	FILE *f;
	if (!fileName) return 0;
	path = jpath(env, fileName);
	f = fopen(path, "rb");
	free(path);
	if (!f) return 0;
	n = fread(head, 1, sizeof head, f);
	fclose(f);
	return header_type(head, n);
}

JNIEXPORT jboolean JNICALL FN(solidValidate)(JNIEnv *env, jobject thiz, jstring examFilePath) {
	char *path = jpath(env, examFilePath), *buf;
	size_t len = 0;
	scan_t *s = malloc(sizeof *s);
	qblock *q = malloc(sizeof *q);
	int ok, i, j;
	sb corrected = { 0 };
	buf = read_all(path, &len);
	ok = buf && scan(buf, len, s);
	sb_label(env, &corrected, 5);
	for (i = 0; ok && i < s->ns; i++)
		for (j = 0; j < i; j++)
			if (s->sid[i] == s->sid[j]) ok = 0;
	for (i = 0; ok && i < s->nq; i++) {
		int found = s->qsec[i] == -1;
		for (j = 0; j < s->ns; j++)
			if (s->sid[j] == s->qsec[i]) found = 1;
		if (!found || s->qvar[i] < 0 || s->qvar[i] >= s->nv) ok = 0;
		if (ok && s->qkind[i] != K_UNSUPPORTED) {
			ok = parse_question(buf, len, s->qoff[i], q) == NULL;
			for (j = 0; ok && j < q->nimg; j++) {
				int n;
				unsigned char *d = b64_decode(q->img_data[j], &n);
				ok = d != NULL && !(corrected.n && str_eq(q->img_name[j], corrected.p));
				free(d);
			}
		}
	}
	if (ok && s->has_desc) {
		size_t pos = s->desc_off, start;
		str line, key;
		int html = 0;
		next_line(buf, len, &pos, &line, &start);
		while (ok && next_line(buf, len, &pos, &line, &start) && !str_eq(line, "end")) {
			key = word(&line);
			if (str_eq(key, "html") && !html++) continue;
			if (str_eq(key, "image")) {
				int n;
				unsigned char *d;
				key = word(&line);
				d = b64_decode(line, &n);
				ok = d && valid_name(key);
				free(d);
			} else {
				ok = 0;
			}
		}
		ok = ok && html == 1;
	}
	free(corrected.p);
	free(buf);
	free(path);
	free(s);
	free(q);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL FN(getExamStructure)(JNIEnv *env, jobject thiz, jstring fileName) {
	char *path = jpath(env, fileName), *buf;
	size_t len = 0;
	scan_t *s = malloc(sizeof *s);
	jobject st = new_object(env, PKG "ExamStructure");
	jobject exams = new_object(env, "java/util/ArrayList"), sections = new_object(env, "java/util/ArrayList");
	int i, j;
	if (!st || !exams || !sections) { free(path); free(s); return NULL; }
	buf = read_all(path, &len);
	if (buf && scan(buf, len, s)) {
		set_int(env, st, "passingScore", s->passing);
		set_bool(env, st, "hasDescription", s->has_desc);
		set_int(env, st, "descriptionOffset", s->desc_off);
		set_bool(env, st, "containsUnsupportedQuestions", s->unsupported);
		for (i = 0; i < s->nv; i++) {
			jobject v = new_object(env, PKG "ExamVariant"), offs = new_object(env, "java/util/ArrayList");
			set_string(env, v, "name", s->vname[i]);
			for (j = 0; j < s->nq; j++)
				if (s->qvar[j] == i && s->qkind[j] != K_UNSUPPORTED) list_add_int(env, offs, s->qoff[j]);
			set_obj(env, v, "questionOffsets", "Ljava/util/List;", offs);
			(*env)->DeleteLocalRef(env, offs);
			list_add(env, exams, v);
		}
		for (i = 0; i < s->ns; i++) {
			jobject sec = new_object(env, PKG "ExamSection"), offs = new_object(env, "java/util/ArrayList");
			set_string(env, sec, "name", s->sname[i]);
			set_int(env, sec, "id", s->sid[i]);
			for (j = 0; j < s->nq; j++)
				if (s->qsec[j] == s->sid[i] && s->qkind[j] != K_UNSUPPORTED && s->qvar[j] >= 0 && s->qvar[j] < s->nv)
					list_add_int(env, offs, s->qoff[j]);
			set_obj(env, sec, "questionOffsets", "Ljava/util/List;", offs);
			(*env)->DeleteLocalRef(env, offs);
			list_add(env, sections, sec);
		}
	}
	set_obj(env, st, "exams", "Ljava/util/List;", exams);
	set_obj(env, st, "sections", "Ljava/util/List;", sections);
	free(buf);
	free(path);
	free(s);
	return st;
}

JNIEXPORT jint JNICALL FN(getQuestionSectionId)(JNIEnv *env, jobject thiz, jstring fileName, jint offset) {
	char *path = jpath(env, fileName), line[256];
	FILE *f = fopen(path, "rb");
	size_t n = 0;
	int sec = -1, prev = '\n';
	free(path);
	if (!f) return -1;
	if (offset > 0 && fseek(f, offset - 1, SEEK_SET) == 0) prev = fgetc(f);
	if (offset >= 0 && prev == '\n' && fseek(f, offset, SEEK_SET) == 0) n = fread(line, 1, sizeof line - 1, f);
	fclose(f);
	line[n] = 0;
	if (n > 9 && memcmp(line, "question ", 9) == 0) {
		str l = { line + 9, 0 }, v;
		while (l.p[l.n] && l.p[l.n] != '\n' && l.p[l.n] != '\r') l.n++;
		word(&l);
		word(&l);
		v = word(&l);
		if (!to_int(v, &sec) || sec < -1) sec = -1;
	}
	return sec;
}

JNIEXPORT jobject JNICALL FN(getQuestion)(JNIEnv *env, jobject thiz, jstring destinationPath, jstring fileName,
		jint offset, jlong extraDataPointer) {
	static const char *classes[] = { "question/SingleChoiceQuestion", "question/SingleChoiceQuestion",
		"question/FillInTheBlankQuestion", "question/HotAreaQuestion", "question/PointAndShootQuestion",
		"question/SelectAndPlaceQuestion" };
	char *dest = jpath(env, destinationPath), *path = jpath(env, fileName), *buf, cls[96];
	size_t len = 0;
	qblock *q = malloc(sizeof *q);
	const char *err = NULL;
	jobject o = NULL, list;
	sb page = { 0 }, name = { 0 };
	int i;
	buf = read_all(path, &len);
	if (!buf) err = "cannot read exam file";
	if (!err) err = parse_question(buf, len, offset, q);
	for (i = 0; !err && i < q->nimg; i++) {
		int n;
		unsigned char *d = b64_decode(q->img_data[i], &n);
		if (!d || !write_file(dest, q->img_name[i].p, q->img_name[i].n, d, n)) err = "cannot write image";
		free(d);
	}
	if (!err) {
		question_page(env, &page, q, offset);
		if (!write_file(dest, "question.html", 13, page.p, page.n)) err = "cannot write question page";
	}
	if (!err && q->case_html.p) {
		page.n = 0;
		page_head(&page, "case-study-page", offset, NULL);
		sb_s(&page, "<h1 class=\"case-study-title\">"); sb_esc(&page, q->case_title.p, q->case_title.n);
		sb_s(&page, "</h1>\n<div id=\"caseStudy\" class=\"case-study\">"); sb_str(&page, q->case_html);
		sb_s(&page, "</div>\n</body></html>\n");
		if (!write_file(dest, "casestudy.html", 14, page.p, page.n)) err = "cannot write case study page";
	}
	if (!err && (q->kind == K_HOTAREA || q->kind == K_POINT)) {
		sb_s(&name, dest);
		sb_label(env, &name, 5);
		if (name.n > strlen(dest)) unlink(name.p);
	}
	if (!err) {
		snprintf(cls, sizeof cls, PKG "%s", classes[q->kind]);
		o = new_object(env, cls);
		if (!o) err = "cannot create question";
	}
	if (!err) {
		str qf = { "question.html", 13 };
		set_string(env, o, "fileName", qf);
		set_int(env, o, "questionOffset", offset);
		set_int(env, o, "sectionId", q->sec);
		if (q->case_html.p) {
			str cf = { "casestudy.html", 14 };
			jobject cs = new_object(env, PKG "CaseStudy");
			set_string(env, cs, "title", q->case_title);
			set_string(env, cs, "fileName", cf);
			set_obj(env, o, "caseStudy", "L" PKG "CaseStudy;", cs);
			(*env)->DeleteLocalRef(env, cs);
		}
		list = new_object(env, "java/util/ArrayList");
		for (i = 0; i < q->nexh; i++) {
			jobject ex = new_object(env, PKG "Exhibit");
			set_string(env, ex, "title", q->exh_title[i]);
			set_string(env, ex, "fileName", q->exh_name[i]);
			list_add(env, list, ex);
		}
		set_obj(env, o, "exhibits", "Ljava/util/List;", list);
		(*env)->DeleteLocalRef(env, list);
		list = new_object(env, "java/util/ArrayList");
		if (q->kind == K_SINGLE || q->kind == K_MULTI) {
			set_bool(env, o, "isAllowReorderAnswers", q->shuffle);
			for (i = 0; i < q->nans; i++) {
				char l = (char) ('A' + i);
				str ls = { &l, 1 };
				jobject a = new_object(env, PKG "question/SingleChoiceQuestion$Answer");
				set_string(env, a, "letter", ls);
				set_bool(env, a, "isCorrected", q->ans_ok[i]);
				list_add(env, list, a);
			}
			set_obj(env, o, "answers", "Ljava/util/List;", list);
		} else if (q->kind == K_BLANK) {
			for (i = 0; i < q->naccept; i++) list_add(env, list, jstr_s(env, q->accept[i]));
			set_obj(env, o, "answers", "Ljava/util/List;", list);
			set_bool(env, o, "isCaseSensitive", q->cs);
			set_bool(env, o, "shouldIgnoreMultipleSpaces", q->spaces);
			set_bool(env, o, "shouldTrimUserResponse", q->trim);
		} else {
			jclass c = (*env)->FindClass(env, q->kind == K_PLACE ? PKG "question/SelectAndPlaceQuestion$PlaceInfo" : PKG "question/HotAreaQuestion$AnswerArea");
			jmethodID init = (*env)->GetMethodID(env, c, "<init>", q->kind == K_PLACE ? "(Landroid/graphics/Rect;IIILjava/lang/String;II)V" : "(Landroid/graphics/Rect;ZZ)V");
			set_string(env, o, "taskImageFileName", q->task);
			for (i = 0; i < q->nareas; i++) {
				jobject r = new_rect(env, &q->areas[i]);
				if (q->kind == K_POINT) {
					set_obj(env, o, "correctAnswerRect", "Landroid/graphics/Rect;", r);
				} else if (q->kind == K_HOTAREA) {
					list_add(env, list, (*env)->NewObject(env, c, init, r, q->areas[i].flag ? JNI_TRUE : JNI_FALSE, JNI_FALSE));
				} else {
					list_add(env, list, (*env)->NewObject(env, c, init, r, q->areas[i].flag, q->areas[i].group,
							q->areas[i].k, NULL, i, i));
				}
				(*env)->DeleteLocalRef(env, r);
			}
			if (q->kind == K_HOTAREA) {
				set_obj(env, o, "answers", "Ljava/util/List;", list);
			} else if (q->kind == K_PLACE) {
				jclass qc = (*env)->GetObjectClass(env, o);
				set_int(env, o, "dragDropType", q->mode);
				(*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, qc, "setPlaceInfos", "(Ljava/util/List;)V"), list);
				(*env)->DeleteLocalRef(env, qc);
			}
			(*env)->DeleteLocalRef(env, c);
		}
		(*env)->DeleteLocalRef(env, list);
		if ((*env)->ExceptionCheck(env)) o = NULL;
	}
	if (err) throw_io(env, err);
	free(page.p);
	free(name.p);
	free(buf);
	free(path);
	free(dest);
	free(q);
	return o;
}

JNIEXPORT jstring JNICALL FN(getExamDescription)(JNIEnv *env, jobject thiz, jstring destinationPath, jstring fileName,
		jint descriptionOffset, jlong extraDataPointer) {
	char *dest = jpath(env, destinationPath), *path = jpath(env, fileName), *buf;
	size_t len = 0, pos = descriptionOffset, start;
	sb page = { 0 };
	str line, key, html = { NULL, 0 };
	int ok = 0;
	buf = read_all(path, &len);
	if (buf && descriptionOffset >= 0 && (size_t) descriptionOffset < len && (descriptionOffset == 0 || buf[descriptionOffset - 1] == '\n')
			&& next_line(buf, len, &pos, &line, &start) && str_eq(line, "description")) {
		ok = 1;
		while (ok && (ok = next_line(buf, len, &pos, &line, &start)) && !str_eq(line, "end")) {
			key = word(&line);
			if (str_eq(key, "html")) {
				html = line;
			} else if (str_eq(key, "image")) {
				int n;
				unsigned char *d;
				key = word(&line);
				d = b64_decode(line, &n);
				ok = d && valid_name(key) && write_file(dest, key.p, key.n, d, n);
				free(d);
			}
		}
	}
	page_head(&page, "description-page", -1, NULL);
	sb_s(&page, "<div id=\"description\" class=\"description\">");
	if (ok && html.p) sb_str(&page, html);
	else sb_s(&page, "<p class=\"error\">The exam description cannot be read.</p>");
	sb_s(&page, "</div>\n</body></html>\n");
	write_file(dest, "description.html", 16, page.p, page.n);
	free(page.p);
	free(buf);
	free(path);
	free(dest);
	return (*env)->NewStringUTF(env, "description.html");
}
