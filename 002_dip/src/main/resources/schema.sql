CREATE TABLE IF NOT EXISTS `t_world_dip` (
  `world_id` INT NOT NULL PRIMARY KEY,
  `dip_text` VARCHAR(64),
  `net_host` VARCHAR(128),
  `net_remote` VARCHAR(128),
  `dip_port` VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS `t_game_db` (
  `world_id` INT NOT NULL PRIMARY KEY,
  `db_host` VARCHAR(128) NOT NULL,
  `db_port` INT NOT NULL,
  `db_name` VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS `t_pay` (
  `world_id` INT NOT NULL PRIMARY KEY,
  `net_host` VARCHAR(128) NOT NULL,
  `net_port` INT NOT NULL
);

CREATE TABLE IF NOT EXISTS `t_mokylin_recharge` (
  `orderid` VARCHAR(64) NOT NULL PRIMARY KEY,
  `serverId` VARCHAR(16),
  `uname` VARCHAR(64),
  `playerId` VARCHAR(32),
  `cash` VARCHAR(16),
  `money` VARCHAR(16),
  `free` VARCHAR(16),
  `time` VARCHAR(16),
  `sign` VARCHAR(64),
  `channel` VARCHAR(32),
  `charge_time` BIGINT,
  `result` TEXT
);
