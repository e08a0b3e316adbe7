/*
 * Stand-in for the native lexicon engine libDBSystem.so (outside code, not shipped with the
 * project). It implements the native methods of com.mellarix.imejni.LexiconOperation that the app
 * calls, in plain C over plain-text dictionaries, and answers every call from those files
 * and the input.
 * All calls are serialised by one mutex, since the contacts import runs on a worker thread.
 *
 * Files (UTF-8, one entry a line, lines starting with '#' are comments):
 *   <dict>/wubi86.txt     Wubi 86 table: code<TAB>word, in order (exact codes are listed in it).
 *   <dict>/english.txt    English words for QueryNormal and the English 9-key mode, one a line.
 *   <dict>/t2s.txt        traditional<TAB>simplified characters: ComplexFontToSimplie takes each
 *                         traditional one to the first line's simplified one, and with
 *                         SetCharacterSet(2) the candidates' simplified characters become the first
 *                         line's traditional one.
 *   <dict>/pinyin.txt     pinyin table: spelling<TAB>word, the spelling without "'", for the
 *                         pinyin words of the Wubi+pinyin mix (SetOpenPYWBMultiphase).
 *   <user>/custom.txt     the user's custom words: word=code (rewritten on every change).
 *   <user>/contacts.txt   imported contact names, one a line (rewritten on every change).
 *   <lexicon>/NAME.txt    downloaded cell dictionaries in the Wubi table format, loaded by
 *                         InitDBSystem and again by ReLoadCellDict(dir).
 * <dict> and <user> are the folders the app copies from assets/dict and assets/user; <lexicon> is
 * the third InitDBSystem path.
 * With SetOpenGBK off, a candidate with a character outside GB2312 (as glibc's iconv converts it) is
 * left out; the table's own words are tested, before any conversion to traditional characters.
 *
 * Built by the Maven build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux.
 */
#include <jni.h>
#include <dirent.h>
#include <iconv.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PAGE_SIZE 20

/* Input method numbers sent by SetInputMethod. */
#define METHOD_PINYIN 1
#define METHOD_PINYIN_9KEY 2
#define METHOD_WUBI 3
#define METHOD_ENGLISH_9KEY 6

/* Character set sent by SetCharacterSet: 1 simplified, 2 traditional. */
#define CHARACTER_SET_TRADITIONAL 2

typedef struct {
    char *code;
    char *word;
} Entry;

typedef struct {
    Entry *items;
    int count;
    int capacity;
} EntryList;

typedef struct {
    char **items;
    int count;
    int capacity;
} StringList;

static pthread_mutex_t engineLock = PTHREAD_MUTEX_INITIALIZER;

static EntryList systemTable;
static EntryList customWords;
static EntryList contactWords;
static EntryList cellWords;
static EntryList complexTable;
static EntryList pinyinTable;
static StringList englishWords;
static StringList contactNames;

static char *userPath;
static char *lastSplit;
static int customCursor;
static int lastHadPinyin;

static int maxCandSize = 200;
static int inputMethod = METHOD_WUBI;
static int openPywbMultiphase;
static int openStepTips;
static int openPywbFc;
static int characterSet = 1;
static int openGbk = 1;
static iconv_t gb2312Converter = (iconv_t) -1;

/* ---------------------------------------------------------------- lists and strings */

static char *copyString(const char *text, size_t length) {
    char *copy = malloc(length + 1);
    memcpy(copy, text, length);
    copy[length] = '\0';
    return copy;
}

static void addEntry(EntryList *list, const char *code, const char *word) {
    if (list->count == list->capacity) {
        list->capacity = list->capacity ? list->capacity * 2 : 64;
        list->items = realloc(list->items, sizeof(Entry) * list->capacity);
    }
    list->items[list->count].code = copyString(code, strlen(code));
    list->items[list->count].word = copyString(word, strlen(word));
    list->count++;
}

static void removeEntry(EntryList *list, int index) {
    free(list->items[index].code);
    free(list->items[index].word);
    memmove(&list->items[index], &list->items[index + 1], sizeof(Entry) * (list->count - index - 1));
    list->count--;
}

static void clearEntries(EntryList *list) {
    for (int i = 0; i < list->count; i++) {
        free(list->items[i].code);
        free(list->items[i].word);
    }
    list->count = 0;
}

static void addString(StringList *list, const char *text) {
    if (list->count == list->capacity) {
        list->capacity = list->capacity ? list->capacity * 2 : 64;
        list->items = realloc(list->items, sizeof(char *) * list->capacity);
    }
    list->items[list->count++] = copyString(text, strlen(text));
}

static int containsString(const StringList *list, const char *text) {
    for (int i = 0; i < list->count; i++) {
        if (strcmp(list->items[i], text) == 0) {
            return 1;
        }
    }
    return 0;
}

static void clearStrings(StringList *list) {
    for (int i = 0; i < list->count; i++) {
        free(list->items[i]);
    }
    list->count = 0;
}

static int startsWith(const char *text, const char *prefix) {
    return strncmp(text, prefix, strlen(prefix)) == 0;
}

static int endsWith(const char *text, const char *suffix) {
    size_t textLength = strlen(text);
    size_t suffixLength = strlen(suffix);
    return textLength >= suffixLength && strcmp(text + textLength - suffixLength, suffix) == 0;
}

static int isLetters(const char *text) {
    if (*text == '\0') {
        return 0;
    }
    for (; *text; text++) {
        if (*text < 'a' || *text > 'z') {
            return 0;
        }
    }
    return 1;
}

static void toLowerCase(char *text) {
    for (; *text; text++) {
        if (*text >= 'A' && *text <= 'Z') {
            *text += 'a' - 'A';
        }
    }
}

static char *joinPath(const char *folder, const char *name) {
    size_t length = strlen(folder);
    int slash = length > 0 && folder[length - 1] == '/';
    char *path = malloc(length + strlen(name) + 2);
    sprintf(path, slash ? "%s%s" : "%s/%s", folder, name);
    return path;
}

/* Byte length of the UTF-8 character starting at text. */
static int charLength(const char *text) {
    unsigned char lead = (unsigned char) *text;
    int length = lead < 0x80 ? 1 : lead < 0xE0 ? 2 : lead < 0xF0 ? 3 : 4;
    for (int i = 1; i < length; i++) {
        if (text[i] == '\0') {
            return i;
        }
    }
    return length;
}

/* ---------------------------------------------------------------- files */

/* Reads folder/name line by line, trimming the line end and skipping blank and '#' lines. */
static int readLines(const char *folder, const char *name, void (*handle)(char *line, void *target), void *target) {
    char *path = joinPath(folder, name);
    FILE *file = fopen(path, "r");
    free(path);
    if (file == NULL) {
        return 0;
    }
    char *line = NULL;
    size_t size = 0;
    ssize_t length;
    while ((length = getline(&line, &size, file)) >= 0) {
        while (length > 0 && (line[length - 1] == '\n' || line[length - 1] == '\r')) {
            line[--length] = '\0';
        }
        if (length > 0 && line[0] != '#') {
            handle(line, target);
        }
    }
    free(line);
    fclose(file);
    return 1;
}

/* code<TAB>word; a code is lower-case letters. */
static void readTableLine(char *line, void *target) {
    char *tab = strchr(line, '\t');
    if (tab == NULL || tab[1] == '\0') {
        return;
    }
    *tab = '\0';
    if (isLetters(line)) {
        addEntry((EntryList *) target, line, tab + 1);
    }
}

/* traditional<TAB>simplified, kept as code=traditional, word=simplified. */
static void readPairLine(char *line, void *target) {
    char *tab = strchr(line, '\t');
    if (tab != NULL && tab != line && tab[1] != '\0') {
        *tab = '\0';
        addEntry((EntryList *) target, line, tab + 1);
    }
}

static void readWordLine(char *line, void *target) {
    addString((StringList *) target, line);
}

/* word=code */
static void readCustomLine(char *line, void *target) {
    char *equals = strchr(line, '=');
    if (equals == NULL || equals == line || equals[1] == '\0') {
        return;
    }
    *equals = '\0';
    addEntry((EntryList *) target, equals + 1, line);
}

/* Writes the lines to path through a temporary file, so a failed write keeps the old file. */
static void writeLines(const char *name, const char *header, char **lines, char **tails, int count) {
    if (userPath == NULL) {
        return;
    }
    char *path = joinPath(userPath, name);
    char *temporary = joinPath(userPath, "engine.tmp");
    FILE *file = fopen(temporary, "w");
    if (file != NULL) {
        fprintf(file, "%s\n", header);
        for (int i = 0; i < count; i++) {
            fprintf(file, tails ? "%s=%s\n" : "%s\n", lines[i], tails ? tails[i] : "");
        }
        if (fclose(file) == 0) {
            rename(temporary, path);
        }
    }
    free(path);
    free(temporary);
}

static void saveCustomWords(void) {
    char **words = malloc(sizeof(char *) * (customWords.count + 1));
    char **codes = malloc(sizeof(char *) * (customWords.count + 1));
    for (int i = 0; i < customWords.count; i++) {
        words[i] = customWords.items[i].word;
        codes[i] = customWords.items[i].code;
    }
    writeLines("custom.txt", "# Custom words of the lexicon engine stand-in: word=code, one a line (written by the engine).",
               words, codes, customWords.count);
    free(words);
    free(codes);
}

static void saveContactNames(void) {
    writeLines("contacts.txt", "# Contact names of the lexicon engine stand-in: one name a line (written by the engine).",
               contactNames.items, NULL, contactNames.count);
}

/* Loads every *.txt file directly in folder as a Wubi table into cellWords. */
static void loadCellDicts(const char *folder) {
    clearEntries(&cellWords);
    DIR *dir = opendir(folder);
    if (dir == NULL) {
        return;
    }
    struct dirent *item;
    while ((item = readdir(dir)) != NULL) {
        if (!endsWith(item->d_name, ".txt")) {
            continue;
        }
        readLines(folder, item->d_name, readTableLine, &cellWords);
    }
    closedir(dir);
}

/* ---------------------------------------------------------------- character sets */

/* True when glibc's iconv converts every character of the text to GB2312. */
static int isGB2312(const char *text) {
    if (gb2312Converter == (iconv_t) -1) {
        gb2312Converter = iconv_open("GB2312", "UTF-8");
    }
    char *in = (char *) text;
    size_t inLeft = strlen(text);
    size_t outLeft = inLeft;
    char *buffer = malloc(outLeft + 1);
    char *out = buffer;
    iconv(gb2312Converter, NULL, NULL, NULL, NULL);
    size_t converted = iconv(gb2312Converter, &in, &inLeft, &out, &outLeft);
    free(buffer);
    return converted != (size_t) -1;
}

/*
 * The text with each character of the t2s table replaced: to simplified by the first line whose
 * traditional side it is, or to traditional by the first line whose simplified side it is. Other
 * characters stay.
 */
static char *convertCharacters(const char *text, int toTraditional) {
    char *out = malloc(strlen(text) * 2 + 1);
    size_t used = 0;
    for (const char *p = text; *p; p += charLength(p)) {
        int length = charLength(p);
        const char *replacement = NULL;
        for (int i = 0; i < complexTable.count; i++) {
            Entry *pair = &complexTable.items[i];
            const char *from = toTraditional ? pair->word : pair->code;
            if ((int) strlen(from) == length && strncmp(from, p, length) == 0) {
                replacement = toTraditional ? pair->code : pair->word;
                break;
            }
        }
        if (replacement != NULL && strlen(replacement) <= (size_t) length * 2) {
            memcpy(out + used, replacement, strlen(replacement));
            used += strlen(replacement);
        } else {
            memcpy(out + used, p, length);
            used += length;
        }
    }
    out[used] = '\0';
    return out;
}

/* The word as the candidates show it: in traditional characters with that character set. */
static char *shownWord(const char *word) {
    return characterSet == CHARACTER_SET_TRADITIONAL ? convertCharacters(word, 1) : copyString(word, strlen(word));
}

/* ---------------------------------------------------------------- Wubi rules */

/* The lists searched for candidates, in candidate order: the user's words come first. */
static EntryList *const candidateLists[] = {&customWords, &systemTable, &cellWords, &contactWords};
#define LIST_COUNT 4

/* The full code of one character: its longest code in the Wubi tables, or NULL. */
static const char *fullCode(const char *character) {
    const char *best = NULL;
    EntryList *tables[] = {&systemTable, &cellWords};
    for (int t = 0; t < 2; t++) {
        for (int i = 0; i < tables[t]->count; i++) {
            Entry *entry = &tables[t]->items[i];
            if (strcmp(entry->word, character) == 0 && (best == NULL || strlen(entry->code) > strlen(best))) {
                best = entry->code;
            }
        }
    }
    return best;
}

/*
 * The Wubi 86 code of a word, built from its characters' full codes: one character gives its full
 * code; two give the first two letters of each; three give the first letter of the first two and
 * the first two of the third; four or more give the first letter of the first three and the last.
 * NULL when a character has no code.
 */
static char *wordCode(const char *word) {
    const char *codes[64];
    int count = 0;
    for (const char *p = word; *p && count < 64; p += charLength(p)) {
        char character[8];
        int length = charLength(p);
        memcpy(character, p, length);
        character[length] = '\0';
        codes[count] = fullCode(character);
        if (codes[count] == NULL) {
            return NULL;
        }
        count++;
    }
    if (count == 0) {
        return NULL;
    }
    if (count == 1) {
        return copyString(codes[0], strlen(codes[0]));
    }
    char code[5] = {0};
    int length = 0;
    if (count == 2) {
        for (int i = 0; i < 2; i++) {
            code[length++] = codes[i][0];
            if (codes[i][1]) {
                code[length++] = codes[i][1];
            }
        }
    } else if (count == 3) {
        code[length++] = codes[0][0];
        code[length++] = codes[1][0];
        code[length++] = codes[2][0];
        if (codes[2][1]) {
            code[length++] = codes[2][1];
        }
    } else {
        code[length++] = codes[0][0];
        code[length++] = codes[1][0];
        code[length++] = codes[2][0];
        code[length++] = codes[count - 1][0];
    }
    return copyString(code, length);
}

/* The word of a shown candidate: the text before a "(" or before the first ASCII letter (hints). */
static char *candidateWord(const char *candidate) {
    size_t length = 0;
    while (candidate[length] && candidate[length] != '(' &&
           !((candidate[length] >= 'a' && candidate[length] <= 'z') ||
             (candidate[length] >= 'A' && candidate[length] <= 'Z'))) {
        length++;
    }
    return copyString(candidate, length ? length : strlen(candidate));
}

static int isKnownWord(const char *word) {
    for (int l = 0; l < LIST_COUNT; l++) {
        for (int i = 0; i < candidateLists[l]->count; i++) {
            if (strcmp(candidateLists[l]->items[i].word, word) == 0) {
                return 1;
            }
        }
    }
    return 0;
}

/* A contact name becomes a candidate under its Wubi code, when its characters have codes. */
static void addContactWord(const char *name) {
    char *code = wordCode(name);
    if (code != NULL) {
        addEntry(&contactWords, code, name);
        free(code);
    }
}

static void setLastSplit(const char *text) {
    free(lastSplit);
    lastSplit = copyString(text, strlen(text));
}

/* ---------------------------------------------------------------- pinyin */

/* The toneless Mandarin pinyin syllables (ü written as v), for splitting typed keys. */
static const char *const pinyinSyllables[] = {
    "a", "ai", "an", "ang", "ao",
    "ba", "bai", "ban", "bang", "bao", "bei", "ben", "beng", "bi", "bian", "biao", "bie", "bin", "bing", "bo", "bu",
    "ca", "cai", "can", "cang", "cao", "ce", "cen", "ceng", "cha", "chai", "chan", "chang", "chao", "che", "chen",
    "cheng", "chi", "chong", "chou", "chu", "chua", "chuai", "chuan", "chuang", "chui", "chun", "chuo", "ci", "cong",
    "cou", "cu", "cuan", "cui", "cun", "cuo",
    "da", "dai", "dan", "dang", "dao", "de", "dei", "den", "deng", "di", "dia", "dian", "diao", "die", "ding", "diu",
    "dong", "dou", "du", "duan", "dui", "dun", "duo",
    "e", "ei", "en", "eng", "er",
    "fa", "fan", "fang", "fei", "fen", "feng", "fo", "fou", "fu",
    "ga", "gai", "gan", "gang", "gao", "ge", "gei", "gen", "geng", "gong", "gou", "gu", "gua", "guai", "guan", "guang",
    "gui", "gun", "guo",
    "ha", "hai", "han", "hang", "hao", "he", "hei", "hen", "heng", "hong", "hou", "hu", "hua", "huai", "huan", "huang",
    "hui", "hun", "huo",
    "ji", "jia", "jian", "jiang", "jiao", "jie", "jin", "jing", "jiong", "jiu", "ju", "juan", "jue", "jun",
    "ka", "kai", "kan", "kang", "kao", "ke", "kei", "ken", "keng", "kong", "kou", "ku", "kua", "kuai", "kuan", "kuang",
    "kui", "kun", "kuo",
    "la", "lai", "lan", "lang", "lao", "le", "lei", "leng", "li", "lia", "lian", "liang", "liao", "lie", "lin", "ling",
    "liu", "lo", "long", "lou", "lu", "luan", "lue", "lun", "luo", "lv", "lve",
    "ma", "mai", "man", "mang", "mao", "me", "mei", "men", "meng", "mi", "mian", "miao", "mie", "min", "ming", "miu",
    "mo", "mou", "mu",
    "na", "nai", "nan", "nang", "nao", "ne", "nei", "nen", "neng", "ni", "nian", "niang", "niao", "nie", "nin", "ning",
    "niu", "nong", "nou", "nu", "nuan", "nue", "nun", "nuo", "nv", "nve",
    "o", "ou",
    "pa", "pai", "pan", "pang", "pao", "pei", "pen", "peng", "pi", "pian", "piao", "pie", "pin", "ping", "po", "pou",
    "pu",
    "qi", "qia", "qian", "qiang", "qiao", "qie", "qin", "qing", "qiong", "qiu", "qu", "quan", "que", "qun",
    "ran", "rang", "rao", "re", "ren", "reng", "ri", "rong", "rou", "ru", "rua", "ruan", "rui", "run", "ruo",
    "sa", "sai", "san", "sang", "sao", "se", "sen", "seng", "sha", "shai", "shan", "shang", "shao", "she", "shei",
    "shen", "sheng", "shi", "shou", "shu", "shua", "shuai", "shuan", "shuang", "shui", "shun", "shuo", "si", "song",
    "sou", "su", "suan", "sui", "sun", "suo",
    "ta", "tai", "tan", "tang", "tao", "te", "teng", "ti", "tian", "tiao", "tie", "ting", "tong", "tou", "tu", "tuan",
    "tui", "tun", "tuo",
    "wa", "wai", "wan", "wang", "wei", "wen", "weng", "wo", "wu",
    "xi", "xia", "xian", "xiang", "xiao", "xie", "xin", "xing", "xiong", "xiu", "xu", "xuan", "xue", "xun",
    "ya", "yan", "yang", "yao", "ye", "yi", "yin", "ying", "yo", "yong", "you", "yu", "yuan", "yue", "yun",
    "za", "zai", "zan", "zang", "zao", "ze", "zei", "zen", "zeng", "zha", "zhai", "zhan", "zhang", "zhao", "zhe",
    "zhei", "zhen", "zheng", "zhi", "zhong", "zhou", "zhu", "zhua", "zhuai", "zhuan", "zhuang", "zhui", "zhun", "zhuo",
    "zi", "zong", "zou", "zu", "zuan", "zui", "zun", "zuo"
};

#define LONGEST_SYLLABLE 6

static int isPinyinSyllable(const char *text, size_t length) {
    for (size_t i = 0; i < sizeof(pinyinSyllables) / sizeof(pinyinSyllables[0]); i++) {
        if (strlen(pinyinSyllables[i]) == length && strncmp(pinyinSyllables[i], text, length) == 0) {
            return 1;
        }
    }
    return 0;
}

/*
 * Splits input from position into syllables, writing them with "'" after split; the longest
 * syllable is tried first and shorter ones when the rest cannot be split ("xian" stays whole,
 * "xianing" gives "xia'ning"). dead[i] marks positions whose rest has been seen not to split.
 */
static int splitPinyin(const char *input, size_t position, char *split, size_t used, char *dead) {
    size_t length = strlen(input);
    if (position == length) {
        split[used] = '\0';
        return 1;
    }
    if (dead[position]) {
        return 0;
    }
    for (size_t size = LONGEST_SYLLABLE; size > 0; size--) {
        if (position + size > length || !isPinyinSyllable(input + position, size)) {
            continue;
        }
        size_t next = used;
        if (position > 0) {
            split[next++] = '\'';
        }
        memcpy(split + next, input + position, size);
        if (splitPinyin(input, position + size, split, next + size, dead)) {
            return 1;
        }
    }
    dead[position] = 1;
    return 0;
}

/* True when a syllable of the split ends after its first count letters. */
static int syllableEndsAt(const char *split, size_t count) {
    for (; *split && count > 0; split++) {
        if (*split != '\'') {
            count--;
        }
    }
    return count == 0 && (*split == '\'' || *split == '\0');
}

/* The keys as syllables joined by "'", or NULL when they are not a whole sequence of syllables. */
static char *pinyinSplit(const char *input) {
    size_t length = strlen(input);
    char *split = malloc(length * 2 + 1);
    char *dead = calloc(length + 1, 1);
    if (!isLetters(input) || !splitPinyin(input, 0, split, 0, dead)) {
        free(split);
        split = NULL;
    }
    free(dead);
    return split;
}

/* ---------------------------------------------------------------- JNI helpers */

static char *fromJava(JNIEnv *env, jstring text) {
    if (text == NULL) {
        return copyString("", 0);
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = copyString(chars, strlen(chars));
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return copy;
}

/* The list as a Java String[]; the list is freed. */
static jobjectArray toJavaArray(JNIEnv *env, StringList *list) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, list->count, stringClass, NULL);
    for (int i = 0; i < list->count; i++) {
        jstring item = (*env)->NewStringUTF(env, list->items[i]);
        (*env)->SetObjectArrayElement(env, array, i, item);
        (*env)->DeleteLocalRef(env, item);
    }
    clearStrings(list);
    free(list->items);
    return array;
}

#define LOCK() pthread_mutex_lock(&engineLock)
#define UNLOCK() pthread_mutex_unlock(&engineLock)
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_mellarix_imejni_LexiconOperation_##name

/* ---------------------------------------------------------------- init and settings */

NATIVE(void, InitDBSystem)(JNIEnv *env, jobject self, jstring dbSystemPath, jstring dbUserPath, jstring filePath) {
    char *dictPath = fromJava(env, dbSystemPath);
    char *lexiconPath = fromJava(env, filePath);
    LOCK();
    clearEntries(&systemTable);
    clearEntries(&customWords);
    clearEntries(&contactWords);
    clearEntries(&complexTable);
    clearEntries(&pinyinTable);
    clearStrings(&englishWords);
    clearStrings(&contactNames);
    free(userPath);
    userPath = fromJava(env, dbUserPath);
    setLastSplit("");
    lastHadPinyin = 0;
    maxCandSize = 200;
    inputMethod = METHOD_WUBI;
    openPywbMultiphase = openStepTips = openPywbFc = 0;
    characterSet = 1;
    openGbk = 1;
    int loaded = readLines(dictPath, "wubi86.txt", readTableLine, &systemTable);
    if (loaded) {
        readLines(dictPath, "english.txt", readWordLine, &englishWords);
        readLines(dictPath, "t2s.txt", readPairLine, &complexTable);
        readLines(dictPath, "pinyin.txt", readTableLine, &pinyinTable);
        readLines(userPath, "custom.txt", readCustomLine, &customWords);
        loadCellDicts(lexiconPath);
        readLines(userPath, "contacts.txt", readWordLine, &contactNames);
        for (int i = 0; i < contactNames.count; i++) {
            addContactWord(contactNames.items[i]);
        }
    }
    UNLOCK();
    if (!loaded) {
        char message[512];
        snprintf(message, sizeof(message), "cannot read the Wubi table in %s", dictPath);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), message);
    }
    free(dictPath);
    free(lexiconPath);
}

NATIVE(void, SetMaxCandSize)(JNIEnv *env, jobject self, jint max) {
    LOCK();
    maxCandSize = max > 0 ? max : 1;
    UNLOCK();
}

/* With 2 (traditional), QueryWB gives its candidates in traditional characters. */
NATIVE(void, SetCharacterSet)(JNIEnv *env, jobject self, jint isSimple) {
    LOCK();
    characterSet = isSimple;
    UNLOCK();
}

NATIVE(void, SetInputMethod)(JNIEnv *env, jobject self, jint method) {
    LOCK();
    inputMethod = method;
    UNLOCK();
}

/* With the Wubi+pinyin mix on, QueryWB also gives the pinyin words of keys that are pinyin. */
NATIVE(void, SetOpenPYWBMultiphase)(JNIEnv *env, jobject self, jboolean open) {
    LOCK();
    openPywbMultiphase = open;
    UNLOCK();
}

/* With step tips on, completions of a longer code show the rest of their code after the word. */
NATIVE(void, SetIsOpenStepTips)(JNIEnv *env, jobject self, jboolean open) {
    LOCK();
    openStepTips = open;
    UNLOCK();
}

/* With this on, the step tip is put in parentheses: "word(rest)". */
NATIVE(void, SetIsOpenPYWBFC)(JNIEnv *env, jobject self, jboolean open) {
    LOCK();
    openPywbFc = open;
    UNLOCK();
}

/* With GBK off, QueryWB leaves out the words that have a character outside GB2312. */
NATIVE(jboolean, SetOpenGBK)(JNIEnv *env, jobject self, jboolean open) {
    LOCK();
    openGbk = open;
    UNLOCK();
    return open;
}

/*
 * The auto-made words and error correction switches change no answer: the stand-in neither makes
 * words nor corrects keys.
 */
NATIVE(void, SetAutoMakeMode)(JNIEnv *env, jobject self, jboolean on) {
}

NATIVE(void, SetOpenErrorCorrect)(JNIEnv *env, jobject self, jboolean on) {
}

/* The pinyin table is matched exactly, so fuzzy pinyin pairs change nothing. */
NATIVE(void, SetFuzzyConfig)(JNIEnv *env, jobject self, jobjectArray fuzzyInfo) {
}

/* ---------------------------------------------------------------- queries */

/*
 * Candidates for a Wubi code: words whose code is the input (custom words first), then words whose
 * longer code starts with it, shorter codes first, each word once. With the Wubi+pinyin mix on and
 * keys that are pinyin, the pinyin words of the leading syllables follow, the most syllables
 * first, and the split becomes the display form. In the pinyin methods there is no table to
 * search, so the answer is empty. With GBK off, words with a character outside GB2312 are left
 * out; with the traditional character set, the words are given in traditional characters (each
 * shown word once).
 */
NATIVE(jobjectArray, QueryWB)(JNIEnv *env, jobject self, jstring szWB, jboolean flag) {
    char *input = fromJava(env, szWB);
    toLowerCase(input);
    StringList result = {0};
    StringList words = {0};
    LOCK();
    setLastSplit(input);
    size_t inputLength = strlen(input);
    size_t longest = 0;
    for (int l = 0; l < LIST_COUNT; l++) {
        for (int i = 0; i < candidateLists[l]->count; i++) {
            size_t length = strlen(candidateLists[l]->items[i].code);
            longest = length > longest ? length : longest;
        }
    }
    if (inputLength > 0 && inputMethod != METHOD_PINYIN && inputMethod != METHOD_PINYIN_9KEY) {
        for (size_t length = inputLength; length <= longest && result.count < maxCandSize; length++) {
            for (int l = 0; l < LIST_COUNT && result.count < maxCandSize; l++) {
                for (int i = 0; i < candidateLists[l]->count && result.count < maxCandSize; i++) {
                    Entry *entry = &candidateLists[l]->items[i];
                    if (strlen(entry->code) != length || !startsWith(entry->code, input) ||
                        (!openGbk && !isGB2312(entry->word))) {
                        continue;
                    }
                    char *word = shownWord(entry->word);
                    if (containsString(&words, word)) {
                        free(word);
                        continue;
                    }
                    addString(&words, word);
                    if (length > inputLength && openStepTips) {
                        const char *rest = entry->code + inputLength;
                        char *shown = malloc(strlen(word) + strlen(rest) + 3);
                        sprintf(shown, openPywbFc ? "%s(%s)" : "%s%s", word, rest);
                        addString(&result, shown);
                        free(shown);
                    } else {
                        addString(&result, word);
                    }
                    free(word);
                }
            }
        }
    }
    lastHadPinyin = 0;
    char *split = inputMethod == METHOD_WUBI && openPywbMultiphase ? pinyinSplit(input) : NULL;
    for (size_t end = inputLength; split != NULL && end > 0 && result.count < maxCandSize; end--) {
        if (!syllableEndsAt(split, end)) {
            continue;
        }
        for (int i = 0; i < pinyinTable.count && result.count < maxCandSize; i++) {
            Entry *entry = &pinyinTable.items[i];
            if (strlen(entry->code) != end || strncmp(entry->code, input, end) != 0 ||
                (!openGbk && !isGB2312(entry->word))) {
                continue;
            }
            char *word = shownWord(entry->word);
            if (!containsString(&words, word)) {
                addString(&words, word);
                addString(&result, word);
                lastHadPinyin = 1;
            }
            free(word);
        }
    }
    if (lastHadPinyin) {
        setLastSplit(split);
    }
    free(split);
    UNLOCK();
    jobjectArray array = toJavaArray(env, &result);
    clearStrings(&words);
    free(words.items);
    free(input);
    return array;
}

/* The input as typed, then the English words that start with it. */
NATIVE(jobjectArray, QueryNormal)(JNIEnv *env, jobject self, jstring szKeys) {
    char *input = fromJava(env, szKeys);
    char *lower = copyString(input, strlen(input));
    toLowerCase(lower);
    StringList result = {0};
    LOCK();
    setLastSplit(input);
    addString(&result, input);
    for (int i = 0; i < englishWords.count && result.count < maxCandSize; i++) {
        if (*lower && startsWith(englishWords.items[i], lower) && strcmp(englishWords.items[i], input) != 0) {
            addString(&result, englishWords.items[i]);
        }
    }
    UNLOCK();
    jobjectArray array = toJavaArray(env, &result);
    free(input);
    free(lower);
    return array;
}

/* The phone keypad digit of a letter. */
static char keypadDigit(char letter) {
    static const char *digits = "22233344455566677778889999";
    return letter >= 'a' && letter <= 'z' ? digits[letter - 'a'] : '\0';
}

/* True when the word's first letters are typed by the keypad digits. */
static int matchesDigits(const char *word, const char *digits) {
    for (; *digits; digits++, word++) {
        if (*word == '\0' || keypadDigit(*word) != *digits) {
            return 0;
        }
    }
    return 1;
}

/*
 * English 9-key: the words that start with the chosen spelling and whose letters fit the digits.
 * The spelling of the best word (as many letters as digits) becomes the split; other methods
 * have no 9-key table here.
 */
NATIVE(jobjectArray, QuerySelect)(JNIEnv *env, jobject self, jstring szKeys, jstring szRetrunPYDis) {
    char *spell = fromJava(env, szKeys);
    char *digits = fromJava(env, szRetrunPYDis);
    toLowerCase(spell);
    StringList result = {0};
    LOCK();
    setLastSplit(digits);
    if (inputMethod == METHOD_ENGLISH_9KEY) {
        for (int i = 0; i < englishWords.count && result.count < maxCandSize; i++) {
            const char *word = englishWords.items[i];
            if (startsWith(word, spell) && matchesDigits(word + strlen(spell), digits)) {
                addString(&result, word);
            }
        }
        if (result.count > 0) {
            char *split = copyString(result.items[0], strlen(spell) + strlen(digits));
            setLastSplit(split);
            free(split);
        }
    }
    UNLOCK();
    jobjectArray array = toJavaArray(env, &result);
    free(spell);
    free(digits);
    return array;
}

/* English 9-key: the distinct spellings (as long as the split) of the last QuerySelect words. */
NATIVE(jobjectArray, GetFirst9GPyParse)(JNIEnv *env, jobject self) {
    StringList result = {0};
    LOCK();
    if (inputMethod == METHOD_ENGLISH_9KEY && lastSplit != NULL && isLetters(lastSplit)) {
        size_t length = strlen(lastSplit);
        char *digits = copyString(lastSplit, length);
        for (size_t k = 0; k < length; k++) {
            digits[k] = keypadDigit(lastSplit[k]);
        }
        for (int i = 0; i < englishWords.count && result.count < maxCandSize; i++) {
            const char *word = englishWords.items[i];
            if (!matchesDigits(word, digits)) {
                continue;
            }
            char *spelling = copyString(word, length);
            if (!containsString(&result, spelling)) {
                addString(&result, spelling);
            }
            free(spelling);
        }
        free(digits);
    }
    UNLOCK();
    return toJavaArray(env, &result);
}

/* The display form of the last query: the code (or keys) as typed. Never null. */
NATIVE(jstring, GetCandSplit)(JNIEnv *env, jobject self) {
    LOCK();
    jstring split = (*env)->NewStringUTF(env, lastSplit ? lastSplit : "");
    UNLOCK();
    return split;
}

/*
 * The keys as pinyin syllables joined by "'" (e.g. "yun'duan'ci'ku"), or null when they are not
 * a whole sequence of syllables. The flag changes nothing here.
 */
NATIVE(jstring, QueryPinYinSplit)(JNIEnv *env, jobject self, jstring szKeys, jboolean flag) {
    char *input = fromJava(env, szKeys);
    toLowerCase(input);
    LOCK();
    char *split = pinyinSplit(input);
    UNLOCK();
    jstring result = split ? (*env)->NewStringUTF(env, split) : NULL;
    free(split);
    free(input);
    return result;
}

/* True when the last QueryWB gave pinyin words. */
NATIVE(jboolean, IsContainPinYin)(JNIEnv *env, jobject self) {
    LOCK();
    jboolean contains = lastHadPinyin;
    UNLOCK();
    return contains;
}

/* True for a word of the tables (custom words, contacts and cell dictionaries included). */
NATIVE(jboolean, IsWB)(JNIEnv *env, jobject self, jstring word) {
    char *text = fromJava(env, word);
    char *base = candidateWord(text);
    LOCK();
    jboolean known = isKnownWord(base);
    UNLOCK();
    free(base);
    free(text);
    return known;
}

/* The user's own words are the custom words. */
NATIVE(jboolean, IsUserMakeWord)(JNIEnv *env, jobject self, jstring word) {
    char *text = fromJava(env, word);
    char *base = candidateWord(text);
    jboolean found = JNI_FALSE;
    LOCK();
    for (int i = 0; i < customWords.count; i++) {
        if (strcmp(customWords.items[i].word, base) == 0) {
            found = JNI_TRUE;
        }
    }
    UNLOCK();
    free(base);
    free(text);
    return found;
}

/* Removes the custom entries of the word with the code, or of any code when code is NULL. */
static void removeCustomWord(const char *word, const char *code) {
    int before = customWords.count;
    for (int i = customWords.count - 1; i >= 0; i--) {
        if (strcmp(customWords.items[i].word, word) == 0 && (code == NULL || strcmp(customWords.items[i].code, code) == 0)) {
            removeEntry(&customWords, i);
        }
    }
    if (customWords.count != before) {
        saveCustomWords();
    }
}

/* Removes every custom entry of the word. */
NATIVE(void, DeleteUserMakeWord)(JNIEnv *env, jobject self, jstring szCNWord) {
    char *text = fromJava(env, szCNWord);
    char *base = candidateWord(text);
    LOCK();
    removeCustomWord(base, NULL);
    UNLOCK();
    free(base);
    free(text);
}

/*
 * A selection always completes the keys typed (a pinyin word of the leading syllables ends the
 * input too), so there is no remaining spelling.
 */
NATIVE(jboolean, SelectCand)(JNIEnv *env, jobject self, jstring param, jobjectArray strCandPinYins, jstring selectCand) {
    return JNI_TRUE;
}

/* Selections complete the input, so no spelling is handed back for the rest. */
NATIVE(jstring, GetSelectCandPinYin)(JNIEnv *env, jobject self, jstring str) {
    return NULL;
}

/* Cloud words come with a pinyin spelling, which the Wubi tables cannot hold; nothing is learnt. */
NATIVE(void, SelectCloudCand)(JNIEnv *env, jobject self, jstring source, jstring result) {
}

/* Association after a commit: the rest of each word that starts with the committed text. */
NATIVE(jobjectArray, GetThinkVectorCandNode)(JNIEnv *env, jobject self, jstring keys) {
    char *committed = fromJava(env, keys);
    StringList result = {0};
    LOCK();
    size_t length = strlen(committed);
    for (int l = 0; l < LIST_COUNT && length > 0; l++) {
        for (int i = 0; i < candidateLists[l]->count && result.count < maxCandSize; i++) {
            const char *word = candidateLists[l]->items[i].word;
            if (strlen(word) > length && startsWith(word, committed) && !containsString(&result, word + length)) {
                addString(&result, word + length);
            }
        }
    }
    UNLOCK();
    jobjectArray array = toJavaArray(env, &result);
    free(committed);
    return array;
}

/* Each traditional character of the table becomes its simplified form; others stay. */
NATIVE(jstring, ComplexFontToSimplie)(JNIEnv *env, jobject self, jstring complexFont) {
    char *text = fromJava(env, complexFont);
    LOCK();
    char *out = convertCharacters(text, 0);
    UNLOCK();
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    free(text);
    return result;
}

/* ---------------------------------------------------------------- custom words */

NATIVE(jstring, GetWBCodeByWord)(JNIEnv *env, jobject self, jstring word) {
    char *text = fromJava(env, word);
    LOCK();
    char *code = wordCode(text);
    UNLOCK();
    jstring result = code ? (*env)->NewStringUTF(env, code) : NULL;
    free(code);
    free(text);
    return result;
}

/* Adds word=code to the user's file; the same pair is kept once. A "=" or line break cannot be stored. */
NATIVE(void, AddCustomWord)(JNIEnv *env, jobject self, jstring szCNWord, jstring szCNPY) {
    char *word = fromJava(env, szCNWord);
    char *code = fromJava(env, szCNPY);
    toLowerCase(code);
    LOCK();
    int storable = *word && *code && strpbrk(word, "=\r\n") == NULL && strpbrk(code, "=\r\n") == NULL;
    for (int i = 0; i < customWords.count && storable; i++) {
        if (strcmp(customWords.items[i].word, word) == 0 && strcmp(customWords.items[i].code, code) == 0) {
            storable = 0;
        }
    }
    if (storable) {
        addEntry(&customWords, code, word);
        saveCustomWords();
    }
    UNLOCK();
    free(word);
    free(code);
}

/* Deletes a list entry "word=code", or every entry of a bare word. */
NATIVE(void, DeleteCustomWord)(JNIEnv *env, jobject self, jstring szCNWord) {
    char *word = fromJava(env, szCNWord);
    char *code = strchr(word, '=');
    if (code != NULL) {
        *code++ = '\0';
    }
    LOCK();
    removeCustomWord(word, code);
    UNLOCK();
    free(word);
}

/* The page of custom words at the cursor, as "word=code", moving the cursor past it. */
static jobjectArray customWordPage(JNIEnv *env) {
    StringList page = {0};
    for (int i = customCursor; i < customWords.count && page.count < PAGE_SIZE; i++) {
        Entry *entry = &customWords.items[i];
        char *line = malloc(strlen(entry->word) + strlen(entry->code) + 2);
        sprintf(line, "%s=%s", entry->word, entry->code);
        addString(&page, line);
        free(line);
    }
    customCursor += page.count;
    return toJavaArray(env, &page);
}

NATIVE(jobjectArray, QueryCustomWord)(JNIEnv *env, jobject self) {
    LOCK();
    customCursor = 0;
    jobjectArray array = customWordPage(env);
    UNLOCK();
    return array;
}

NATIVE(jobjectArray, QueryNextCustomWord)(JNIEnv *env, jobject self) {
    LOCK();
    jobjectArray array = customWordPage(env);
    UNLOCK();
    return array;
}

/* ---------------------------------------------------------------- contacts and cell dictionaries */

/* New names are kept in the user's file and become candidates under their Wubi codes. */
NATIVE(void, DoImportPhoneBook)(JNIEnv *env, jobject self, jobjectArray szPhoneBook) {
    jsize count = (*env)->GetArrayLength(env, szPhoneBook);
    LOCK();
    int before = contactNames.count;
    for (jsize i = 0; i < count; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, szPhoneBook, i);
        char *name = fromJava(env, item);
        (*env)->DeleteLocalRef(env, item);
        char *start = name;
        while (*start == ' ') {
            start++;
        }
        size_t length = strlen(start);
        while (length > 0 && start[length - 1] == ' ') {
            start[--length] = '\0';
        }
        if (length > 0 && strpbrk(start, "\r\n") == NULL && start[0] != '#' && !containsString(&contactNames, start)) {
            addString(&contactNames, start);
            addContactWord(start);
        }
        free(name);
    }
    if (contactNames.count != before) {
        saveContactNames();
    }
    UNLOCK();
}

NATIVE(void, ClearPhoneBook)(JNIEnv *env, jobject self) {
    LOCK();
    clearStrings(&contactNames);
    clearEntries(&contactWords);
    saveContactNames();
    UNLOCK();
}

/* Drops the words of the cell dictionaries and reads the folder's *.txt files again. */
NATIVE(void, ReLoadCellDict)(JNIEnv *env, jobject self, jstring dbPath) {
    char *folder = fromJava(env, dbPath);
    LOCK();
    loadCellDicts(folder);
    UNLOCK();
    free(folder);
}
