// Stand-in for the maker's library: shared readers and helpers.
package fr.aquasys.utils

import fr.aquasys.constants.StationTypeConstants.{ALL, FORBIDEN}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

object CommonReadUtil {
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
  val idsRead: Reads[Seq[Int]] = (JsPath \ "ids").read[Seq[Int]]

  def getAllowedStations(stations: Seq[String]): String =
    if (stations.isEmpty) FORBIDEN else if (stations.contains(ALL)) ALL else "SOME"
}

object StringUtil {
  def inList(ids: Seq[Int]): String = ids.mkString(",")
}

object DateTimeFormatUtil {
  implicit val datetimeFormat: Format[DateTime] =
    Format(JodaReads.DefaultJodaDateTimeReads, JodaWrites.JodaDateTimeNumberWrites)
}

object ThresholdUtil {
  private val colors = Map("red" -> "#FF0000", "orange" -> "#FFA500", "green" -> "#008000")

  def thresholdColor(code: String): String = colors.getOrElse(code, code)
}

object EventUtil {
  private val labels = Map("M" -> "Maintenance", "P" -> "Panne", "V" -> "Visite")

  def getEventLabelByMnemonique(code: String): String = labels.getOrElse(code, code)

  val eventIdAndStationIdAndEmailRead: Reads[(Int, Int, String)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int] and (JsPath \ "email").read[String]).tupled
}
