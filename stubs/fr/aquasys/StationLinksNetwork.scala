// Stand-in for the maker's library: station to network links.
package fr.aquasys.daeau.station.links.network

import javax.inject.Inject

import anorm._
import play.api.db.Database
import play.api.libs.json.{Format, Json}

case class StationNetwork(idStation: Int, idNetwork: Int)

object StationNetwork {
  implicit val format: Format[StationNetwork] = Json.format[StationNetwork]
}

class StationNetworkDao @Inject()(database: Database) {
  def getAll(stationType: String): Seq[StationNetwork] = database.withConnection { implicit c =>
    SQL"SELECT * FROM station_networks WHERE stationType = $stationType".as(Macro.namedParser[StationNetwork].*)
  }
}
