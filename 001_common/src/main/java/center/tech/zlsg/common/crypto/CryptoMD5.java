/*
 * MD5 helpers returning lowercase hex, or uppercase from hexUpper; the String versions hash UTF-8
 * bytes and hand back null or empty input unchanged instead of hashing it.
 */
package center.tech.zlsg.common.crypto;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;

public class CryptoMD5 {
    public static String hex(String data){
        if(StringUtils.isEmpty(data)){
            return data;
        }
        return DigestUtils.md5Hex(data.getBytes(Consts.UTF_8));
    }
    public static String hexUpper(String data){
        if(StringUtils.isEmpty(data)){
            return data;
        }
        return hex(data).toUpperCase();
    }
    public static String hex(byte[] data){
        return DigestUtils.md5Hex(data);
    }

}
