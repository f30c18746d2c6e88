// Stand-in for the maker's library: station thresholds and their DAO.
package fr.aquasys.daeau.station.threshold

import javax.inject.Inject

import anorm._
import fr.aquasys.constants.StationTypeConstants.TYPE_STATION_PLUVIO
import play.api.db.Database
import play.api.libs.json.{Format, Json}

case class StationThreshold(id: Option[Int], stationId: Option[Int], name: Option[String], value: Option[Double],
                            isOverrunThreshold: Option[String], color: Option[String], htmlColor: Option[String])

object StationThreshold {
  implicit val format: Format[StationThreshold] = Json.format[StationThreshold]
  val parser: RowParser[StationThreshold] = Macro.namedParser[StationThreshold]
}

class StationThresholdDao @Inject()(database: Database) {
  def getByStation(stationId: Int): Seq[StationThreshold] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM station_thresholds WHERE stationType = $TYPE_STATION_PLUVIO AND stationId = $stationId
          ORDER BY id""".as(StationThreshold.parser.*)
  }

  def getAll(): Seq[StationThreshold] = database.withConnection { implicit c =>
    SQL"SELECT * FROM station_thresholds WHERE stationType = $TYPE_STATION_PLUVIO ORDER BY id".as(StationThreshold.parser.*)
  }

  def replace(stationId: Int, thresholds: Seq[StationThreshold]): Int = database.withTransaction { implicit c =>
    SQL"DELETE FROM station_thresholds WHERE stationType = $TYPE_STATION_PLUVIO AND stationId = $stationId".executeUpdate()
    thresholds.map { threshold =>
      SQL"""INSERT INTO station_thresholds (stationType, stationId, name, value, isOverrunThreshold, color, htmlColor)
            VALUES ($TYPE_STATION_PLUVIO, $stationId, ${threshold.name}, ${threshold.value}, ${threshold.isOverrunThreshold}, ${threshold.color},
            ${threshold.htmlColor})""".executeUpdate()
    }.sum
  }
}
