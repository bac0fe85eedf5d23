/*
 * Loads WorldDip records through DipDao and rewrites each one for output. It stamps pid and pname
 * with the configured app.id and builds domain as host:port, taking net_remote over net_host when
 * it is non-empty. It then nulls the three source fields so only the combined value remains.
 */
package center.tech.zlsg.dip.service;

import center.tech.zlsg.dip.dao.DipDao;
import center.tech.zlsg.dip.entity.WorldDip;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DipService {
    private static final Logger log = LoggerFactory.getLogger(DipService.class);

    @Value("${app.id}")
    private String app_id;

    @Resource DipDao dipDao;

    /**
     * Returns null if the DAO returns null; an exception is printed and rethrown.
     */
    public List<WorldDip> list(){
        List<WorldDip> list = null;
        try {
            list = dipDao.list();

            if (null!=list){
                for (WorldDip dip :list){
                    dip.pid = app_id;
                    dip.pname = app_id;

                    if (StringUtils.isNotEmpty(dip.net_remote)){
                        dip.net_host = dip.net_remote;
                    }
                    // With net_host "hostA", an empty net_remote and dip_port "8080", domain
                    // becomes "hostA:8080". trimToEmpty turns null parts into empty strings, so a
                    // record with neither host nor port gets ":".
                    dip.domain = String.format("%s:%s", StringUtils.trimToEmpty(dip.net_host), StringUtils.trimToEmpty(dip.dip_port));

                    //clear
                    dip.net_host = null;
                    dip.net_remote = null;
                    dip.dip_port = null;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            throw e;
        }
        return list;
    }
}
