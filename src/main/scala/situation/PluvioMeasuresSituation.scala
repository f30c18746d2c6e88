/*
 * Describes the measurement summary of one rain gauge for one type id and builds it from SQL rows
 * or JSON. A query row passes through the row parser to become the case class, and the JSON format
 * reads and writes the same class.
 */
package situation

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the gauge id and type id are required; every other value is None when its SQL column is
 * null or its JSON key is absent.
 */
case class PluvioMeasuresSituation(pluvioId: Long,
                                    typeId: Int,
                                    minDate: Option[DateTime],
                                    maxDate: Option[DateTime],
                                    nbMeasures: Option[Long],
                                    lastDate: Option[DateTime],
                                    lastValue: Option[Float],
                                    minMeasureDate: Option[DateTime],
                                    minMeasure: Option[Float],
                                    maxMeasureDate: Option[DateTime],
                                    maxMeasure: Option[Float])

object PluvioMeasuresSituation {
  /**
   * JSON keys are derived from the field names, so renaming a field changes the JSON contract.
   */
  implicit val format: Format[PluvioMeasuresSituation] = Jsonx.formatCaseClass[PluvioMeasuresSituation]

  val parser: RowParser[PluvioMeasuresSituation] = {
    // Column names follow the database and differ from the field names.
    get[Long]("codepluviometre") ~
    get[Int]("typeid") ~
    get[Option[DateTime]]("mindate") ~
    get[Option[DateTime]]("maxdate") ~
    get[Option[Long]]("nbmesure") ~
    get[Option[DateTime]]("lastdate") ~
    get[Option[Float]]("lastvaleur") ~
    get[Option[DateTime]]("datemesuremin") ~
    get[Option[Float]]("minmesure") ~
    get[Option[DateTime]]("datemesuremax") ~
    get[Option[Float]]("maxmesure") map {
      // Binding is by position, so the chain order must match this pattern. Swapping same-typed
      // neighbours such as mindate and maxdate would still compile but store wrong values.
      case pluvioId ~ typeId ~ minDate ~ maxDate  ~ nbMeasures ~ lastDate ~ lastValue ~
        minMeasureDate ~ minMeasure ~ maxMeasureDate ~ maxMeasure =>
        PluvioMeasuresSituation(pluvioId, typeId, minDate ,maxDate  ,nbMeasures ,lastDate, lastValue,
            minMeasureDate, minMeasure, maxMeasureDate, maxMeasure)
    }
  }

}
