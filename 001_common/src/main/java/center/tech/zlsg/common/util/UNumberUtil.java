/*
 * Bounded non-negative arithmetic: add and multiply throw ArithmeticException when an operand is
 * negative or above max, or when the result exceeds max, and subtract throws when the result would
 * go below zero. The callback wrappers turn that exception into a false return and pass the value
 * to the callback only on success. The rest are small helpers for remaining headroom, the smallest
 * positive value and a window test.
 */
package center.tech.zlsg.common.util;

import java.math.BigInteger;

public class UNumberUtil {

    public static boolean change(long a, long b, long max, boolean add, CalculateLong callback){
        if(null == callback) return false;
        long val = 0L;
        try {
            if(add) val = add(a, b, max);
            else val = subtract(a, b);
        } catch (Exception e) {
            return false;
        }
        callback.result(val);
        return true;
    }

    /**
     * On failure the overflow callback, if given, receives max, so a caller can cap at the limit.
     */
    public static boolean multiply(int a, int b, int max, CalculateInt callback, CalculateInt overflow){
        if(null == callback) return false;
        int val = 0;
        try {
            val = multiply(a, b, max);
        } catch (Exception e) {
            if(null != overflow) overflow.result(max);
            return false;
        }
        callback.result(val);
        return true;
    }

    public static long change(long a, long b, long max, boolean add){
        if(add) return add(a, b, max);
        else return subtract(a, b);
    }

    public static int add(int a, int b, int max){
        if(a < 0 || b < 0 || a > max || b > max) throw new ArithmeticException("integer overflow");
        // Widening to long keeps the sum of two ints from wrapping before the compare: with max
        // 100, 60 + 50 = 110 throws.
        long v  = (long) a + b;
        if(v > max) throw new ArithmeticException("integer overflow");
        return (int)v;
    }

    public static long add(long a, long b, long max){
        if(a < 0 || b < 0 || a > max || b > max) throw new ArithmeticException("long overflow");

        BigInteger val = BigInteger.valueOf(a).add(BigInteger.valueOf(b));
        if(val.compareTo(BigInteger.valueOf(max)) > 0) throw new ArithmeticException("long overflow");
        return val.longValueExact();
    }

    public static int multiply(int a, int b, int max){
        if(a < 0 || b < 0 || a > max || b > max) throw new ArithmeticException("int overflow");
        BigInteger val = BigInteger.valueOf(a).multiply(BigInteger.valueOf(b));
        if(val.compareTo(BigInteger.valueOf(max)) > 0) throw new ArithmeticException("long overflow");
        return val.intValue();
    }



    public static int subtract(int a, int b){
        if(a < 0 || b < 0) throw new ArithmeticException("integer overflow");
        // Negative results are refused: subtract(3, 5) throws.
        if(a < b) throw new ArithmeticException("integer overflow");
        return a - b;
    }

    public static long subtract(long a, long b){
        if(a < 0 || b < 0) throw new ArithmeticException("long overflow");
        if(a < b) throw new ArithmeticException("long overflow");
        return a - b;
    }

    public static long residMulti(long v, long c, long max){
        if(v < 0 || c <= 0 || max <= 0) return 0;
        if(v >= max) return 0;
        // Counts how many more steps of c fit between v and max: v 10, c 3, max 20 gives 10 / 3 =
        // 3.
        return (max - v) / c;
    }

    public static long residMulti(long v, Integer c, long max){
        if(null == c) return 0;
        return residMulti(v, c.longValue(), max);
    }

    public static long residMulti(long v, Long c, long max){
        if(null == c) return 0;
        return residMulti(v, c.longValue(), max);
    }

    public static int nonzeroMin(int...vals){
        if(null == vals || vals.length <= 0) return 0;
        int _val = 0;
        for (int val : vals) {
            if(val <= 0) continue;
            // Zero and negatives are skipped and the first positive seeds the minimum: (0, 5, -2,
            // 3) gives 3; with no positive value the result is 0.
            _val = _val <= 0?val:Math.min(_val, val);
        }
        return _val;
    }

    public static boolean range(Long v, Long r, Long c){
        if(null == v || null == r || null == c) return false;

        // This is needed when r is 0, because v + r > c alone fails when v equals c.
        if(v.equals(c)) return true;
        if(v > (c+r)) return false;

        // The net test is c - r < v <= c + r: with c 7 and r 3, values 5 to 10 pass and 4 fails.
        return v+r > c;

    }

    public interface CalculateInt{
        void result(int val);
    }

    public interface CalculateLong{
        void result(long val);
    }

}
