/*
 * Lists every row of t_world_dip in ascending world_id order through the jdbcTemplate inherited
 * from BaseDao.
 */
package center.tech.zlsg.dip.dao;

import center.tech.zlsg.common.dao.BaseDao;
import center.tech.zlsg.common.dao.DataRowMapper;
import center.tech.zlsg.dip.entity.WorldDip;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class DipDao extends BaseDao {

    private static final String m_table = "t_world_dip";

    private DataRowMapper<WorldDip> rowMapper = new DataRowMapper<>(WorldDip.class);

    public List<WorldDip> list() {
        // world_id and dip_text are aliased so that these columns reach the row mapper as sid and
        // sname.
        String sql = String.format("SELECT world_id AS `sid`,dip_text AS `sname`,net_host,net_remote,dip_port FROM `%s` ORDER by `world_id` ASC ", m_table);
        return jdbcTemplate.query(sql, rowMapper);
    }
}
