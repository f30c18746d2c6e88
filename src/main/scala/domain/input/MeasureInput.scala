/*
 * Parses JSON into measure records, using a reader derived from the case class fields and a second
 * reader that pairs a measure with an integer id.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Json, Reads}

/**
 * Option fields may be absent or null in the JSON, while a missing date or hour fails the read.
 */
case class MeasureInput(
                         date: DateTime,
                         hour: DateTime,
                         rain: Option[Double],
                         effectiveRain: Option[Double],
                         etp: Option[Double],
                         value1: Option[Double],
                         value2: Option[Double],
                         value3: Option[Double],
                         continuity: Option[Int],
                         obtainningMode: Option[String],
                         precision: Option[Double],
                         validity: Option[String]
                       )

object MeasureInput {
  implicit val measureInputReads: Reads[MeasureInput] = Json.reads[MeasureInput]
  /**
   * Turns {"id": 3, "measure": {...}} into (3, measure), and it takes measureInputReads
   * implicitly, so that val must stay declared above this one.
   */
  val measureValidator: Reads[(Int,MeasureInput)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "measure").read[MeasureInput]
    ).tupled
}
