// Stand-in for the maker's library: pluviometry models.
package fr.aquasys.daeau.pluviometry.model

import anorm.{Macro, RowParser}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}

case class Pluviometer(id: Int, code: Option[String], name: Option[String], x: Option[Double], y: Option[Double],
                       projection: Option[Int], contactCode: Option[Int])

object Pluviometer {
  implicit val format: Format[Pluviometer] = Json.format[Pluviometer]
  val parser: RowParser[Pluviometer] = Macro.namedParser[Pluviometer]
}

case class PluviometryEvent(id: Option[Int], stationId: Int, date: Option[DateTime], eventType: Option[String],
                            comment: Option[String], updateLogin: Option[String])

object PluviometryEvent {
  implicit val format: Format[PluviometryEvent] = Json.format[PluviometryEvent]
  val parser: RowParser[PluviometryEvent] = Macro.namedParser[PluviometryEvent]
}

case class PluviometryDataType(id: Int, label: String, unit: Option[String])

object PluviometryDataType {
  implicit val format: Format[PluviometryDataType] = Json.format[PluviometryDataType]
  val parser: RowParser[PluviometryDataType] = Macro.namedParser[PluviometryDataType]
}
