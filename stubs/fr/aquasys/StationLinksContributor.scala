// Stand-in for the maker's library: station to contributor links.
package fr.aquasys.daeau.station.links.contributor

import javax.inject.Inject

import anorm._
import play.api.db.Database
import play.api.libs.json.{Format, Json}

case class StationContributor(idStation: Int, idContributor: Int)

object StationContributor {
  implicit val format: Format[StationContributor] = Json.format[StationContributor]
}

class StationContributorDao @Inject()(database: Database) {
  def getAll(stationType: String): Seq[StationContributor] = database.withConnection { implicit c =>
    SQL"SELECT * FROM station_contributors WHERE stationType = $stationType".as(Macro.namedParser[StationContributor].*)
  }
}
