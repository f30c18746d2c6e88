/*
 * Turns one database row of per-pluviometer situation figures into a case class with a positional
 * anorm parser, and converts that case class to and from JSON for Play.
 */
package situation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

case class PluvioSituationSQL (
  pluviometerId : Int,
  startDate: Option[DateTime],
  endDate : Option[DateTime],
  min : Option[Double],
  max : Option[Double],
  average : Option[Double],
  measuresCount : Int,
  value : Option[Double],
  status : Option[Int],
  qualification : Option[Int]
)
object PluvioSituationSQL {
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[PluvioSituationSQL] = {

    // Anorm indexes start at 1, so index 1 is the first column; the non-Option Ints at 1 and 7
    // fail the row on SQL null, while Option columns become None.
    get[Int](1) ~
      get[Option[DateTime]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[Double]](4) ~
      get[Option[Double]](5) ~
      get[Option[Double]](6) ~
      get[Int](7) ~
      get[Option[Double]](8) ~
      get[Option[Int]](9) ~
      get[Option[Int]](10) map {
      case pluviometerId ~ startDate ~ endDate  ~ min  ~ max  ~ average  ~ measuresCount ~ value ~ status ~ qualification =>
        PluvioSituationSQL(
          pluviometerId, startDate, endDate, min, max, average, measuresCount, value, status, qualification)
    }
  }

  /**
   * Jsonx derives both Reads and Writes, so JSON keys match the case class field names.
   */
  implicit val format: Format[PluvioSituationSQL] = Jsonx.formatCaseClass[PluvioSituationSQL]
}
