-- Stand-in for a world's own game database, which belongs to the game and not to this service:
-- only the table that BtDao.getPlayerList reads.
CREATE TABLE IF NOT EXISTS `T_Player` (
  `PlayerID` BIGINT NOT NULL PRIMARY KEY,
  `PlayerName` VARCHAR(64) NOT NULL,
  `ServerID` INT NOT NULL,
  `AccountName` VARCHAR(64) NOT NULL
);
