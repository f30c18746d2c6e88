/*
 * Decodes JSON into NormaleInput records with Play JSON, and reads a payload pairing an integer id
 * with a "normales" array of those records.
 */
package domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.Reads.{traversableReads, _}
import play.api.libs.json.{JsPath, Reads}

case class NormaleInput(
  id: Double,
  month: Double,
  value: Option[Double],
  title: Option[String],
  etp: Option[Double],
  effectiveRain: Option[Double]
)

object NormaleInput {
  implicit val normaleInputReads: Reads[NormaleInput] = play.api.libs.json.Json.reads[NormaleInput]

  /**
   * Decoding fails if "id" or "normales" is absent; within each element, absent optional fields
   * become None.
   */
  val normalesValidator
    : Reads[(Int, Seq[NormaleInput])] = ((JsPath \ "id").read[Int] and (JsPath \ "normales")
    .read[Seq[NormaleInput]]).tupled
}
