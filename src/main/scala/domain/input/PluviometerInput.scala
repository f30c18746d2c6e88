/*
 * Maps pluviometer records to and from JSON, and adds narrower readers that take only an id,
 * contact fields or a date range from a payload without building a full record.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Json, Reads, Writes, _}

/**
 * Only id is required; the derived Reads gives None for any Option field that is absent or null.
 */
case class PluviometerInput(
        id: Int,
        name: Option[String],
        creationDate: Option[DateTime],
        closeDate: Option[DateTime],
        x: Option[Double],
        y: Option[Double],
        projectionType: Option[Int],
        altitude: Option[Double],
        measureExpression: Option[Int],
        comment: Option[String],
        townCode: Option[String],
        contactCode: Option[Int],
        code: Option[String],
        address: Option[String],
        countryCode: Option[String],
        contributorCode: Option[String],
        jobId: Option[Int],
        updateLogin: Option[String],
        updateDate: Option[DateTime],
        cityCodeDeclaration: Option[String])
object PluviometerInput {
  implicit val pluviometerInputWrites: Writes[PluviometerInput] = Json.writes[PluviometerInput]
  implicit val pluviometerInputReads: Reads[PluviometerInput] = Json.reads[PluviometerInput]

  /**
   * Fails unless both user and id exist; id is read as a Double, so 12 and 12.0 both pass.
   */
  implicit val pluviometerContactReads: Reads[(String, Double, Option[Double])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Double] and
      (JsPath \ "contactCode").readNullable[Double]
    ).tupled

  /**
   * Accepts any object with an integer id and ignores every other key.
   */
  val codeValidator: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * Either date may be missing, but a date that is present and does not match datetimeFormat fails
   * the whole read.
   */
  val datesValidator: Reads[(Int, Option[DateTime], Option[DateTime])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "startDate").readNullable[DateTime](DateTimeFormatUtil.datetimeFormat) and
      (JsPath \ "endDate").readNullable[DateTime](DateTimeFormatUtil.datetimeFormat)
    ).tupled
}
