/*
 * Static pinyin tables for the learning screens. Space-separated strings of initials, finals,
 * whole syllables and per-initial syllables are split into lists on each call. models pairs each
 * name with an icon by position and marks finals and whole syllables as toned, so each of their
 * models holds four tone file names. groups turns several syllable strings into one list per
 * initial, and the group getters follow the rows of getSpellingList. Every call builds fresh
 * lists, so callers may change them.
 */
package com.lanlanix.pinyin.poetry.data;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.entity.PinyinModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拼音数据。每个名称对应 assets/pinyin/名称.MP3，ü 写作 v，声调写作 1-4。
 */
public class PinyinData {

    // 23 个声母
    private static final String INITIALS = "b p m f d t n l g k h j q x zh ch sh r z c s y w";
    // 24 个韵母
    private static final String FINALS = "a o e i u v ai ei ui ao ou iu ie ve er an en in un vn ang eng ing ong";
    // 16 个整体认读音节
    private static final String WHOLE = "zhi chi shi ri zi ci si yi wu yu ye yue yuan yin yun ying";

    // 每个声母能拼出的音节
    private static final String B = "ba bo bai bei bao ban ben bang beng bi bie biao bian bin bing bu";
    /**
     * P through W have the same form as B: one string per initial, split on spaces by groups. A
     * syllable's position in its string is its position in that initial's list.
     */
    private static final String P = "pa po pai pei pao pou pan pen pang peng pi pie piao pian pin ping pu";
    private static final String M = "ma mo me mai mei mao mou man men mang meng mi mie miao miu mian min ming mu";
    private static final String F = "fa fo fei fou fan fen fang feng fu";
    private static final String D = "da de dai dei dao dou dan dang deng dong di die diao diu dian ding du duo dui duan dun";
    private static final String T = "ta te tai tao tou tan tang teng tong ti tie tiao tian ting tu tuo tui tuan tun";
    private static final String N = "na ne nai nei nao nou nan nen nang neng nong ni nie niao niu nian nin niang ning nu nuo nuan nv nve";
    private static final String L = "la le lai lei lao lou lan lang leng long li lia lie liao liu lian lin liang ling lu luo luan lun lv lve";
    private static final String G = "ga ge gai gei gao gou gan gen gang geng gong gu gua guo guai gui guan gun guang";
    private static final String K = "ka ke kai kao kou kan ken kang keng kong ku kua kuo kuai kui kuan kun kuang";
    private static final String H = "ha he hai hei hao hou han hen hang heng hong hu hua huo huai hui huan hun huang";
    private static final String J = "ji jia jie jiao jiu jian jin jiang jing jiong ju jue juan jun";
    private static final String Q = "qi qia qie qiao qiu qian qin qiang qing qiong qu que quan qun";
    private static final String X = "xi xia xie xiao xiu xian xin xiang xing xiong xu xue xuan xun";
    /**
     * Named R_ because R already refers to the imported resource class.
     */
    private static final String R_ = "ri re rao rou ran ren rang reng rong ru ruo rui ruan run";
    private static final String ZH = "zha zhe zhi zhai zhei zhao zhou zhan zhen zhang zheng zhong zhu zhua zhuo zhuai zhui zhuan zhun zhuang";
    private static final String CH = "cha che chi chai chao chou chan chen chang cheng chong chu chuo chuai chui chuan chun chuang";
    private static final String SH = "sha she shi shai shei shao shou shan shen shang sheng shu shua shuo shuai shui shuan shun shuang";
    private static final String Z = "za ze zi zai zei zao zou zan zen zang zeng zong zu zuo zui zuan zun";
    private static final String C = "ca ce ci cai cao cou can cen cang ceng cong cu cuo cui cuan cun";
    private static final String S = "sa se si sai sao sou san sen sang seng song su suo sui suan sun";
    private static final String Y = "ya yo ye yao you yan yin yang ying yong yi yu yue yuan yun";
    private static final String W = "wa wo wu wai wei wan wen wang weng";

    /**
     * One item per name with the icon at the same index; toned items play the four tones in turn.
     */
    private static ArrayList<PinyinModel> models(String names, boolean toned, int... icons) {
        // Names must be separated by single spaces. A double space yields an empty name, which
        // takes the next icon and shifts every later pairing.
        String[] items = names.split(" ");
        ArrayList<PinyinModel> list = new ArrayList<>();
        // The loop runs over the names, so icons needs at least as many entries as names. The
        // callers pass 23, 24 and 16, matching their strings.
        for (int i = 0; i < items.length; i++) {
            String n = items[i];
            // For example, toned "ai" becomes "ai1,ai2,ai3,ai4", while an untoned "zh" stays "zh".
            list.add(new PinyinModel(icons[i], toned ? n + "1," + n + "2," + n + "3," + n + "4" : n));
        }
        return list;
    }

    private static ArrayList<ArrayList<String>> groups(String... rows) {
        ArrayList<ArrayList<String>> list = new ArrayList<>();
        for (String row : rows) {
            // Copied into a new ArrayList because Arrays.asList is fixed-size; this way callers
            // can add or remove syllables.
            list.add(new ArrayList<>(Arrays.asList(row.split(" "))));
        }
        return list;
    }

    /**
     * Initials are untoned, so each item holds only its own name, such as "b".
     */
    public static ArrayList<PinyinModel> getInitials() {
        return models(INITIALS, false, R.mipmap.initial_b, R.mipmap.initial_p, R.mipmap.initial_m,
                R.mipmap.initial_f, R.mipmap.initial_d, R.mipmap.initial_t, R.mipmap.initial_n,
                R.mipmap.initial_l, R.mipmap.initial_g, R.mipmap.initial_k, R.mipmap.initial_h,
                R.mipmap.initial_j, R.mipmap.initial_q, R.mipmap.initial_x, R.mipmap.initial_zh,
                R.mipmap.initial_ch, R.mipmap.initial_sh, R.mipmap.initial_r, R.mipmap.initial_z,
                R.mipmap.initial_c, R.mipmap.initial_s, R.mipmap.initial_y, R.mipmap.initial_w);
    }

    /**
     * Finals are toned, so each model carries four file names in tone order.
     */
    public static ArrayList<PinyinModel> getFinals() {
        return models(FINALS, true, R.mipmap.final_a, R.mipmap.final_o, R.mipmap.final_e,
                R.mipmap.final_i, R.mipmap.final_u, R.mipmap.final_v, R.mipmap.final_ai,
                R.mipmap.final_ei, R.mipmap.final_ui, R.mipmap.final_ao, R.mipmap.final_ou,
                R.mipmap.final_iu, R.mipmap.final_ie, R.mipmap.final_ve, R.mipmap.final_er,
                R.mipmap.final_an, R.mipmap.final_en, R.mipmap.final_in, R.mipmap.final_un,
                R.mipmap.final_vn, R.mipmap.final_ang, R.mipmap.final_eng, R.mipmap.final_ing,
                R.mipmap.final_ong);
    }

    /**
     * Whole syllables are toned too, the same way as finals.
     */
    public static ArrayList<PinyinModel> getWholeSyllables() {
        return models(WHOLE, true, R.mipmap.whole_zhi, R.mipmap.whole_chi, R.mipmap.whole_shi,
                R.mipmap.whole_ri, R.mipmap.whole_zi, R.mipmap.whole_ci, R.mipmap.whole_si,
                R.mipmap.whole_yi, R.mipmap.whole_wu, R.mipmap.whole_yu, R.mipmap.whole_ye,
                R.mipmap.whole_yue, R.mipmap.whole_yuan, R.mipmap.whole_yin, R.mipmap.whole_yun,
                R.mipmap.whole_ying);
    }

    /**
     * Rows of initials; the first one of a row picks its syllable groups in SpellingChildActivity.
     */
    public static List<String> getSpellingList() {
        // Each string is one row of space-separated initials. The rows run in the same order as
        // the getters below: B, D, G, J, R, Z, then defaultSpellings for "y w".
        return new ArrayList<>(Arrays.asList("b p m f", "d t n l", "g k h", "j q x", "r zh ch sh", "z c s", "y w"));
    }

    /**
     * One syllable list per initial of the row "b p m f", in that order.
     */
    public static ArrayList<ArrayList<String>> spellingsB() {
        return groups(B, P, M, F);
    }

    public static ArrayList<ArrayList<String>> spellingsD() {
        return groups(D, T, N, L);
    }

    public static ArrayList<ArrayList<String>> spellingsG() {
        return groups(G, K, H);
    }

    public static ArrayList<ArrayList<String>> spellingsJ() {
        return groups(J, Q, X);
    }

    /**
     * The order r, zh, ch, sh follows the row "r zh ch sh", not the order of INITIALS.
     */
    public static ArrayList<ArrayList<String>> spellingsR() {
        return groups(R_, ZH, CH, SH);
    }

    public static ArrayList<ArrayList<String>> spellingsZ() {
        return groups(Z, C, S);
    }

    /**
     * Serves the last row, "y w".
     */
    public static ArrayList<ArrayList<String>> defaultSpellings() {
        return groups(Y, W);
    }
}
