/*
 * Row and JSON mappings for IAEau models and their predicted measures. JSON keys follow the field
 * names, and the row parsers map database columns to the fields in constructor order.
 */
package iaeau

import anorm.{Macro, RowParser}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}

/**
 * Only stationId is required; idModel stays empty until the database assigns it.
 */
case class IAEauModel(idModel: Option[Int], stationId: Int, name: Option[String], typeModel: Option[String],
                      horizon: Option[Int], parameters: Option[String])

object IAEauModel {
  implicit val format: Format[IAEauModel] = Json.format[IAEauModel]
  val parser: RowParser[IAEauModel] =
    // Column names are listed in the same order as the constructor fields they fill.
    Macro.parser[IAEauModel]("idmodele", "codestation", "nom", "typemodele", "horizon", "parametres")
}

/**
 * value is optional, so a row whose valeur column is null still parses.
 */
case class PredMeasure(idModel: Int, calculationDate: DateTime, date: DateTime, horizon: Int, value: Option[Double])

object PredMeasure {
  implicit val format: Format[PredMeasure] = Json.format[PredMeasure]
  val parser: RowParser[PredMeasure] =
    Macro.parser[PredMeasure]("idmodele", "datecalcul", "datemesure", "horizon", "valeur")
}
