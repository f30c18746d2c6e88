/*
 * Summarises one pluviometer's measures over an optional period (min, max, average, measure count,
 * a value, status, qualification) with an optional threshold label and color. It can be built from
 * a SQL row and is serialised to and from JSON.
 */
package situation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PluvioSituation(pluviometerId: Int, startDate: Option[DateTime], endDate: Option[DateTime], min: Option[Double],
                           max: Option[Double], average: Option[Double], measuresCount: Int, value: Option[Double], status: Option[Int],
                           qualification: Option[Int], threshold: Option[String] = None, thresholdColor: Option[String] = None)
{
  /**
   * Copies every field of the SQL row in order, then sets the threshold and color from the
   * arguments.
   */
  def this(s: PluvioSituationSQL, threshold: Option[String], color: Option[String]) =
    this(s.pluviometerId, s.startDate, s.endDate, s.min, s.max, s.average, s.measuresCount, s.value, s.status, s.qualification, threshold, color)
}

object PluvioSituation {
  /**
   * Picked up implicitly wherever Play JSON reads or writes a PluvioSituation.
   */
  implicit val situationFormat: Format[PluvioSituation] = Jsonx.formatCaseClass[PluvioSituation]
}
