/*
 * Holds int resource ids for the month and schedule names in several language variants. Across all
 * the constants, each value from 0x7f030000 to 0x7f030020 appears exactly once.
 */
package app.cloud;

public final class ResourceIds {

    /**
     * Fields with no initializer here are assigned once in the static block, so they are not
     * compile-time constants. Other classes read them at run time and cannot use them as switch
     * case labels.
     */
    public static final int schedule_duration;
    public static final int schedule_duration_cn;
    public static final int schedule_duration_cz;
    public static final int schedule_duration_de;
    public static final int schedule_duration_es;
    public static final int schedule_duration_fr;
    public static final int schedule_duration_it;
    public static final int schedule_duration_ja;
    public static final int schedule_duration_ko;
    public static final int schedule_duration_po;
    /**
     * The suffix sets differ between groups. schedule_repeat has an _en entry and
     * schedule_duration does not, and the month group uses cs and th where the schedule groups use
     * cz and thai, so a suffix valid in one group may have no field in another.
     */
    public static final int schedule_duration_thai = 0x7f030014;
    public static final int schedule_repeat = 0x7f030015;
    public static final int schedule_repeat_cn;
    public static final int schedule_repeat_cz;
    public static final int schedule_repeat_de;
    public static final int schedule_repeat_en;
    public static final int schedule_repeat_es;
    public static final int schedule_repeat_fr;
    public static final int schedule_repeat_it;
    public static final int schedule_repeat_ja;
    public static final int schedule_repeat_ko;
    public static final int schedule_repeat_po;
    public static final int schedule_repeat_thai = 0x7f030020;

    public static final int month_cs = 0x7f030000;
    public static final int month_de = 0x7f030001;
    public static final int month_en = 0x7f030002;
    public static final int month_es = 0x7f030003;
    public static final int month_fr = 0x7f030004;
    public static final int month_it = 0x7f030005;
    public static final int month_ja = 0x7f030006;
    public static final int month_ko = 0x7f030007;
    public static final int month_po = 0x7f030008;
    public static final int month_th = 0x7f030009;

    static {
        // Values follow declaration order, with schedule_repeat's inline value falling between the
        // last duration variant and the first repeat variant.
        schedule_duration          = 0x7f03000a;
        schedule_duration_cn       = 0x7f03000b;
        schedule_duration_cz       = 0x7f03000c;
        schedule_duration_de       = 0x7f03000d;
        schedule_duration_es       = 0x7f03000e;
        schedule_duration_fr       = 0x7f03000f;
        schedule_duration_it       = 0x7f030010;
        schedule_duration_ja       = 0x7f030011;
        schedule_duration_ko       = 0x7f030012;
        schedule_duration_po       = 0x7f030013;
        schedule_repeat_cn         = 0x7f030016;
        schedule_repeat_cz         = 0x7f030017;
        schedule_repeat_de         = 0x7f030018;
        schedule_repeat_en         = 0x7f030019;
        schedule_repeat_es         = 0x7f03001a;
        schedule_repeat_fr         = 0x7f03001b;
        schedule_repeat_it         = 0x7f03001c;
        schedule_repeat_ja         = 0x7f03001d;
        schedule_repeat_ko         = 0x7f03001e;
        schedule_repeat_po         = 0x7f03001f;
    }
}
