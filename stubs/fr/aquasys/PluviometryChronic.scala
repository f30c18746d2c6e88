// Stand-in for the maker's library: a chronic measure of a pluviometer.
package fr.aquasys.daeau.pluviometry.model.chronic

import anorm.{Macro, RowParser}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}

case class PluvioChronicMeasure(pluviometerId: Int, typeId: Int, date: DateTime, value: Option[Double],
                                initialValue: Option[Double], measureMode: Option[Int], status: Option[Int],
                                qualification: Option[Int], updateLogin: Option[String])

object PluvioChronicMeasure {
  implicit val format: Format[PluvioChronicMeasure] = Json.format[PluvioChronicMeasure]
  val parser: RowParser[PluvioChronicMeasure] = Macro.parser[PluvioChronicMeasure]("codepluviometre", "typeid",
    "datemesure", "valeur", "valeurmesure", "modemesure", "statutmesure", "qualificationmesure", "loginmaj")
}
