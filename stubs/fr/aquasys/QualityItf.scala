// Stand-in for the maker's library: the stations a user may see.
package fr.aquasys.daeau.quality.itf

import javax.inject.Inject

import anorm._
import fr.aquasys.constants.StationTypeConstants
import play.api.db.Database

class UserDao @Inject()(database: Database) {
  def getAvailableStation(login: String, stationType: String, module: String): Seq[String] =
    database.withConnection { implicit c =>
      if (SQL"SELECT admin FROM users WHERE login = $login".as(SqlParser.bool(1).singleOpt).contains(true))
        Seq(StationTypeConstants.ALL)
      else SQL"SELECT idStation FROM user_stations WHERE login = $login AND stationType = $stationType"
        .as(SqlParser.int(1).*).map(_.toString)
    }
}
