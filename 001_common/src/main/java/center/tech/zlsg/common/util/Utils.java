/*
 * Static helpers shared across the program: clock seconds, random ids and ints, thread and CPU
 * counts, lenient string-to-number parsing that falls back to a default or null, null-tolerant
 * comparisons and unboxing, bit masks on int flag sets, path and URL string handling, UTF-8
 * Base64, and parsing of number lists. The methods keep no shared state. updateBigDecimal reports
 * through UResult, whose ret flag stays false and whose val stays the untouched source until an
 * update succeeds.
 */
package center.tech.zlsg.common.util;

import java.math.BigDecimal;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

public class Utils {

    public static int currentSecond(){
        return (int) (System.currentTimeMillis()/1000);
    }

    public static long currentSecondL(){
        return System.currentTimeMillis()/1000;
    }

    public static String randomUUID(){
        return randomUUID(true);
    }

    public static String randomUUID(boolean filterChar){
        String uuid = UUID.randomUUID().toString();
        if(filterChar)
            return uuid.replace("-", "");
        return uuid;
    }

    public static int randomInt(){
        return randomInt(0, Integer.MAX_VALUE);
    }

    public static int randomInt(int start, int end){
        // With start 0 and end Integer.MAX_VALUE, end - start + 1 would overflow to a negative
        // width; lowering end by one keeps it positive. The result lies in [start, end] because
        // Math.random() is below 1 and the cast truncates.
        if(end >= Integer.MAX_VALUE) end --;
        return (int) (Math.random()*(end-start+1)+start);
    }

    public static void Sleep(long millis){
        try {
            // An interruption is swallowed, so the sleep can end early with no sign to the caller.
            Thread.sleep(millis);
        } catch (Exception e) {}
    }

    public static int activeCount(){
        // count threads from the root thread group
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        if(threadGroup != null){
            while (threadGroup.getParent() != null){
                threadGroup = threadGroup.getParent();
            }
        }
        if(threadGroup == null) return -1;
        return threadGroup.activeCount();

    }

    /**
     * 获取可用CPU数量
     * @return
     */
    public static int availableCpu(){
        try {
            return Runtime.getRuntime().availableProcessors();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 转换字符串为int，字符串为0-9组成的时候返回转换后的值，否则返回0
     * @param val
     * @return
     */
    public static int valueInt(String val){
        return valueInt(val, 0);
    }

    public static int valueInt(String val, int defaultVal){
        try {
            // isNumeric rejects empty text, signs and decimal points, so "-5" yields defaultVal; a
            // digit string too large for int makes valueOf throw, which is caught and also yields
            // defaultVal.
            if(!StringUtils.isNumeric(val)) return defaultVal;
            return Integer.valueOf(val);
        } catch (Exception e) {
        }
        return defaultVal;
    }

    public static Integer valueOfInt(String val){
        if(StringUtils.isEmpty(val)) return null;
        try {
            // Unlike valueInt, this accepts a leading sign, so "-5" gives -5; empty or unparsable
            // text gives null.
            return Integer.valueOf(val);
        } catch (Exception e) {
        }
        return null;
    }

    public static long valueOfLong(String val, long defaultVal){
        Long value = valueOfLong(val);
        return null != value?value:defaultVal;
    }

    public static Long valueOfLong(String val){
        if(StringUtils.isEmpty(val)) return null;
        try {
            return Long.valueOf(val);
        } catch (Exception e) {
        }
        return null;
    }

    public static String valueOfStr(Integer val, String defaultVal){
        if(null == val) return defaultVal;
        return String.valueOf(val);
    }

    /**
     * 16位拼接32位
     * @param high
     * @param low
     * @return
     */
    public static long u16MergeU32(int high, int low){
        // The high 16 bits go above the low 16: (1, 2) gives 0x10002 = 65538. Masking the low side
        // drops its sign bits.
        return (((long)(high&0xffff))<<16) | low&0xffff;
    }

    /**
     * 32位拼接成64位
     * @param high
     * @param low
     * @return
     */
    public static long u32MergeU64(int high, int low){
        // The 0xffffffffL mask stops sign extension of a negative low: (1, -1) gives 0x1FFFFFFFF.
        return ((high&0xffffffffL)<<32) | low&0xffffffffL;
    }

    /**
     * 判断BigDecimal 是否大于 0
     * @param value
     * @return
     */
    public static boolean positive(BigDecimal value){
        return positive(value, false);
    }
    public static boolean positive(BigDecimal value, boolean containZero){
        if (value == null) return false;
        if (containZero) return value.floatValue() >= 0;
        return value.floatValue() > 0;
    }

    /**
     * 判断Integer 是否大于 0
     * @param value
     * @return
     */
    public static boolean positive(Integer value){
        return positive(value, false);
    }

    public static boolean positive(Integer value, boolean containZero){
        if (value == null) return false;
        if (containZero) return value >= 0;
        return value > 0;
    }

    /**
     * 判断Long 是否大于 0
     * @param value
     * @return
     */
    public static boolean positive(Long value){
        return positive(value, false);
    }
    public static boolean positive(Long value, boolean containZero){
        if (value == null) return false;
        if (containZero) return value >= 0;
        return value > 0;
    }

    public static boolean positive(Double value){
        return positive(value, false);
    }
    public static boolean positive(Double value, boolean containZero){
        if (value == null) return false;
        if (containZero) return value >= 0;
        return value > 0;
    }

    public static boolean equal(Long a, Long b){
        // Both null counts as equal; one null against a value is unequal, since a.equals(null) is
        // false.
        if(null == a && null == b) return true;
        return null == a ? false: a.equals(b);
    }

    public static boolean equal(Integer a, Integer b){
        if(null == a && null == b) return true;
        return null == a ? false: a.equals(b);
    }

    public static int intValue(Integer value, int def){
        if (value == null) return def;
        return value;
    }

    public static int intValue(Integer value){
        return intValue(value,0);
    }

    public static long longValue(Long value, long def){
        if (value == null) return def;
        return value;
    }

    public static long longValue(Long value){
        return longValue(value,0);
    }

    public static double doubleValue(Double value, double def){
        if (value == null) return def;
        return value;
    }

    public static boolean boolValue(Boolean value){
        if (value == null) return false;
        return value;
    }

    /**
     * Holds an update outcome: val starts as the source and ret as false, and only a successful
     * update sets ret.
     */
    public static class UResult<T>{
        UResult(T value){
            this.val = value;
            this.ret = false;
        }
        public T val;
        public boolean ret;
        public T getVal() {
            return val;
        }

        public void setVal(T val) {
            this.val = val;
        }

        public boolean isRet() {
            return ret;
        }

        public void setRet(boolean ret) {
            this.ret = ret;
        }
    }

    public static UResult<BigDecimal> updateBigDecimal(BigDecimal source, BigDecimal value, boolean add){
        UResult<BigDecimal> ret = new UResult<>(source);
        // Null input, a value not above zero, or a subtraction that would go below zero each
        // return the source with ret false: source 5, value 8, subtract leaves val at 5.
        if(source == null || value == null) return ret;
        if(!positive(value)) return ret;
        if(!add){
            if(source.compareTo(value) < 0) return ret;
            ret.val = source.subtract(value);
            ret.ret = true;
            return ret;
        }
        ret.val = source.add(value);
        ret.ret = true;
        return ret;

    }

    public static boolean bitCheck(Integer collect, Integer bit){
        return bitCheck(collect, bit, true);
    }

    public static boolean bitCheck(Integer collect, Integer bit, boolean exclude0){
        // With exclude0, a null or zero collect returns true for any bit, before bit is even
        // checked.
        if((null == collect || collect.intValue() == 0) && exclude0) return true;
        if(null == bit) return false;
        // Collect 5 (binary 101) with bit 2 masks 4 and gives true; bit 1 masks 2 and gives false.
        return BitCheck(collect, Bit(bit));
    }

    public static int Bit(int bit){
        // A negative position gives an empty mask; Java uses only the low five bits of the shift
        // count, so bit 33 acts as bit 1.
        if(bit < 0) return 0;
        return 1 << bit;
    }

    public static void restartWatch(StopWatch watch){
        if(null == watch) return;
        try {
            // StopWatch.start throws if the watch is already running, so reset to the unstarted
            // state comes first.
            watch.reset();
            watch.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int setBit(int collect, int bit){
        return setBit(collect, bit, true);
    }

    public static int setBit(int collect, int bit, boolean set){
        // Clearing ANDs with the inverted mask: collect 7, bit 1, set false gives 7 & ~2 = 5.
        return set ? (collect | Bit(bit)) : (collect & (~Bit(bit)));
    }

    public static boolean BitCheck(Integer a, Integer b){
        if(a == null) return false;
        if(b == null) return false;
        return (a.intValue() & b.intValue()) > 0;
    }

    public static String linkPath(String... paths){
        if(paths == null || paths.length <= 0) return null;
        String _last = null;
        StringBuilder sbPath = new StringBuilder();
        // Each part is trimmed and empty ones are skipped. A slash is inserted only when the
        // previous part does not end with one and this part does not start with one: ("a", " b/ ",
        // "c") gives "a/b/c". All-empty parts give an empty string, while a null or empty array
        // gives null.
        for (String path : paths) {
            path = StringUtils.trim(path);
            if(StringUtils.isEmpty(path)) continue;
            if(_last != null && !(_last.endsWith("/") || path.startsWith("/")))
                sbPath.append("/");
            _last = path;
            sbPath.append(path);
        }
        return sbPath.toString();
    }

    public static String getDomain(String url, boolean protocol){
        if (StringUtils.isEmpty(url)) return null;

        Pattern pattern = Pattern.compile("^([a-z]*://|//)?([a-z0-9-.]*[a-z0-9])", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        if(!matcher.find()) return null;

        String domain = matcher.group();

        if(!protocol){
            Pattern _pattern = Pattern.compile("^([a-z]*://|//)", Pattern.CASE_INSENSITIVE);
            Matcher _matcher = _pattern.matcher(domain);
            return _matcher.replaceAll("");
        }

        return domain;
    }

    public static boolean isHttpUrl(String url){
        if(StringUtils.isEmpty(url)) return false;

        Pattern pattern = Pattern.compile("^(http[s]?://|//)?([a-z0-9-.]*[a-z0-9?#&=])", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    public static String encodeBase64(String str) throws Exception  {
        if (str == null)  return null;
        // Empty text is returned as is, and both directions use UTF-8 for the bytes.
        if(str.isEmpty()) return str;
        String charsetName = "UTF-8";
        return new String(Base64.encodeBase64(str.getBytes(charsetName)), charsetName);
    }

    public static String decodeBase64(String str) throws Exception {
        if (str == null)  return null;
        if(str.isEmpty()) return str;
        String charsetName = "UTF-8";
        return new String(Base64.decodeBase64(str.getBytes(charsetName)), charsetName);
    }

    public static Set<Integer> getIntList(String values, int maxCount){
        if (StringUtils.isEmpty(values)) return null;

        // TreeSet keeps the values ascending and merges duplicates.
        Set<Integer> setValue = new TreeSet<Integer>();

        // 单个返回
        if(StringUtils.isNumeric(values)) {
            int _val = Utils.valueInt(values, 0);
            if (_val > 0) setValue.add(_val);
            return setValue;
        }

        // Any '-' makes the text a range, checked before commas, and only the first two parts are
        // used. Non-numeric bounds become 0, so "a-3" gives {0, 1, 2, 3}, and "5-3" gives {3, 4,
        // 5}.
        if(StringUtils.contains(values, "-")){
            String[] arrVal = StringUtils.split(values, "-");
            if(arrVal == null || arrVal.length < 2) return null;

            int _n = Math.max(0, Utils.valueInt(arrVal[0], 0));
            int _x = Math.max(0, Utils.valueInt(arrVal[1], 0));

            int _min = Math.min(_n, _x);
            int _max = Math.max(_n, _x);
            for (int i = _min; i <= _max; i++){
                setValue.add(i);
                // The size check comes after the add, so a range always yields at least one value;
                // "1-1000" with maxCount 3 gives {1, 2, 3}.
                if(setValue.size() >= maxCount) break;
            }
            return setValue;
        }

        if(StringUtils.contains(values, ",")){
            String[] arrVal = StringUtils.split(values, ",");
            if(arrVal == null) return null;

            for(String _p : arrVal){
                // Parts that are not positive numbers are skipped: "2,x,9,2" gives {2, 9}.
                int _val = Utils.valueInt(_p, 0);
                if (_val > 0) setValue.add(_val);
                if(setValue.size() >= maxCount) break;
            }
            return setValue;
        }

        // Text that is not a number, a range or a list gives null.
        return null;
    }

}
